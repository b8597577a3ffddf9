// Replaces the commercial JIDE com.jidesoft.grid.CellEditorManager: editors by value type that
// SortableTable uses for columns with no editor of their own.
package com.jidesoft.grid;

import java.awt.Color;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import javax.swing.table.TableCellEditor;

public final class CellEditorManager
{
	private static final Map<Class<?>, Supplier<TableCellEditor>> EDITORS = new ConcurrentHashMap<>();

	private CellEditorManager()
	{
	}

	/** Registers the default editors (Color cells with a ColorComboBox). */
	public static void initDefaultEditor()
	{
		EDITORS.putIfAbsent(Color.class, ColorCellEditor::new);
	}

	/** A new editor for the type or its nearest registered superclass, or null. */
	static TableCellEditor createEditor(Class<?> type)
	{
		for(Class<?> c = type; c != null; c = c.getSuperclass())
		{
			Supplier<TableCellEditor> s = EDITORS.get(c);
			if(s != null)
			{
				return s.get();
			}
		}
		return null;
	}
}
