package callera.sw.core.gamesession.log;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Level;

/**
 * What an iOS game logged with NSLog, as printed on its console:
 * {@code 2024-05-18 23:18:22.369 MyGame[1234:56789] message}, the time maybe followed by its
 * offset from UTC, as {@code +0200}.
 */
public class NsLogStdoutEvent extends LogEvent
{
	private static final Pattern NSLOG = Pattern.compile("^(\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2})(\\.\\d+)?([+-]\\d{4})? (\\S.*?)\\[\\d+:[0-9a-fA-F]+\\] ?(.*)$");
	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	public NsLogStdoutEvent(long timeStamp, String process, String message)
	{
		super(timeStamp, Level.INFO, process, message);
	}

	/**
	 * Gathers an NSLog line and the lines after it that start no other event. With the events of
	 * the device's os_trace relay, which carry the same messages with their levels, those events
	 * are shown instead of the NSLog lines.
	 */
	public static class NSLogEventBuffer implements LogProcessors.LogEventBuffer
	{
		private final Iterator<OsTraceRelayEvent> osTraceEvents;
		private final boolean sameClock;
		private long timeStamp;
		private String process;
		private StringBuilder message;

		/**
		 * @param osTraceEvents the relay's events, or null
		 * @param sameClock whether the game runs on this machine, so its times are this machine's;
		 *     otherwise events are timed when they arrive
		 */
		public NSLogEventBuffer(Iterator<OsTraceRelayEvent> osTraceEvents, boolean sameClock)
		{
			this.osTraceEvents = osTraceEvents;
			this.sameClock = sameClock;
		}

		@Override
		public boolean isStart(String line)
		{
			return NSLOG.matcher(line).matches();
		}

		@Override
		public void start(String line)
		{
			Matcher m = NSLOG.matcher(line);
			m.matches();
			timeStamp = System.currentTimeMillis();
			if (sameClock)
			{
				LocalDateTime time = LocalDateTime.parse(m.group(1), DATE_TIME);
				ZoneId zone = m.group(3) != null ? ZoneOffset.of(m.group(3)) : ZoneId.systemDefault();
				long fraction = m.group(2) != null ? Math.round(Double.parseDouble("0" + m.group(2)) * 1000) : 0;
				timeStamp = time.atZone(zone).toInstant().toEpochMilli() + fraction;
			}
			process = m.group(4);
			message = new StringBuilder(m.group(5));
		}

		@Override
		public boolean append(String line)
		{
			message.append('\n').append(line);
			return true;
		}

		@Override
		public LogEvent finish()
		{
			return osTraceEvents != null ? null : new NsLogStdoutEvent(timeStamp, process, message.toString());
		}

		@Override
		public void drain(LogSession session)
		{
			while (osTraceEvents != null && osTraceEvents.hasNext())
				session.addEvent(osTraceEvents.next());
		}
	}
}
