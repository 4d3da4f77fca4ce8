/*
 * Builds one outgoing message body. The write methods append big-endian values to an in-memory
 * buffer through DataOutputStream. toBytes prefixes that buffer with the message id as two
 * little-endian bytes, the layout PacketReader decodes.
 */
package com.obvora.ui;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PacketBuilder {
	private int messageId;

	private ByteArrayOutputStream buffer;
	private DataOutputStream out;

	public PacketBuilder(int messageId) {
		this.messageId = messageId;

		buffer = new ByteArrayOutputStream();
		out = new DataOutputStream(buffer);
	}

	public void writeByte(byte b) {
		try {
			out.writeByte(b);
		} catch (IOException ex) {
			// no way
		}
	}

	public void writeFloat(float f) {
		try {
			out.writeFloat(f);
		} catch (IOException ex) {
			// no way
		}
	}

	public void writeInt(int i) {
		try {
			out.writeInt(i);
		} catch (IOException ex) {
			// no way
		}
	}

	public void writeString(String s) {
		try {
			// writeUTF writes a two-byte big-endian length followed by modified UTF-8 bytes.
			out.writeUTF(s);
		} catch (IOException ex) {
			// no way
		}
	}

	public void writeBoolean(boolean b) {
		try {
			out.writeBoolean(b);
		} catch (IOException ex) {
			// no way
		}
	}

	public byte[] toBytes() {
		byte payload[] = buffer.toByteArray();
		int length = payload.length;
		byte combo[] = new byte[length + 2];
		// Only the low 16 bits of messageId are kept, low byte first; for example, 0x0102 becomes
		// 0x02, 0x01.
		combo[0] = (byte) (messageId & 0xFF);
		combo[1] = (byte) ((messageId >> 8) & 0xFF);
		System.arraycopy(payload, 0, combo, 2, payload.length);
		return combo;
	}

}
