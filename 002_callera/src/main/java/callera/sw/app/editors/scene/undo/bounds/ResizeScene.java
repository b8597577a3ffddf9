package callera.sw.app.editors.scene.undo.bounds;

import javax.swing.undo.CompoundEdit;

import callera.sw.app.editors.scene.Designer;
import callera.sw.app.editors.scene.EditorSceneModel;
import callera.sw.app.editors.scene.undo.SceneEdit;

/**
 * A change of the scene's size: the row and column inserts and deletes the scene model makes for
 * it all record into one SceneEdit, which takes the scene's state after them when the resize ends.
 * It is one step to undo.
 */
public class ResizeScene extends CompoundEdit
{
	private final Designer canvas;
	private final String name;
	private SceneEdit edit;

	public ResizeScene(Designer canvas, String name)
	{
		this.canvas = canvas;
		this.name = name;
	}

	/**
	 * The edit the resize records into, made on first use.
	 */
	public SceneEdit getEdit(EditorSceneModel model)
	{
		if(edit == null)
		{
			edit = new SceneEdit(model, name);
			addEdit(edit);
		}
		return edit;
	}

	@Override
	public void end()
	{
		if(edit != null)
		{
			edit.close();
		}
		super.end();
		canvas.getDocument().markAsDirty();
	}

	@Override
	public String getPresentationName()
	{
		return name;
	}
}
