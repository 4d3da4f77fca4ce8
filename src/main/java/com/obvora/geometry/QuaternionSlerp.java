/*
 * Interpolates from start to end by rotating about one fixed relative axis.
 */
package com.obvora.geometry;

public class QuaternionSlerp {
	
	private final Quaternion start;
	private final float angle;
	private final Vec3 axis;
	
	public QuaternionSlerp(final Quaternion start, final Quaternion end) {
		this.start = start;
		final Quaternion relative = end.multiply(start.conjugate());
		this.angle = relative.getAngle();
		this.axis = relative.getAxis();
	}
	
	/**
	 * Amount 0 gives start and 1 gives end; a zero angle yields identity even when the axis is
	 * zero.
	 */
	public Quaternion interpolate(final float amount) {
		return Quaternion.fromAxisAngle(angle * amount, axis).multiply(start);
	}

}
