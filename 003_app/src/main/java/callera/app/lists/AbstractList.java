package callera.app.lists;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;

import callera.app.center.Page;
import callera.app.lnf.Theme;

/**
 * A list of equal cells laid out in rows that wrap. Double click or Enter picks the selected item
 * for the listener; Delete deletes it through the page. An empty list on a page invites to create the page's first item.
 */
@SuppressWarnings("serial")
public class AbstractList<T> extends JList<T>
{
	private final Page page;
	private boolean createNew = true;
	private boolean delete = true;

	public AbstractList(Page page, ListCellRenderer<? super T> renderer, ListListener listener, ListModel<T> model, int cellWidth, int cellHeight)
	{
		this(page, true, renderer, listener, model, cellWidth, cellHeight);
	}

	/**
	 * @param pickOnDoubleClick whether double click and Enter pick the item for the listener; a
	 *            list whose owner picks on its own gives false
	 */
	public AbstractList(Page page, boolean pickOnDoubleClick, ListCellRenderer<? super T> renderer, ListListener listener, ListModel<T> model, int cellWidth, int cellHeight)
	{
		super(model);
		this.page = page;

		setCellRenderer(renderer);
		setFixedCellWidth(cellWidth);
		setFixedCellHeight(cellHeight);
		setLayoutOrientation(JList.HORIZONTAL_WRAP);
		setVisibleRowCount(-1);

		if (pickOnDoubleClick)
		{
			addMouseListener(new MouseAdapter()
			{
				@Override
				public void mouseClicked(MouseEvent e)
				{
					if (e.getClickCount() == 2 && getSelectedIndex() != -1 && getCellBounds(getSelectedIndex(), getSelectedIndex()).contains(e.getPoint()))
					{
						listener.pickedItem(getSelectedValue());
					}
				}
			});

			getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "pickItem");
			getActionMap().put("pickItem", new AbstractAction()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					if (getSelectedIndex() != -1)
					{
						listener.pickedItem(getSelectedValue());
					}
				}
			});
		}

		AbstractAction deleteItem = new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (delete && page != null && getSelectedIndex() != -1)
				{
					page.delete();
				}
			}
		};
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "deleteItem");
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "deleteItem");
		getActionMap().put("deleteItem", deleteItem);
	}

	/**
	 * The Delete key no longer deletes the selected item through the page.
	 */
	public void disableDelete()
	{
		delete = false;
	}

	/**
	 * The empty list no longer invites to create an item.
	 */
	public void disableCreateNew()
	{
		createNew = false;
		repaint();
	}

	/**
	 * Lays the items out in one column, as plain rows, and drops the invitation to create one.
	 */
	public void enablePlainMode()
	{
		setLayoutOrientation(JList.VERTICAL);
		disableCreateNew();
	}

	/**
	 * A wrapping list given a preferred size keeps its width, and is as high as the rows of cells
	 * that fit in that width.
	 */
	@Override
	public Dimension getPreferredSize()
	{
		Dimension size = super.getPreferredSize();
		if (isPreferredSizeSet() && getLayoutOrientation() == JList.HORIZONTAL_WRAP && getFixedCellWidth() > 0)
		{
			Insets insets = getInsets();
			int columns = Math.max(1, (size.width - insets.left - insets.right) / getFixedCellWidth());
			int rows = (getModel().getSize() + columns - 1) / columns;
			size = new Dimension(size.width, Math.max(size.height, insets.top + insets.bottom + rows * getFixedCellHeight()));
		}
		return size;
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		if (createNew && page != null && getModel().getSize() == 0)
		{
			String text = page.getCreateText();
			FontMetrics fm = g.getFontMetrics();
			g.setColor(Theme.TEXT_COLOR_FADED);
			g.drawString(text, (getWidth() - fm.stringWidth(text)) / 2, getHeight() / 3);
		}
	}
}
