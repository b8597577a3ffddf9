/*
 * Connects a bitmap font resource to the document's editor. The constructor builds one FontTab,
 * and getEditorComponent returns that same tab on every call.
 */
package callera.sw.app.editors.font;

import callera.app.doc.AbstractEditor;
import callera.app.doc.AbstractEditorComponent;
import callera.app.doc.CalleraDoc;
import callera.sw.core.lib.font.EditableFont;

/**
 * Edits a bitmap font in a FontTab.
 */
public class FontEditor extends AbstractEditor
{
	private final FontTab tab;
	
	public FontEditor(CalleraDoc doc, EditableFont font)
	{
		super(doc, font);
		tab = new FontTab(doc, font);
	}
	
	@Override
	public AbstractEditorComponent getEditorComponent()
	{
		return tab;
	}
}
