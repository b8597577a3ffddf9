package callera.sw.core.platform.flash;

import java.io.File;
import java.util.Map;

import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.lib.IProject;
import callera.core.platform.BuildRecord;
import callera.core.platform.LocalExporter;
import callera.core.platform.config.LaunchConfig;
import callera.core.platform.config.PublishConfig;
import callera.sw.core.gamesession.NativeProcessGameSession;
import callera.sw.core.lib.game.Game;
import callera.sw.core.platform.openfl.OpenFLBuildRecord;
import callera.sw.core.platform.openfl.SimpleOpenFLPlatform;

/**
 * Games made as a SWF for the Flash Player: tested in the player, published as the SWF.
 */
public class FlashPlatform extends SimpleOpenFLPlatform
{
	public FlashPlatform()
	{
		super("flash", PublishCategory.WEB);
	}

	@Override
	public boolean isStandalone()
	{
		return false;
	}

	@Override
	public boolean isFlash()
	{
		return true;
	}

	@Override
	public TaskDefinition getGameLauncher(IProject project, BuildRecord buildRecord, LaunchConfig launchConfig)
	{
		return new TaskDefinition("Launch " + project.getName())
		{
			@Override
			public void runTask(Task task)
			{
				// The player takes no arguments for the game, so the game's connection starts a
				// session of its own; this one lasts as long as the player runs.
				var gameSession = new NativeProcessGameSession((Game) project, buildRecord);
				Flash.runSWF(((OpenFLBuildRecord) buildRecord).getBinFilePath(), gameSession);
			}
		};
	}

	@Override
	public TaskDefinition getGamePublisher(IProject project, BuildRecord buildRecord, PublishConfig publishConfig, Map<String, Object> options)
	{
		return new FlashGamePublisher((Game) project, (OpenFLBuildRecord) buildRecord);
	}

	/**
	 * Copies the SWF where the user chooses.
	 */
	public static class FlashGamePublisher extends TaskDefinition implements LocalExporter
	{
		private final Game game;
		private final OpenFLBuildRecord buildRecord;
		private File exportedFile;

		public FlashGamePublisher(Game game, OpenFLBuildRecord buildRecord)
		{
			super("Publish " + game.getName());
			this.game = game;
			this.buildRecord = buildRecord;
		}

		@Override
		public void runTask(Task task)
		{
			exportedFile = new File(task.io.chooseLocation(buildRecord.getBinFilePath(), game.getName(), ".swf"));
		}

		@Override
		public File getExportedFile()
		{
			return exportedFile;
		}
	}
}
