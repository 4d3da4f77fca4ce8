/*
 * Moves one die between two size levels by evaluating a Bezier in Z and using that value as both
 * the die's height offset and its uniform scale. The levels come from the old and new Dice: full
 * remaining gives 1.3, exactly one remaining gives 1.04, and anything else gives 0.832. The die
 * keeps its current dieRotations orientation throughout.
 */
package com.obvora.ui;

import android.graphics.PointF;
import android.opengl.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.obvora.geometry.BezierCurve;
import com.obvora.geometry.SceneNode;
import com.obvora.geometry.Vec3;
import com.obvora.widget.TrackingAnimation;

class ScaleBlendAnimation extends Animation implements TrackingAnimation {

    final BoardRenderer owner;
    PointF origin = new PointF();

    private Vec3 start;
    private Vec3 end;
    private BezierCurve curve;
    private final float[] m = new float[32];

    private final int index;

    public ScaleBlendAnimation(BoardRenderer module, int index, Dice old, Dice current) {
        this.owner = module;
        this.index = index;

        owner.computeDieCenter(index, origin);

        float zBase = 1.3f;

        int value = old.getRemaining(index);
        int max = old.getMax(index);

        int count;

        // The max test comes first, so a die with max 1 and one remaining counts as full.
        if (value == max) {
            count = 2;
        } else if (value == 1) {
            count = 1;
        } else {
            count = 0;
        }

        // z = 1.3 × 0.8^(2 − count): count 2 gives 1.3, count 1 gives 1.04, and count 0 gives
        // 0.832.
        float z1 = zBase * (float) Math.pow(0.8f, 2 - count);

        start = new Vec3(origin.x, origin.y, z1);

        value = current.getRemaining(index);
        max = current.getMax(index);

        if (value == max) {
            count = 2;
        } else if (value == 1) {
            count = 1;
        } else {
            count = 0;
        }

        float z2 = zBase * (float) Math.pow(0.8f, 2 - count);

        end = new Vec3(origin.x, origin.y, z2);

        // The middle control sits 0.4 beyond the end in the direction of travel; shrinking from
        // 1.3 to 1.04 puts it at 0.64.
        if (z1 > z2) {
            Vec3 controls[] = {start, new Vec3(end.posX, end.posY, end.posZ - 0.4f), end};

            curve = new BezierCurve(controls);
        } else if (z1 < z2) {
            Vec3 controls[] = {start, new Vec3(end.posX, end.posY,
                    end.posZ + 0.4f), end};

            curve = new BezierCurve(controls);
        } else {
            // Equal levels put all three controls at one height.
            Vec3 controls[] = {start, new Vec3(end.posX, end.posY, end.posZ), end};

            curve = new BezierCurve(controls);
        }
    }

    @Override
    protected void applyTransformation(float progress, Transformation t) {
        if (hasEnded()) return;

        float offset = curve.evaluate(progress).posZ;

        SceneNode node = owner.diceNodes[index];
        Matrix.setIdentityM(node.matrices, 0);
        // The height is 1 + offset, so a larger die also sits higher.
        Matrix.translateM(node.matrices, 0, origin.x, origin.y, 1.0f + offset);
        owner.dieRotations[index].toMatrix(m, 0);
        Matrix.multiplyMM(m, 16, node.matrices, 0, m, 0);
        System.arraycopy(m, 16, node.matrices, 0, 16);

        // The same Z value scales all three axes.
        Matrix.scaleM(node.matrices, 0, offset, offset, offset);

        node.invalidate();
    }
}
