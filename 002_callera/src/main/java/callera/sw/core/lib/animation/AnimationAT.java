/*
 * Treats an actor's animation name as a text attribute; it adds nothing to TextAT, so editing and
 * code come from there.
 */
package callera.sw.core.lib.animation;

import java.util.List;

import callera.core.lib.code.design.field.FieldInputTypes.FieldInputType;
import callera.sw.core.lib.attribute.impl.TextAT;

/**
 * The name of an animation of an actor.
 */
public class AnimationAT extends TextAT
{
	public AnimationAT(String tag, String haxeClass, List<? extends FieldInputType> inputs, boolean variableType)
	{
		super(tag, haxeClass, inputs, variableType);
	}
}
