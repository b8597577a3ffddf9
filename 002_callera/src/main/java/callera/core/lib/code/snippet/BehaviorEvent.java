package callera.core.lib.code.snippet;

import java.util.Comparator;

/**
 * An event of a design-mode snippet, as listed in the designer: it holds one edit area of blocks.
 * The name is the event kind from the events list; the display name is what the user calls it.
 */
public class BehaviorEvent
{
	public static final Comparator<BehaviorEvent> orderComparator = Comparator.comparingInt(BehaviorEvent::getOrder);
	
	private final int ID;
	private String displayName;
	private final String name;
	private boolean repeats;
	private int order;
	private boolean enabled;
	
	public BehaviorEvent(int ID, String displayName, String name, boolean repeats, int order, boolean enabled)
	{
		this.ID = ID;
		this.displayName = displayName;
		this.name = name;
		this.repeats = repeats;
		this.order = order;
		this.enabled = enabled;
	}
	
	/**
	 * The same event under a new ID.
	 */
	public BehaviorEvent copy(int newID)
	{
		return new BehaviorEvent(newID, displayName, name, repeats, order, enabled);
	}
	
	/**
	 * The same event with the same ID.
	 */
	public BehaviorEvent directCopy()
	{
		return copy(ID);
	}
	
	public int getID()
	{
		return ID;
	}
	
	public String getDisplayName()
	{
		return displayName;
	}
	
	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}
	
	public String getName()
	{
		return name;
	}
	
	public boolean isRepeats()
	{
		return repeats;
	}
	
	public void setRepeats(Boolean repeats)
	{
		this.repeats = repeats;
	}
	
	public int getOrder()
	{
		return order;
	}
	
	public void setOrder(int order)
	{
		this.order = order;
	}
	
	public boolean isEnabled()
	{
		return enabled;
	}
	
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
	
	@Override
	public String toString()
	{
		return displayName;
	}
}
