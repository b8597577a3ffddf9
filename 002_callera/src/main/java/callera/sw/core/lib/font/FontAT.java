/*
 * An attribute type whose values are fonts by ID; it passes its settings to ResourceAT with the
 * code template getFont(%d) and reports the font resource type.
 */
package callera.sw.core.lib.font;

import java.util.List;

import callera.core.lib.ResourceType;
import callera.core.lib.code.design.field.FieldInputTypes.FieldInputType;
import callera.sw.core.lib.attribute.impl.ResourceAT;
import callera.sw.core.lib.resource.SWResourceTypes;

/**
 * Fonts, by ID.
 */
public class FontAT extends ResourceAT
{
	public FontAT(String tag, String haxeClass, List<? extends FieldInputType> inputs, boolean variableType)
	{
		super(tag, haxeClass, inputs, variableType, "getFont(%d)");
	}
	
	@Override
	public ResourceType getResourceType()
	{
		return SWResourceTypes.font;
	}
}
