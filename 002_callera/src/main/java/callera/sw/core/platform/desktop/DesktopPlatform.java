package callera.sw.core.platform.desktop;

import java.util.Map;

import callera.core.api.tasks.TaskDefinition;
import callera.core.lib.IProject;
import callera.core.platform.BuildRecord;
import callera.core.platform.config.LaunchConfig;
import callera.core.platform.config.PublishConfig;
import callera.core.util.OS;
import callera.sw.core.lib.game.Game;
import callera.sw.core.platform.openfl.OpenFLBuildRecord;
import callera.sw.core.platform.openfl.SimpleOpenFLPlatform;

/**
 * A desktop system: Windows, Mac or Linux. hxcpp compiles its programs on the system itself, so
 * only this machine's system is available. Games run as programs of this machine and are
 * published as an archive of the build's folder.
 */
public class DesktopPlatform extends SimpleOpenFLPlatform
{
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

	public DesktopPlatform(OperatingSystem system)
	{
		super(system.id, PublishCategory.DESKTOP);
		this.system = system;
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
	public TaskDefinition getGameLauncher(IProject project, BuildRecord buildRecord, LaunchConfig launchConfig)
	{
		return new NativeProcessGameLauncher((Game) project, (OpenFLBuildRecord) buildRecord, launchConfig);
	}

	@Override
	public TaskDefinition getGamePublisher(IProject project, BuildRecord buildRecord, PublishConfig publishConfig, Map<String, Object> options)
	{
		return new ZipGamePublisher((Game) project, (OpenFLBuildRecord) buildRecord, true);
	}
}
