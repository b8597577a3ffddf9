/*
 * An attribute type for scenes: it passes the superclass a code template with a %d slot and
 * reports the scene resource type.
 */
package callera.sw.core.lib.scene;

import java.util.List;

import callera.core.lib.ResourceType;
import callera.core.lib.code.design.field.FieldInputTypes.FieldInputType;
import callera.sw.core.lib.attribute.impl.ResourceAT;
import callera.sw.core.lib.resource.SWResourceTypes;

/**
 * Scenes, by ID.
 */
public class SceneAT extends ResourceAT
{
	public SceneAT(String tag, String haxeClass, List<? extends FieldInputType> inputs, boolean variableType)
	{
		// Formatting with scene ID 4 gives GameModel.get().scenes.get(4).
		super(tag, haxeClass, inputs, variableType, "GameModel.get().scenes.get(%d)");
	}
	
	@Override
	public ResourceType getResourceType()
	{
		return SWResourceTypes.scene;
	}
}
