/*
 * Rebuilds a sound clip from its XML element: first the shared fields, then the stream flag. No
 * audio bytes are read here, so the new clip holds none until they are set.
 */
package callera.sw.core.lib.sound;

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
 * Reads a "music" element as SoundWriter writes it.
 */
public class SoundReader extends AbstractReader<ISoundClip>
{
	@Override
	public ISoundClip read(IProject project, int ID, String name, Element e)
	{
		// The project is cast to Game, so a project of another type fails here with a
		// ClassCastException.
		ISoundClip s = new ISoundClip((Game) project, ID, name);
		s.readCommon(e);
		s.setStream(XmlHelper.readBool(e, "stream"));
		return s;
	}

	@Override
	public void remapIds(Element e, BucketMap<Map<Integer, Integer>> idMap)
	{
		// Only the id attribute is remapped, using the resource ID bucket.
		IOHelper.remapAttr(e, "id", idMap, SWResourceBuckets.RESOURCE_IDS);
	}
}
