package callera.sw.core.platform;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import callera.core.SWC;
import callera.core.api.pnodes.DefaultBranch;
import callera.core.api.pnodes.DefaultLeaf;
import callera.core.api.pnodes.UnmodifiableBranch;
import callera.core.loc.LanguagePack;
import callera.core.platform.Platform;
import callera.core.platform.PlatformManager;
import callera.core.platform.config.QuickTestConfig;
import callera.core.util.OS;
import callera.sw.app.main.SW;

/**
 * The Run choices of the registered platforms: one branch per platform under the release and
 * the debug roots, holding its QuickTestConfigs as leaves and, in branches of their own, those
 * of its devices. The toolbar's quick list holds the release choices. The roots are null until
 * loadDefault has run.
 */
public class LaunchConfigurations
{
	private static final LanguagePack lang = LanguagePack.get();

	private DefaultBranch releaseConfigurations;
	private DefaultBranch debugConfigurations;

	/**
	 * Loads the choices the platforms offer now.
	 */
	public void loadDefault()
	{
		DefaultBranch release = new UnmodifiableBranch("Release");
		DefaultBranch debug = new UnmodifiableBranch("Debug");

		for(Platform platform : PlatformManager.platforms)
		{
			DefaultBranch releaseBranch = new DefaultBranch(platform.getName(), platform);
			platform.loadStandardLaunchConfiguration(releaseBranch);
			release.addItem(releaseBranch);

			DefaultBranch debugBranch = new DefaultBranch(platform.getName(), platform);
			platform.loadDebugLaunchConfigurations(debugBranch);
			debug.addItem(debugBranch);
		}

		releaseConfigurations = release;
		debugConfigurations = debug;
	}

	public DefaultBranch getReleaseConfigurations()
	{
		return releaseConfigurations;
	}

	public DefaultBranch getDebugConfigurations()
	{
		return debugConfigurations;
	}

	public DefaultBranch getQuickList()
	{
		return releaseConfigurations;
	}

	/**
	 * The choice to run with when none was made: the first that can run on this machine's own
	 * desktop platform, else the first that can run at all; null when none can.
	 */
	public QuickTestConfig getDefaultLaunchConfig()
	{
		if(releaseConfigurations == null)
		{
			return null;
		}

		QuickTestConfig first = null;

		for(QuickTestConfig config : enabledConfigs(releaseConfigurations))
		{
			Platform p = config.platform;

			if((OS.isWindows() && p.isWindows()) || (OS.isMacOSX() && p.isMac()) || (OS.isLinux() && p.isLinux()))
			{
				return config;
			}

			if(first == null)
			{
				first = config;
			}
		}

		return first;
	}

	private static List<QuickTestConfig> enabledConfigs(DefaultBranch branch)
	{
		List<QuickTestConfig> configs = new ArrayList<>();

		for(DefaultLeaf item : branch.getItems())
		{
			if(item instanceof DefaultBranch b)
			{
				configs.addAll(enabledConfigs(b));
			}
			else if(item.getUserData() instanceof QuickTestConfig c && c.isVisible() && c.isEnabled())
			{
				configs.add(c);
			}
		}

		return configs;
	}

	/**
	 * Loads the choices again and rebuilds the toolbar's list and the Run and Publish menus with
	 * them.
	 */
	public static void refreshMenus()
	{
		LaunchConfigurations configs = SWC.get(LaunchConfigurations.class);

		if(configs == null)
		{
			configs = new LaunchConfigurations();
			SWC.set(LaunchConfigurations.class, configs);
		}

		configs.loadDefault();

		SwingUtilities.invokeLater(() ->
		{
			if(SW.get() instanceof SW sw)
			{
				sw.getToolbar().refreshTestGame();
				sw.getMenu().refreshRunPublishMenus();
			}
		});
	}

	/**
	 * Adds the choices under the branch to the menu, each by the action made for it. A platform
	 * with a single choice gives a plain item, any other branch a submenu; an empty branch, such
	 * as a device list with no device, is left out.
	 */
	public static void addPlatformsToMenu(JComponent menu, DefaultBranch branch, Function<QuickTestConfig, ? extends Action> actions)
	{
		for(DefaultLeaf item : branch.getItems())
		{
			if(item instanceof DefaultBranch b)
			{
				List<DefaultLeaf> items = b.getItems();

				if(items.isEmpty())
				{
					continue;
				}

				if(b.getUserData() instanceof Platform && items.size() == 1 && !(items.get(0) instanceof DefaultBranch))
				{
					addPlatformsToMenu(menu, b, actions);
					continue;
				}

				JMenu submenu = new JMenu(b.getName());
				if(b.getUserData() instanceof Platform p && p.getIcon() != null)
				{
					submenu.setIcon(new ImageIcon(p.getIcon()));
				}
				addPlatformsToMenu(submenu, b, actions);
				menu.add(submenu);
			}
			else if(item.getUserData() instanceof QuickTestConfig config && config.isVisible())
			{
				JMenuItem menuItem = new JMenuItem(actions.apply(config));
				if(config.platform.getIcon() != null)
				{
					menuItem.setIcon(new ImageIcon(config.platform.getIcon()));
				}
				menu.add(menuItem);
			}
		}
	}

	/**
	 * The name of the debug choice of what the language key names.
	 */
	public static String asDebug(String key)
	{
		return lang.get("menu.file.debug.platform", lang.get(key));
	}
}
