package callera.core.lib.code.design;

import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.design.block.BlockType;
import callera.core.lib.code.gen.UnknownBlockElement;
import callera.sw.core.lib.attribute.HaxeAttributeTypes;

/**
 * Placeholders for tags nothing defines: blocks using such a tag keep their place, show the tag
 * and generate no code.
 */
public final class UnknownDefinition
{
	private UnknownDefinition() {}
	
	/**
	 * An unknown action block with no fields.
	 */
	public static Definition createNew(String tag)
	{
		Definition d = new Definition(Definition.Category.CUSTOM, tag, new AttributeType[0], new UnknownBlockElement(), null, "block.unknown",
			BlockType.ACTION, HaxeAttributeTypes.VOID, null);
		d.known = false;
		d.resetText(tag);
		return d;
	}
	
	public static void makeAction(Definition d)
	{
		d.blockType = BlockType.ACTION;
		d.returnType = HaxeAttributeTypes.VOID;
	}
	
	public static void makeNormal(Definition d, AttributeType returnType)
	{
		d.blockType = BlockType.NORMAL;
		d.returnType = returnType;
	}
	
	public static void makeWrapper(Definition d)
	{
		d.blockType = BlockType.WRAPPER;
		d.returnType = HaxeAttributeTypes.VOID;
	}
}
