package callera.sw.app.editors.snippet.designer;

import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import callera.app.actions.SAction;

/**
 * The undo history of a designer. Its undo and redo actions are enabled while there is something
 * to undo or redo.
 */
public class Undo extends UndoManager
{
	private final SAction undoAction;
	private final SAction redoAction;
	
	public Undo(SAction undoAction, SAction redoAction)
	{
		this.undoAction = undoAction;
		this.redoAction = redoAction;
		refreshActions();
	}
	
	/**
	 * Records an edit that has already been made.
	 */
	public synchronized void commitEdit(UndoableEdit edit)
	{
		addEdit(edit);
		refreshActions();
	}
	
	@Override
	public synchronized void undo()
	{
		if(canUndo())
		{
			super.undo();
		}
		refreshActions();
	}
	
	@Override
	public synchronized void redo()
	{
		if(canRedo())
		{
			super.redo();
		}
		refreshActions();
	}
	
	private void refreshActions()
	{
		undoAction.setEnabled(canUndo());
		redoAction.setEnabled(canRedo());
	}
}
