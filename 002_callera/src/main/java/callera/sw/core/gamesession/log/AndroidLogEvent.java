package callera.sw.core.gamesession.log;

import callera.sw.core.platform.android.AndroidLogRelay;
import callera.sw.core.platform.android.AndroidLogRelay.LogcatEvent;

/**
 * A logcat entry of an Android game, under its tag.
 */
public class AndroidLogEvent extends LogEvent
{
	public AndroidLogEvent(LogcatEvent event)
	{
		super(event.sec() * 1000L + event.nsec() / 1000000L, AndroidLogRelay.log4jLevel(event.priority()), event.tag(), event.message());
	}
}
