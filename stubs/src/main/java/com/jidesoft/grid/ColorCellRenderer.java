// Replaces the commercial JIDE com.jidesoft.grid.ColorCellRenderer: shows a Color cell as a
// ColorComboBox.
package com.jidesoft.grid;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import com.jidesoft.combobox.ColorComboBox;

/**
 * Reuses one ColorComboBox for every cell, recoloured to the table's selection state.
 */
public class ColorCellRenderer implements TableCellRenderer
{
	private final ColorComboBox comboBox = new ColorComboBox();

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		comboBox.setSelectedColor(value instanceof Color c ? c : null);
		comboBox.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		comboBox.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		comboBox.setOpaque(true);
		return comboBox;
	}
}
