/*
 * Finds the Xcode project a build wrote, by the game's name, up to three folder levels under the
 * Xcode temporary folder. The user chooses a folder for the folder that holds the project, and the
 * result is then opened in Xcode. If the game uses CocoaPods, the workspace is opened instead of
 * the project.
 */
package callera.sw.core.platform.ios;

import java.io.File;

import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.util.ProcessHelper;
import callera.sw.core.lib.game.Game;
import callera.sw.core.platform.CocoapodsHelper;
import callera.sw.core.platform.xcode.XCode;

/**
 * Saves the Xcode project a build for Xcode wrote (under the Xcode temporary folder) where the
 * user chooses, and opens it in Xcode.
 */
public class IOSXCodeGamePublisher extends TaskDefinition
{
	private final Game game;

	public IOSXCodeGamePublisher(Game game)
	{
		super("Export Xcode project");
		this.game = game;
	}

	@Override
	public void runTask(Task task)
	{
		File project = find(LocationProvider.DefaultLocations.getFile(Locations.TEMP_XCODE), game.getName() + ".xcodeproj", 3);
		if (project == null)
			throw task.failWithError("Failed to export the Xcode project", "The build wrote no Xcode project for " + game.getName() + ".");

		File saved = task.io.chooseFolder(project.getParentFile(), game.getName());
		// The file opened is looked for inside the folder the user chose.
		String opened = game.getName() + (CocoapodsHelper.gameUsesCocoapods(game) ? ".xcworkspace" : ".xcodeproj");

		task.setTaskState("Opening in Xcode");
		// Runs asynchronously, so the task ends without waiting for Xcode; errors are only
		// printed.
		ProcessHelper.commandLine("open", new File(saved, opened).getAbsolutePath())
			.environment(XCode.getEnv())
			.onError(ProcessHelper.PRINT_ERRORS)
			.runAsync();
	}

	/**
	 * Checks every direct entry before going into any subfolder, so a match nearer the top wins.
	 * Depth 0 checks only this folder's own entries. Returns null when the folder cannot be
	 * listed.
	 */
	private static File find(File folder, String name, int depth)
	{
		File[] files = folder.listFiles();
		if (files == null)
			return null;
		for (File f : files)
		{
			if (f.getName().equals(name))
				return f;
		}
		for (File f : files)
		{
			if (depth > 0 && f.isDirectory() && find(f, name, depth - 1) instanceof File found)
				return found;
		}
		return null;
	}
}
