package callera.app.comp.util;

import java.awt.Toolkit;
import java.awt.event.AWTEventListener;

/**
 * Listens to all AWT events of the given kinds, application-wide, between start() and stop().
 */
public abstract class TemporaryAWTListener implements AWTEventListener
{
	private final long eventMask;
	private boolean running;

	/**
	 * @param eventMask the AWTEvent masks of the kinds of event, or-ed together
	 */
	public TemporaryAWTListener(long eventMask)
	{
		this.eventMask = eventMask;
	}

	public void start()
	{
		if (!running)
		{
			running = true;
			Toolkit.getDefaultToolkit().addAWTEventListener(this, eventMask);
		}
	}

	public void stop()
	{
		if (running)
		{
			running = false;
			Toolkit.getDefaultToolkit().removeAWTEventListener(this);
		}
	}

	public boolean isRunning()
	{
		return running;
	}
}
