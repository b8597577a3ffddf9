package callera.sw.app.actions;

import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;

import callera.core.lib.ProjectManager;
import callera.core.platform.config.PublishConfig;
import callera.core.platform.config.QuickTestConfig;
import callera.sw.app.main.SW;

/**
 * The Run and Publish menu entries of the platforms' configurations.
 */
public final class PlatformActions
{
	private PlatformActions()
	{
	}

	/**
	 * Saves the open game and runs it with the configuration. Available while a game is open and
	 * the configuration is.
	 */
	public static Action createQuickTestAction(QuickTestConfig config)
	{
		return new AbstractAction(config.getName())
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if(isEnabled())
					SW.get().getApp().saveAndBuild(config, new HashMap<>());
			}

			@Override
			public boolean isEnabled()
			{
				return !ProjectManager.noProjectOpened() && config.isEnabled();
			}
		};
	}

	/**
	 * Saves the open game and publishes it with the configuration's build settings.
	 */
	public static Action createPublishAction(PublishConfig config)
	{
		return new AbstractAction(config.getName())
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if(isEnabled())
					SW.get().getApp().saveAndPublish(config, config.getBuildConfig());
			}

			@Override
			public boolean isEnabled()
			{
				return !ProjectManager.noProjectOpened();
			}
		};
	}
}
