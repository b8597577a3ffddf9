package callera.sw.core.gamesession.log;

import callera.sw.core.platform.ios.IOSLogRelay;

/**
 * An entry of an iOS device's os_trace log, under the image (or else the file) that logged it.
 */
public class OsTraceRelayEvent extends LogEvent
{
	public OsTraceRelayEvent(IOSLogRelay.syslog_t event)
	{
		super(event.timeSeconds() * 1000L + event.timeMicroseconds() / 1000, IOSLogRelay.log4jLevel(event.level()),
			event.imageName() == null || event.imageName().isEmpty() ? event.filename() : event.imageName(), event.message());
	}
}
