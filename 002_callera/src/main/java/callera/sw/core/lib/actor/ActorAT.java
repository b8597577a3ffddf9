/*
 * Specializes the scene-object attribute type for actors, passing the caller's settings to its
 * superclass along with the getActor(%d) pattern.
 */
package callera.sw.core.lib.actor;

import java.util.List;

import callera.core.lib.code.design.field.FieldInputTypes.FieldInputType;
import callera.sw.core.lib.attribute.impl.SceneObjectAT;

/**
 * Actors placed in a scene, by ID.
 */
public class ActorAT extends SceneObjectAT
{
	public ActorAT(String tag, String haxeClass, List<? extends FieldInputType> inputs, boolean variableType)
	{
		// The pattern holds one printf-style %d integer slot; the other four arguments pass
		// through unchanged.
		super(tag, haxeClass, inputs, variableType, "getActor(%d)");
	}
}
