/*
 * Lets attributes refer to an actor type by ID, chosen among resources of the actortype kind.
 * Generated code fetches it through getActorType with that ID.
 */
package callera.sw.core.lib.actortype;

import java.util.List;

import callera.core.lib.ResourceType;
import callera.core.lib.code.design.field.FieldInputTypes.FieldInputType;
import callera.sw.core.lib.attribute.impl.ResourceAT;
import callera.sw.core.lib.resource.SWResourceTypes;

/**
 * Actor types, by ID.
 */
public class ActorTypeAT extends ResourceAT
{
	public ActorTypeAT(String tag, String haxeClass, List<? extends FieldInputType> inputs, boolean variableType)
	{
		super(tag, haxeClass, inputs, variableType, "getActorType(%d)");
	}
	
	@Override
	public ResourceType getResourceType()
	{
		return SWResourceTypes.actortype;
	}
}
