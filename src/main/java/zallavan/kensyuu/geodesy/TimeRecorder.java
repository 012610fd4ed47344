/*
 * Measures elapsed wall-clock milliseconds from a start time and collects lap values as
 * comma-terminated text. save appends that text to the named file through CommonUtil.appendLine.
 */
package zallavan.kensyuu.geodesy;

import java.util.Calendar;

public class TimeRecorder
{
	long startTime;
	StringBuilder log;
	String fileName;

	public TimeRecorder()
	{
		log = new StringBuilder();
		startTime = Calendar.getInstance().getTimeInMillis();
	}

	public TimeRecorder( String logFileName )
	{
		log = new StringBuilder();
		this.fileName = logFileName;
		this.startTime = Calendar.getInstance().getTimeInMillis();
	}

	/**
	 * Returns the milliseconds since the start, not since the previous lap, and logs the value.
	 * Laps at 120 ms and 300 ms leave "120,300," in the log.
	 */
	public long lap()
	{
		long new_time = Calendar.getInstance().getTimeInMillis();
		long elapsed = new_time - this.startTime;

		String str = String.valueOf( elapsed ) + ",";
		log.append( str );

		return elapsed;
	}

	/**
	 * Same measurement as lap, but nothing is added to the log.
	 */
	public long elapsed()
	{
		long new_time = Calendar.getInstance().getTimeInMillis();
		long elapsed = new_time - this.startTime;

		String str = String.valueOf( elapsed ) + ",";

		return elapsed;
	}

	public void save()
	{
		CommonUtil.appendLine( fileName, log.toString() );
	}

	/**
	 * Resets only the start time; laps already in the log stay and are written by the next save.
	 */
	public void restart()
	{
		this.startTime = Calendar.getInstance().getTimeInMillis();
	}
}
