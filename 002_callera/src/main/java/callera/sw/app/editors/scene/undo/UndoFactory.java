package callera.sw.app.editors.scene.undo;

import callera.sw.app.editors.scene.Designer;

/**
 * Makes the designer's undoable steps: what changes in the scene between begin and end becomes
 * one step in the designer's undo manager. Nested begin and end calls join the outer step.
 */
public final class UndoFactory
{
	private final Designer canvas;
	private SceneEdit edit;
	private int depth;

	public UndoFactory(Designer canvas)
	{
		this.canvas = canvas;
	}

	public void begin(String name)
	{
		if(depth++ == 0)
		{
			edit = new SceneEdit(canvas.getModel(), name);
			canvas.getModel().setRecording(edit);
		}
	}

	/**
	 * Ends the step; one that changed nothing is dropped.
	 */
	public void end()
	{
		if(depth > 0 && --depth == 0)
		{
			canvas.getModel().setRecording(null);
			if(edit.close())
			{
				canvas.getUndoManager().commitEdit(edit);
				canvas.getDocument().markAsDirty();
			}
			edit = null;
		}
	}
}
