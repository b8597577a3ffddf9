package callera.sw.core.gamesession.log;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Level;

/**
 * Turns the lines a game prints into log events.
 */
public final class LogProcessors
{
	private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(Thread.ofPlatform().daemon().name("Game Log Timer").factory());

	/** How long a pending event waits for more of its lines. */
	private static final long QUIET_MILLIS = 200;

	private LogProcessors()
	{
	}

	/**
	 * Gathers the lines of one kind of event.
	 */
	public interface LogEventBuffer
	{
		/** Whether the line starts an event of this kind. */
		boolean isStart(String line);

		/** Starts an event with its first line. */
		void start(String line);

		/** Adds a further line to the event started last; false when events of this kind have only one line. */
		boolean append(String line);

		/** The event started last, complete, or null when it is not to be shown. */
		LogEvent finish();

		/** Adds to the session the events this buffer gets from elsewhere than the lines. */
		default void drain(LogSession session)
		{
		}
	}

	/**
	 * Reads lines with a list of buffers: a line that one of them (the last excepted) starts begins
	 * a new event; any other line goes on the pending event, if it takes more lines, or else
	 * starts an event of the last buffer. A pending event is added to the session once the next
	 * event starts, or when no line has come for a moment.
	 */
	public static class MultilineLineBufferedLogProcessor
	{
		private final List<LogEventBuffer> buffers;
		private LogEventBuffer current;
		private LogSession session;
		private long lastLine;
		private ScheduledFuture<?> tick;

		public MultilineLineBufferedLogProcessor(List<LogEventBuffer> buffers)
		{
			this.buffers = buffers;
		}

		public synchronized void addLine(LogSession session, String line)
		{
			this.session = session;
			lastLine = System.nanoTime();
			drain();
			LogEventBuffer last = buffers.getLast();
			LogEventBuffer starter = buffers.stream().filter(b -> b != last && b.isStart(line)).findFirst().orElse(null);
			if (starter != null || current == null || !current.append(line))
			{
				finishCurrent();
				current = starter != null ? starter : last;
				current.start(line);
			}
			if (session.isClosed())
				finishCurrent();
			else if (tick == null)
				tick = timer.scheduleWithFixedDelay(this::onTick, QUIET_MILLIS, QUIET_MILLIS, TimeUnit.MILLISECONDS);
		}

		private synchronized void onTick()
		{
			drain();
			if (session.isClosed() || System.nanoTime() - lastLine >= TimeUnit.MILLISECONDS.toNanos(QUIET_MILLIS))
				finishCurrent();
			if (session.isClosed())
			{
				tick.cancel(false);
				tick = null;
			}
		}

		private void drain()
		{
			for (LogEventBuffer b : buffers)
				b.drain(session);
		}

		private void finishCurrent()
		{
			if (current != null && current.finish() instanceof LogEvent event)
				session.addEvent(event);
			current = null;
		}
	}

	/**
	 * Takes any line as an event of its own, as plain output of the game.
	 */
	public static class StdOutLogEventBuffer implements LogEventBuffer
	{
		private String line;

		@Override
		public boolean isStart(String line)
		{
			return true;
		}

		@Override
		public void start(String line)
		{
			this.line = line;
		}

		@Override
		public boolean append(String line)
		{
			return false;
		}

		@Override
		public LogEvent finish()
		{
			return new LogEvent(System.currentTimeMillis(), Level.INFO, "stdout", line);
		}
	}
}
