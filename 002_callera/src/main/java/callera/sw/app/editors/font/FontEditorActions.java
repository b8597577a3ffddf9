package callera.sw.app.editors.font;

import callera.app.actions.SAction;

/**
 * Actions of the bitmap font editor. Pages take copies, so each binds its own listener.
 */
public final class FontEditorActions
{
	private static FontEditorActions instance;
	
	public final SAction addChar = new SAction("font.action.addchar").withIcon("res/font/add.png");
	public final SAction editImg = new SAction("font.action.editimage").withIcon("res/font/edit.png");
	public final SAction importImg = new SAction("font.action.importimage").withIcon("res/font/import.png");
	
	private FontEditorActions()
	{
	}
	
	public static synchronized FontEditorActions get()
	{
		if(instance == null)
		{
			instance = new FontEditorActions();
		}
		
		return instance;
	}
}
