/*
 * Preallocates a fixed-size array of points, each starting at (0, 0), so no slot is null.
 */
package com.obvora.ui;

import com.obvora.display.Point2;

public class PointHolder {
	
	public final Point2[] points;
	
	public PointHolder(int size) {
		points = new Point2[size];
		for (int i = 0; i < size; i++) {
			points[i] = new Point2(0, 0);
		}
	}
}
