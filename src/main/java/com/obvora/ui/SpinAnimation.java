/*
 * Keeps one die spinning in place. Each frame composes a Y turn and a faster X turn around the
 * base rotation given at construction, and stores the result in dieRotations. It then rebuilds the
 * die node's matrix from that rotation, the diceHeights entry and a 1.3 scale. OrbitAnimation
 * cancels this spin on the same die.
 */
package com.obvora.ui;

import android.graphics.PointF;
import android.opengl.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.obvora.geometry.Quaternion;
import com.obvora.geometry.SceneNode;
import com.obvora.geometry.Vec3;

/**
 * Tumbles one die over its point centre for 3 s per run, at the height held in diceHeights.
 */
class SpinAnimation extends Animation {

    final BoardRenderer owner;
    /**
     * The base orientation; each frame rotates from it, so the result does not accumulate.
     */
    private final Quaternion rotation;
    private final float[] matrix = new float[32];
    private final PointF origin = new PointF();

    private final int index;

    public SpinAnimation(BoardRenderer owner, int index, Quaternion rotation) {
        this.owner = owner;
        this.index = index;
        this.rotation = rotation;
        // The centre is fixed at construction.
        owner.computeDieCenter(index, origin);
        setDuration(3000);
    }

    @Override
    protected void applyTransformation(float progress, Transformation t) {
        if (hasEnded()) return;

        // Y makes one full turn per run and X makes three. IEEEremainder keeps the X angle within
        // ±180°; for example, progress 0.25 gives 270°, which becomes -90°.
        owner.dieRotations[index] = Quaternion.fromAxisAngle((float) Math.toRadians(progress * 360),
                new Vec3(0.0f, 1.0f, 0.0f))
                .multiply(rotation)
                .multiply(Quaternion.fromAxisAngle((float) Math.toRadians(Math.IEEEremainder(3.0f * progress * 360, 360)),
                        new Vec3(1.0f, 0.0f, 0.0f)));

        SceneNode node = owner.diceNodes[index];
        Matrix.setIdentityM(node.matrices, 0);
        // Z is read every frame, so a changed diceHeights entry takes effect at once.
        Matrix.translateM(node.matrices, 0, origin.x, origin.y, owner.diceHeights[index]);
        owner.dieRotations[index].toMatrix(matrix, 0);
        Matrix.multiplyMM(matrix, 16, node.matrices, 0, matrix, 0);
        System.arraycopy(matrix, 16, node.matrices, 0, 16);

        Matrix.scaleM(node.matrices, 0, 1.3f, 1.3f, 1.3f);

        node.invalidate();
    }
}
