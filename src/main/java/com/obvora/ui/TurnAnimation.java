/*
 * Brings the cursor piece from its current X and Y, at a fixed height, down to a stack or dice
 * slot along a quadratic Bezier. It rotates the piece from 0 to ±90° when the target is point 0 or
 * 25. prepare must run first. Like FlipAnimation, it registers itself with the base class as
 * listener and forwards every event to any caller listener set through setAnimationListener.
 */
package com.obvora.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.obvora.geometry.BezierCurve;
import com.obvora.geometry.Vec3;
import com.obvora.display.Vector3;
import com.obvora.widget.TrackingAnimation;

class TurnAnimation extends Animation implements Animation.AnimationListener, TrackingAnimation {

    final BoardRenderer owner;
    Animation.AnimationListener listener;

    private Vec3 start, end;
    private BezierCurve curve;

    private float rotationDelta;

    public TurnAnimation(BoardRenderer module) {
        this.owner = module;
    }

    public void prepare(int point, boolean dice) {

        // The start Z is a fixed height rather than the cursor's own Z.
        start = new Vec3(owner.cursorPoint.x, owner.cursorPoint.y,
                5.7999997f);

        boolean flipX = (point == 0) || (point == 25);

        Vector3 vector = new Vector3();

        if (dice) {
            owner.layoutPointArea(point, 0, 1, vector);
        } else {
            owner.layoutStack(point, vector);
        }

        end = new Vec3(vector.x, vector.y, vector.z);

        // The middle control is shifted one unit in Y from the end, toward Y = 0, and raised by 3
        // for points 0 and 25.
        float correction = (end.posY > 0) ? -1 : 1;

        float endZ = 5.7999997f + (flipX ? 3f : 0);

        Vec3 controls[] = {start, new Vec3(end.posX, end.posY + correction, endZ), end};

        curve = new BezierCurve(controls);

        // Compute the centered rotation for the piece:
        rotationDelta = (point == 0) ? 90.0f : 0.0f;
        // Point 25 gives -90, so the angle is -45 at t = 0.5.
        rotationDelta = (point == 25) ? -90.0f : rotationDelta;

        super.setAnimationListener(this);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        Vec3 v = curve.evaluate(interpolatedTime);

        owner.cursorPoint.x = v.posX;
        owner.cursorPoint.y = v.posY;
        owner.cursorPoint.z = v.posZ;

        owner.rotationAngle = rotationDelta * interpolatedTime;
    }

    @Override
    public void onAnimationEnd(Animation animation) {

        if (listener != null) {
            listener.onAnimationEnd(animation);
        }

        // Reset after the caller's listener runs, so that listener still sees the final angle.
        owner.rotationAngle = 0.0f;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        if (listener != null) {
            listener.onAnimationRepeat(animation);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (listener != null) {
            listener.onAnimationStart(animation);
        }
    }

    @Override
    public void setAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }
}
