/*
 * Keeps a node's five matrices in one array. When the node is not up to date, updateMatrices
 * multiplies the parent's model and mvp by the local matrix, then inverts the model and transposes
 * that inverse for the normal matrix.
 */
package com.obvora.geometry;

import android.opengl.Matrix;

public class SceneNode {
	
	private SceneGroup parent = null;
	private boolean upToDate = false;
	// five 4x4 matrices: local (0), model (16), mvp (32), normal (48), inverse model (64)
	public final float[] matrices = new float[80];
	
	public SceneNode() {
		Matrix.setIdentityM(this.matrices, 0);
	}
	
	public void invalidate() {
		upToDate = false;
	}
	
	public void setParent(final SceneGroup parent) {
		if(this.parent != null) throw new IllegalStateException();
		this.parent = parent;
		this.upToDate = false;
	}
	
	protected void updateMatrices() {
		if(!isUpToDate()) {
			// A node with no parent, or whose parent is not yet up to date, throws here instead of
			// updating.
			if(parent != null && parent.isUpToDate()) {
				Matrix.multiplyMM(this.matrices, 16, parent.matrices, 16, this.matrices, 0);
				Matrix.multiplyMM(this.matrices, 32, parent.matrices, 32, this.matrices, 0);
				Matrix.invertM(this.matrices, 64, this.matrices, 16);
				Matrix.transposeM(this.matrices, 48, this.matrices, 64);
			} else {
				throw new IllegalStateException();
			}
			this.upToDate = true;
		}
	}
	
	public boolean isUpToDate() {
		return upToDate;
	}
	
}
