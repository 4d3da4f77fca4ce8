/*
 * Carries a piece along a cubic Bezier from its start to a target stack or dice area by writing
 * the owner's cursorPoint. It rotates the piece through ±90° when the piece leaves or enters point
 * 0 or 25. prepare builds the curve and must be called before the animation starts. The class
 * registers itself with the base Animation as listener and keeps any caller's listener separately,
 * forwarding each event to it, so its own start logic runs whichever listener is set.
 */
package com.obvora.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.obvora.geometry.BezierCurve;
import com.obvora.geometry.Vec3;
import com.obvora.display.Vector3;
import com.obvora.widget.TrackingAnimation;

class FlipAnimation extends Animation implements Animation.AnimationListener, TrackingAnimation {

    final BoardRenderer owner;
    Animation.AnimationListener listener;

    private Vec3 startPos;
    private BezierCurve curve;
    private boolean flipX;
    private boolean flipY;
    private float rotationDelta;

    /**
     * Replaced by the end position in prepare.
     */
    private Vec3 defaultPos = new Vec3(-4.0f, -20.2f, 1.4f);

    public FlipAnimation(BoardRenderer module) {
        this.owner = module;
    }

    public void prepare(int from, int to, boolean dice) {
        Vector3 vector = new Vector3();

        // flipX marks a start on point 0 or 25, and flipY marks an end on one of them.
        flipX = (from == 0) || (from == 25);

        Vec3 start_jump;

        // A non-null idleTask means a blink loop is running, so the start comes from the current
        // cursor rather than from the stack. prepare has to read this before onAnimationStart
        // clears idleTask.
        if (owner.idleTask != null) {
            if (from > 12) {
                start_jump = new Vec3(BoardRenderer.cameraEye.posX, BoardRenderer.cameraEye.posY,
                        BoardRenderer.cameraEye.posZ - 5.7999997f + vector.z);
            } else {
                // For from ≤ 12 the lift's Y is negated, so the arc bends toward the other side of
                // Y = 0.
                start_jump = new Vec3(BoardRenderer.cameraEye.posX, -BoardRenderer.cameraEye.posY,
                        BoardRenderer.cameraEye.posZ - 5.7999997f + vector.z);
            }

            startPos = new Vec3(owner.cursorPoint.x,
                    owner.cursorPoint.y, owner.cursorPoint.z);
        } else {
            if (from > 12) {
                start_jump = BoardRenderer.cameraEye;
            } else {
                start_jump = new Vec3(BoardRenderer.cameraEye.posX, -BoardRenderer.cameraEye.posY,
                        BoardRenderer.cameraEye.posZ);
            }
            owner.layoutStack(from, vector);

            startPos = new Vec3(vector.x, vector.y, vector.z);
        }

        // With dice the end is the first slot of the point area; otherwise it is the stack
        // position.
        if (dice) {
            owner.layoutPointArea(to, 0, 1, vector);
        } else {
            owner.layoutStack(to, vector);
        }

        flipY = (to == 0) || (to == 25);

        Vec3 end_jump;

        defaultPos = new Vec3(vector.x, vector.y, vector.z);

        if (to > 12) {
            end_jump = BoardRenderer.cameraEye;
        } else {
            end_jump = new Vec3(BoardRenderer.cameraEye.posX, -BoardRenderer.cameraEye.posY,
                    BoardRenderer.cameraEye.posZ);
        }

        // The four controls give a cubic curve whose inner points are the ends pushed out by the
        // lift vectors.
        Vec3 controls[] = {startPos, startPos.add(start_jump), defaultPos.add(end_jump), defaultPos};

        curve = new BezierCurve(controls);

        // Compute the centered rotation for the piece:
        if ((flipX) && (owner.idleTask == null)) {
            rotationDelta = (from == 0) ? 90.0f : -90.0f;
        } else if (flipY) {
            rotationDelta = (to == 0) ? 90.0f : -90.0f;
        } else {
            rotationDelta = 0.0f;
        }

        // super is used because the override below only stores the external listener.
        super.setAnimationListener(this);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        Vec3 p2 = curve.evaluate(interpolatedTime);
        owner.cursorPoint.x = p2.posX;
        owner.cursorPoint.y = p2.posY;
        owner.cursorPoint.z = p2.posZ;

        // flipY rotates in the second half, from 0 at t = 0.5 to rotationDelta at 1; with -90 the
        // angle is -45 at t = 0.75. flipX unwinds in the first half, from rotationDelta at t = 0
        // to 0 at 0.5.
        if ((flipY) && (interpolatedTime > 0.5f)) {
            owner.rotationAngle = 2.0f * (interpolatedTime - 0.5f)
                    * rotationDelta;
        } else if ((flipX) && (interpolatedTime <= 0.5f)) {
            owner.rotationAngle = 2.0f * (0.5f - interpolatedTime)
                    * rotationDelta;
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {

        if (listener != null) {
            listener.onAnimationEnd(animation);
        }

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

        // Puts the cursor at the curve's start before the first transformation is applied.
        owner.cursorPoint.x = startPos.posX;
        owner.cursorPoint.y = startPos.posY;
        owner.cursorPoint.z = startPos.posZ;

        owner.rotationAngle = flipX ? rotationDelta : 0.0f;

        // Clearing idleTask stops BlinkTask from reposting, and dragActive is left true.
        owner.dragActive = true;
        owner.idleTask = null;
        owner.needsLayout = true;
    }

    @Override
    public void setAnimationListener(AnimationListener listener) {
        // Stores the caller's listener only; the base class keeps this object as its listener once
        // prepare runs.
        this.listener = listener;
    }
}
