package callera.core.platform;

import java.awt.Image;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import callera.core.api.pnodes.DefaultBranch;
import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.lib.IProject;
import callera.core.platform.config.BuildConfig;
import callera.core.platform.config.LaunchConfig;
import callera.core.platform.config.PublishConfig;

/**
 * A target games are built for, with the tasks that build, install, launch and publish them and
 * the choices it adds to the Run and Publish menus. The kind tests answer false unless a platform
 * says otherwise.
 */
public abstract class Platform
{
	/**
	 * The submenus of the Publish menu.
	 */
	public enum PublishCategory { WEB, CALLERA, DESKTOP, MOBILE }

	private final String name;
	private final String id;
	private final Image icon;

	protected Platform(String name, String id, Image icon)
	{
		this.name = name;
		this.id = id;
		this.icon = icon;
	}

	public String getName()
	{
		return name;
	}

	public String getId()
	{
		return id;
	}

	public Image getIcon()
	{
		return icon;
	}

	/**
	 * The name of the target for the build tools, and in build records.
	 */
	public String getBuildString()
	{
		return id;
	}

	/**
	 * Whether games can be built for it on this machine.
	 */
	public boolean isAvailable()
	{
		return true;
	}

	/** A platform whose games run on their own, outside a browser. */
	public boolean isStandalone()
	{
		return false;
	}

	public boolean isMobile()
	{
		return false;
	}

	public boolean isAndroid()
	{
		return false;
	}

	public boolean isIOS()
	{
		return false;
	}

	public boolean isWindows()
	{
		return false;
	}

	public boolean isMac()
	{
		return false;
	}

	public boolean isLinux()
	{
		return false;
	}

	public boolean isFlash()
	{
		return false;
	}

	public boolean isHashlink()
	{
		return false;
	}

	public boolean isCppia()
	{
		return false;
	}

	/** Whether its games play sounds from the MP3 files. */
	public boolean useMP3()
	{
		return isFlash();
	}

	/** Whether its games play sounds from the OGG files. */
	public boolean useOGG()
	{
		return !isFlash();
	}

	/**
	 * Adds the ways it publishes in the category to the list.
	 */
	public abstract void loadPublishConfigs(List<PublishConfig> list, PublishCategory category);

	/**
	 * Adds its Run choices (as leaves holding QuickTestConfigs) under the root.
	 */
	public abstract void loadStandardLaunchConfiguration(DefaultBranch root);

	public abstract void loadDebugLaunchConfigurations(DefaultBranch root);

	public abstract GameBuilder getGameBuilder(IProject project, BuildConfig buildConfig);

	/**
	 * The task that puts a built game on the device of the launch config.
	 */
	public abstract TaskDefinition getGameInstaller(IProject project, BuildRecord buildRecord, LaunchConfig launchConfig);

	public abstract TaskDefinition getGameLauncher(IProject project, BuildRecord buildRecord, LaunchConfig launchConfig);

	public abstract TaskDefinition getGamePublisher(IProject project, BuildRecord buildRecord, PublishConfig publishConfig, Map<String, Object> options);

	/**
	 * Fails the task when something publishing needs is missing; passes unless overridden.
	 */
	public void checkPublishRequirements(Task task, IProject project, PublishConfig publishConfig, Map<String, Object> options)
	{
	}

	/**
	 * Asks for what a publish needs beyond the build config; none unless overridden.
	 */
	public Map<String, Object> getExtraPublishOptions(IProject project, PublishConfig publishConfig)
	{
		return Map.of();
	}

	/**
	 * A new, empty record of a build for this platform.
	 */
	public BuildRecord createBuildRecord()
	{
		BuildRecord r = new BuildRecord();
		r.setPlatform(this);
		return r;
	}

	/**
	 * Makes the platform's device managers, once, when the platform is registered.
	 */
	public Collection<? extends PlatformDeviceManager> initializeDeviceManagers()
	{
		return List.of();
	}

	@Override
	public String toString()
	{
		return name;
	}
}
