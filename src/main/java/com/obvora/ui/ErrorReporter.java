/*
 * Runnable that holds an exception and the client it came from, and passes both to the owner's
 * onConnectionClosed when it runs.
 */
package com.obvora.ui;

class ErrorReporter implements Runnable {
	final GameView owner;
	private final Exception exception;
	private final SocketClient client;
	
	ErrorReporter(GameView owner, Exception exception, SocketClient client) {
		this.owner = owner;
		this.exception = exception;
		this.client = client;
	}
	
	@Override
	public void run() {
		owner.onConnectionClosed(exception, client);
	}
}
