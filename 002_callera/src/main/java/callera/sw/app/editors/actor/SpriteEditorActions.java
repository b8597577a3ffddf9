/*
 * Holds one shared set of frame and animation actions, each labelled by a language key, built
 * lazily on the first get. get is synchronized, so concurrent first calls still create one
 * instance. Editors call getCopy on a field and attach their listener to the copy, as
 * AppearancePage does, which leaves the shared action without a listener.
 */
package callera.sw.app.editors.actor;

import callera.app.actions.SAction;

/**
 * Actions on the frames of animations (actor appearance, backgrounds, tiles) and their images.
 * Editors take copies, so each binds its own listener.
 */
public final class SpriteEditorActions
{
	/**
	 * Null until the first get; never reset afterwards.
	 */
	private static SpriteEditorActions instance;

	public final SAction addFrame = new SAction("sprite.action.addframe");
	public final SAction importFrames = new SAction("sprite.action.importframes");
	public final SAction editFrame = new SAction("sprite.action.editframe");
	public final SAction removeFrame = new SAction("sprite.action.removeframe");
	public final SAction addFrameExternally = new SAction("sprite.action.addframeexternal");
	public final SAction editFramesExternally = new SAction("sprite.action.editframesexternal");
	public final SAction moveFrameBack = new SAction("sprite.action.moveback");
	public final SAction moveFrameForward = new SAction("sprite.action.moveforward");
	public final SAction copyFrame = new SAction("sprite.action.copyframe");
	public final SAction pasteFrame = new SAction("sprite.action.pasteframe");
	public final SAction changeImage = new SAction("sprite.action.changeimage");
	public final SAction pasteImage = new SAction("sprite.action.pasteimage");
	public final SAction addAnimation = new SAction("sprite.action.addanimation");
	public final SAction removeAnimation = new SAction("sprite.action.removeanimation");
	public final SAction duplicateAnimation = new SAction("sprite.action.duplicateanimation");
	public final SAction setDefaultAnimation = new SAction("sprite.action.setdefault");

	private SpriteEditorActions() {}

	/**
	 * The null check and the creation run under the class lock, so they cannot interleave between
	 * threads.
	 */
	public static synchronized SpriteEditorActions get()
	{
		if (instance == null)
		{
			instance = new SpriteEditorActions();
		}
		return instance;
	}
}
