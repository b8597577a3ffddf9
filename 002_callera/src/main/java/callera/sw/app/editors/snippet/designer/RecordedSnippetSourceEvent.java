package callera.sw.app.editors.snippet.designer;

import javax.swing.undo.AbstractUndoableEdit;

import callera.sw.core.lib.snippet.designer.ast.SnippetSource.SnippetSourceEditHandle;
import callera.sw.core.lib.snippet.designer.ast.event.*;

/**
 * An edit of a snippet's design source, as the designer's undo history keeps it. Undoing makes
 * the opposite edit, redoing makes the edit again; both go through an edit handle whose source is
 * this record, so the designer knows them as replays and doesn't record them again.
 */
public class RecordedSnippetSourceEvent extends AbstractUndoableEdit
{
	private final SnippetDesigner designer;
	private final SnippetSourceEvent event;
	private boolean undone;
	
	/**
	 * @param undone whether the edit stands undone, so it can first be redone
	 */
	public RecordedSnippetSourceEvent(SnippetDesigner designer, SnippetSourceEvent event, boolean undone)
	{
		this.designer = designer;
		this.event = event;
		this.undone = undone;
	}
	
	@Override
	public boolean canUndo()
	{
		return !undone;
	}
	
	@Override
	public boolean canRedo()
	{
		return undone;
	}
	
	@Override
	public void undo()
	{
		apply(inverse(event));
		undone = true;
	}
	
	@Override
	public void redo()
	{
		apply(event);
		undone = false;
	}
	
	private void apply(SnippetSourceEvent e)
	{
		try(SnippetSourceEditHandle edit = designer.getModel().getDesignSource().startEdit(this))
		{
			edit.performEdit(e);
		}
		designer.markDirty();
	}
	
	/**
	 * The edit that takes the event back.
	 */
	static SnippetSourceEvent inverse(SnippetSourceEvent e)
	{
		return switch(e)
		{
			case AddEditAreaEvent a -> new RemoveEditAreaEvent(a.event(), a.source());
			case RemoveEditAreaEvent r -> new AddEditAreaEvent(r.event(), r.source());
			case ToggleEditAreaEvent t -> t;
			case RenameEditAreaEvent r -> new RenameEditAreaEvent(r.event(), r.newName(), r.oldName());
			case CreateAnchorEvent c -> new RemoveAnchorEvent(c.eventID(), c.atX(), c.atY(), c.id(), c.root());
			case RemoveAnchorEvent r -> new CreateAnchorEvent(r.eventID(), r.x(), r.y(), r.id(), r.root());
			case MoveAnchorEvent m -> new MoveAnchorEvent(m.eventID(), m.anchorID(), m.newX(), m.newY(), m.oldX(), m.oldY());
			case AddCustomBlockEvent a -> new RemoveCustomBlockEvent(a.cbID(), a.receiverID(), a.cb());
			case RemoveCustomBlockEvent r -> new AddCustomBlockEvent(r.cbID(), r.receiverID(), r.cb());
			case AddCustomBlockOnlyEvent a -> new RemoveCustomBlockOnlyEvent(a.cbID(), a.cb());
			case RemoveCustomBlockOnlyEvent r -> new AddCustomBlockOnlyEvent(r.cbID(), r.cb());
			case AddReceiverOnlyEvent a -> new RemoveReceiverOnlyEvent(a.cbID(), a.receiverID());
			case RemoveReceiverOnlyEvent r -> new AddReceiverOnlyEvent(r.cbID(), r.receiverID());
			case ChangeCustomBlockEvent c -> new ChangeCustomBlockEvent(c.cbID(), c.receiverID(), c.newData(), c.oldData());
			case AddVariableEvent a -> new RemoveVariableEvent(a.varID(), a.var());
			case RemoveVariableEvent r -> new AddVariableEvent(r.oldVarID(), r.oldVar());
			case ChangeVariableEvent c -> new ChangeVariableEvent(c.varID(), c.newData(), c.oldData());
			case BlocksInsertedEvent i -> new BlocksRemovedEvent(i.insertionReference().toRangeOfSize(i.inserted().getNumBlocks()), i.inserted());
			case BlocksRemovedEvent r -> new BlocksInsertedEvent(r.removedRange().getFirst(), r.removedBlocks());
			// The blocks sit at the new position once moved; moving them back from there puts
			// them where they were taken from.
			case BlocksMovedEvent m -> new BlocksMovedEvent(m.newPosition().toRangeOfSize(m.movedBlocks().getNumBlocks()), m.initialPosition().getFirst(), m.movedBlocks());
			case BlockFieldModifiedEvent f -> new BlockFieldModifiedEvent(f.fieldReference(), f.newValue(), f.oldValue());
			case BlockCommentEvent c -> new BlockCommentEvent(c.blockReference(), !c.commented());
		};
	}
	
	@Override
	public String getPresentationName()
	{
		return event.getClass().getSimpleName();
	}
}
