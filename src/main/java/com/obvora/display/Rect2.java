package com.obvora.display;

/**
 * A mutable integer rectangle given as (left, top, width, height).
 */
public class Rect2 {
	public int left;
	public int top;
	public int width;
	public int height;

	public Rect2(int left, int top, int width, int height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}
}
