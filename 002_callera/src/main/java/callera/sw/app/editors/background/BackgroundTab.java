package callera.sw.app.editors.background;

import java.awt.BorderLayout;

import javax.swing.JMenu;

import callera.app.doc.CalleraDoc;
import callera.sw.app.editors.EditorTab;
import callera.sw.core.lib.background.EditableBackground;

/**
 * The background editor's tab: it shows the BackgroundPage of the background.
 */
@SuppressWarnings("serial")
public class BackgroundTab extends EditorTab
{
	private final BackgroundPage page;

	public BackgroundTab(CalleraDoc doc, EditableBackground background)
	{
		super(doc);
		page = new BackgroundPage(this, background);
		add(page, BorderLayout.CENTER);
	}

	/**
	 * Writes the scroll speeds, parallax and size fields into the background.
	 */
	@Override
	public void flushResourceData()
	{
		page.save();
	}

	@Override
	public void mountMenu(JMenu editMenu)
	{
		page.mountMenu(editMenu);
	}

	@Override
	public void close()
	{
		page.dispose();
		removeAll();
	}
}
