/*
 * Callbacks from SocketClient: onMessage receives each decoded message, and onError receives I/O
 * failures while running. Both are invoked on the reader's or writer's background thread.
 */
package com.obvora.ui;

public interface PacketListener {

	public void onMessage(int messageId, byte payload[]);
	public void onError(Exception ex, SocketClient client);

}
