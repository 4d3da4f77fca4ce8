/*
 * Runs a background loop that reads framed packets from the socket input. Each frame is two
 * little-endian length bytes followed by that many bytes, the first two of which are the message
 * id. Every packet goes to owner.listener.onMessage on this thread. stop clears the flag and
 * closes the stream to unblock a pending read.
 */
package com.obvora.ui;

import java.io.IOException;
import java.io.InputStream;

class PacketReader implements Runnable {
	final SocketClient owner;
	private InputStream in;
	/**
	 * Volatile because stop runs on a different thread from run.
	 */
	private volatile boolean stillGoing;

	public PacketReader(SocketClient owner, InputStream in) {
		this.owner = owner;
		this.in = in;
		stillGoing = true;
	}

	public void start() {
		Thread thread = new Thread(this);
		thread.start();
	}

	public void stop() {
		stillGoing = false;

		try {
			// Closing makes a blocked read in run throw; since stillGoing is already false, that
			// error is not reported.
			in.close();
		} catch (IOException ex) {
			// Ignored.
		}
	}

	public void run() {
		while (stillGoing) {
			try {
				// Header is 16 bits of packet length
				byte[] header = new byte[2];
				SocketClient.readFully(in, header);
				// For example, header bytes 0x05, 0x00 give length 5: a 2-byte id and 3 payload
				// bytes. The largest frame is 65535 bytes.
				int length = (header[0] & 0xFF) + ((header[1] & 0xFF) << 8);
				byte payload[] = new byte[length];
				SocketClient.readFully(in, payload);

				if (length < 2) {
					throw new IOException("Packet too short: " + length);
				}

				// First 16 bits is the message ID
				int messageId = (payload[0] & 0xFF) + ((payload[1] & 0xFF) << 8);
				byte[] messagePayload = new byte[payload.length - 2];
				System.arraycopy(payload, 2, messagePayload, 0, messagePayload.length);
				owner.listener.onMessage(messageId, messagePayload);
			} catch (IOException ex) {
				// After a reported error the loop keeps going and tries the next read.
				if (stillGoing == true) {
					owner.listener.onError(ex, owner);
				}
			}
		}
	}

}
