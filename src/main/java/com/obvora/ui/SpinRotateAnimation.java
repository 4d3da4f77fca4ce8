/*
 * Spins the doubling cube's node at height 6.0 over the centre of the right bar for 3 s, writing
 * owner.currentRotation each frame. At multiplier 1 it tumbles about Y and X around the base
 * rotation. At any other multiplier it only turns about the cube's own Z axis. MoveToAnimation
 * reads origin as its start point and cancels this spin.
 */
package com.obvora.ui;

import android.graphics.PointF;
import android.opengl.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.obvora.geometry.Quaternion;
import com.obvora.geometry.SceneNode;
import com.obvora.geometry.Vec3;

class SpinRotateAnimation extends Animation {

    final BoardRenderer owner;
    private final Quaternion rotation;
    /**
     * Public so MoveToAnimation can start from it.
     */
    public final PointF origin;
    private final float[] matrix = new float[32];
    /**
     * The cube multiplier captured at construction.
     */
    private final int mode;

    public SpinRotateAnimation(BoardRenderer owner, Quaternion rotation) {
        this.owner = owner;
        this.rotation = rotation;

        DoublingCube cube = owner.gameState.getCube();
        float x = owner.rightBarRect.left + owner.rightBarRect.width / 2;
        mode = cube.getMultiplier();
        origin = new PointF(x, 0.0f);
        setDuration(3000);
    }

    @Override
    protected void applyTransformation(float progress, Transformation t) {
        if (hasEnded())
            return;

        if (mode == 1) {
            // Y and X each make one turn per run; IEEEremainder maps the X angle into ±180°.
            owner.currentRotation = Quaternion.fromAxisAngle(
                    (float) Math.toRadians(progress * 360),
                    new Vec3(0.0f, 1.0f, 0.0f)).multiply(rotation).multiply(
                    Quaternion.fromAxisAngle(
                            (float) Math.toRadians(Math.IEEEremainder(
                                    progress * 360, 360)), new Vec3(1.0f, 0.0f,
                                    0.0f)));
        } else {
            // Multiplying the Z turn on the right applies it in the cube's own frame.
            owner.currentRotation = rotation.multiply(
                    Quaternion.fromAxisAngle((float) Math.toRadians(progress * 360),
                            new Vec3(0.0f, 0.0f, 1.0f)));
        }

        SceneNode node = owner.cubeNode;

        Matrix.setIdentityM(node.matrices, 0);
        // 6.0 matches MoveToAnimation's height at progress 0, so the handover starts at the same
        // height.
        Matrix.translateM(node.matrices, 0, origin.x, origin.y, 6.0f);

        owner.currentRotation.toMatrix(matrix, 0);
        Matrix.multiplyMM(matrix, 16, node.matrices, 0, matrix, 0);
        System.arraycopy(matrix, 16, node.matrices, 0, 16);

        Matrix.scaleM(node.matrices, 0, 1.3f, 1.3f, 1.3f);

        node.invalidate();
    }

}
