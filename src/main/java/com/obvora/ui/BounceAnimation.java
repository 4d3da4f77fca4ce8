/*
 * Animates one die from its current rotation to a face orientation while its height follows a
 * parabola. Each frame writes the new rotation and height into the BoardRenderer's arrays and
 * rebuilds the die's scene-node matrix. The animation listens to itself: setAnimationListener only
 * stores the caller's listener in delegate, and each callback forwards to it. onAnimationStart
 * builds the slerp, so it must run before any applyTransformation frame.
 */
package com.obvora.ui;

import android.graphics.PointF;
import android.opengl.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.obvora.geometry.Quaternion;
import com.obvora.geometry.QuaternionSlerp;
import com.obvora.geometry.SceneNode;
import com.obvora.geometry.Vec3;
import com.obvora.widget.TrackingAnimation;

class BounceAnimation extends Animation implements Animation.AnimationListener, TrackingAnimation {
	final BoardRenderer owner;
	/**
	 * Holds two 4x4 matrices: the first 16 floats hold the rotation and the last 16 the product,
	 * so multiplyMM never writes over its own inputs.
	 */
	private final float[] matrix = new float[32];
	private final PointF origin = new PointF();
	private final int index;
	private final int pieceIndex;
	Animation.AnimationListener delegate;
	private QuaternionSlerp transform;

	public BounceAnimation(BoardRenderer boardRenderer, int index, int pieceIndex) {
		super();
		this.owner = boardRenderer;
		this.index = index;
		this.pieceIndex = pieceIndex;
		// Calls the superclass method directly, because the override below only records the
		// delegate.
		super.setAnimationListener(this);
		// The die's board centre is computed once, at construction.
		this.owner.computeDieCenter(index, origin);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		this.owner.dieRotations[this.index] = this.transform.interpolate(interpolatedTime);
		// deltaZ starts at sqrt(2) ≈ 1.414 at t = 0 and ends at 1 at t = 1. The perspective term
		// is zero at both ends and peaks at t = 0.5, where it adds perspectiveDistance / 2.
		float p = (float) Math.sqrt(2.0f);
		// Use a parabola to simulate the piece bouncing against the board
		float deltaZ = p + interpolatedTime * (1.0f - p) + (-2.0f *
				BoardRenderer.perspectiveDistance * interpolatedTime * (interpolatedTime - 1.0f));
		this.owner.diceHeights[this.index] = deltaZ * 1.3f + 1.0f;
		SceneNode node = this.owner.diceNodes[this.index];
		// Rebuilt from identity each frame as translate, then rotate, then scale by 1.3.
		Matrix.setIdentityM(node.matrices, 0);
		Matrix.translateM(node.matrices, 0, this.origin.x, this.origin.y, this.owner.diceHeights[this.index]);
		this.owner.dieRotations[this.index].toMatrix(this.matrix, 0);
		// Computes node * rotation into the upper half, then copies it back over the node's
		// matrix.
		Matrix.multiplyMM(this.matrix, 16, node.matrices, 0, this.matrix, 0);
		System.arraycopy(this.matrix, 16, node.matrices, 0, 16);
		Matrix.scaleM(node.matrices, 0, 1.3f, 1.3f, 1.3f);
		node.invalidate();
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (this.delegate != null)
			this.delegate.onAnimationEnd(animation);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		if (this.delegate != null)
			this.delegate.onAnimationRepeat(animation);

	}

	@Override
	public void onAnimationStart(Animation animation) {
		if (this.delegate != null)
			this.delegate.onAnimationStart(animation);

		// Spin to the face orientation with a random turn about the z axis
		this.transform = new QuaternionSlerp(
				this.owner.dieRotations[this.index],
				BoardRenderer.faceRotations[this.pieceIndex].multiply(
						Quaternion.fromAxisAngle(BoardRenderer.random.nextFloat() * 360.0f,
								new Vec3(0, 0, 1))));
	}

	@Override
	public void setAnimationListener(AnimationListener listener) {
		// Keeps the Animation's own listener as this object, so the forwarding callbacks keep
		// firing.
		this.delegate = listener;
	}
}
