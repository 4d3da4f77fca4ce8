/*
 * Serializes chart data as start, step and current, then the marks int array and the weights float
 * array, each preceded by its length. read allocates new arrays sized from those stored lengths,
 * so read and write must keep the same field order.
 */
package com.obvora.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.obvora.widget.ChartData;

class StatisticsData extends ChartData
{
    final Statistics statistics;
    
    StatisticsData(final Statistics statistics)
    {
        super();
        this.statistics = statistics;
    }
    
    public void read(final DataInputStream is) throws IOException
    {
        start = is.readInt();
	    step = is.readInt();
	    current = is.readInt();

		final int m = is.readInt();
		marks = new int[m];
		for (int i = 0; i < m; i ++)
		{
			marks[i] = is.readInt();
		}
		
		final int w = is.readInt();
		weights = new float[w];
		for (int i = 0; i < w; i ++)
		{
			weights[i] = is.readFloat();
		}
    }
    
    public void write(final DataOutputStream os) throws IOException
    {
		os.writeInt(start);
		os.writeInt(step);
		os.writeInt(current);
		
		os.writeInt(marks.length);
		for (int i = 0; i < marks.length; i ++)
		{
			os.writeInt(marks[i]);
		}
		
		os.writeInt(weights.length);
		for (int i = 0; i < weights.length; i ++)
		{
			os.writeFloat(weights[i]);
		}
    }
}
