/*
 * Moves the doubling cube's node from where a cube spin left it to the centre of the right bar. It
 * lowers the node from height 6.0 to hoverZ while slerping its rotation toward the face for the
 * current multiplier. The constructor picks the face index and files the cube node under the
 * owning side's list. onAnimationStart takes over from any running cube spin, and each frame
 * writes the owner's currentRotation and the node's matrix.
 */
package com.obvora.ui;

import android.graphics.PointF;
import android.opengl.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.obvora.geometry.Quaternion;
import com.obvora.geometry.QuaternionSlerp;
import com.obvora.geometry.SceneNode;
import com.obvora.widget.TrackingAnimation;

class MoveToAnimation extends Animation implements Animation.AnimationListener, TrackingAnimation {

    final BoardRenderer owner;

    private final PointF current;
    private final PointF target;
    private final PointF start;
    private final float[] matrix;
    private final float hoverZ;
    /**
     * Index into BoardRenderer.faceRotations.
     */
    private final int index;

    private Quaternion rotation;
    private QuaternionSlerp slerp;

    public MoveToAnimation(BoardRenderer owner) {
        matrix = new float[32];
        current = new PointF();
        start = new PointF();
        this.owner = owner;
        setAnimationListener(this);

        DoublingCube cube = owner.gameState.getCube();
        // 4 gives 1, 8 gives 2 and so on up to 64, which gives 5; 1 and any other value, including
        // 2, give 0.
        switch (cube.getMultiplier()) {
            case 4:
                index = 1;
                break;
            case 8:
                index = 2;
                break;
            case 16:
                index = 3;
                break;
            case 32:
                index = 4;
                break;
            case 64:
                index = 5;
                break;
            default:
            case 1:
                index = 0;
                break;
        }

        // The horizontal centre of the right bar; the Y target is 0.
        float x = owner.rightBarRect.left + owner.rightBarRect.width / 2;

        // At multiplier 1 both node lists are left unchanged.
        if (cube.getMultiplier() > 1) {
            // cube.getValue() is used as the player index passed to getPlayer.
            int player = cube.getValue();
            PlayerRecord pr = owner.gameState.getPlayer(player);
            owner.whiteCubeNodes.clear();
            owner.blackCubeNodes.clear();
            if (pr.side == 0)
                owner.whiteCubeNodes.add(owner.cubeNode);
            else
                owner.blackCubeNodes.add(owner.cubeNode);
        }

        target = new PointF(x, 0.0f);
        hoverZ = 4.1f;
    }


    @Override
    protected void applyTransformation(float progress, Transformation t) {

        owner.currentRotation = slerp.interpolate(progress);

        current.x = start.x + (target.x - start.x) * progress;
        current.y = start.y + (target.y - start.y) * progress;

        SceneNode node = owner.cubeNode;

        Matrix.setIdentityM(node.matrices, 0);
        // The height goes from 6.0 at progress 0 to 4.1 at 1; at 0.5 it is 5.05.
        Matrix.translateM(node.matrices, 0, current.x, current.y, hoverZ
                + (6.0f - hoverZ) * (1.0f - progress));

        owner.currentRotation.toMatrix(matrix, 0);
        // Multiplying node.matrices by the rotation matrix into the upper half of the buffer
        // applies the rotation in the node's translated frame; the result is then copied back.
        Matrix.multiplyMM(matrix, 16, node.matrices, 0, matrix, 0);
        System.arraycopy(matrix, 16, node.matrices, 0, 16);

        Matrix.scaleM(node.matrices, 0, 1.3f, 1.3f, 1.3f);

        node.invalidate();
    }


    @Override
    public void onAnimationEnd(Animation animation) {
    }


    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {

        // The rotation at start is the slerp's origin, so the move continues from whatever
        // orientation the cube had.
        rotation = owner.currentRotation;

        // Without a running spin, start keeps its previous value, which is (0, 0) on the first
        // run.
        if (owner.cubeSpinAnimation != null) {
            start.x = owner.cubeSpinAnimation.origin.x;
            start.y = owner.cubeSpinAnimation.origin.y;

            // The spin is cancelled and dropped so it stops writing currentRotation and the node.
            owner.cubeSpinAnimation.cancel();
            owner.cubeSpinAnimation.reset();
            owner.cubeSpinAnimation = null;
        }

        slerp = new QuaternionSlerp(rotation, BoardRenderer.faceRotations[index]);
    }


}
