/*
 * Holds a player's name, side, type, score and bonus, and writes all of them except the finished
 * flag to a data stream, reading them back in the same order. Equality compares only name, side
 * and type, so records that differ in score or bonus are still equal.
 */
package com.obvora.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PlayerRecord {

	public String name;
	public int side;
	public int type;
	public int score;
	public int bonus;
	public boolean finished;

	public PlayerRecord(String name, int side, int type) {
		this.name = name;
		this.side = side;
		this.type = type;
		score = 0;
		bonus = 0;
		finished = false;
	}

	public void read(DataInputStream in) throws IOException {

		name = in.readUTF();
		// side is stored as a flag: true means side 0
		side = in.readBoolean() ? 0 : 1;
		type = in.readInt();
		score = in.readInt();
		bonus = in.readInt();
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeUTF(name);
		// Any side other than 0 is written as false and read back as 1.
		out.writeBoolean(side == 0);
		out.writeInt(type);
		out.writeInt(score);
		out.writeInt(bonus);
	}

	@Override public boolean equals(Object object) {
		boolean retval = false;
		if (object instanceof PlayerRecord) {
			PlayerRecord other = (PlayerRecord) object;
			// A null name in the other record throws a NullPointerException here.
			if (other.name.equals(name) && (other.side == side) && (other.type == type)) {
				retval = true;
			}
		}
		return retval;
	}
}
