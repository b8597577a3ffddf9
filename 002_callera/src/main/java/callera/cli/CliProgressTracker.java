/*
 * Reports task progress to the log4j logger instead of drawing a window. Each update builds one
 * text line, prefixed with the title given to setTitle, and sends it to the class logger: file
 * changes go at info level, and byte counts and percentages go at debug level. isGuiTracker
 * reports false and the window methods do nothing, so this tracker can stand where a graphical one
 * would go.
 */
package callera.cli;

import org.apache.log4j.Logger;

import callera.core.loc.LanguagePack;
import callera.core.util.ProgressTracker;

public class CliProgressTracker implements ProgressTracker
{
	//================================================================================================//
	// CLASS VARIABLES
	
	private static final LanguagePack lang = LanguagePack.get();
	private static final Logger log = Logger.getLogger(CliProgressTracker.class);
	
	//================================================================================================//
	// INSTANCE VARIABLES
	
	private String title;
	
	//================================================================================================//
	// PUBLIC METHODS
	
	//------------------------------------------------------------------------------------------------//
	// PROGRESSTRACKER METHODS
	
	public void setTitle(String title) { this.title = title; }
	
	public void updateFile(int fileNum, int totalFiles, String file)
	{
		// The language pack gets the file number and total as strings, for example 3 and 10, and a
		// literal <br> tag then separates that text from the file name.
		log.info(title + " " + lang.get("update.progress.top", new String[] {String.valueOf(fileNum), String.valueOf(totalFiles)}) + "<br>" + file);
	}
	
	//------------------------------------------------------------------------------------------------//
	
	public void updateFileSize(int size, int totalSize, long time)
	{
		// A time of -1 is shown as Unknown; any other value is divided by 1000 with integer
		// division, so 2500 becomes 2.
		if (time == -1)
		{
			log.debug(title + " " + lang.get("update.progress.bottom", new String[] {String.valueOf(size), String.valueOf(totalSize), "Unknown"}));
		}
		else
		{
			log.debug(title + " " + lang.get("update.progress.bottom", new String[] {String.valueOf(size), String.valueOf(totalSize), String.valueOf(time/1000)}));
		}
	}
	
	//------------------------------------------------------------------------------------------------//
	
	public void update(double pct)
	{
		log.debug(title + " " + pct + "%");
	}
	
	//------------------------------------------------------------------------------------------------//
	
	public boolean isGuiTracker() { return false; }
	
	public void setVisible(boolean b) {}
	public void repaint() {}
	public void dispose() {}
}
