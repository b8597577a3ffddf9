/*
 * Gives game attribute names their own type but keeps TextAT's string values, quoted Haxe literals
 * and text-field editor.
 */
package callera.sw.core.lib.attribute.impl;

import java.util.List;

import callera.core.lib.code.design.field.FieldInputTypes.FieldInputType;

/**
 * The name of a game attribute.
 */
public class GameAttributeAT extends TextAT
{
	public GameAttributeAT(String tag, String haxeClass, List<? extends FieldInputType> inputs, boolean variableType)
	{
		super(tag, haxeClass, inputs, variableType);
	}
}
