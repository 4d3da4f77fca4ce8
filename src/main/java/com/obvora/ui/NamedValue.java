/*
 * Holds a name, a float value and a count, and reads and writes them to a data stream in the same
 * order, so what write stores is what read expects.
 */
package com.obvora.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class NamedValue {

    String name;
    float value;
    int count;

    public void read(DataInputStream in) throws IOException {

        name = in.readUTF();
        value = in.readFloat();
        count= in.readInt();
    }

    public void write(DataOutputStream out) throws IOException {

        out.writeUTF(name);
        out.writeFloat(value);
        out.writeInt(count);
    }
}
