package com.obvora.display;

/**
 * A mutable point in board space, used as an out-parameter by the layout code and as the
 * dragged checker's position.
 */
public class Vector3 {
	public float x;
	public float y;
	public float z;

	public Vector3() {
	}
}
