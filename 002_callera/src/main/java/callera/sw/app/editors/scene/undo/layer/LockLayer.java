/*
 * An undoable lock or unlock of a layer: redo sets the new lock state through the layer pane, and
 * undo sets the old one.
 */
package callera.sw.app.editors.scene.undo.layer;

import callera.sw.app.editors.scene.layers.LayerPane;
import callera.sw.app.editors.scene.layerviews.LayerView;

public class LockLayer extends LayerEdit
{
	private final LayerPane pane;
	private final LayerView layer;
	private final boolean oldValue, newValue;

	public LockLayer(LayerPane pane, LayerView layer, boolean oldValue, boolean newValue)
	{
		super("scene.undo.layer.lock");
		this.pane = pane;
		this.layer = layer;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	@Override
	protected void apply(boolean forward)
	{
		// The pane selects the layer before the lock state changes, as the other layer edits do.
		pane.selectLayer(layer.getID());
		pane.setLayerLocked(layer, forward ? newValue : oldValue);
	}
}
