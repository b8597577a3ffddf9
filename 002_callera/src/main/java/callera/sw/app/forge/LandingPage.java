package callera.sw.app.forge;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import callera.app.center.Page;
import callera.app.comp.UI;
import callera.app.lists.AbstractList;
import callera.app.lists.ListListener;
import callera.app.lnf.Theme;
import callera.core.loc.LanguagePack;

/**
 * The landing page of the online store: on the home page the categories to pick from, then the
 * featured resources of the store, or of one type on a type's landing page. Picking a category
 * goes to its listing, picking a resource to its page.
 */
public class LandingPage extends JPanel implements Page, ListListener
{
	private static final LanguagePack lang = LanguagePack.get();

	private static final int ITEM_WIDTH = 100;
	private static final int ITEM_HEIGHT = 100;

	private final ForgeCenter center;
	private final String type;

	/**
	 * @param type the type the page is about, such as "actor"; null for the home page
	 */
	public LandingPage(ForgeCenter center, String type)
	{
		this.center = center;
		this.type = type;

		setLayout(new BorderLayout());
		setBackground(Theme.LIGHT_BG_COLOR);

		if (type == null)
		{
			AbstractList<HomePageListModel.Type> categories = new AbstractList<>(this,
				new HomePageItemRenderer(ITEM_WIDTH, ITEM_HEIGHT, ITEM_WIDTH, ITEM_HEIGHT), this, new HomePageListModel(), ITEM_WIDTH, ITEM_HEIGHT);
			categories.disableCreateNew();
			categories.setBackground(Theme.EDITOR_BG_COLOR);
			JScrollPane scroller = UI.createScrollPane(categories);
			scroller.setPreferredSize(new Dimension(1, 2 * ITEM_HEIGHT + 10));

			JPanel top = new JPanel(new BorderLayout());
			top.setOpaque(false);
			top.add(createHeader(lang.get("forge.landing.categories")), BorderLayout.NORTH);
			top.add(scroller, BorderLayout.CENTER);
			add(top, BorderLayout.NORTH);
		}

		OnlinePage featured = new OnlinePage(type == null ? "home" : type, false, lang.get("forge.landing.featured"), true, "official", false, false, null);
		featured.setPickedItemHandler(value ->
		{
			OnlineResource r = value instanceof OnlineResource picked ? picked : featured.list.getSelectedValue();
			if (r != null)
			{
				center.switchToPage(String.format("forge://resource/%s/", r.getID()));
			}
		});

		JPanel bottom = new JPanel(new BorderLayout());
		bottom.setOpaque(false);
		bottom.add(createHeader(lang.get("forge.landing.featured")), BorderLayout.NORTH);
		bottom.add(featured, BorderLayout.CENTER);
		add(bottom, BorderLayout.CENTER);
	}

	private static JLabel createHeader(String text)
	{
		JLabel label = UI.createTitleLabel(text);
		label.setBorder(BorderFactory.createEmptyBorder(8, 15, 8, 15));
		return label;
	}

	/**
	 * The type the page is about; null for the home page.
	 */
	public String getType()
	{
		return type;
	}

	/**
	 * "" for the home page, else the title of the type's listing.
	 */
	@Override
	public String getPageName()
	{
		if (type == null)
		{
			return "";
		}
		String name = type.toUpperCase(Locale.ENGLISH);
		return Arrays.stream(HomePageListModel.Type.values()).anyMatch(t -> t.name().equals(name))
			? HomePageListModel.phrases.get(HomePageListModel.Type.valueOf(name)) : type;
	}

	/**
	 * A category was picked: its listing opens.
	 */
	@Override
	public void pickedItem(Object value)
	{
		if (value != null)
		{
			center.pickedItem(value);
		}
	}
}
