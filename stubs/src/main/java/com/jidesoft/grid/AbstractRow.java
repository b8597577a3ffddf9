// Replaces the commercial JIDE com.jidesoft.grid.AbstractRow: one row of a TreeTableModel, giving
// its cell values; it may hold child rows, shown while it is expanded.
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractRow
{
	private final List<AbstractRow> children = new ArrayList<>();
	private AbstractRow parent;
	boolean expanded;

	public abstract Object getValueAt(int column);

	public abstract void setValueAt(Object value, int column);

	/** Rows are read-only unless a subclass says otherwise. */
	public boolean isEditable(int column)
	{
		return false;
	}

	public AbstractRow getParent()
	{
		return parent;
	}

	public List<AbstractRow> getChildren()
	{
		return Collections.unmodifiableList(children);
	}

	public boolean isExpanded()
	{
		return expanded;
	}

	/** 0 for a top-level row. */
	public int getLevel()
	{
		int level = 0;
		for(AbstractRow p = parent; p != null; p = p.parent)
		{
			level++;
		}
		return level;
	}
}
