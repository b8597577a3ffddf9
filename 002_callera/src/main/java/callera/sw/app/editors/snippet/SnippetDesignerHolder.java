package callera.sw.app.editors.snippet;

import javax.swing.JComponent;

import callera.app.doc.CalleraDoc;
import callera.core.SWC;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.resource.EditableResource;
import callera.sw.app.doc.Workspace;
import callera.sw.app.editors.EditorTab;
import callera.sw.app.editors.snippet.designer.SnippetDesigner;

/**
 * An editor tab that shows a snippet designer: the tab of a designed snippet, or that of the
 * scene or actor type whose events the snippet holds.
 */
@SuppressWarnings("serial")
public abstract class SnippetDesignerHolder extends EditorTab
{
	protected SnippetDesignerHolder(CalleraDoc doc)
	{
		super(doc);
	}
	
	public abstract SnippetDesigner getSnippetDesigner();
	
	/**
	 * Brings the designer into view within the tab.
	 */
	public abstract void showSnippetDesigner();
	
	/**
	 * Puts the designer's bar at the foot of the designer.
	 */
	public abstract void setLogicBottomBar(JComponent bar);
	
	/**
	 * The open tab whose designer edits the snippet, or null when none is open.
	 */
	public static SnippetDesignerHolder fromResource(Snippet snippet)
	{
		Workspace workspace = SWC.get(Workspace.class);
		SnippetDesignerHolder holder = holderOf(workspace, snippet, snippet);
		if(holder == null && snippet.isAttachedEvent() && snippet.getAttachedResource() instanceof EditableResource attached)
		{
			holder = holderOf(workspace, attached, snippet);
		}
		return holder;
	}
	
	/**
	 * The tab of the resource's document, if it shows a designer of the snippet.
	 */
	private static SnippetDesignerHolder holderOf(Workspace workspace, EditableResource r, Snippet snippet)
	{
		if(workspace.getDocumentForResource(r) instanceof CalleraDoc doc && doc.getResourceEditor() != null
			&& doc.getResourceEditor().getEditorComponent() instanceof SnippetDesignerHolder holder
			&& holder.getSnippetDesigner() != null && holder.getSnippetDesigner().getModel() == snippet)
		{
			return holder;
		}
		return null;
	}
}
