/*
 * Checks that Undo keeps its undo and redo actions enabled only while something can be undone or
 * redone, and that calls on an empty history change nothing. The edits made by edit() append each
 * undo and redo to the shared log, so the order in which Undo reaches them can be asserted.
 */
package callera.sw.app.editors.snippet.designer;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.ArrayList;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;

import org.junit.jupiter.api.Test;

import callera.app.actions.SAction;

class UndoTest
{
	private final List<String> log = new ArrayList<>();
	
	/**
	 * Each step calls the superclass first, which throws if the edit cannot be undone or redone in
	 * its present state, so only steps that succeed reach the log.
	 */
	private AbstractUndoableEdit edit(String name)
	{
		return new AbstractUndoableEdit()
		{
			@Override
			public void undo()
			{
				super.undo();
				log.add("undo " + name);
			}
			
			@Override
			public void redo()
			{
				super.redo();
				log.add("redo " + name);
			}
		};
	}
	
	@Test
	void actionsAreEnabledWhileThereIsSomethingToUndoOrRedo()
	{
		SAction undoAction = new SAction("sb.undo");
		SAction redoAction = new SAction("sb.redo");
		Undo undo = new Undo(undoAction, redoAction);
		assertThat(undoAction.isEnabled()).isFalse();
		assertThat(redoAction.isEnabled()).isFalse();
		
		undo.commitEdit(edit("a"));
		undo.commitEdit(edit("b"));
		assertThat(undoAction.isEnabled()).isTrue();
		assertThat(redoAction.isEnabled()).isFalse();
		
		// Two undos take back b and then a, which empties the undo side and fills the redo side.
		undo.undo();
		undo.undo();
		assertThat(undoAction.isEnabled()).isFalse();
		assertThat(redoAction.isEnabled()).isTrue();
		
		undo.redo();
		assertThat(undoAction.isEnabled()).isTrue();
		assertThat(redoAction.isEnabled()).isTrue();
		assertThat(log).containsExactly("undo b", "undo a", "redo a");
	}
	
	@Test
	void undoWithNothingToUndoDoesNothing()
	{
		Undo undo = new Undo(new SAction("sb.undo"), new SAction("sb.redo"));
		undo.undo();
		undo.redo();
		assertThat(undo.canUndo()).isFalse();
		assertThat(undo.canRedo()).isFalse();
	}
}
