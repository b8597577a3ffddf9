/*
 * Builds a custom block from its element: the "field" children give the parameter types and names
 * in order, and the attributes give the tag, block and return types, texts and snippet ID, each
 * with a default when absent. remapIds renumbers an element's IDs and keeps a default tag in step
 * with the new ID.
 */
package callera.sw.core.lib.customblock;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;

import callera.core.io.XmlHelper;
import callera.core.lib.IProject;
import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.customblock.CustomBlock;
import callera.core.lib.code.design.Definition;
import callera.core.lib.code.design.block.BlockType;
import callera.core.lib.io.AbstractReader;
import callera.core.lib.io.IOHelper;
import callera.core.lib.resource.ResourceBucket.BucketMap;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.resource.SWResourceTypes;

/**
 * Reads a custom block as CustomBlockWriter writes it. Its snippet is looked up on resolve.
 */
public class CustomBlockReader extends AbstractReader<CustomBlock>
{
	@Override
	public CustomBlock read(IProject project, int ID, String name, Element e)
	{
		Game game = (Game) project;
		List<Element> fieldElements = XmlHelper.children(e, "field");
		AttributeType[] fields = new AttributeType[fieldElements.size()];
		String[] fieldNames = new String[fields.length];
		// Field types and names share an index, so the spec's parameter order is the order of the
		// field elements in the file.
		for(int i = 0; i < fields.length; i++)
		{
			fields[i] = game.getAttributeTypes().fromTag(fieldElements.get(i).getAttribute("type"));
			fieldNames[i] = fieldElements.get(i).getAttribute("name");
		}
		// A block without a tag gets one derived from its ID, such as custom-7 for ID 7; remapIds
		// relies on this form.
		String tag = XmlHelper.readString(e, "tag", "custom-" + ID);
		// The type attribute is upper-cased with a fixed locale so "action" maps to the ACTION
		// constant under any default locale; an unknown name makes valueOf throw
		// IllegalArgumentException.
		Definition spec = new Definition(Definition.Category.CUSTOM, tag, fields, null, null, "customblock.spec",
			BlockType.valueOf(XmlHelper.readString(e, "type", "action").toUpperCase(Locale.ENGLISH)),
			game.getAttributeTypes().fromTag(XmlHelper.readString(e, "returns", "void")), null);
		spec.fieldNames = fieldNames;
		spec.guiTemplate = XmlHelper.readString(e, "spec", "");
		// The message name defaults to the block's name, and a missing snippet ID is -1.
		return new CustomBlock(project, ID, name, XmlHelper.readString(e, "desc", ""), XmlHelper.readString(e, "message", name),
			XmlHelper.readBool(e, "global", false), spec, XmlHelper.readInt(e, "snippetID", -1));
	}
	
	@Override
	public void remapIds(Element e, BucketMap<Map<Integer, Integer>> idMap)
	{
		// The old ID has to be read before remapping, because the tag check below compares against
		// it.
		int oldID = XmlHelper.readInt(e, "id");
		IOHelper.remapAttr(e, "id", idMap, SWResourceTypes.customblock.getIdBucket());
		IOHelper.remapAttr(e, "snippetID", idMap, SWResourceTypes.snippet.getIdBucket());
		// Only a tag still in the default form follows the new ID: with ID 5 becoming 12,
		// "custom-5" becomes "custom-12", while a tag such as "jump" stays as it is.
		if(e.getAttribute("tag").equals("custom-" + oldID))
			e.setAttribute("tag", "custom-" + e.getAttribute("id"));
	}
}
