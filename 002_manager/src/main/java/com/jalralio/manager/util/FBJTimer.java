package com.jalralio.manager.util;

/** Measures the elapsed time between start() and stop().
 * 
 * start(). Records the start time <br>
 * stop(). Records the stop time; returns -1 if start() was never called <br>
 * time(). returns the elapsed time in seconds as Double <br>
 * toString() returns the elapsed time as string + s <br>
*/


public class FBJTimer {
	
	long start;
	long stop = -1;
	
	public FBJTimer()
	{
		this.start = -1;
	}
	
	public long start()
	{
		start = System.currentTimeMillis();
		return start;
	}
	
	public long stop()
	{	
		if (start == -1) {
			stop=-1;
			return -1							;
		};
		stop = System.currentTimeMillis();
		return stop;
	}
	
	public Double time()
	{
		return new Double(((double)stop - (double)start)/(double)1000);
	}
	
	public String toString()
	{ 
		if (start == -1) {
			return "";
		};
		if (start == stop) {
			return "0.0009s";
		};
		return new Double(((double)stop - (double)start)/(double)1000).toString()	+ "s";		 
	}
}
