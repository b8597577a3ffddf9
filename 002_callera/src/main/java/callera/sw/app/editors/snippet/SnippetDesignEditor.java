package callera.sw.app.editors.snippet;

import java.util.Set;

import callera.app.doc.AbstractEditor;
import callera.app.doc.CalleraDoc;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.resource.Resource;

/**
 * The editor of a designed snippet. Resources coming, changing or going may change what the
 * blocks' dropdowns and references show.
 */
public class SnippetDesignEditor extends AbstractEditor
{
	private final SnippetDesignTab tab;
	
	public SnippetDesignEditor(CalleraDoc doc, Snippet snippet)
	{
		super(doc, snippet);
		tab = new SnippetDesignTab(doc, snippet);
	}
	
	@Override
	public SnippetDesignTab getEditorComponent()
	{
		return tab;
	}
	
	/**
	 * The favorites may have changed in another designer.
	 */
	public void updateFavorites()
	{
		tab.getSnippetDesigner().updateFavorites();
	}
	
	@Override
	public void onCreateResource(Resource r)
	{
		tab.getSnippetDesigner().dataSourcesUpdated(Set.of(r.getName()));
	}
	
	@Override
	public void onModifyResource(Resource r)
	{
		tab.getSnippetDesigner().dataSourcesUpdated(Set.of(r.getName()));
	}
	
	@Override
	public void onDeleteResource(Resource r)
	{
		tab.getSnippetDesigner().dataSourcesUpdated(Set.of(r.getName()));
	}
}
