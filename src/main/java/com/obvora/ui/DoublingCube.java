package com.obvora.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** State of the doubling cube */
public class DoublingCube {
	private int value, multiplier;

	/** Resets the doubling cube with a default value */
	public DoublingCube() {
		// A new cube starts with value -1 and multiplier 1.
		reset(-1);
	}
	
	/** Gets the current value */
	public int getValue() {
		return value;
	}
	
	/** Changes the value and doubles the multiplier, unless the multiplier has reached 64 */
	public void setValue(int value) {
		// The multiplier doubles 1, 2, 4 … 64, so after six doublings the value is frozen as well.
		if (multiplier < 64) {
			this.value = value;
			multiplier *= 2;
		}
	}
	
	public void read(DataInputStream reader) throws IOException {
		// The read order must match write(): value first, then multiplier.
		value = reader.readInt();
		multiplier = reader.readInt();
	}

	public void write(DataOutputStream writer) throws IOException {
		writer.writeInt(value);
		writer.writeInt(multiplier);
	}
	
	/** Gets game win multiplier */
	public int getMultiplier() {
		return multiplier;
	}

	/** Sets the value and resets the multiplier to 1 */
	public void reset(int value) {
		this.value = value;
		this.multiplier = 1;
	}
}
