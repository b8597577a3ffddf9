/*
 * Holds one shared set of the snippet designer's actions, each an SAction built from a key string
 * and two also given an icon path; get() creates the set on its first call and returns that same
 * object on every later call.
 */
package callera.sw.app.editors.snippet;

import callera.app.actions.SAction;

/**
 * The actions of the snippet designer. Each designer takes copies, so each binds its own
 * listener.
 */
public final class SnippetEditorActions
{
	/**
	 * Null until the first get(); after that, the one set that every caller receives.
	 */
	private static SnippetEditorActions instance;
	
	public final SAction modeProps = new SAction("sb.mode.props");
	public final SAction eventsAdd = new SAction("sb.events.add");
	public final SAction eventsNext = new SAction("sb.events.next");
	public final SAction eventsPrevious = new SAction("sb.events.previous");
	public final SAction arrangeBlocks = new SAction("sb.arrange");
	public final SAction toggleEvents = new SAction("sb.toggle.events");
	public final SAction togglePalette = new SAction("sb.toggle.sidebar");
	public final SAction showPaletteTab = new SAction("sb.show.palette");
	public final SAction showAttributesTab = new SAction("sb.show.attributes");
	public final SAction showFavoritesTab = new SAction("sb.show.favorites");
	public final SAction captureScreenshot = new SAction("sb.capture").withIcon("res/sb/capture.png");
	public final SAction previewCode = new SAction("sb.code.preview").withIcon("res/sb/code.png");
	public final SAction cleanUnusedBlocks = new SAction("sb.clean");
	public final SAction clearHighlights = new SAction("sb.clearhighlights");
	public final SAction findReplace = new SAction("sb.findreplace");
	
	/**
	 * Private, so get() is the only way to obtain the set.
	 */
	private SnippetEditorActions() {}
	
	/**
	 * Synchronized so two threads calling at once cannot both see null and build two separate
	 * sets.
	 */
	public static synchronized SnippetEditorActions get()
	{
		if(instance == null)
		{
			instance = new SnippetEditorActions();
		}
		return instance;
	}
}
