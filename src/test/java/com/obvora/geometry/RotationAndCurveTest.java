/*
 * Tests the rotation and curve math: dice face rotations built from quaternions are checked by
 * applying their matrices to unit vectors, slerp is checked at both ends and halfway, and Bezier
 * evaluation is checked against hand-worked Bernstein weights for cubic and quadratic curves.
 */
package com.obvora.geometry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The quaternion and Bezier math under the dice and checker animations. */
public class RotationAndCurveTest {

	private static final float QUARTER = (float) (Math.PI / 2);

	private static float[] matrix(Quaternion q) {
		float[] m = new float[16];
		q.toMatrix(m, 0);
		return m;
	}

	/** m × v, with m column-major as GL reads it. */
	private static float[] apply(float[] m, float x, float y, float z) {
		// Column-major means row r of the product reads m[r], m[r + 4] and m[r + 8].
		return new float[] {m[0] * x + m[4] * y + m[8] * z, m[1] * x + m[5] * y + m[9] * z, m[2] * x + m[6] * y + m[10] * z};
	}

	@Test
	public void faceRotationsTurnTheirFaceUp() {
		// as BoardRenderer.faceRotations for the values 2 and 3: the -y face and the +x face go up
		Quaternion two = Quaternion.fromAxisAngle(QUARTER, new Vec3(1, 0, 0));
		assertArrayEquals(new float[] {0, 0, 1}, apply(matrix(two), 0, -1, 0), 1e-6f);
		// Three is a turn about y multiplied by a turn about z; the asserts fix the order by
		// sending +x to +z and +z to +y.
		Quaternion three = Quaternion.fromAxisAngle(QUARTER, new Vec3(0, 1, 0)).multiply(Quaternion.fromAxisAngle(QUARTER, new Vec3(0, 0, 1)));
		assertArrayEquals(new float[] {0, 0, 1}, apply(matrix(three), 1, 0, 0), 1e-6f);
		assertArrayEquals(new float[] {0, 1, 0}, apply(matrix(three), 0, 0, 1), 1e-6f);
		// The axis here has length 3, yet the angle comes back as -π/2, sign kept and unscaled by
		// the axis length.
		assertEquals(-QUARTER, Quaternion.fromAxisAngle(-QUARTER, new Vec3(0, 0, 3)).getAngle(), 1e-6f);
	}

	@Test
	public void slerpTurnsFromStartToEnd() {
		Quaternion start = Quaternion.fromAxisAngle(QUARTER, new Vec3(1, 0, 0));
		Quaternion end = Quaternion.fromAxisAngle(QUARTER, new Vec3(0, 0, 1)).multiply(start);
		QuaternionSlerp slerp = new QuaternionSlerp(start, end);
		assertArrayEquals(matrix(start), matrix(slerp.interpolate(0f)), 1e-6f);
		assertArrayEquals(matrix(end), matrix(slerp.interpolate(1f)), 1e-6f);
		// End differs from start by a 90° turn about z, so halfway must equal a 45° turn about z
		// applied after start.
		Quaternion half = Quaternion.fromAxisAngle(QUARTER / 2, new Vec3(0, 0, 1)).multiply(start);
		assertArrayEquals(matrix(half), matrix(slerp.interpolate(0.5f)), 1e-6f);
	}

	@Test
	public void bezierWeights() {
		Vec3[] points = {new Vec3(0, 0, 0), new Vec3(1, 2, 0), new Vec3(10, 0, 3), new Vec3(100, 0, 0)};
		// t = 0.25: cubic weights 27, 27, 9 and 1 in 64ths
		Vec3 p = new BezierCurve(points).evaluate(0.25f);
		// x = 1·27 + 10·9 + 100·1 = 217, y = 2·27 = 54, z = 3·9 = 27, all over 64.
		assertEquals(217f / 64f, p.posX, 1e-5f);
		assertEquals(54f / 64f, p.posY, 1e-5f);
		assertEquals(27f / 64f, p.posZ, 1e-5f);
		// quadratic weights 9, 6 and 1 in 16ths
		p = new BezierCurve(new Vec3[] {points[0], points[1], points[2]}).evaluate(0.25f);
		// x = 1·6 + 10·1 = 16, y = 2·6 = 12, z = 3·1 = 3, all over 16.
		assertEquals(16f / 16f, p.posX, 1e-5f);
		assertEquals(12f / 16f, p.posY, 1e-5f);
		assertEquals(3f / 16f, p.posZ, 1e-5f);
	}
}
