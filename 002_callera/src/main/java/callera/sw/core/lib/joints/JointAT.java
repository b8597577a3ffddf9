/*
 * A scene-object attribute type that adds only the code template it passes to the superclass.
 */
package callera.sw.core.lib.joints;

import java.util.List;

import callera.core.lib.code.design.field.FieldInputTypes.FieldInputType;
import callera.sw.core.lib.attribute.impl.SceneObjectAT;

/**
 * Joints of a scene, by ID.
 */
public class JointAT extends SceneObjectAT
{
	public JointAT(String tag, String haxeClass, List<? extends FieldInputType> inputs, boolean variableType)
	{
		// %d is an integer format slot, so ID 3 would give getJoint(3).
		super(tag, haxeClass, inputs, variableType, "getJoint(%d)");
	}
}
