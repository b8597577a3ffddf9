package callera.app.log;

import java.io.File;

import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.api.tasks.TaskManager;
import callera.core.io.FileHelper;
import callera.core.loc.LanguagePack;

/**
 * Tasks on the log files of the logs folder: one file per launch, named after its start.
 */
public final class LogTasks
{
	private static final LanguagePack lang = LanguagePack.get();

	private LogTasks()
	{
	}

	/**
	 * Packs the log files into a zip in the user's home folder (named after today) and shows it.
	 */
	public static void generateLogs()
	{
		TaskManager.runTask("Generate Logs", task ->
		{
			File logs = LocationProvider.DefaultLocations.getFile(Locations.WS_LOGS);
			String[] names = logs.list((dir, name) -> name.endsWith(".log"));
			if(names == null || names.length == 0)
			{
				throw task.failWithError(lang.get("logs.none"), logs.getAbsolutePath());
			}

			String zip = LocationProvider.DefaultLocations.getLocation(Locations.USER_HOME, Locations.getLogZipName());
			task.io.createZIPFile(zip, logs.getAbsolutePath(), names, false);
			task.setNotifySuccessAction(() -> task.notif.showExportSuccess(zip, FileHelper.RevealAction.SELECT, lang.get("logs.generated")));
		});
	}

	/**
	 * Deletes the log files of earlier launches; this launch's file stays.
	 */
	public static void cleanLogs()
	{
		TaskManager.runTask("Clear Logs", task ->
		{
			String current = System.getProperty("callera.logfile");
			File[] files = LocationProvider.DefaultLocations.getFile(Locations.WS_LOGS).listFiles((dir, name) -> name.endsWith(".log"));
			int deleted = 0;
			if(files != null)
			{
				for(File f : files)
				{
					if(!(current != null && f.getAbsoluteFile().equals(new File(current).getAbsoluteFile())) && FileHelper.delete(f))
					{
						deleted++;
					}
				}
			}
			int count = deleted;
			task.setNotifySuccessAction(() -> task.notif.showInfo(lang.get("logs.cleared"), lang.get("logs.cleared.i", String.valueOf(count))));
		});
	}
}
