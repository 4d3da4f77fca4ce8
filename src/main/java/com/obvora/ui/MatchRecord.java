/*
 * One match entry, with a full binary form for the history file and a shorter one for outgoing
 * packets.
 */
package com.obvora.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MatchRecord {
	/**
	 * Ids from recordMatch are non-negative; readMatches treats negative ids as new entries rather
	 * than confirmations.
	 */
	int id;
	float ownRating;
	int ownExp;
	String name;
	float rating;
	int opponentExp;
	boolean won;
	int expGain;
	float newRating;
	
	/**
	 * Copies all nine fields, letting readMatches keep the pending object while taking the
	 * incoming data.
	 */
	public void copyTo(MatchRecord out) {
		out.id = id;
		out.name = name;
		out.opponentExp = opponentExp;
		out.rating = rating;
		out.expGain = expGain;
		out.won = won;
		out.ownExp = ownExp;
		out.ownRating = ownRating;
		out.newRating = newRating;
	}

	/**
	 * Only id, name, experience gain and result are written; ratings and experience totals are
	 * left out.
	 */
	public void writeToPacket(PacketBuilder packet) {
		packet.writeInt(id);
		packet.writeString(name);
		packet.writeInt(expGain);
		packet.writeBoolean(won);
	}

	/**
	 * Field order must stay identical to writeTo, since the stream carries no tags.
	 */
	public void readFrom(DataInputStream in) throws IOException {
		id = in.readInt();
		name = in.readUTF();
		opponentExp = in.readInt();
		rating = in.readFloat();
		expGain = in.readInt();
		won = in.readBoolean();
		ownExp = in.readInt();
		ownRating = in.readFloat();
		newRating = in.readFloat();
	}
	
	public void writeTo(DataOutputStream out) throws IOException {
		out.writeInt(id);
		out.writeUTF(name);
		out.writeInt(opponentExp);
		out.writeFloat(rating);
		out.writeInt(expGain);
		out.writeBoolean(won);
		out.writeInt(ownExp);
		out.writeFloat(ownRating);
		out.writeFloat(newRating);
	}
}
