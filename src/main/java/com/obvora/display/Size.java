package com.obvora.display;

/**
 * A mutable width and height in pixels: the display size, icon cells, spacing pairs (width is the
 * horizontal, height the vertical amount) and the renderer's viewport.
 */
public class Size {
	public int width;
	public int height;

	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
