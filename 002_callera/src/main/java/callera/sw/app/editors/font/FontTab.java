package callera.sw.app.editors.font;

import java.awt.BorderLayout;

import javax.swing.JMenu;
import javax.swing.JPanel;

import callera.app.doc.AbstractEditor;
import callera.app.doc.AbstractEditorComponent;
import callera.app.doc.CalleraDoc;
import callera.sw.core.lib.font.EditableFont;

/**
 * Editor tab that hosts the BitmapFontPage of one font.
 */
public class FontTab extends JPanel implements AbstractEditorComponent
{
	private FontEditor editor;
	private final CalleraDoc doc;
	private final BitmapFontPage page;
	
	public FontTab(CalleraDoc doc, EditableFont font)
	{
		super(new BorderLayout());
		this.doc = doc;
		page = new BitmapFontPage(this, font);
		add(page, BorderLayout.CENTER);
	}
	
	@Override
	public void init(AbstractEditor editor)
	{
		this.editor = (FontEditor) editor;
	}
	
	@Override
	public CalleraDoc getDocument()
	{
		return doc;
	}
	
	@Override
	public AbstractEditor getEditor()
	{
		return editor;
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
	
	@Override
	public void mountViewMenu(JMenu viewMenu)
	{
	}
	
	@Override
	public void detachFromModel()
	{
	}
	
	@Override
	public void close()
	{
	}
	
	/**
	 * The zoom is kept in the font's own XML, so the tab has no state of its own.
	 */
	@Override
	public String exportState()
	{
		return "";
	}
	
	@Override
	public void importState(String state)
	{
	}
}
