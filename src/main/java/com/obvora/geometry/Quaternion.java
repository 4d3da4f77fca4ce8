/*
 * Represents rotations as unit quaternions: a scalar w plus a Vec3 vector part. fromAxisAngle and
 * identity create them, multiply composes two through the Hamilton product and renormalizes, and
 * getAngle, getAxis and toMatrix read one back.
 */
package com.obvora.geometry;

public class Quaternion {
	
	private final float w;
	private final Vec3 axis;
	
	private Quaternion(final float w, final Vec3 axis) {
		this.w = w;
		this.axis = axis;
	}
	
	public static Quaternion fromAxisAngle(final float angle, final Vec3 axis) {
		// A negative angle negates w, which gives the negated quaternion for the same rotation.
		// For example, pi/2 gives w 0.7071, and an axis of (0, 0, 2) is scaled by sqrt(0.5 / 4) to
		// (0, 0, 0.7071).
		final float w = angle < 0.0f ? -(float)Math.cos(angle / 2.0f) : (float)Math.cos(angle / 2.0f);
		final float ww = w * w;
		if(ww == 1.0f) {
			return new Quaternion(w, new Vec3());
		} else {
			final float l2 = axis.dot(axis);
			// A zero axis is accepted only when w² is exactly 1, that is, when there is no
			// rotation.
			if(l2 == 0.0f) {
				throw new IllegalArgumentException();
			} else {
				return new Quaternion(w, axis.scale((float)Math.sqrt((1.0f - ww) / l2)));
			}
		}
	}
	
	private Quaternion multiplyRaw(final Quaternion other) {
		// Hamilton product: w1w2 - v1·v2, and w2v1 + w1v2 + v1×v2.
		return new Quaternion(w * other.w - axis.dot(other.axis), axis.scale(other.w).add(other.axis.scale(w)).add(axis.cross(other.axis)));
	}
	
	public static Quaternion identity() {
		return new Quaternion(1.0f, new Vec3());
	}
	
	/**
	 * Keeps w and rescales only the vector part so that w² + |v|² = 1; a zero vector part snaps w
	 * to ±1.
	 */
	private Quaternion normalize() {
		final float ww = w * w;
		final float l2 = axis.dot(axis);
		if(ww + l2 == 1.0f) {
			return this;
		} else if(ww == 1.0f) {
			return new Quaternion(w, new Vec3());
		} else if(l2 == 0.0f) {
			return new Quaternion(w > 0.0f ? 1.0f : -1.0f, new Vec3());
		} else {
			return new Quaternion(w, axis.scale((float)Math.sqrt((1.0f - ww) / l2)));
		}
	}
	
	/**
	 * Negating w instead of the vector gives the negated conjugate, which is the same inverse
	 * rotation.
	 */
	public Quaternion conjugate() {
		return new Quaternion(-w, axis);
	}
	
	public Quaternion multiply(final Quaternion other) {
		return multiplyRaw(other).normalize();
	}
	
	public void toMatrix(final float[] outMatrix, final int outOffset) {
		// Writes the rotation matrix row by row, so entries 0-2, 4-6 and 8-10 are each one row.
		outMatrix[outOffset + 0] = 1.0f - 2.0f * axis.posY * axis.posY - 2.0f * axis.posZ * axis.posZ;
		outMatrix[outOffset + 1] = 2.0f * axis.posX * axis.posY - 2.0f * w * axis.posZ;
		outMatrix[outOffset + 2] = 2.0f * axis.posX * axis.posZ + 2.0f * w * axis.posY;
		outMatrix[outOffset + 3] = 0.0f;
		outMatrix[outOffset + 4] = 2.0f * axis.posX * axis.posY + 2.0f * w * axis.posZ;
		outMatrix[outOffset + 5] = 1.0f - 2.0f * axis.posX * axis.posX - 2.0f * axis.posZ * axis.posZ;
		outMatrix[outOffset + 6] = 2.0f * axis.posY * axis.posZ - 2.0f * w * axis.posX;
		outMatrix[outOffset + 7] = 0.0f;
		outMatrix[outOffset + 8] = 2.0f * axis.posX * axis.posZ - 2.0f * w * axis.posY;
		outMatrix[outOffset + 9] = 2.0f * axis.posY * axis.posZ + 2.0f * w * axis.posX;
		outMatrix[outOffset + 10] = 1.0f - 2.0f * axis.posX * axis.posX - 2.0f * axis.posY * axis.posY;
		outMatrix[outOffset + 11] = 0.0f;
		outMatrix[outOffset + 12] = 0.0f;
		outMatrix[outOffset + 13] = 0.0f;
		outMatrix[outOffset + 14] = 0.0f;
		outMatrix[outOffset + 15] = 1.0f;
	}
	
	public float getAngle() {
		return 2.0f * (w < 0.0f ? -(float)Math.acos(-w) : (float)Math.acos(w));
	}
	
	public Vec3 getAxis() {
		final float la = axis.length();
		return la == 0.0f ? new Vec3() : axis.scale(1.0f / la);
	}
	
	@Override
	public String toString() {
		return "(" + w + ", " + axis + "), a = " + (float)Math.toDegrees(getAngle()) + " deg";
	}
	
}
