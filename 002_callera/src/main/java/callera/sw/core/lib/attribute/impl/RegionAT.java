/*
 * Refers to a scene region by ID. SceneObjectAT turns it into the Haxe call getRegion with that
 * ID, or null for -1.
 */
package callera.sw.core.lib.attribute.impl;

import java.util.List;

import callera.core.lib.code.design.field.FieldInputTypes.FieldInputType;

/**
 * Regions of a scene.
 */
public class RegionAT extends SceneObjectAT
{
	public RegionAT(String tag, String haxeClass, List<? extends FieldInputType> inputs, boolean variableType)
	{
		super(tag, haxeClass, inputs, variableType, "getRegion(%d)");
	}
}
