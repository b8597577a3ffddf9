package callera.sw.app.editors.background;

import callera.app.doc.AbstractEditor;
import callera.app.doc.AbstractEditorComponent;
import callera.app.doc.CalleraDoc;
import callera.sw.core.lib.background.EditableBackground;

/**
 * Edits a background in a BackgroundTab, with its frames read for every enabled scale (made from
 * the default scale's where a scale has none).
 */
public class BackgroundEditor extends AbstractEditor
{
	private final BackgroundTab tab;

	public BackgroundEditor(CalleraDoc doc, EditableBackground background)
	{
		super(doc, background);
		background.getAnimation().ensureScaledFrames(background.getGame().projectScales.getEnabledScales());
		tab = new BackgroundTab(doc, background);
	}

	@Override
	public AbstractEditorComponent getEditorComponent()
	{
		return tab;
	}
}
