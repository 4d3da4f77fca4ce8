/*
 * Keeps win and loss totals plus the longest and current streaks in a five-slot array, and a
 * StatisticsData chart that is serialized after them. recordWin and recordLoss count only once
 * until clearUpdated is called, so one game's outcome cannot be recorded twice. readVersioned
 * either reads the current layout or merges the older per-level layout into the single set of
 * counters.
 */
package com.obvora.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.obvora.widget.ChartData;

public class Statistics
{
    // 0: wins, 1: losses, 2: longest win streak, 3: longest loss streak,
    // 4: current streak (positive for wins, negative for losses)
    private final int[] values = new int[5];
    private StatisticsData data;
    private boolean updated;
    
    public Statistics()
    {
        updated = false;
        data = new StatisticsData(this);
    }
    
    public void clearUpdated()
    {
		updated = false;
    }
    
    public void read(final DataInputStream is) throws IOException
    {
		data.read(is);
    }
    
    /**
     * Version 11 and later store five ints, and from version 13 the chart data follows them. For
     * older streams, wins and losses are summed over the four blocks and the longest streaks take
     * the maximum. The current streak comes only from the given level's block, so level 2 reads
     * buf[14].
     */
    public void readVersioned(final DataInputStream is, int version, int level) throws IOException
    {
		if (version >= 11)
		{
	    	for (int i = 0; i < 5; i ++)
	    	{
	    		values[i] = is.readInt();
	    	}
	    	
	    	if (version >= 13)
	    	{
				data.read(is);
			}
		}
		else
		{
			// older format: one block of five counters for each of the four levels
			int[] buf = new int[5 * 4];
		
	    	for (int i = 0; i < buf.length; i ++)
	    	{
	    		buf[i] = is.readInt();
	    	}
	    	
			for (int l = 0; l < 4; l ++)
			{
	    		int shift = l * 5;
	    		values[0] += buf[shift + 0];
	    		values[1] += buf[shift + 1];
	    		values[2] = Math.max(buf[shift + 2], 
	    			values[2]);
	    		values[3] = Math.max(buf[shift + 3], 
	    			values[3]);
	    	}
	    	
	    	values[4] = buf[level * 5 + 4];
		}
    }
    
    public void write(final DataOutputStream os) throws IOException
    {
    	for (int i = 0; i < 5; i ++)
    	{
    		os.writeInt(values[i]);
    	}
		
		data.write(os);
    }
    
    public void recordWin()
    {
    	if (!updated)
    	{
	        ++ values[0];
	        
	        // A win after a losing run restarts the streak at 1, so a current value of -3 becomes
	        // 1 while 2 becomes 3.
	        if (values[4] >= 0)
	        {
	            ++ values[4];
	        }
	        else
	        {
	            values[4] = 1;
	        }
		    
	        if (values[4] > values[2])
	        {
	            values[2] = values[4];
	        }
			
	        updated = true;
        }
    }
    
    public void recordLoss()
    {
    	if (!updated)
    	{
	        ++ values[1];
	        
	        if (values[4] <= 0)
	        {
	            -- values[4];
	        }
	        else
	        {
	            values[4] = -1;
	        }
	        
	        // The losing streak is negative, so it is negated before being compared with the
	        // stored longest loss streak; -4 against a stored 3 stores 4.
	        if (-values[4] > values[3])
	        {
	            values[3] = -values[4];
			}
		
        	updated = true;
        }
    }
    
    /**
     * Callers get a copy, so changing the returned array does not touch the counters.
     */
    public int[] getCounts()
    {
		final int[] array = new int[5];
		System.arraycopy(values, 0, array, 0, array.length);
		return array;
    }
    
    /**
     * Only the five counters are zeroed; the chart data in data is left as it is.
     */
    public void reset()
    {
    	for (int i = 0; i < 5; i ++)
    	{
    		values[i] = 0;
    	}
    }
    
    public ChartData snapshot()
    {
    	final ChartData chartData = new ChartData();
    	data.copyTo(chartData);
    	return chartData;
    }
}
