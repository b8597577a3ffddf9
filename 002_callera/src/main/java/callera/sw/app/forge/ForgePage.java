package callera.sw.app.forge;

import com.jidesoft.list.QuickListFilterField;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import callera.app.center.Page;
import callera.app.comp.UI;
import callera.app.lists.AbstractList;
import callera.app.lists.ListListener;
import callera.app.lnf.Theme;
import callera.core.loc.LanguagePack;

/**
 * A page of the online store: the list of its items in a scroller, and the preview bar of the
 * subclass at the foot when showBottomBar is set (it is built either way). Its download and play
 * actions ("library.menu.download", "library.menu.playnow") come to download() and playNow().
 * <p>
 * The list is made by createList, over getModel, at once when loadInBackground is false, else
 * when the page is first added to a shown container, once the subclass has set its own fields.
 * The store is searched on the server (OnlinePageListModel.searchOnce), so createList is given no
 * local filter field.
 */
public abstract class ForgePage extends JPanel implements Page, ListListener, ListSelectionListener, ActionListener
{
	protected static final LanguagePack lang = LanguagePack.get();

	/**
	 * The store's type of the items, such as "actor", "home" or "self".
	 */
	protected final String type;
	protected final boolean self;
	protected final boolean unread;
	protected final String filter;

	protected final JScrollPane scroller;

	/**
	 * The list createList made; a page whose list holds other items than resources
	 * (SingleResourcePage's categories) does not read it as resources.
	 */
	protected AbstractList<OnlineResource> list;

	public AbstractList<OnlineResource> getList()
	{
		return list;
	}

	public ForgePage(String type, boolean self, boolean loadInBackground, String sorter, boolean unread, boolean showBottomBar, String filter)
	{
		this.type = type;
		this.self = self;
		this.unread = unread;
		this.filter = filter;

		setLayout(new BorderLayout());
		setBackground(Theme.LIGHT_BG_COLOR);
		scroller = UI.createScrollPane(null);
		scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		add(scroller, BorderLayout.CENTER);

		JPanel preview = createPreviewPanel();
		if (showBottomBar && preview != null)
		{
			add(preview, BorderLayout.SOUTH);
		}

		if (!loadInBackground)
		{
			loadList();
		}
	}

	@Override
	public void addNotify()
	{
		super.addNotify();
		if (list == null)
		{
			loadList();
		}
	}

	@SuppressWarnings("unchecked")
	private void loadList()
	{
		list = (AbstractList<OnlineResource>) createList(null);
		list.addListSelectionListener(this);
		scroller.setViewportView(list);
	}

	public String getType()
	{
		return type;
	}

	public boolean isSelf()
	{
		return self;
	}

	public abstract Image getImage(OnlineResource r);

	protected abstract AbstractList<?> createList(QuickListFilterField field);

	protected abstract DefaultListModel<?> getModel();

	protected abstract JPanel createPreviewPanel();

	public abstract void download();

	protected abstract void playNow();

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		if (!e.getValueIsAdjusting())
		{
			if (list.getSelectedIndex() >= 0)
			{
				somethingSelected();
			}
			else
			{
				nothingSelected();
			}
		}
	}

	/**
	 * Shows the page again for the selection; subclasses fill in its details first.
	 */
	public void somethingSelected()
	{
		repaint();
	}

	public void nothingSelected()
	{
		repaint();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();
		if ("library.menu.download".equals(command))
		{
			download();
		}
		else if ("library.menu.playnow".equals(command))
		{
			playNow();
		}
	}
}
