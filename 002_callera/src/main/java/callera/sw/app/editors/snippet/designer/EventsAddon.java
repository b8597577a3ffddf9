package callera.sw.app.editors.snippet.designer;

import callera.core.ext.addon.Addon;
import callera.sw.core.lib.game.Game;

/**
 * The events an extension adds to the "add event" menu: an "events-addon" element of the
 * extension's addons, holding categories as the events file does.
 */
public class EventsAddon implements Addon.AddonData
{
	public static final Addon.AddonDataType DATA_TYPE = new Addon.AddonDataType("events-addon", (owner, name, e) ->
	{
		EventTree.EventsNode events = new EventTree.EventsNode((Game) owner.getProject());
		events.readFromXML(e, owner.getEngineExtension());
		return new EventsAddon(events);
	});
	
	private final EventTree.EventsNode events;
	
	public EventsAddon(EventTree.EventsNode events)
	{
		this.events = events;
	}
	
	public EventTree.EventsNode getEvents()
	{
		return events;
	}
}
