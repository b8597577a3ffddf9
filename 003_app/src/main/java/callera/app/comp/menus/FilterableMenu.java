/*
 * Keeps every added item in one list and, as the model of the shown list, only those whose text
 * contains the filter text. Every edit of the field and every new text provider rebuilds the shown
 * subset from all the items. Moving the pointer selects the row under it. Releasing the mouse on a
 * row calls choose, which either closes the menus and runs the item action, or builds a child list
 * through the child filler and swaps it in under a back row.
 */
package callera.app.comp.menus;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.MenuSelectionManager;

import callera.app.comp.util.DocumentAdapter;

/**
 * A list of items inside a menu, with a field above it that filters them by their text. Clicking
 * an item runs the item action and closes the menus; with a child filler set, it instead shows a
 * further filterable list in its place, filled by the filler for that item, with a row leading
 * back.
 */
@SuppressWarnings("serial")
public class FilterableMenu<E> extends JPanel
{
	/**
	 * Rows the list shows before it scrolls.
	 */
	private static final int VISIBLE_ROWS = 12;

	/**
	 * A DelayedMenu holding a filterable menu; add it to the menu after filling it.
	 */
	public static class DelayedFilterableMenu<E> extends DelayedMenu
	{
		private final FilterableMenu<E> filterableMenu = new FilterableMenu<>();

		public DelayedFilterableMenu(String title)
		{
			super(title);
		}

		public FilterableMenu<E> getFilterableMenu()
		{
			return filterableMenu;
		}
	}

	/**
	 * All added items, in the order added; the shown list keeps this order.
	 */
	private final List<E> items = new ArrayList<>();
	private final DefaultListModel<E> shown = new DefaultListModel<>();
	private final JTextField filter = new JTextField();
	private final JList<E> list = new JList<>(shown);

	/**
	 * The text used both for drawing and for matching; the default shows the item's own toString,
	 * or "null".
	 */
	private Function<E, String> textProvider = String::valueOf;
	private Consumer<E> menuItemAction;
	@SuppressWarnings("rawtypes")
	private BiConsumer<FilterableMenu, E> childFiller;

	public FilterableMenu()
	{
		super(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setVisibleRowCount(VISIBLE_ROWS);
		list.setCellRenderer(new DefaultListCellRenderer()
		{
			@SuppressWarnings("unchecked")
			@Override
			public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				// The cell draws the provider's text, not the item itself.
				return super.getListCellRendererComponent(l, textProvider.apply((E) value), index, isSelected, cellHasFocus);
			}
		});
		list.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseReleased(MouseEvent e)
			{
				int index = list.locationToIndex(e.getPoint());
				// locationToIndex gives the nearest cell even below the last row, so the bounds
				// check ignores releases on empty space.
				if (index != -1 && list.getCellBounds(index, index).contains(e.getPoint()))
				{
					choose(index);
				}
			}
		});
		list.addMouseMotionListener(new MouseAdapter()
		{
			@Override
			public void mouseMoved(MouseEvent e)
			{
				// An empty list gives -1, which clears the selection.
				list.setSelectedIndex(list.locationToIndex(e.getPoint()));
			}
		});

		filter.getDocument().addDocumentListener(new DocumentAdapter(false)
		{
			@Override
			protected void update()
			{
				refilter();
			}
		});

		add(filter, BorderLayout.NORTH);
		JScrollPane scroller = new JScrollPane(list);
		scroller.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
		add(scroller, BorderLayout.CENTER);
	}

	public void setTextProvider(Function<E, String> textProvider)
	{
		this.textProvider = textProvider;
		// Items already added are matched again against the new texts.
		refilter();
	}

	public void setMenuItemAction(Consumer<E> menuItemAction)
	{
		this.menuItemAction = menuItemAction;
	}

	/**
	 * Items then open a further filterable menu, which the filler fills for the item.
	 */
	@SuppressWarnings("rawtypes")
	public void setChildFilterable(BiConsumer<FilterableMenu, E> childFiller)
	{
		this.childFiller = childFiller;
	}

	public void addToMenu(E item)
	{
		items.add(item);
		// An item added while the field holds text shows only if it matches; otherwise it appears
		// once the filter allows it.
		if (matches(item))
		{
			shown.addElement(item);
		}
	}

	public void clearMenu()
	{
		items.clear();
		shown.clear();
	}

	@Override
	public Dimension getPreferredSize()
	{
		Dimension d = super.getPreferredSize();
		d.width = Math.max(d.width, 200);
		return d;
	}

	private boolean matches(E item)
	{
		// Trimmed and lower-cased in the root locale, so " Ca " matches an item whose text is
		// "Scarf".
		String text = filter.getText().trim().toLowerCase(Locale.ROOT);
		// String.valueOf turns a null text into "null", which is then matched like any other text.
		return text.isEmpty() || String.valueOf(textProvider.apply(item)).toLowerCase(Locale.ROOT).contains(text);
	}

	private void refilter()
	{
		shown.clear();
		for (E item : items)
		{
			if (matches(item))
			{
				shown.addElement(item);
			}
		}
	}

	/**
	 * Shows the child list in place of this menu's own, under a row leading back.
	 */
	private void showChild(FilterableMenu<?> child, String title)
	{
		// These are the field and the scroller, in the order the constructor added them; the back
		// row puts them back in their regions from these two slots.
		Component[] own = getComponents();
		removeAll();

		JLabel back = new JLabel("\u2039 " + title);
		back.setBorder(BorderFactory.createEmptyBorder(2, 2, 4, 2));
		back.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		back.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseReleased(MouseEvent e)
			{
				// Going back drops the back row and the child list; choosing the item again builds
				// a new child.
				removeAll();
				add(own[0], BorderLayout.NORTH);
				add(own[1], BorderLayout.CENTER);
				revalidate();
				repaint();
			}
		});
		add(back, BorderLayout.NORTH);
		add(child, BorderLayout.CENTER);
		revalidate();
		repaint();
	}

	@SuppressWarnings("unchecked")
	private void choose(int index)
	{
		E item = shown.get(index);
		if (childFiller != null)
		{
			// A fresh child for each choice, so its entries are whatever the filler gives for the
			// item at that moment.
			FilterableMenu<Object> child = new FilterableMenu<>();
			childFiller.accept(child, item);
			showChild(child, textProvider.apply(item));
		}
		else
		{
			// Clearing the selected path closes every open menu before the action runs; with no
			// action set, the click only closes them.
			MenuSelectionManager.defaultManager().clearSelectedPath();
			if (menuItemAction != null)
			{
				menuItemAction.accept(item);
			}
		}
	}
}
