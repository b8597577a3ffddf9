/*
 * An attribute type for sound resources; generated code reaches the value through getSound with
 * the sound's ID.
 */
package callera.sw.core.lib.sound;

import java.util.List;

import callera.core.lib.ResourceType;
import callera.core.lib.code.design.field.FieldInputTypes.FieldInputType;
import callera.sw.core.lib.attribute.impl.ResourceAT;
import callera.sw.core.lib.resource.SWResourceTypes;

/**
 * Sounds, by ID.
 */
public class SoundAT extends ResourceAT
{
	public SoundAT(String tag, String haxeClass, List<? extends FieldInputType> inputs, boolean variableType)
	{
		// The pattern's %d is where the sound's ID goes, so ID 7 gives getSound(7).
		super(tag, haxeClass, inputs, variableType, "getSound(%d)");
	}
	
	@Override
	public ResourceType getResourceType()
	{
		return SWResourceTypes.sound;
	}
}
