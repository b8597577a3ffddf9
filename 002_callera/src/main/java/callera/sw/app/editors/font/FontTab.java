package callera.sw.app.editors.font;

import java.awt.BorderLayout;

import javax.swing.JMenu;

import callera.app.doc.CalleraDoc;
import callera.sw.app.editors.EditorTab;
import callera.sw.core.lib.font.EditableFont;

/**
 * Editor tab that hosts the BitmapFontPage of one font.
 */
public class FontTab extends EditorTab
{
	private final BitmapFontPage page;
	
	public FontTab(CalleraDoc doc, EditableFont font)
	{
		super(doc);
		page = new BitmapFontPage(this, font);
		add(page, BorderLayout.CENTER);
	}
	
	public BitmapFontPage getPage()
	{
		return page;
	}
	
	/**
	 * The page keeps the letters and metrics apart from the font until it saves them.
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
}
