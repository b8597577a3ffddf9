package callera.core.lib.code.snippet;

import java.util.Comparator;

import callera.core.lib.code.attribute.AttributeType;

/**
 * A variable (attribute) of a snippet. The name is its identifier in code, the display name what
 * the user sees; the value is its default, for types that hold one.
 */
public class Variable
{
	public static final Comparator<Variable> ORDER_COMPARATOR = Comparator.comparingInt(Variable::getOrder).thenComparingInt(Variable::getID);
	
	private final int ID;
	private final int order;
	private final String name;
	private final String displayName;
	private final String description;
	private final AttributeType type;
	private Object value;
	private final boolean hidden;
	private final String dropdownData;
	
	/**
	 * A variable starting with its type's initialization value.
	 */
	public Variable(int ID, int order, String name, String displayName, String description, AttributeType type, boolean hidden, String dropdownData)
	{
		this(ID, order, name, displayName, description, type, type.holdsValue() ? type.value().getInitializationValue() : null, hidden, dropdownData);
	}
	
	public Variable(int ID, int order, String name, String displayName, String description, AttributeType type, Object value, boolean hidden,
		String dropdownData)
	{
		this.ID = ID;
		this.order = order;
		this.name = name;
		this.displayName = displayName;
		this.description = description;
		this.type = type;
		this.value = value;
		this.hidden = hidden;
		this.dropdownData = dropdownData;
	}
	
	public Variable copy()
	{
		return new Variable(ID, order, name, displayName, description, type, value, hidden, dropdownData);
	}
	
	public int getID()
	{
		return ID;
	}
	
	public int getOrder()
	{
		return order;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getDisplayName()
	{
		return displayName;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public AttributeType getType()
	{
		return type;
	}
	
	public Object getValue()
	{
		return value;
	}
	
	public void setValue(Object value)
	{
		this.value = value;
	}
	
	public boolean isHidden()
	{
		return hidden;
	}
	
	/**
	 * The choices of a dropdown variable, comma separated; empty for other types.
	 */
	public String getDropdownData()
	{
		return dropdownData;
	}
	
	@Override
	public String toString()
	{
		return displayName;
	}
}
