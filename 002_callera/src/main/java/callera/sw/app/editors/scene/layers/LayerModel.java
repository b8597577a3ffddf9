/*
 * Types the layer table's columns for a tree table over the given rows: ID holds integers, NAME
 * strings, COLOR colours, VISIBLE and LOCKED booleans, and any other column plain objects.
 */
package callera.sw.app.editors.scene.layers;

import java.awt.Color;
import java.util.List;

import com.jidesoft.grid.AbstractRow;
import com.jidesoft.grid.TreeTableModel;

/**
 * The layer table's rows, top layer first, in the columns LayerPane names.
 */
@SuppressWarnings("serial")
public class LayerModel<R extends AbstractRow> extends TreeTableModel<R>
{
	public LayerModel(List<R> rows)
	{
		super(rows);
	}

	@Override
	public int getColumnCount()
	{
		// The columns are indices 0 to GEAR, so GEAR has to stay the highest column constant.
		return LayerPane.GEAR + 1;
	}

	@Override
	public Class<?> getColumnClass(int column)
	{
		return switch(column)
		{
			case LayerPane.ID -> Integer.class;
			case LayerPane.NAME -> String.class;
			case LayerPane.COLOR -> Color.class;
			case LayerPane.VISIBLE, LayerPane.LOCKED -> Boolean.class;
			default -> Object.class;
		};
	}
}
