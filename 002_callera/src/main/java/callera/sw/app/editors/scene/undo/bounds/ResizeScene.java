package callera.sw.app.editors.scene.undo.bounds;

import javax.swing.undo.CompoundEdit;

import callera.sw.app.editors.scene.Designer;

/**
 * A change of the scene's size, made of the row and column inserts and deletes that the scene
 * model adds to it; it is one step to undo.
 */
public class ResizeScene extends CompoundEdit
{
	private final Designer canvas;
	private final String name;

	public ResizeScene(Designer canvas, String name)
	{
		this.canvas = canvas;
		this.name = name;
	}

	@Override
	public void undo()
	{
		super.undo();
		canvas.getDocument().markAsDirty();
	}

	@Override
	public void redo()
	{
		super.redo();
		canvas.getDocument().markAsDirty();
	}

	@Override
	public String getPresentationName()
	{
		return name;
	}
}
