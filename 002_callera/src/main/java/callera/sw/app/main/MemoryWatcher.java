/*
 * Samples heap use every 3 seconds on a java.util.Timer, starting at construction. Whenever used
 * memory is above 90% of the maximum heap it logs a warning, and each instance shows the
 * low-memory dialog at most once.
 */
package callera.sw.app.main;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

import callera.app.comp.dg.MessageDialog;
import callera.core.loc.LanguagePack;

public class MemoryWatcher
{
	private static final LanguagePack lang = LanguagePack.get();
	private static final Logger log = Logger.getLogger(MemoryWatcher.class);

	private boolean showedMemory;
	
	public MemoryWatcher()
	{
		showedMemory = false;
		TimerTask task = new TimerTask()
		{
			public void run()
			{
				// Used heap is total minus free, measured against the maximum the heap may grow
				// to. For example, max 1000 MB, total 950 MB and free 20 MB give 0.93, which logs
				// 93.
				double heapTotalSize = Runtime.getRuntime().totalMemory();
				double heapMaxSize = Runtime.getRuntime().maxMemory();
				double heapFreeSize = Runtime.getRuntime().freeMemory();

				double percentUsed = (heapTotalSize - heapFreeSize)/heapMaxSize;
				if(percentUsed > .9)
				{
					log.warn("Running low on free memory: " + ((heapTotalSize - heapFreeSize)/heapMaxSize)*100);
					
					//Show the low-memory warning if we haven't displayed it already
					if(!showedMemory)
					{
						showedMemory = true;
						MessageDialog.showWarningDialog(lang.get("error.memory.usage"), lang.get("error.memory.usage.i"));
					}
				}
			}
		}; 
		Timer timer = new Timer();
		// Starts now and repeats every 3000 ms for the rest of the process.
		timer.schedule(task, new Date(), 3000);
	}	
}
