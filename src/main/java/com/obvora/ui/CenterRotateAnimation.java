/*
 * Spins button node 7 one full turn about Z over 3 s, centred on origin at depth 1.02 and scaled
 * by 2.3 in X and Y.
 */
package com.obvora.ui;

import android.graphics.PointF;
import android.opengl.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.obvora.geometry.SceneNode;

class CenterRotateAnimation extends Animation {

    final BoardRenderer owner;
    /**
     * Public and mutable; the translation reads it on every frame.
     */
    public final PointF origin = new PointF(-23.0f, 0.0f);

    public CenterRotateAnimation(BoardRenderer module) {
        this.owner = module;
        setDuration(3000);
    }

    @Override
    protected void applyTransformation(float progress, Transformation t) {
        if (hasEnded()) return;

        SceneNode node = owner.buttonNodes[7];
        Matrix.setIdentityM(node.matrices, 0);
        Matrix.translateM(node.matrices, 0, origin.x, origin.y, 1.02f);
        // The angle runs from 0 to -360°; at progress 0.25 it is -90°.
        Matrix.rotateM(node.matrices, 0, -360.0f * progress, 0.0f, 0.0f, 1.0f);
        Matrix.scaleM(node.matrices, 0, 2.3f, 2.3f, 1.0f);
        node.invalidate();
    }
}
