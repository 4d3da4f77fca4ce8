/*
 * Polls every 100 ms until the board phase equals the expected value, then runs the action. With a
 * finite timeout, it reports a sync timeout error to the owner once the time since the start
 * exceeds that timeout.
 */
package com.obvora.ui;

class SyncWaiter implements Runnable {
	final GameView owner;
	private final int expectedValue;
	private final int timeoutMillis;
	private final long startTime;
	private final Runnable action;
	
	SyncWaiter(GameView owner, int expectedValue, int timeoutMillis, long startTime, Runnable action) {
		this.owner = owner;
		this.expectedValue = expectedValue;
		this.timeoutMillis = timeoutMillis;
		this.startTime = startTime;
		this.action = action;
	}
	
	@Override
	public void run() {
		int phase = owner.board.getPhase();
		if(phase != expectedValue) {
			// a timeout of -1 waits indefinitely
			if((timeoutMillis != -1) && ((System.currentTimeMillis() - startTime) > timeoutMillis)) {
				// Polling stops here because nothing is reposted. With a timeout of 2000, a check
				// at start + 2100 ms ends up here.
				Exception e = new Exception("sync timeout ("+ phase + " instead of " + expectedValue + ")");
				owner.onError(e, owner.connection);
			}
			else
				owner.postDelayed(this, 100);
		}
		else
			action.run();
	}
}
