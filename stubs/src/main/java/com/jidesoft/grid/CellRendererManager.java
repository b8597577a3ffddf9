// Replaces the commercial JIDE com.jidesoft.grid.CellRendererManager: renderers by value type that
// SortableTable uses for columns with no renderer of their own.
package com.jidesoft.grid;

import java.awt.Color;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import javax.swing.table.TableCellRenderer;

public final class CellRendererManager
{
	private static final Map<Class<?>, Supplier<TableCellRenderer>> RENDERERS = new ConcurrentHashMap<>();

	private CellRendererManager()
	{
	}

	/** Registers the default renderers (Color cells as colour swatches). */
	public static void initDefaultRenderer()
	{
		RENDERERS.putIfAbsent(Color.class, ColorCellRenderer::new);
	}

	/** A new renderer for the type or its nearest registered superclass, or null. */
	static TableCellRenderer createRenderer(Class<?> type)
	{
		for(Class<?> c = type; c != null; c = c.getSuperclass())
		{
			Supplier<TableCellRenderer> s = RENDERERS.get(c);
			if(s != null)
			{
				return s.get();
			}
		}
		return null;
	}
}
