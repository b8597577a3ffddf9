/*
 * Routes every log4j event from the root logger into a LogView4J window. initAppender installs an
 * appender that sends events to the frame's table, or buffers them while the frame does not exist.
 * initFrame then builds the window, restores and saves its settings, and replays the buffer. The
 * frame reference and the buffer are shared between the logging threads and the frame setup, and
 * both sides touch them under the LogViewer.class lock.
 */
package callera.sw.app.main;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;
import org.logview4j.dto.LogView4JLoggingEvent;
import org.logview4j.event.LogView4JEvent;
import org.logview4j.event.LogView4JEventId;
import org.logview4j.event.LogView4JEventKey;
import org.logview4j.ui.LogView4JFrame;

import callera.app.ToolsetConfig;

public final class LogViewer {
	private LogViewer() {  }
	
	private static LogView4JFrame frame;
	/**
	 * Holds events logged before initFrame; initFrame sets it to null after replaying, so
	 * initFrame must be called only once.
	 */
	private static List<LogView4JEvent> preInitEvents = new ArrayList<LogView4JEvent>();
	
	public static void initAppender()
	{
		AppenderSkeleton appender = new AppenderSkeleton()
		{

			@Override
			public boolean requiresLayout()
			{
				// No layout is needed because each event is handed on as an object, not formatted
				// text.
				return false;
			}
			
			@Override
			public void close()
			{
				//do NOT do anything here
			}

			@Override
			protected void append(LoggingEvent event)
			{
				List<LogView4JLoggingEvent> lv4jLogEvents = new ArrayList<LogView4JLoggingEvent>();
				lv4jLogEvents.add(new LogView4JLoggingEvent(event));
				LogView4JEvent lv4jEvent = new LogView4JEvent(LogView4JEventId.LOGGING_EVENTS_RECEIVED);
				lv4jEvent.set(LogView4JEventKey.LOGGING_EVENTS, lv4jLogEvents);
				
				// Taking the same lock as the replay in initFrame means each event either lands in
				// the buffer before it is drained or goes straight to the table, and never into
				// the list after it becomes null.
				synchronized (LogViewer.class)
				{
					if (frame != null)
						frame.getLogTable().eventReceived(lv4jEvent);
					else
						preInitEvents.add(lv4jEvent);
				}
			}
		};
		
		Filter filter = new Filter()
		{
			public int decide(LoggingEvent event)
			{
				//Prevent an infinite loop here:
				if (event.getLoggerName().contains("org.logview4j"))
					return Filter.DENY;
				else
					return Filter.NEUTRAL;
			}
		};
		
		appender.addFilter(filter);
		Logger.getRootLogger().addAppender(appender);
	}

	public static void initFrame()
	{
		frame = new LogView4JFrame();
		frame.setSize(new Dimension(ToolsetConfig.LOGVIEWER_WIDTH.get(), ToolsetConfig.LOGVIEWER_HEIGHT.get()));
		frame.setLocationRelativeTo(null); //center on screen
		
		if(ToolsetConfig.LOGVIEWER_MAXIMIZED.get())
			frame.setExtendedState(frame.getExtendedState() | JFrame.MAXIMIZED_BOTH);
		if(ToolsetConfig.LOGVIEWER_ONTOP.get())
			frame.setAlwaysOnTop(true);
		
		frame.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent we)
			{				
				// The maximized flag is read before the state is reset to NORMAL, because the
				// reset clears it; width and height are read only after the reset. The hide flags
				// are stored as the inverse of each column's visibility.
				ToolsetConfig.LOGVIEWER_ONTOP.set(frame.isAlwaysOnTop());
				ToolsetConfig.LOGVIEWER_MAXIMIZED.set((frame.getExtendedState() & JFrame.MAXIMIZED_BOTH) != 0);
				frame.setExtendedState(JFrame.NORMAL);
				ToolsetConfig.LOGVIEWER_WIDTH.set(frame.getWidth());
				ToolsetConfig.LOGVIEWER_HEIGHT.set(frame.getHeight());
				ToolsetConfig.LOGVIEWER_HIDE_STACKTRACE_COLUMN.set(!frame.getLogTable().isStackTraceVisible());
				ToolsetConfig.LOGVIEWER_HIDE_LEVEL_COLUMN.set(!frame.getLogTable().isLevelVisible());
				ToolsetConfig.LOGVIEWER_HIDE_TIME_COLUMN.set(!frame.getLogTable().isTimeVisible());
				ToolsetConfig.LOGVIEWER_HIDE_SOURCE_COLUMN.set(!frame.getLogTable().isSourceVisible());
			}
		});

		// Escape hides the window, but only when it is not set always-on-top.
		frame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Minimize");
		frame.getRootPane().getActionMap().put("Minimize", new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if(!frame.isAlwaysOnTop())
					frame.setVisible(false);
			}
		});
		
		//Replay events logged before the frame existed
		synchronized (LogViewer.class)
		{
			for (LogView4JEvent lv4jEvent : preInitEvents)
				frame.getLogTable().eventReceived(lv4jEvent);
			preInitEvents = null;
		}
	}

	public static void popUp()
	{
		// Shows the viewer automatically only when the auto-logs setting is on.
		if(ToolsetConfig.AUTO_LOGS.get())
			setVisible(true);
	}
	
	public static void setVisible(boolean visible)
	{
		// Queued on the Swing event thread so it may be called from any thread; it does nothing if
		// initFrame has not run yet.
		SwingUtilities.invokeLater(() -> { if(frame != null) frame.setVisible(visible); });
	}

	public static boolean isVisible()
	{
		return frame != null && frame.isVisible();
	}
}
