/*
 * Writes a sound clip in three forms: an XML music element with the shared fields and the stream
 * flag, an MbsSound with ID, name and stream flag, and the audio files. write and writeMbs carry
 * no audio; writeFiles is a separate static step that the caller must run for the files to exist.
 */
package callera.sw.core.lib.sound;

import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.core.lib.IProject;
import callera.core.lib.io.IOHelper;
import callera.core.lib.sound.SoundFormat;
import callera.engine.mbs.res.MbsSound;
import callera.sw.core.lib.resource.AbstractMbsWriter;
import mbs.io.MbsObject;
import mbs.io.MbsWriter;

/**
 * Writes a sound as a "music" element, and its held bytes as resources/ID.mp3 and .ogg.
 */
public class SoundWriter extends AbstractMbsWriter<ISoundClip>
{
	@Override
	public Element write(Document doc, IProject project, ISoundClip s, int ID, IOHelper.WriteType type, int option)
	{
		Element e = doc.createElement("music");
		// The XML takes the ID passed to write, while writeMbs uses the clip's own getID.
		s.writeCommon(e, ID);
		e.setAttribute("stream", String.valueOf(s.isStream()));
		return e;
	}

	@Override
	public MbsObject writeMbs(MbsWriter mbs, IProject project, ISoundClip s)
	{
		MbsSound m = new MbsSound(mbs);
		m.setId(s.getID());
		m.setName(s.getName());
		m.setStream(s.isStream());
		return m;
	}

	/**
	 * Writes each format whose bytes are held.
	 */
	public static void writeFiles(ISoundClip s) throws IOException
	{
		// A format whose bytes aren't held is skipped, and any file it has on disk is left as it
		// is. For ID 12 with only MP3 bytes held, only the file named 12 plus the MP3 extension is
		// written under resources.
		for(SoundFormat format : SoundFormat.values())
		{
			if(s.getBytes(format) != null)
			{
				FileUtils.writeByteArrayToFile(s.getGame().getFile("resources", s.getID() + "." + format.getExtension()), s.getBytes(format));
			}
		}
	}
}
