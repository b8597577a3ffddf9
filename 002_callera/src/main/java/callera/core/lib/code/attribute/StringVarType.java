package callera.core.lib.code.attribute;

/**
 * An attribute type as a list entry, shown by its display name.
 */
public class StringVarType
{
	public final AttributeType type;
	
	public StringVarType(AttributeType type)
	{
		this.type = type;
	}
	
	@Override
	public String toString()
	{
		return type.getDisplayName();
	}
}
