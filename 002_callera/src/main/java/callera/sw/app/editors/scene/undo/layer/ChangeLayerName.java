/*
 * An undoable rename of a layer: undo applies the old name and redo the new one, through the layer
 * pane.
 */
package callera.sw.app.editors.scene.undo.layer;

import callera.sw.app.editors.scene.layers.LayerPane;
import callera.sw.app.editors.scene.layerviews.LayerView;

public class ChangeLayerName extends LayerEdit
{
	private final LayerPane pane;
	private final LayerView layer;
	private final String oldName, newName;

	public ChangeLayerName(LayerPane pane, LayerView layer, String oldName, String newName)
	{
		super("scene.undo.layer.name");
		this.pane = pane;
		this.layer = layer;
		this.oldName = oldName;
		this.newName = newName;
	}

	@Override
	protected void apply(boolean forward)
	{
		// The layer is selected first, so the rename acts on the layer that the pane shows as
		// current.
		pane.selectLayer(layer.getID());
		pane.renameLayer(layer, forward ? newName : oldName);
	}
}
