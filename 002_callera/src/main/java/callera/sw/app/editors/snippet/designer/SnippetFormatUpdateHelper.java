package callera.sw.app.editors.snippet.designer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import callera.core.lib.code.snippet.BehaviorEvent;
import callera.core.lib.code.snippet.Snippet;
import callera.sw.core.lib.snippet.designer.ast.AstAnchor;
import callera.sw.core.lib.snippet.designer.ast.AstBlock;
import callera.sw.core.lib.snippet.designer.ast.AstEditArea;
import callera.sw.core.lib.snippet.designer.ast.BlockReference;
import callera.sw.core.lib.snippet.designer.ast.SnippetSource;

/**
 * Converts design sources of the old format, where every group sat in one area (-1), into one
 * edit area per event. Each anchor whose group starts with an event block becomes an event of its
 * own, numbered from 0 in the order of the anchors' IDs, with that group as its anchor 0 where it
 * was; other groups lie loose where they were in the area of event 0, as its anchors 1, 2 and so
 * on in the same order, and run no code. Without an event they stay in area -1 under their IDs.
 */
public final class SnippetFormatUpdateHelper
{
	private SnippetFormatUpdateHelper() {}
	
	/**
	 * The events of the converted snippet, by ID, and its converted source.
	 */
	public record SnippetConversionResult(Map<Integer, BehaviorEvent> events, SnippetSource snippetSource) {}
	
	/**
	 * Null when the source isn't of the old format.
	 */
	public static SnippetConversionResult getConversionResult(Snippet snippet, SnippetSource source)
	{
		if(!source.events.keySet().equals(Set.of(-1)))
		{
			return null;
		}
		Map<Integer, BehaviorEvent> events = new LinkedHashMap<>();
		SnippetSource converted = new SnippetSource(snippet);
		List<AstAnchor> rest = new ArrayList<>();
		for(AstAnchor a : sortedAnchors(source))
		{
			AstBlock first = a.root.getFirst();
			if(first != null && first.isEvent())
			{
				int id = events.size();
				String name = snippet.getGame().getCalleraBehaviorEvents().getEventItem(first.def.tag) instanceof EventsPane.EventItem item
					? item.getDescription() : first.def.parseForText();
				events.put(id, new BehaviorEvent(id, name, first.def.tag, true, id, !first.isCommented()));
				converted.events.put(id, AstEditArea.fromAnchorList(id, List.of(new AstAnchor(a.root, 0, a.x, a.y))));
			}
			else
			{
				rest.add(a);
			}
		}
		if(events.isEmpty() && !rest.isEmpty())
		{
			converted.events.put(-1, AstEditArea.fromAnchorList(-1, rest));
		}
		else if(!rest.isEmpty())
		{
			List<AstAnchor> first = new ArrayList<>(converted.getEvent(0).getAllAnchors());
			for(AstAnchor a : rest)
			{
				first.add(new AstAnchor(a.root, first.size(), a.x, a.y));
			}
			converted.events.put(0, AstEditArea.fromAnchorList(0, first));
		}
		return new SnippetConversionResult(events, converted);
	}
	
	/**
	 * Where a reference into the old source points in the converted one.
	 */
	public static BlockReference convertOldBlockReference(BlockReference ref, SnippetSource originalSource)
	{
		if(ref.eventID != -1)
		{
			return ref;
		}
		Map<Integer, Integer> eventOfAnchor = new HashMap<>();
		List<Integer> loose = new ArrayList<>();
		for(AstAnchor a : sortedAnchors(originalSource))
		{
			AstBlock first = a.root.getFirst();
			if(first != null && first.isEvent())
			{
				eventOfAnchor.put(a.id, eventOfAnchor.size());
			}
			else
			{
				loose.add(a.id);
			}
		}
		Integer event = eventOfAnchor.get(ref.anchorID);
		if(event != null)
		{
			return new BlockReference(event, 0, ref.indices);
		}
		int place = loose.indexOf(ref.anchorID);
		return eventOfAnchor.isEmpty() || place < 0 ? ref : new BlockReference(0, place + 1, ref.indices);
	}
	
	private static List<AstAnchor> sortedAnchors(SnippetSource source)
	{
		List<AstAnchor> anchors = new ArrayList<>(source.getEvent(-1).getAllAnchors());
		anchors.sort(Comparator.comparingInt(a -> a.id));
		return anchors;
	}
}
