package callera.sw.app.editors.snippet;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JMenu;

import callera.app.doc.CalleraDoc;
import callera.core.lib.code.snippet.Snippet;
import callera.core.util.ParsingHelper;
import callera.sw.app.editors.snippet.designer.SnippetDesigner;

/**
 * The tab of a designed snippet: its designer, with the designer's bar at the foot.
 */
@SuppressWarnings("serial")
public class SnippetDesignTab extends SnippetDesignerHolder implements SnippetSourceHolder
{
	private final Snippet snippet;
	private final SnippetDesigner designer;
	private JComponent bottomBar;
	
	public SnippetDesignTab(CalleraDoc doc, Snippet snippet)
	{
		super(doc);
		this.snippet = snippet;
		designer = new SnippetDesigner(this, snippet);
		add(designer, BorderLayout.CENTER);
	}
	
	@Override
	public SnippetDesigner getSnippetDesigner()
	{
		return designer;
	}
	
	@Override
	public Snippet getSnippet()
	{
		return snippet;
	}
	
	@Override
	public void showSnippetDesigner()
	{
		designer.requestFocusInWindow();
	}
	
	@Override
	public void setLogicBottomBar(JComponent bar)
	{
		if(bottomBar != null)
		{
			remove(bottomBar);
		}
		bottomBar = bar;
		add(bar, BorderLayout.SOUTH);
		revalidate();
	}
	
	/**
	 * The snippet takes the name; the tab shows it once refreshed.
	 */
	public void rename(String newName)
	{
		snippet.setName(newName);
	}
	
	/**
	 * The blocks are written into the snippet as they are edited; its XML text is brought up to
	 * date here.
	 */
	@Override
	public void flushResourceData()
	{
		snippet.getSource();
	}
	
	@Override
	public void mountMenu(JMenu editMenu)
	{
		designer.mountMenu(editMenu);
	}
	
	@Override
	public void mountViewMenu(JMenu viewMenu)
	{
		designer.mountViewMenu(viewMenu);
	}
	
	@Override
	public void detachFromModel()
	{
		designer.detachFromModel();
	}
	
	@Override
	public void close()
	{
		designer.save();
		designer.close();
	}
	
	/**
	 * The event shown.
	 */
	@Override
	public String exportState()
	{
		return String.valueOf(designer.getEditArea().getEventID());
	}
	
	@Override
	public void importState(String state)
	{
		designer.getEventsPane().selectEvent(ParsingHelper.parseInt(state, -1));
	}
}
