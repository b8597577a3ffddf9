package callera.sw.core.lib.snippet.designer.ast;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.UnaryOperator;

/**
 * The blocks of one event: its anchors by ID. Changes give a new edit area.
 */
public final class AstEditArea implements AstElement
{
    /**
     * The area of ID -1 with no anchors, shared.
     */
    public static final AstEditArea EMPTY_AREA = new AstEditArea(-1, Map.of());

    public final int eventID;
    private final TreeMap<Integer, AstAnchor> sorted;
    private final Map<Integer, AstAnchor> anchors;

    /**
     * The anchors are kept sorted by ID.
     */
    public AstEditArea(int eventID, Map<Integer, AstAnchor> anchors)
    {
        this.eventID = eventID;
        this.sorted = new TreeMap<>(anchors);
        this.anchors = Collections.unmodifiableMap(sorted);
    }

    public static AstEditArea fromAnchorList(int eventID, List<AstAnchor> anchorList)
    {
        Map<Integer, AstAnchor> map = new TreeMap<>();
        for(AstAnchor a : anchorList)
        {
            map.put(a.id, a);
        }
        return new AstEditArea(eventID, map);
    }

    /**
     * The same anchors in an area of another event.
     */
    public AstEditArea withID(int newEventID)
    {
        return new AstEditArea(newEventID, sorted);
    }

    public int getEventID()
    {
        return eventID;
    }

    public Map<Integer, AstAnchor> getAnchors()
    {
        return anchors;
    }

    /**
     * The anchors in the order of their IDs.
     */
    public Collection<AstAnchor> getAllAnchors()
    {
        return anchors.values();
    }

    /**
     * Null when there is no anchor of that ID.
     */
    public AstAnchor getAnchor(int id)
    {
        return anchors.get(id);
    }

    /**
     * One more than the highest anchor ID, or 0 for an area without anchors.
     */
    public int nextAnchorID()
    {
        return sorted.isEmpty() ? 0 : sorted.lastKey() + 1;
    }

    public AstEditArea addAnchor(AstAnchor anchor)
    {
        Map<Integer, AstAnchor> map = new TreeMap<>(sorted);
        map.put(anchor.id, anchor);
        return new AstEditArea(eventID, map);
    }

    public AstEditArea removeAnchor(int id)
    {
        Map<Integer, AstAnchor> map = new TreeMap<>(sorted);
        map.remove(id);
        return new AstEditArea(eventID, map);
    }

    /**
     * The anchor of that ID is replaced by what change makes of it.
     */
    public AstEditArea changeAnchor(int id, UnaryOperator<AstAnchor> change)
    {
        Map<Integer, AstAnchor> map = new TreeMap<>(sorted);
        map.put(id, change.apply(anchors.get(id)));
        return new AstEditArea(eventID, map);
    }

    @Override
    public String toString()
    {
        return "edit area " + eventID + ": " + anchors.values();
    }
}
