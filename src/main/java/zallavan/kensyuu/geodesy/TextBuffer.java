/*
 * Collects text lines in memory and writes them under a "tempo" directory below the path from
 * CommonUtil.getSdcardPath(). The directory is created when missing. add, clear and flush all lock
 * on the instance, and flush writes the whole list through CommonUtil.writeLines.
 */
package zallavan.kensyuu.geodesy;

import java.io.File;
import java.util.ArrayList;

public class TextBuffer
{
	protected String filePath;
	protected ArrayList<String> lines = new ArrayList<String>();
	boolean disabled = false;

	public TextBuffer( String fileName )
	{
		// If "tempo" exists but is not a directory, the buffer is disabled and filePath stays
		// null, so flush never writes.
		String filePath = CommonUtil.getSdcardPath();
		File dir = new File( filePath + "tempo" );
		if ( false == dir.exists() ) dir.mkdir();
		else if ( !dir.isDirectory() )
		{
			disabled = true;
			return;
		}
		this.filePath = dir + "/" + fileName;
	}

	public void clear()
	{
		synchronized ( this )
		{
			lines.clear();
		}
	}

	public void add( String str )
	{
		synchronized ( this )
		{
			lines.add( str );
		}
	}

	public int size()
	{
		// Reads the list size without taking the lock that add and clear use.
		return lines.size();
	}

	public void addAndFlush( String str )
	{
		synchronized ( this )
		{
			lines.add( str );
			flush();
		}
	}

	/**
	 * Lines are not removed after writing, so each flush passes every line added since the last
	 * clear. An empty list or a disabled buffer writes nothing.
	 */
	public void flush()
	{
		synchronized ( this )
		{
			if ( lines.size() == 0 ) return;
			if ( disabled ) return;
			CommonUtil.writeLines( filePath, lines );
		}
	}
}
