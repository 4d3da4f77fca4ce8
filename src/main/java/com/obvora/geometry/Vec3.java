package com.obvora.geometry;

/**
 * Represents a 3-space vector.
 */
public class Vec3 implements Cloneable {
	/** X-position */
	public final float posX;

	/** Y-position */
	public final float posY;

	/** Z-position */
	public final float posZ;

	/** Represent origin vector <code>(0,0,0)</code> */
	public Vec3() {
		this(0, 0, 0);
	}

	/**
	 * Constructs vector.
	 *
	 * @param x The x-position.
	 * @param y The y-position.
	 * @param z The z-position.
	 */
	public Vec3(final float x, final float y, final float z) {
		// Fields are final, so every operation returns a new vector and never changes this one.
		this.posX = x;
		this.posY = y;
		this.posZ = z;
	}

	/**
	 * Gets vector length.
	 *
	 * @return Vector length.
	 */
	public float length() {
		// Components above about 1.8e19 overflow to infinity when squared.
		return (float) Math.sqrt(posX * posX + posY * posY + posZ * posZ);
	}

	/**
	 * Vector times scalar.
	 *
	 * @param factor Factor to apply.
	 * @return Resultant vector.
	 */
	public Vec3 scale(final float factor) {
		return new Vec3(posX * factor, posY * factor, posZ * factor);
	}

	/**
	 * Vector addition.
	 *
	 * @param other Vector to add.
	 * @return Resultant vector.
	 */
	public Vec3 add(final Vec3 other) {
		return new Vec3(posX + other.posX, posY + other.posY, posZ + other.posZ);
	}

	/**
	 * Dot product.
	 *
	 * @param rhs Right hand side.
	 * @return Dot product.
	 */
	public float dot(final Vec3 rhs) {
		return posX * rhs.posX + posY * rhs.posY + posZ * rhs.posZ;
	}

	/**
	 * Cross product.
	 *
	 * @param rhs Right hand side.
	 * @return Cross product vector.
	 */
	public Vec3 cross(final Vec3 rhs) {
		// This is right-handed: (1,0,0) cross (0,1,0) gives (0,0,1), and swapping the operands
		// negates the result.
		return new Vec3(
			posY * rhs.posZ - posZ * rhs.posY,
			posZ * rhs.posX - posX * rhs.posZ,
			posX * rhs.posY - posY * rhs.posX);
	}

	@Override
	public String toString() {
		return "(" +
			posX + "," + posY + "," + posZ +
			")";
	}
}
