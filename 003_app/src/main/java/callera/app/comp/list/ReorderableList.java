package callera.app.comp.list;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.TransferHandler;

import callera.app.lnf.Theme;

/**
 * A list of equal cells laid out in wrapping rows, whose items the user reorders by dragging.
 * After a drop, draggedIndex is where the item was and dropIndex where it now is; dropped tells
 * whether the drop moved it. Other drops (files) go to the list's TransferHandler.
 */
@SuppressWarnings("serial")
public class ReorderableList<T> extends JList<T>
{
	protected final int iconWidth;
	protected final int iconHeight;

	protected int draggedIndex = -1;
	protected int dropIndex = -1;
	protected boolean dropped;

	/**
	 * Where a dragged item would go, as an insertion place 0..size; -1 while no drag is over.
	 */
	private int insertIndex = -1;
	private DragGestureRecognizer recognizer;

	public ReorderableList(int cellWidth, int cellHeight, int iconWidth, int iconHeight)
	{
		super(new DefaultListModel<>());
		this.iconWidth = iconWidth;
		this.iconHeight = iconHeight;

		setFixedCellWidth(cellWidth);
		setFixedCellHeight(cellHeight);
		setLayoutOrientation(JList.HORIZONTAL_WRAP);
		setVisibleRowCount(-1);

		recognizer = DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE, new DragGestureListener()
		{
			@Override
			public void dragGestureRecognized(DragGestureEvent e)
			{
				int index = cellAt(e.getDragOrigin());
				if(index != -1)
				{
					draggedIndex = index;
					e.startDrag(DragSource.DefaultMoveDrop, new StringSelection(String.valueOf(index)), new DragSourceAdapter()
					{
						@Override
						public void dragDropEnd(DragSourceDropEvent dsde)
						{
							// The drop has been handled by now; a later drop is no drag of this list.
							draggedIndex = -1;
							insertIndex = -1;
							repaint();
						}
					});
				}
			}
		});

		setDropTarget(new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, new DropTargetAdapter()
		{
			@Override
			public void dragOver(DropTargetDragEvent e)
			{
				insertIndex = draggedIndex == -1 ? -1 : insertionAt(e.getLocation());
				repaint();
			}

			@Override
			public void dragExit(DropTargetEvent e)
			{
				insertIndex = -1;
				repaint();
			}

			@Override
			public void drop(DropTargetDropEvent e)
			{
				ReorderableList.this.drop(e);
			}
		}, true));
	}

	/**
	 * Moves the dragged item to where it was dropped. A drop that is no drag of this list's own is
	 * handed to the TransferHandler.
	 */
	public void drop(DropTargetDropEvent e)
	{
		dropped = false;
		int insert = insertIndex;
		insertIndex = -1;

		if(draggedIndex == -1)
		{
			TransferHandler handler = getTransferHandler();
			TransferHandler.TransferSupport support = new TransferHandler.TransferSupport(this, e.getTransferable());
			if(handler != null && handler.canImport(support))
			{
				e.acceptDrop(DnDConstants.ACTION_COPY);
				e.dropComplete(handler.importData(support));
			}
			else
			{
				e.rejectDrop();
			}
			repaint();
			return;
		}

		if(insert == -1 && e.isDataFlavorSupported(DataFlavor.stringFlavor))
		{
			insert = insertionAt(e.getLocation());
		}

		// Taking the item out first shifts the places after it down by one.
		dropIndex = insert > draggedIndex ? insert - 1 : insert;
		if(insert != -1 && dropIndex != draggedIndex && getModel() instanceof DefaultListModel<T> model)
		{
			e.acceptDrop(DnDConstants.ACTION_MOVE);
			T item = model.remove(draggedIndex);
			model.add(dropIndex, item);
			setSelectedIndex(dropIndex);
			dropped = true;
			e.dropComplete(true);
		}
		else
		{
			e.rejectDrop();
		}
		repaint();
	}

	private int cellAt(Point p)
	{
		int index = locationToIndex(p);
		return index != -1 && getCellBounds(index, index).contains(p) ? index : -1;
	}

	/**
	 * The place before the cell under the point, or after it when the point is in its right half.
	 */
	private int insertionAt(Point p)
	{
		int index = locationToIndex(p);
		if(index == -1)
		{
			return getModel().getSize() == 0 ? -1 : getModel().getSize();
		}
		Rectangle r = getCellBounds(index, index);
		if(p.y > r.y + r.height || (p.y >= r.y && p.x > r.x + r.width / 2))
		{
			return index + 1;
		}
		return index;
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		if(insertIndex != -1 && getModel().getSize() > 0)
		{
			int cell = Math.min(insertIndex, getModel().getSize() - 1);
			Rectangle r = getCellBounds(cell, cell);
			int x = insertIndex > cell ? r.x + r.width : r.x;
			g.setColor(new Color(220, 155, 55));
			g.fillRect(x - 2, r.y + 2, 4, r.height - 4);
		}
	}

	/**
	 * Stops taking drags and drops.
	 */
	public void dispose()
	{
		if(recognizer != null)
		{
			recognizer.setComponent(null);
			recognizer = null;
		}
		setDropTarget(null);
	}

	/**
	 * Draws the items of a reorderable list; showSelected tells a subclass whether to draw the cell
	 * as selected (not while its item is being dragged away).
	 */
	public static class ReorderableListCellRenderer extends DefaultListCellRenderer
	{
		private final ReorderableList<?> list;
		protected boolean showSelected;

		public ReorderableListCellRenderer(ReorderableList<?> list)
		{
			this.list = list;
		}

		@Override
		public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			super.getListCellRendererComponent(l, value, index, isSelected, cellHasFocus);
			// The subclass draws the item as its icon; the item's toString is no label.
			setText(null);
			showSelected = isSelected && !(list.insertIndex != -1 && index == list.draggedIndex);
			setBackground(Theme.EDITOR_BG_COLOR);
			return this;
		}
	}
}
