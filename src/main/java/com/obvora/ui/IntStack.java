/*
 * A fixed-capacity stack of up to 15 ints that can be copied into another stack and saved to or
 * loaded from a data stream. Each element is written as one boolean (true when the value is 0), so
 * loading gives back only 0 or 1.
 */
package com.obvora.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class IntStack
{
	private final int[] values = new int[15];
	private int size = 0;
	
	public int pop()
	{
		return values[-- size];
	}
	
	public void push(final int value)
	{
		values[size ++] = value;
	}
	
	public void copyTo(final IntStack stack)
	{
		stack.size = size;

		for (int i = 0; i < size; i ++)
		{
			stack.values[i] = values[i];
		}
	}
	
	public void read(final DataInputStream is)
		throws IOException
	{
		size = is.readInt(); 
		for (int i = 0; i < size; i ++)
		{
			values[i] = is.readBoolean() ? 0 : 1;
		}
	}
	
	public void write(final DataOutputStream os)
		throws IOException
	{
		os.writeInt(size);
		for (int i = 0; i < size; i ++)
		{
			os.writeBoolean(values[i] == 0);
		}
	}
	
	public int peek()
	{
		return values[size - 1];
	}
	
	public int get(final int index)
	{
		// Only the upper bound is checked here; a negative index fails in the array access itself.
		if (index >= size)
		{
			throw new ArrayIndexOutOfBoundsException(index);
		}
		
		return values[index];
	}
	
	public int count()
	{
		return size;
	}
	
	public void clear()
	{
		size = 0;
	}
}
