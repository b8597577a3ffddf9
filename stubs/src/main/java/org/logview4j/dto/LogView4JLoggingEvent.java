// Replaces logview4j's org.logview4j.dto.LogView4JLoggingEvent: a log4j event captured for the
// log table.
package org.logview4j.dto;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.spi.LoggingEvent;

public class LogView4JLoggingEvent
{
	private final long timeStamp;
	private final String level;
	private final String source;
	private final String message;
	private final String stackTrace;

	public LogView4JLoggingEvent(LoggingEvent event)
	{
		timeStamp = event.getTimeStamp();
		level = String.valueOf(event.getLevel());
		source = event.getLoggerName();
		message = event.getRenderedMessage();
		Throwable t = event.getThrowableInformation() == null ? null : event.getThrowableInformation().getThrowable();
		if(t == null)
		{
			stackTrace = "";
		}
		else
		{
			StringWriter out = new StringWriter();
			t.printStackTrace(new PrintWriter(out));
			stackTrace = out.toString();
		}
	}

	public long getTimeStamp()
	{
		return timeStamp;
	}

	public String getLevel()
	{
		return level;
	}

	public String getSource()
	{
		return source;
	}

	public String getMessage()
	{
		return message;
	}

	public String getStackTrace()
	{
		return stackTrace;
	}
}
