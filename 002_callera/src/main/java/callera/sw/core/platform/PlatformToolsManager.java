/*
 * Supplies the Tools-menu entries a platform adds. Only Android has any: one shared lambda builds
 * an Android submenu of three items, and each item calls a static AndroidToolchain action.
 */
package callera.sw.core.platform;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import callera.core.loc.LanguagePack;
import callera.core.platform.Platform;
import callera.sw.core.platform.android.AndroidToolchain;

/**
 * Finds the tools of a platform: Android's SDK and device tools.
 */
public final class PlatformToolsManager
{
	private PlatformToolsManager()
	{
	}

	private static final LanguagePack lang = LanguagePack.get();

	/**
	 * Holds no state. Each loadToolsMenu call builds new items and appends a new submenu, so
	 * loading twice into one menu adds two submenus.
	 */
	private static final PlatformTools ANDROID_TOOLS = menu ->
	{
		JMenu android = new JMenu(lang.get("menu.tools.android"));

		JMenuItem paths = new JMenuItem(lang.get("menu.tools.android.paths"));
		paths.addActionListener(e -> AndroidToolchain.openPathsWindow());
		android.add(paths);

		JMenuItem reinstall = new JMenuItem(lang.get("menu.tools.android.reinstall"));
		reinstall.addActionListener(e -> AndroidToolchain.reinstallAndroidSDK());
		android.add(reinstall);

		JMenuItem monitor = new JMenuItem(lang.get("menu.tools.android.monitor"));
		monitor.addActionListener(e -> AndroidToolchain.launchAndroidDeviceMonitor());
		android.add(monitor);

		menu.add(android);
	};

	/**
	 * @return the platform's tools, or null when it has none
	 */
	public static PlatformTools getTools(Platform platform)
	{
		// Every non-Android platform gets null, which callers must check.
		return platform.isAndroid() ? ANDROID_TOOLS : null;
	}
}
