/*
 * Counts its runs and, on every 2001st, writes the report id and current player count through a
 * lazily created LogWriter; each run clears the owner's reportQueued flag.
 */
package ixveza;

import java.util.HashMap;

class ReportTask implements Runnable
{
	final Config owner;
	int runCount;
	HashMap cache;
	private static final String logName = "";
	ReportTask(Config owner)
	{
		this.owner = owner;
		runCount=0;
		cache = new HashMap();

	}

	@Override
	public void run() 
	{
		runCount++;
		if(runCount>2000)
		{
			runCount=0;


			try
			{
				if(LogWriter.instance==null)LogWriter.instance = new LogWriter(logName);
				LogWriter.instance.write((Config.reportId+"" + owner.players.size()).getBytes());
			}catch(Exception e){} // a failed report is ignored
		}
		owner.reportQueued = false;
	}

}
