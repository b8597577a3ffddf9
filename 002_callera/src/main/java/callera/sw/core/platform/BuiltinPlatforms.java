/*
 * Registers the seven built-in platforms with PlatformManager through one synchronized entry
 * point, guarded by a static flag so repeated calls add nothing.
 */
package callera.sw.core.platform;

import callera.core.platform.PlatformManager;
import callera.sw.core.platform.android.AndroidPlatform;
import callera.sw.core.platform.desktop.DesktopPlatform;
import callera.sw.core.platform.flash.FlashPlatform;
import callera.sw.core.platform.html5.HTML5Platform;
import callera.sw.core.platform.ios.IOSPlatform;

/**
 * The platforms the program comes with: the web ones, the desktop systems, then the mobile ones.
 */
public final class BuiltinPlatforms
{
	private BuiltinPlatforms()
	{
	}

	/**
	 * Set before any platform is registered, so a later call returns at once even if an earlier
	 * attempt threw partway.
	 */
	private static boolean registered;

	/**
	 * Registers them with PlatformManager, once.
	 */
	public static synchronized void register()
	{
		if(registered)
		{
			return;
		}

		registered = true;

		PlatformManager.register(new FlashPlatform());
		PlatformManager.register(new HTML5Platform());
		// Each operating system gets its own DesktopPlatform instance, so the three register as
		// separate platforms, in this order.
		PlatformManager.register(new DesktopPlatform(DesktopPlatform.OperatingSystem.WINDOWS));
		PlatformManager.register(new DesktopPlatform(DesktopPlatform.OperatingSystem.MAC));
		PlatformManager.register(new DesktopPlatform(DesktopPlatform.OperatingSystem.LINUX));
		PlatformManager.register(new AndroidPlatform());
		PlatformManager.register(new IOSPlatform());
	}
}
