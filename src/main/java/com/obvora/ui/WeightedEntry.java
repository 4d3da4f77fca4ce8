/*
 * Extends NamedValue with a skill level and a float weight and keeps a reference to its
 * AiOpponents parent. Read and write handle the base fields first, then the int and the float in
 * the same order, so both methods must change together for stored data to load.
 */
package com.obvora.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class WeightedEntry extends NamedValue {
	final AiOpponents parent;
	
	int skillLevel;
	
	float weight;
	
	WeightedEntry(AiOpponents parent) {
		this.parent = parent;
	}
	
	@Override
	public void read(DataInputStream reader) throws IOException {
		super.read(reader);
		skillLevel = reader.readInt();
		weight = reader.readFloat();
	}
	
	@Override
	public void write(DataOutputStream writer) throws IOException {
		super.write(writer);
		writer.writeInt(skillLevel);
		writer.writeFloat(weight);
	}
}
