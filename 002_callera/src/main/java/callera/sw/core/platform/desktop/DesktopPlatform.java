package callera.sw.core.platform.desktop;

import java.io.File;
import java.util.List;
import java.util.Map;

import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.api.pnodes.DefaultBranch;
import callera.core.api.pnodes.DefaultLeaf;
import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.io.ArchiveHelper;
import callera.core.io.Loader;
import callera.core.lib.IProject;
import callera.core.loc.LanguagePack;
import callera.core.platform.BuildRecord;
import callera.core.platform.LocalExporter;
import callera.core.platform.config.BuildConfig;
import callera.core.platform.config.LaunchConfig;
import callera.core.platform.config.PublishConfig;
import callera.core.platform.config.QuickTestConfig;
import callera.core.util.OS;
import callera.sw.core.lib.game.Game;
import callera.sw.core.platform.LaunchConfigurations;
import callera.sw.core.platform.haxe.sourcemap.HXSourceMapper;
import callera.sw.core.platform.hxcpp.NativeRuntimeErrorMapper;
import callera.sw.core.platform.openfl.OpenFLBuildRecord;
import callera.sw.core.platform.openfl.OpenFLPlatform;

/**
 * A desktop system: Windows, Mac or Linux. hxcpp compiles its programs on the system itself, so
 * only this machine's system is available. Games run as programs of this machine and are
 * published as an archive of the build's folder.
 */
public class DesktopPlatform extends OpenFLPlatform
{
	private static final LanguagePack lang = LanguagePack.get();

	public enum OperatingSystem
	{
		WINDOWS("windows"),
		MAC("mac"),
		LINUX("linux");

		final String id;

		OperatingSystem(String id)
		{
			this.id = id;
		}
	}

	private final OperatingSystem system;

	private final LaunchConfig launch;
	private final QuickTestConfig test;
	private final QuickTestConfig testDebug;
	private final PublishConfig export;

	public DesktopPlatform(OperatingSystem system)
	{
		super(lang.get("build.platform." + system.id), system.id, Loader.getImage("res/global/platform/" + system.id + ".png", false));
		this.system = system;

		launch = new LaunchConfig(this, getName());
		test = new QuickTestConfig(this, getName(), new BuildConfig(this, false, false), launch);
		testDebug = new QuickTestConfig(this, LaunchConfigurations.asDebug("build.platform." + system.id), new BuildConfig(this, false, true), launch);
		export = new PublishConfig(this, lang.get("menu.file.export." + system.id), new BuildConfig(this, true, false));
	}

	@Override
	public boolean isAvailable()
	{
		return switch(system)
		{
			case WINDOWS -> OS.isWindows();
			case MAC -> OS.isMacOSX();
			case LINUX -> OS.isLinux();
		};
	}

	@Override
	public boolean isWindows()
	{
		return system == OperatingSystem.WINDOWS;
	}

	@Override
	public boolean isMac()
	{
		return system == OperatingSystem.MAC;
	}

	@Override
	public boolean isLinux()
	{
		return system == OperatingSystem.LINUX;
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
		if(category == PublishCategory.DESKTOP)
		{
			list.add(export);
		}
	}

	@Override
	public TaskDefinition getGameLauncher(IProject project, BuildRecord buildRecord, LaunchConfig launchConfig)
	{
		return new NativeProcessGameLauncher((Game) project, (OpenFLBuildRecord) buildRecord, launchConfig);
	}

	@Override
	public TaskDefinition getGamePublisher(IProject project, BuildRecord buildRecord, PublishConfig publishConfig, Map<String, Object> options)
	{
		return new DesktopGamePublisher((Game) project, (OpenFLBuildRecord) buildRecord);
	}

	@Override
	public HXSourceMapper getRuntimeErrorMapper(Game game, BuildRecord buildRecord)
	{
		return new NativeRuntimeErrorMapper(game, (OpenFLBuildRecord) buildRecord);
	}

	/**
	 * Puts the folder of the built program, with everything it needs, into a zip archive where
	 * the user chooses.
	 */
	public static class DesktopGamePublisher extends TaskDefinition implements LocalExporter
	{
		private final Game game;
		private final OpenFLBuildRecord buildRecord;
		private File exportedFile;

		public DesktopGamePublisher(Game game, OpenFLBuildRecord buildRecord)
		{
			super("Publish " + game.getName());
			this.game = game;
			this.buildRecord = buildRecord;
		}

		@Override
		public void runTask(Task task)
		{
			File bin = new File(buildRecord.getBinFilePath()).getParentFile();
			File zip = LocationProvider.DefaultLocations.getFile(Locations.CALLERA_TEMP, game.getName() + ".zip");

			task.setTaskState("Compressing " + game.getName());
			ArchiveHelper.FileMap files = new ArchiveHelper.FileMap();
			files.put(game.getName(), bin.toPath());
			task.io.createZIPFile(zip.getAbsolutePath(), files);

			exportedFile = new File(task.io.chooseLocation(zip.getAbsolutePath(), game.getName(), ".zip"));
			task.io.delete(zip);
		}

		@Override
		public File getExportedFile()
		{
			return exportedFile;
		}
	}
}
