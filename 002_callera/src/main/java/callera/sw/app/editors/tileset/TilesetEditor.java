/*
 * Binds a tileset to its editor: the document and tileset go to the base editor, and the one
 * TilesetTab built from them is always the component shown.
 */
package callera.sw.app.editors.tileset;

import callera.app.doc.AbstractEditor;
import callera.app.doc.AbstractEditorComponent;
import callera.app.doc.CalleraDoc;
import callera.sw.core.lib.tileset.EditableTileset;

/**
 * Edits a tileset in a TilesetTab.
 */
public class TilesetEditor extends AbstractEditor
{
	private final TilesetTab tab;
	
	public TilesetEditor(CalleraDoc doc, EditableTileset tileset)
	{
		super(doc, tileset);
		tab = new TilesetTab(doc, tileset);
	}
	
	@Override
	public AbstractEditorComponent getEditorComponent()
	{
		return tab;
	}
}
