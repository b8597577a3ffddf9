package callera.core.ext.app;

import java.awt.image.BufferedImage;
import java.util.function.BiConsumer;

import org.apache.log4j.Logger;

import callera.core.ext.BaseExtension;
import callera.core.ext.addon.Addon;
import callera.core.lib.IProject;

/**
 * A toolset extension that runs in the application. Each hook does nothing unless overridden.
 */
public abstract class AppExtension extends BaseExtension
{
	private static final Logger log = Logger.getLogger(AppExtension.class);

	private final Addon addons = new Addon(this);

	/**
	 * What the extension adds at the program's addon points.
	 */
	public Addon getAddons()
	{
		return addons;
	}

	/**
	 * Called once the extension is loaded and active.
	 */
	public void onActivate()
	{
	}

	/**
	 * Called when the extension is unloaded, or the application closes.
	 */
	public void onUnload()
	{
	}

	public void onGameClosed(IProject project)
	{
	}

	/**
	 * Called before a game is built.
	 */
	public void onGameBuild(IProject project)
	{
	}

	/**
	 * Called with a scene captured to an image when getImageSaveRequest asked for one.
	 */
	public void onScreenCapture(BufferedImage img)
	{
	}

	/**
	 * The kind of scene capture the extension wants next; 0 for none.
	 */
	public int getImageSaveRequest()
	{
		return 0;
	}

	/**
	 * Calls a hook on this extension; what it throws is logged, so one extension cannot break
	 * its caller.
	 */
	public <T> void tryExtensionCall(T arg, BiConsumer<AppExtension, T> hook)
	{
		try
		{
			hook.accept(this, arg);
		}
		catch(Exception | LinkageError e)
		{
			log.error("Extension " + getInfo().getId() + " failed: " + e.getMessage(), e);
		}
	}
}
