/*
 * Collects moves in one shared MoveList: add pushes a move, clear empties the list.
 */
package com.obvora.ui;

public class ActionQueue {
	private final MoveList queue = new MoveList(4);
	
	public MoveList getQueue() { return queue; }
	
	public void add(Move move) {
		queue.push(move);
	}
	
	public void clear() {
		queue.clear();
	}
}
