package callera.sw.app.editors.scene.layers;

import java.awt.Color;

import com.jidesoft.grid.AbstractRow;

import callera.sw.app.editors.scene.layerviews.InteractiveLayerView;
import callera.sw.app.editors.scene.layerviews.LayerView;

/**
 * A layer's row in the layer table. Name and lock changes made in the table go through the
 * pane as undoable edits; visibility and the marking colour change at once.
 */
public class LayerRow extends AbstractRow
{
	private final LayerPane pane;
	private final LayerView layer;

	public LayerRow(LayerPane pane, LayerView layer)
	{
		this.pane = pane;
		this.layer = layer;
	}

	public LayerView getLayer()
	{
		return layer;
	}

	@Override
	public Object getValueAt(int column)
	{
		return switch(column)
		{
			case LayerPane.ID -> layer.getID();
			case LayerPane.NAME -> layer.getName();
			case LayerPane.COLOR -> layer instanceof InteractiveLayerView l ? l.getHandleColor() : null;
			case LayerPane.VISIBLE -> layer.isVisible();
			case LayerPane.LOCKED -> layer.isLocked();
			default -> null;
		};
	}

	@Override
	public boolean isEditable(int column)
	{
		return column == LayerPane.NAME || column == LayerPane.VISIBLE || column == LayerPane.LOCKED
			|| column == LayerPane.COLOR && layer instanceof InteractiveLayerView;
	}

	/**
	 * Only the editable columns take a value; the others ignore it.
	 */
	@Override
	public void setValueAt(Object value, int column)
	{
		switch(column)
		{
			case LayerPane.NAME:
				if(!layer.getName().equals(value))
				{
					pane.editLayerName(layer, (String) value);
				}
				break;
			case LayerPane.LOCKED:
				if(layer.isLocked() != (Boolean) value)
				{
					pane.editLayerLocked(layer, (Boolean) value);
				}
				break;
			case LayerPane.VISIBLE:
				layer.setVisible((Boolean) value);
				changed();
				break;
			case LayerPane.COLOR:
				if(layer instanceof InteractiveLayerView l && value instanceof Color c)
				{
					l.setHandleColor(c);
					changed();
				}
				break;
			default:
		}
	}

	/**
	 * Renaming the layer to its own name refreshes its row and reports the change to the scene.
	 */
	private void changed()
	{
		pane.renameLayer(layer, layer.getName());
	}
}
