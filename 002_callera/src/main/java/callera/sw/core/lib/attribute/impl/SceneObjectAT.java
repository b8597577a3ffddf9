package callera.sw.core.lib.attribute.impl;

import java.util.List;
import java.util.Map;

import callera.core.lib.IProject;
import callera.core.lib.code.attribute.api.AttributeEditor;
import callera.core.lib.code.design.field.FieldInputTypes.FieldInputType;

/**
 * Values that point at an object placed in a scene by its ID, -1 for none. They are set from
 * blocks, not edited on attribute sheets.
 */
public abstract class SceneObjectAT extends ValueAT
{
	private final String haxeLookup;
	
	/**
	 * @param haxeLookup the Haxe expression of a value, with %d for the ID
	 */
	protected SceneObjectAT(String tag, String haxeClass, List<? extends FieldInputType> inputs, boolean variableType, String haxeLookup)
	{
		super(tag, haxeClass, inputs, variableType);
		this.haxeLookup = haxeLookup;
	}
	
	@Override
	public AttributeEditor editor()
	{
		return null;
	}
	
	@Override
	public Object getInitializationValue()
	{
		return -1;
	}
	
	@Override
	public Object verifiedValue(Object value)
	{
		if(value instanceof Number n)
			return n.intValue();
		if(value instanceof String s && s.trim().matches("-?\\d+"))
			return Integer.parseInt(s.trim());
		return -1;
	}
	
	@Override
	public Object stringToValue(String s, Map<String, Object> context)
	{
		return verifiedValue(s);
	}
	
	@Override
	public String getDefaultValueHx(IProject project, Object value)
	{
		int id = (Integer) verifiedValue(value);
		return id == -1 ? "null" : String.format(haxeLookup, id);
	}
}
