// Replaces logview4j's org.logview4j.event.LogView4JEvent: an event id with keyed values.
package org.logview4j.event;

import java.util.EnumMap;
import java.util.Map;

public class LogView4JEvent
{
	private final LogView4JEventId id;
	private final Map<LogView4JEventKey, Object> values = new EnumMap<>(LogView4JEventKey.class);

	public LogView4JEvent(LogView4JEventId id)
	{
		this.id = id;
	}

	public LogView4JEventId getId()
	{
		return id;
	}

	public void set(LogView4JEventKey key, Object value)
	{
		values.put(key, value);
	}

	public Object get(LogView4JEventKey key)
	{
		return values.get(key);
	}
}
