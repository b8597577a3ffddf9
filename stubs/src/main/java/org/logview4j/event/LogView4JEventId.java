// Replaces logview4j's org.logview4j.event.LogView4JEventId: what an event announces.
package org.logview4j.event;

public enum LogView4JEventId
{
	LOGGING_EVENTS_RECEIVED
}
