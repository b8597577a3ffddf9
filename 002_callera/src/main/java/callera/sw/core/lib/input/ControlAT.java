/*
 * Attribute type for controls: values refer to a control by resource ID, formatted with "%d",
 * while the Haxe default value names the control by its quoted name.
 */
package callera.sw.core.lib.input;

import java.util.List;

import callera.core.lib.IProject;
import callera.core.lib.ResourceType;
import callera.core.lib.code.design.field.FieldInputTypes.FieldInputType;
import callera.core.lib.resource.Resource;
import callera.sw.core.lib.attribute.impl.ResourceAT;
import callera.sw.core.lib.resource.SWResourceTypes;

/**
 * Controls, by ID. In Haxe a control is its name.
 */
public class ControlAT extends ResourceAT
{
	public ControlAT(String tag, String haxeClass, List<? extends FieldInputType> inputs, boolean variableType)
	{
		super(tag, haxeClass, inputs, variableType, "%d");
	}
	
	@Override
	public ResourceType getResourceType()
	{
		return SWResourceTypes.control;
	}
	
	@Override
	public String getDefaultValueHx(IProject project, Object value)
	{
		// The verified value's Ref ID is looked up among the project's controls. A control found
		// gives its quoted name, and an ID with no control gives the literal "null".
		return project.getResource(getResourceType(), ((Ref) verifiedValue(value)).id()) instanceof Resource r ? quote(r.getName()) : "null";
	}
}
