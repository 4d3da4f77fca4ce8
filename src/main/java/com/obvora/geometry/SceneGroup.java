/*
 * Node with children; invalidate and updateMatrices reach the group before each child, so a
 * child's update finds its parent already current.
 */
package com.obvora.geometry;

import java.util.Vector;

public class SceneGroup extends SceneNode {
	
	protected final Vector children = new Vector<>();
	
	@Override
	public void invalidate() {
		super.invalidate();
		for(Object o : children) ((SceneNode)o).invalidate();
	}
	
	public void addChild(final SceneNode child) {
		child.setParent(this);
		children.add(child);
	}
	
	@Override
	protected void updateMatrices() {
		super.updateMatrices();
		for(Object o : children) ((SceneNode)o).updateMatrices();
	}
	
}
