/*
 * Wraps one SnippetCodeTab, built for the snippet at construction, and returns that same tab each
 * time the editor component is requested.
 */
package callera.sw.app.editors.snippet.code;

import callera.app.doc.AbstractEditor;
import callera.app.doc.CalleraDoc;
import callera.core.lib.code.snippet.Snippet;

/**
 * The editor of a snippet written in Haxe.
 */
public class SnippetCodeEditor extends AbstractEditor
{
	private final SnippetCodeTab tab;
	
	public SnippetCodeEditor(CalleraDoc doc, Snippet snippet)
	{
		super(doc, snippet);
		tab = new SnippetCodeTab(doc, snippet);
	}
	
	@Override
	public SnippetCodeTab getEditorComponent()
	{
		return tab;
	}
}
