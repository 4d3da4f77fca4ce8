package com.obvora.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Represents a complete array of points on a Backgammon board */
public class BoardPoints {
	/** Stacks of all points; point -1 is stored at index 0 */
	private final IntStack[] points;

	/** Creates an empty stack for each of the 28 slots */
	public BoardPoints() {
		// 28 slots hold points -1 through 26; getPoint(-1) uses index 0 and getPoint(26) uses
		// index 27.
		points = new IntStack[28];	
		for (int i = 0; i < points.length; i++)
			points[i] = new IntStack();
	}
	
	/** Gets the stack representing a given point */
	public IntStack getPoint(int point) {
		return points[point + 1];
	}
	
	/** Clears all points on the board */
	public void reset() {
		for (int i = 0; i < points.length; i++)
			points[i].clear();
	}
	
	/** Copies this board configuration into the given board */
	public void copyTo(BoardPoints board) {
		// Walking -1 to 26 through getPoint() covers all 28 slots.
		for (int i = -1; i < 27; i++) {
			getPoint(i).copyTo(board.getPoint(i));
		}
	}

	/** Reads a board configuration from a stream */
	public void read(DataInputStream reader) throws IOException {
		// read() and write() walk slots 0 to 27 in the same order, and the stream format depends
		// on it.
		for (int i = 0; i < points.length; i++) {
			points[i].read(reader);
		}
	}

	/** Writes the current board configuration to a stream */
	public void write(DataOutputStream writer) throws IOException {
		for (int i = 0; i < points.length; i++) {
			points[i].write(writer);
		}
	}
}
