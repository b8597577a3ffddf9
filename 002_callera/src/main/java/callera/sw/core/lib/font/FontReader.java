package callera.sw.core.lib.font;

import java.util.Map;

import org.w3c.dom.Element;

import callera.core.io.XmlHelper;
import callera.core.lib.IProject;
import callera.core.lib.io.AbstractReader;
import callera.core.lib.io.IOHelper;
import callera.core.lib.resource.ResourceBucket.BucketMap;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.resource.SWResourceBuckets;

/**
 * Reads a "font" element as FontWriter writes it. A TrueType file it names lies in resources/;
 * the description and picture are read when first asked for.
 */
public class FontReader extends AbstractReader<EditableFont>
{
	@Override
	public EditableFont read(IProject project, int ID, String name, Element e)
	{
		Game game = (Game) project;
		EditableFont f = new EditableFont(game, ID, name);
		f.readCommon(e);
		f.setPrerendered(XmlHelper.readBool(e, "prerendered", true));
		f.setSize(XmlHelper.readInt(e, "size", 16));
		String filename = XmlHelper.readString(e, "filename");
		if(!filename.isEmpty())
		{
			f.setFile(game.getFile("resources", filename));
		}
		return f;
	}

	@Override
	public void remapIds(Element e, BucketMap<Map<Integer, Integer>> idMap)
	{
		IOHelper.remapAttr(e, "id", idMap, SWResourceBuckets.RESOURCE_IDS);
	}
}
