package callera.sw.core.platform.flash;

import java.io.File;
import java.util.List;
import java.util.Map;

import callera.core.api.pnodes.DefaultBranch;
import callera.core.api.pnodes.DefaultLeaf;
import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.io.Loader;
import callera.core.lib.IProject;
import callera.core.loc.LanguagePack;
import callera.core.platform.BuildRecord;
import callera.core.platform.LocalExporter;
import callera.core.platform.config.BuildConfig;
import callera.core.platform.config.LaunchConfig;
import callera.core.platform.config.PublishConfig;
import callera.core.platform.config.QuickTestConfig;
import callera.sw.core.gamesession.NativeProcessGameSession;
import callera.sw.core.lib.game.Game;
import callera.sw.core.platform.LaunchConfigurations;
import callera.sw.core.platform.openfl.OpenFLBuildRecord;
import callera.sw.core.platform.openfl.OpenFLPlatform;

/**
 * Games made as a SWF for the Flash Player: tested in the player, published as the SWF.
 */
public class FlashPlatform extends OpenFLPlatform
{
	private static final LanguagePack lang = LanguagePack.get();

	private final LaunchConfig launch;
	private final QuickTestConfig test;
	private final QuickTestConfig testDebug;
	private final PublishConfig export;

	public FlashPlatform()
	{
		super(lang.get("build.platform.flash"), "flash", Loader.getImage("res/global/platform/flash.png", false));

		launch = new LaunchConfig(this, getName());
		test = new QuickTestConfig(this, getName(), new BuildConfig(this, false, false), launch);
		testDebug = new QuickTestConfig(this, LaunchConfigurations.asDebug("build.platform.flash"), new BuildConfig(this, false, true), launch);
		export = new PublishConfig(this, lang.get("menu.file.export.flash"), new BuildConfig(this, true, false));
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
	public void loadStandardLaunchConfiguration(DefaultBranch root)
	{
		root.addItem(new DefaultLeaf(test.getName(), test));
	}

	@Override
	public void loadDebugLaunchConfigurations(DefaultBranch root)
	{
		root.addItem(new DefaultLeaf(testDebug.getName(), testDebug));
	}

	@Override
	public void loadPublishConfigs(List<PublishConfig> list, PublishCategory category)
	{
		if(category == PublishCategory.WEB)
		{
			list.add(export);
		}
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
