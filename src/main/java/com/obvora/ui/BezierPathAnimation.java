/*
 * Flies one piece's scene node along a cubic Bezier path from the top of one point's stack to a
 * slot on another point's stack. configure builds the four control points from the owner's board
 * layout and must run before the animation starts, because applyTransformation evaluates the curve
 * that configure leaves behind. Each frame overwrites the node's matrix with a pure translation to
 * the curve point and then invalidates the node.
 */
package com.obvora.ui;

import android.opengl.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.obvora.geometry.BezierCurve;
import com.obvora.geometry.SceneNode;
import com.obvora.geometry.Vec3;
import com.obvora.display.Vector3;
import com.obvora.widget.TrackingAnimation;

class BezierPathAnimation extends Animation implements TrackingAnimation {

    final BoardRenderer owner;

    private BezierCurve curve;

    private Vec3 start, end;

    private SceneNode model;

    BezierPathAnimation(BoardRenderer module) {
        this.owner = module;
    }

    public void configure(int from, int to, SceneNode p, boolean hit,
                          int hitCount) {

        model = p;

        // Start of control path is above mid-point of starting piece stack:
        BoardPoints points = owner.gameState.getPoints();
        // The start is the slot at index count-1 on the from stack, so the path begins at the
        // piece now on top.
        int startPileDepth = points.getPoint(from).count();
        Vector3 layoutHelper = new Vector3();
        owner.layoutPointArea(from, startPileDepth - 1, startPileDepth,
                layoutHelper);
        start = new Vec3(layoutHelper.x, layoutHelper.y, layoutHelper.z);

        Vec3 start_jump;
        if (hit) {
            start_jump = BoardRenderer.lookTarget;
        } else {
            // The lift is trayOffset with its Y sign taken from the start's Y, so it points to the
            // same side of Y = 0 as the start point.
            float startGapY = BoardRenderer.trayOffset.posY
                    * Math.signum(layoutHelper.y);

            start_jump = new Vec3(BoardRenderer.trayOffset.posX, startGapY, BoardRenderer.trayOffset.posZ);
        }

        // End of control path is above end of stack position:
        layoutHelper = new Vector3();
        // hitCount is added so the piece lands that many slots higher on the target stack.
        int targetPileDepth = owner.gameState.getPoints().getPoint(to).count()
                + hitCount;
        owner.layoutPointArea(to, targetPileDepth, targetPileDepth + 1, layoutHelper);
        end = new Vec3(layoutHelper.x, layoutHelper.y, layoutHelper.z);

        Vec3 end_jump;

        if (hit) {
            float endGapY = BoardRenderer.trayOffset.posY
                    * Math.signum(layoutHelper.y);

            end_jump = new Vec3(BoardRenderer.trayOffset.posX, endGapY,
                    BoardRenderer.trayOffset.posZ);
        } else {
            end_jump = BoardRenderer.lookTarget;
        }

        // The inner controls are the endpoints pushed out by the lift vectors, which bend the path
        // away from the board between them.
        Vec3 controls[] = {start, start.add(start_jump), end.add(end_jump), end};

        curve = new BezierCurve(controls);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        Vec3 v = curve.evaluate(interpolatedTime);

        // Resetting to identity drops any earlier rotation or scale on the node and leaves only
        // the translation.
        Matrix.setIdentityM(model.matrices, 0);
        Matrix.translateM(model.matrices, 0, v.posX, v.posY, v.posZ);
        model.invalidate();
    }

}
