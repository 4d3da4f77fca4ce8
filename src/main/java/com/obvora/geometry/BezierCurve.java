/*
 * Bezier curve over two to four Vec3 control points, evaluated in Bernstein form as a linear,
 * quadratic or cubic curve.
 */
package com.obvora.geometry;

public class BezierCurve {
    final Vec3[] points;
	public BezierCurve(Vec3[] cp) {
        // Two points give a line, three a quadratic and four a cubic; any other count is rejected.
        if (cp.length<2||cp.length>4)
            throw new IllegalArgumentException();
        // The array is stored as given, so later changes to its elements change the curve.
        points = cp;
    }
    /**
     * t is not clamped: t = 0 yields the first point and t = 1 the last. Example: a quadratic at t
     * = 0.5 weights its points .25, .5 and .25.
     */
    public Vec3 evaluate(float t) {
        Vec3 result;
        float fT = 1-t;
        switch (points.length) {
            case 2: result = points[0].scale(fT)
                            .add(points[1].scale(t));
                            break;
            case 3: result = points[0].scale(fT*fT)
                        .add(points[1].scale(fT*(2*t)))
                        .add(points[2].scale(t*t));
                            break;
            case 4: result = points[0].scale(fT*fT*fT) //[(1-t)^3]
                        .add(points[1].scale(3*t*fT*fT)) //[3t(1-t)^2]
                        .add(points[2].scale(fT*(3*t*t)))
                        .add(points[3].scale(t*t*t));
                            break;
            default:
               // Unreachable, because the constructor limits the length to 2..4 and the field is
               // final.
               throw new IllegalStateException();
        }
      return result;
    }
}
