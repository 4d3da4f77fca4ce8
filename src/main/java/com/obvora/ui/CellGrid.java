package com.obvora.ui;

public class CellGrid {
	public final PointHolder[] cells;

	/** Creates 2 to the power of the given number of cells, each holding 3 entries */
	public CellGrid(int bits) {
		// A value of 3 gives 1 << 3 = 8 cells.
		int count = 1 << bits;
		cells = new PointHolder[count];
		for (int i = 0; i < cells.length; i++) {
			cells[i] = new PointHolder(3);
		}
	}
}
