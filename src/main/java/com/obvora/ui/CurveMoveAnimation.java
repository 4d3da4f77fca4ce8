/*
 * Moves the owner's cursor point along a quadratic Bezier from a point's stack to the board
 * position under a screen touch, while easing the piece's rotation back to zero. setEnd lets the
 * caller retarget the end as the touch moves, keeping the same start and lift height.
 */
package com.obvora.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.obvora.geometry.BezierCurve;
import com.obvora.geometry.Vec3;
import com.obvora.display.Vector3;

class CurveMoveAnimation extends Animation {
    final BoardRenderer owner;

    private float rotationDelta;

    private final Vec3 start;
    private BezierCurve curve;
    private final float endZ;

    public CurveMoveAnimation(BoardRenderer module, int point, int screenX, int screenY) {
        this.owner = module;

        // Points 0 and 25 get an arc raised by 3 and a starting rotation.
        boolean flipX = (point == 0) || (point == 25);

        Vector3 vector = new Vector3();

        owner.layoutStack(point, vector);

        start = new Vec3(vector.x, vector.y, vector.z);

        Vec3 end;
        float[] temp = new float[3];

        // The touch is projected onto the board at the same fixed height used for the arc's middle
        // control.
        owner.screenToBoard(screenX, screenY, 5.7999997f, temp);

        end = new Vec3(temp[0], temp[1], temp[2]);

        // The middle control is shifted one unit in Y from the start, toward Y = 0.
        float correction = (vector.y > 0) ? -1 : 1;

        this.endZ = 5.7999997f + (flipX ? 3f : 0);

        Vec3 controls[] = {start, new Vec3(start.posX, start.posY + correction, endZ), end};

        curve = new BezierCurve(controls);

        // Compute the centered rotation for the piece:
        rotationDelta = (point == 0) ? 90.0f : 0.0f;
        // Point 0 gives 90, point 25 gives -90, and any other point gives 0.
        rotationDelta = (point == 25) ? -90.0f : rotationDelta;
    }

    public void setEnd(Vec3 v3d) {
        // Unlike the constructor, this middle control has no Y shift.
        Vec3 controls[] = {start, new Vec3(start.posX, start.posY, endZ), v3d};

        curve = new BezierCurve(controls);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        Vec3 v = curve.evaluate(interpolatedTime);
        owner.cursorPoint.x = v.posX;
        owner.cursorPoint.y = v.posY;
        owner.cursorPoint.z = v.posZ;

        // The rotation runs from rotationDelta at t = 0 to 0 at t = 1; with a delta of 90 it is
        // 67.5 at t = 0.25.
        owner.rotationAngle = (1.0f - interpolatedTime) * rotationDelta;
    }

}
