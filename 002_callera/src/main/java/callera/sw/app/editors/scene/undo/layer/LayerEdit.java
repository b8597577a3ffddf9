package callera.sw.app.editors.scene.undo.layer;

import javax.swing.undo.AbstractUndoableEdit;

import callera.core.loc.LanguagePack;

/**
 * An undoable change of a layer that starts out not done: whoever makes it applies it with redo,
 * then hands it to the undo manager.
 */
abstract class LayerEdit extends AbstractUndoableEdit
{
	private final String nameKey;

	protected LayerEdit(String nameKey)
	{
		this.nameKey = nameKey;
		super.undo();
	}

	/**
	 * Applies the change (forward) or takes it back.
	 */
	protected abstract void apply(boolean forward);

	@Override
	public void undo()
	{
		super.undo();
		apply(false);
	}

	@Override
	public void redo()
	{
		super.redo();
		apply(true);
	}

	@Override
	public String getPresentationName()
	{
		return LanguagePack.get().get(nameKey);
	}
}
