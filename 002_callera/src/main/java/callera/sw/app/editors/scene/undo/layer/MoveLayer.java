package callera.sw.app.editors.scene.undo.layer;

import javax.swing.undo.AbstractUndoableEdit;

import callera.core.loc.LanguagePack;
import callera.sw.app.editors.scene.layers.LayerPane;
import callera.sw.app.editors.scene.layers.LayerRow;

/**
 * A layer moved from one row of the layer table to another; the move itself is made by the pane.
 */
public class MoveLayer extends AbstractUndoableEdit
{
	private final LayerRow row;
	private final int from, to;
	private final LayerPane pane;

	public MoveLayer(LayerRow row, int from, int to, LayerPane pane)
	{
		this.row = row;
		this.from = from;
		this.to = to;
		this.pane = pane;
	}

	@Override
	public void undo()
	{
		super.undo();
		pane.moveLayerAction(row, from);
	}

	@Override
	public void redo()
	{
		super.redo();
		pane.moveLayerAction(row, to);
	}

	@Override
	public String getPresentationName()
	{
		return LanguagePack.get().get("scene.undo.layer.move");
	}
}
