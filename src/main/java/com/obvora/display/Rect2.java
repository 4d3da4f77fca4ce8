package com.obvora.display;

/**
 * A mutable integer rectangle given as (left, top, width, height): right holds the width and
 * bottom the height, not the far edges.
 */
public class Rect2 {
	public int left;
	public int top;
	public int right;
	public int bottom;

	public Rect2(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
