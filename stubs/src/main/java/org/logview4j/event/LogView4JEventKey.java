// Replaces logview4j's org.logview4j.event.LogView4JEventKey: the keys of an event's values.
package org.logview4j.event;

public enum LogView4JEventKey
{
	/** A List of LogView4JLoggingEvent. */
	LOGGING_EVENTS
}
