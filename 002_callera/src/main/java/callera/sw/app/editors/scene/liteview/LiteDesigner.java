package callera.sw.app.editors.scene.liteview;

import java.awt.Rectangle;
import java.io.File;

import javax.swing.JComponent;

import callera.sw.core.lib.scene.SceneModel;

/**
 * Draws a scene without an editor, at full size, seen from its top left as the game's screen
 * sees it: for the thumbnail of a scene that is not open.
 */
@SuppressWarnings("serial")
public class LiteDesigner extends JComponent
{
	private final LiteEditorSceneModel model;
	private final LiteSceneRenderer renderer;

	public LiteDesigner(SceneModel scene)
	{
		model = new LiteEditorSceneModel(scene);
		renderer = new LiteSceneRenderer(this, model);
		renderer.setViewport(getCameraBounds());
	}

	public LiteEditorSceneModel getModel()
	{
		return model;
	}

	public void captureThumbnail(File file)
	{
		renderer.captureThumbnail(file);
	}

	public float getZoomScale()
	{
		return renderer.getZoomScale();
	}

	/**
	 * Animations show their first frame.
	 */
	public boolean getAnimationState()
	{
		return false;
	}

	/**
	 * Layers draw with their opacity and blend mode, as in the game.
	 */
	public boolean getEffectsState()
	{
		return true;
	}

	public Rectangle getCameraBounds()
	{
		return new Rectangle(0, 0, model.getModel().getGame().getScreenWidth(), model.getModel().getGame().getScreenHeight());
	}

	public Rectangle getWrapper()
	{
		return model.getArea().union(new Rectangle(0, 0, model.getWidth(), model.getHeight()));
	}

	public Rectangle getScaledWrapper()
	{
		Rectangle w = getWrapper();
		float z = getZoomScale();
		return new Rectangle((int) (w.x * z), (int) (w.y * z), (int) (w.width * z), (int) (w.height * z));
	}

	public Rectangle getScaledCanvas()
	{
		float z = getZoomScale();
		return new Rectangle(0, 0, (int) (model.getWidth() * z), (int) (model.getHeight() * z));
	}
}
