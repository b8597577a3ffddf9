// Replaces the commercial JIDE com.jidesoft.grid.ColorCellEditor: edits a Color cell with a
// ColorComboBox; picking a colour ends the edit.
package com.jidesoft.grid;

import java.awt.Color;
import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import com.jidesoft.combobox.ColorComboBox;

public class ColorCellEditor extends AbstractCellEditor implements TableCellEditor
{
	private ColorComboBox comboBox;

	/** The editor's combo box; override to set it up differently. */
	protected ColorComboBox createColorComboBox()
	{
		return new ColorComboBox();
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		if(comboBox == null)
		{
			comboBox = createColorComboBox();
			comboBox.addActionListener(e -> stopCellEditing());
		}
		comboBox.setSelectedColor(value instanceof Color c ? c : null);
		comboBox.setBackground(table.getSelectionBackground());
		return comboBox;
	}

	@Override
	public Object getCellEditorValue()
	{
		return comboBox == null ? null : comboBox.getSelectedColor();
	}
}
