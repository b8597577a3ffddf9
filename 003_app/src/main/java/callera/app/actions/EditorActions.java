package callera.app.actions;

/**
 * Actions shared by the editors. Editors take copies, so each binds its own listener.
 */
public final class EditorActions
{
	private static EditorActions instance;

	public final SAction undo = new SAction("edit.undo").withIcon("res/common/undo.png");
	public final SAction redo = new SAction("edit.redo").withIcon("res/common/redo.png");
	public final SAction toolsZoomIn = new SAction("tools.zoomin").withIcon("res/common/zoom_in.png");
	public final SAction toolsZoomOut = new SAction("tools.zoomout").withIcon("res/common/zoom_out.png");

	private EditorActions() {}

	public static synchronized EditorActions get()
	{
		if (instance == null)
		{
			instance = new EditorActions();
		}
		return instance;
	}
}
