/*
 * Wraps a document's sound clip in an editor whose component is a SoundTab built from that same
 * document and clip.
 */
package callera.sw.app.editors.sound;

import callera.app.doc.AbstractEditor;
import callera.app.doc.AbstractEditorComponent;
import callera.app.doc.CalleraDoc;
import callera.sw.core.lib.sound.ISoundClip;

/**
 * Edits a sound in a SoundTab.
 */
public class SoundEditor extends AbstractEditor
{
	private final SoundTab tab;
	
	public SoundEditor(CalleraDoc doc, ISoundClip sound)
	{
		super(doc, sound);
		// Built once here, so every call to getEditorComponent returns this same tab.
		tab = new SoundTab(doc, sound);
	}
	
	@Override
	public AbstractEditorComponent getEditorComponent()
	{
		return tab;
	}
}
