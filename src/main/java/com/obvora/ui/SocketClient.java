/*
 * Owns one TCP connection. connect stores a URL and starts a thread that opens the socket with
 * Nagle's algorithm off. That thread then starts a PacketWriter and a PacketReader, both reporting
 * to this client's listener. send queues bytes on the writer, and close stops both loops and
 * closes the socket. rollState is a plain value kept for callers.
 */
package com.obvora.ui;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class SocketClient implements Runnable {

	PacketListener listener = null;
	private Socket socket = null;
	private String url = null;
	private PacketReader reader = null;
	private PacketWriter writer = null;
	/**
	 * Volatile so that a close() on another thread is seen by run once setup finishes.
	 */
	private volatile boolean closed = false;
	private int rollState;

	public SocketClient(PacketListener listener) {
		this.listener = listener;
	}

	/**
	 * A single read may return fewer bytes than requested, so this loops until the buffer is full
	 * and throws if the stream ends first.
	 */
	static void readFully(InputStream in, byte[] buffer) throws IOException {
		int bytesRead = 0;
		while (bytesRead < buffer.length) {
			int result = in.read(buffer, bytesRead, buffer.length - bytesRead);
			if (result == -1) {
				throw new IOException("Input stream closed");
			}
			bytesRead += result;
		}
	}

	public int getRollState() {
		return rollState;
	}

	public void setRollState(int rollState) {
		this.rollState = rollState;
	}

	public void connect(String url) {
		this.url = url;
		Thread thread = new Thread(this);
		thread.start();
	}

	public void send(byte message[]) {
		writer.enqueue(message);
	}

	public boolean isConnected() {
		// False until run has created both the reader and the writer, and false again after close.
		return !closed && writer != null && reader != null;
	}

	public void close() {
		closed = true;

		if (reader != null)
			reader.stop();

		if (writer != null)
			writer.stop();

		if (socket != null) {
			try {
				socket.close();
			} catch (IOException ex) {
				// ignore
			}
		}
	}

	public void run() {
		try {
			// Only the host and port of the URL are used.
			Uri uri = Uri.parse(url);
			socket = new Socket(uri.getHost(), uri.getPort());
			// Turning off Nagle's algorithm sends small packets immediately instead of batching
			// them.
			socket.setTcpNoDelay(true);
			writer = new PacketWriter(this, socket.getOutputStream());
			reader = new PacketReader(this, socket.getInputStream());
			writer.start();
			reader.start();

			// close() may have run before the reader and writer existed; calling it again stops
			// them.
			if (closed) {
				close();
			}
		} catch (IOException ex) {
			// Closing first means isConnected is already false when the listener hears of the
			// error.
			close();
			listener.onError(ex, this);
			ex.printStackTrace();
		}
	}

}
