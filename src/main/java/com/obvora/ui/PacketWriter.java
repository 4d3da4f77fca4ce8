/*
 * Sends packets on its own thread. enqueue prefixes each message with its length as two
 * little-endian bytes and appends it under this object's lock, then wakes run. run takes packets
 * in FIFO order and writes them outside the lock, so a slow socket does not block callers of
 * enqueue. stop wakes the loop, which then exits, leaving any queued packets unsent, and closes
 * the stream.
 */
package com.obvora.ui;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

class PacketWriter implements Runnable {
	final SocketClient owner;
	private OutputStream out;
	private Vector<byte[]> queue;
	private boolean stillGoing;

	public PacketWriter(SocketClient owner, OutputStream out) {
		this.owner = owner;
		this.out = out;
		this.queue = new Vector<byte[]>();
		stillGoing = true;
	}

	public void start() {
		Thread thread = new Thread(this);
		thread.start();
	}

	public void enqueue(byte message[]) {
		// Only the low 16 bits of the length are stored, matching the reader's two-byte header.
		// With PacketBuilder's id, a frame reads: length, id, payload.
		int length = message.length;
		byte combo[] = new byte[length + 2];
		combo[0] = (byte) (length & 0xFF);
		combo[1] = (byte) ((length >> 8) & 0xFF);
		System.arraycopy(message, 0, combo, 2, message.length);

		synchronized (this) {
			queue.addElement(combo);
			notify();
		}
	}

	public synchronized void stop() {
		stillGoing = false;
		notify();
	}

	public void run() {
		byte packet[] = null;

		while (true) {
			synchronized (this) {
				try {
					// Looping on the condition also covers wake-ups that leave the queue empty.
					while (stillGoing && queue.isEmpty()) {
						wait();
					}

					// Checked before taking a packet, so stop discards anything still queued.
					if (!stillGoing) {
						break;
					}

					packet = queue.firstElement();
					queue.removeElementAt(0);
				} catch (InterruptedException ex) {
					// Ignored
				}
			}

			try {
				// The write happens after leaving the synchronized block, so enqueue can keep
				// adding packets meanwhile.
				out.write(packet);
				out.flush();
			} catch (IOException e) {
				if (stillGoing == true) {
					owner.listener.onError(e, owner);
				}
			}
		}

		try {
			out.close();
		} catch (IOException ex) {
			// Ignored
		}
	}

}
