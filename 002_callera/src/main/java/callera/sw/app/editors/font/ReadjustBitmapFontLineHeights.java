package callera.sw.app.editors.font;

import callera.app.comp.dg.MessageDialog;
import callera.app.doc.CalleraDoc;
import callera.core.SWC;
import callera.core.loc.LanguagePack;
import callera.sw.app.doc.Workspace;
import callera.sw.core.lib.font.EditableFont;
import callera.sw.core.lib.game.Game;

/**
 * Sets the line height of every bitmap font of a game to its tallest letter, height plus vertical
 * offset, as {@link BitmapFontPage#adjustLineHeight()} computes it.
 */
public final class ReadjustBitmapFontLineHeights
{
	private static final LanguagePack lang = LanguagePack.get();
	
	private ReadjustBitmapFontLineHeights()
	{
	}
	
	/**
	 * A font open in an editor is adjusted there, with the letters the editor holds (saved or
	 * not), and its document marked dirty, so its next save keeps the new height; any other is
	 * adjusted through a page of its own and written on the game's next save. Closed fonts
	 * without a description or image are left alone.
	 */
	public static void run(Game game)
	{
		if(game == null)
		{
			return;
		}
		
		Workspace workspace = SWC.get(Workspace.class);
		int count = 0;
		
		for(EditableFont font : game.getResources(EditableFont.class))
		{
			if(!font.isPrerendered())
			{
				continue;
			}
			
			CalleraDoc doc = workspace == null ? null : workspace.getDocumentForResource(font);
			
			if(doc != null && doc.getResourceEditor().getEditorComponent() instanceof FontTab tab)
			{
				tab.getPage().adjustLineHeight();
				tab.getPage().setDirty();
			}
			else if(font.getXML() != null && font.getImage() != null)
			{
				BitmapFontPage page = new BitmapFontPage(null, font);
				page.adjustLineHeight();
				page.save();
			}
			else
			{
				continue;
			}
			
			count++;
		}
		
		MessageDialog.showGenericDialog(lang.get("font.lineheights.title"), lang.get("font.lineheights.done", String.valueOf(count)), "");
	}
}
