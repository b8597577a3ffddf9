// Replaces the commercial JIDE com.jidesoft.grid.TreeTable: a SortableTable over a TreeTableModel
// whose first column indents child rows and shows a handle that expands or collapses a row.
package com.jidesoft.grid;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class TreeTable extends SortableTable
{
	private static final int INDENT = 18;

	private final Cell cell = new Cell();
	private boolean expandAllAllowed = true;
	private boolean selectRowWhenToggling = true;
	private boolean showTreeLines = true;
	private boolean showsRootHandles = true;

	public TreeTable()
	{
		getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_MULTIPLY, 0), "expandAll");
		getActionMap().put("expandAll", new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				AbstractRow row = getRowAt(getSelectedRow());
				if(expandAllAllowed && row != null && getTreeTableModel() != null)
				{
					getTreeTableModel().expandAll(row);
				}
			}
		});
	}

	/** The TreeTableModel below the sorting and filtering models, or null. */
	public TreeTableModel<?> getTreeTableModel()
	{
		TableModel m = getModel();
		while(m instanceof RowMapTableModel wrapper)
		{
			m = wrapper.getActualModel();
		}
		return m instanceof TreeTableModel<?> t ? t : null;
	}

	/** The row shown at a table row, or null. */
	public AbstractRow getRowAt(int row)
	{
		TreeTableModel<?> m = getTreeTableModel();
		return m == null ? null : m.getRowAt(getActualRowAt(row));
	}

	/** Selects the table row showing the row, expanding its parents; clears the selection if not shown. */
	public void setSelectedRow(AbstractRow row)
	{
		TreeTableModel<?> m = getTreeTableModel();
		if(m == null || row == null)
		{
			clearSelection();
			return;
		}
		for(AbstractRow p = row.getParent(); p != null; p = p.getParent())
		{
			m.setExpanded(p, true);
		}
		int view = getViewRowOf(m.getRowIndex(row));
		if(view == -1)
		{
			clearSelection();
		}
		else
		{
			setRowSelectionInterval(view, view);
			scrollRectToVisible(getCellRect(view, 0, true));
		}
	}

	/** Whether the * key expands everything below the selected row. */
	public void setExpandAllAllowed(boolean expandAllAllowed)
	{
		this.expandAllAllowed = expandAllAllowed;
	}

	/** Whether clicking a row's handle also selects the row. */
	public void setSelectRowWhenToggling(boolean selectRowWhenToggling)
	{
		this.selectRowWhenToggling = selectRowWhenToggling;
	}

	/** Whether lines join child rows to their parent. */
	public void setShowTreeLines(boolean showTreeLines)
	{
		this.showTreeLines = showTreeLines;
		repaint();
	}

	/** Whether top-level rows with children show a handle. */
	public void setShowsRootHandles(boolean showsRootHandles)
	{
		this.showsRootHandles = showsRootHandles;
		repaint();
	}

	private boolean hasHandle(AbstractRow row)
	{
		return !row.getChildren().isEmpty() && (showsRootHandles || row.getLevel() > 0);
	}

	/** Left margin of the first column for a row: the indentation and the handle's place. */
	private int margin(AbstractRow row)
	{
		int level = row.getLevel();
		return (showsRootHandles ? level + 1 : level) * INDENT;
	}

	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
	{
		Component c = super.prepareRenderer(renderer, row, column);
		AbstractRow r = column == 0 ? getRowAt(row) : null;
		if(r == null || margin(r) == 0)
		{
			return c;
		}
		cell.set(c, r);
		return cell;
	}

	@Override
	protected void processMouseEvent(MouseEvent e)
	{
		if(e.getID() == MouseEvent.MOUSE_PRESSED && e.getButton() == MouseEvent.BUTTON1)
		{
			int row = rowAtPoint(e.getPoint());
			int column = columnAtPoint(e.getPoint());
			AbstractRow r = row == -1 || column != 0 ? null : getRowAt(row);
			if(r != null && hasHandle(r))
			{
				int x = e.getX() - getCellRect(row, 0, false).x;
				int right = margin(r);
				if(x >= right - INDENT && x < right && getTreeTableModel() != null)
				{
					getTreeTableModel().setExpanded(r, !r.isExpanded());
					if(!selectRowWhenToggling)
					{
						e.consume();
						return;
					}
				}
			}
		}
		super.processMouseEvent(e);
	}

	/** The first-column renderer component, moved right by the row's margin, with handle and lines. */
	private final class Cell extends JPanel
	{
		private AbstractRow row;

		Cell()
		{
			super(new BorderLayout());
		}

		void set(Component content, AbstractRow row)
		{
			this.row = row;
			removeAll();
			add(content, BorderLayout.CENTER);
			setBorder(BorderFactory.createEmptyBorder(0, margin(row), 0, 0));
			setBackground(content.getBackground());
		}

		@Override
		protected void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			int h = getHeight();
			int x = margin(row) - INDENT / 2;
			if(showTreeLines && row.getParent() != null)
			{
				g.setColor(Color.GRAY);
				int px = x - INDENT;
				java.util.List<AbstractRow> siblings = row.getParent().getChildren();
				boolean last = siblings.get(siblings.size() - 1) == row;
				g.drawLine(px, 0, px, last ? h / 2 : h);
				g.drawLine(px, h / 2, x - 5, h / 2);
			}
			if(hasHandle(row))
			{
				Icon icon = UIManager.getIcon(row.isExpanded() ? "Tree.expandedIcon" : "Tree.collapsedIcon");
				if(icon != null)
				{
					icon.paintIcon(this, g, x - icon.getIconWidth() / 2, (h - icon.getIconHeight()) / 2);
				}
				else
				{
					g.setColor(getForeground());
					g.drawString(row.isExpanded() ? "-" : "+", x - 3, h / 2 + 4);
				}
			}
		}
	}
}
