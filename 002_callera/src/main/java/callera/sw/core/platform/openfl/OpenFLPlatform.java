package callera.sw.core.platform.openfl;

import java.awt.Image;
import java.io.File;

import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.lib.IProject;
import callera.core.platform.BuildRecord;
import callera.core.platform.Platform;
import callera.core.platform.config.BuildConfig;
import callera.core.platform.config.LaunchConfig;
import callera.sw.core.lib.game.Game;
import callera.sw.core.platform.haxe.sourcemap.HXSourceMapper;

/**
 * A target games are built for through OpenFL. Its games run on their own, outside a browser,
 * unless the platform says otherwise.
 */
public abstract class OpenFLPlatform extends Platform
{
	protected OpenFLPlatform(String name, String id, Image icon)
	{
		super(name, id, icon);
	}

	@Override
	public boolean isStandalone()
	{
		return true;
	}

	@Override
	public OpenFLGameBuilder getGameBuilder(IProject project, BuildConfig buildConfig)
	{
		return new OpenFLGameBuilder((Game) project, buildConfig);
	}

	/**
	 * Games run from where they were built: the installer only makes sure the build is there.
	 */
	@Override
	public TaskDefinition getGameInstaller(IProject project, BuildRecord buildRecord, LaunchConfig launchConfig)
	{
		return new TaskDefinition("Install " + project.getName())
		{
			@Override
			public void runTask(Task task)
			{
				String bin = ((OpenFLBuildRecord) buildRecord).getBinFilePath();

				if(bin == null || !new File(bin).exists())
				{
					throw task.failWithError("The built game is missing", "Build the game again. Expected: " + bin);
				}
			}
		};
	}

	/**
	 * What finds the source lines the errors of the game's runs name; null where none can.
	 */
	public HXSourceMapper getRuntimeErrorMapper(Game game, BuildRecord buildRecord)
	{
		return null;
	}

	@Override
	public OpenFLBuildRecord createBuildRecord()
	{
		OpenFLBuildRecord r = new OpenFLBuildRecord();
		r.setPlatform(this);
		return r;
	}
}
