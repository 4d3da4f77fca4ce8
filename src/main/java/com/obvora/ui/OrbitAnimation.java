/*
 * Drops one die from a raised height toward its resting height above its centre while tumbling it
 * about Y and X. Each frame writes dieRotations, diceHeights and the die node's matrix. The
 * starting orientation is captured in onAnimationStart. Any SpinAnimation on the same die is
 * cancelled both at start and at end.
 */
package com.obvora.ui;

import android.graphics.PointF;
import android.opengl.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.obvora.geometry.Quaternion;
import com.obvora.geometry.SceneNode;
import com.obvora.geometry.Vec3;
import com.obvora.widget.TrackingAnimation;

/**
 * Tumbles a die over its point centre from the orientation it had at start, leaving its final
 * height in diceHeights for SpinAnimation.
 */
class OrbitAnimation extends Animation implements Animation.AnimationListener, TrackingAnimation {

    final BoardRenderer owner;
    private final float[] matrix = new float[32];
    private final PointF origin = new PointF();

    private final int index;

    private Quaternion rotation;

    public OrbitAnimation(BoardRenderer owner, int index) {
        this.owner = owner;
        this.index = index;
        setAnimationListener(this);

        // The die centre is fixed at construction.
        owner.computeDieCenter(index, origin);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // progress is elapsed seconds, not a fraction. With a 1000 ms duration and
        // interpolatedTime 0.5 it is 0.5, giving 60° about Y and 180° about X.
        float progress = 0.001f * getDuration() * interpolatedTime;

        // Spin around the Y and X axes at different speeds:
        owner.dieRotations[index] = Quaternion.fromAxisAngle(
                (float) Math.toRadians(Math.IEEEremainder(120.0f * progress, 360)), new Vec3(0.0f, 1.0f, 0.0f))
                .multiply(rotation)
                .multiply(
                        Quaternion.fromAxisAngle(
                                (float) Math.toRadians(Math.IEEEremainder(progress
                                        * 360, 360)), new Vec3(
                                        1.0f, 0.0f, 0.0f)));

        float sqrt2 = (float) Math.sqrt(2.0f);
        // offset falls from perspectiveDistance at t = 0 to 0 at t = 1, following 1 - t².
        float offset = -BoardRenderer.perspectiveDistance * (interpolatedTime * interpolatedTime - 1);
        // height runs linearly from (1 + √2)/√2 ≈ 1.707 at t = 0 to √2 ≈ 1.414 at t = 1. The final
        // diceHeights entry is therefore √2 × 1.3 + 1 ≈ 2.838.
        float height = ((1.0f - sqrt2) * interpolatedTime + (1.0f + sqrt2)) / sqrt2;
        owner.diceHeights[index] = (height + offset) * 1.3f + 1.0f;

        SceneNode node = owner.diceNodes[index];
        Matrix.setIdentityM(node.matrices, 0);
        Matrix.translateM(node.matrices, 0, origin.x, origin.y, owner.diceHeights[index]);
        owner.dieRotations[index].toMatrix(matrix, 0);
        // The rotation is applied in the translated frame, before the uniform 1.3 scale.
        Matrix.multiplyMM(matrix, 16, node.matrices, 0, matrix, 0);
        System.arraycopy(matrix, 16, node.matrices, 0, 16);

        Matrix.scaleM(node.matrices, 0, 1.3f, 1.3f, 1.3f);

        node.invalidate();
    }

    @Override
    public void onAnimationEnd(Animation animation) {

        // Any spin registered for this die while the tumble ran is cancelled as well.
        if (owner.spinAnimations[index] != null) {
            owner.spinAnimations[index].cancel();
            owner.spinAnimations[index].reset();
            owner.spinAnimations[index] = null;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {

        // Captured once, so every frame composes the tumble onto the same base orientation rather
        // than onto its own output.
        rotation = owner.dieRotations[index];

        if (owner.spinAnimations[index] != null) {
            owner.spinAnimations[index].cancel();
            owner.spinAnimations[index].reset();
            owner.spinAnimations[index] = null;
        }
    }

}
