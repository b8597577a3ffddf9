/*
 * Builds a source-list model with one item per store entry and records in a map what value each
 * item stands for. The selection listener then routes a choice by looking that value up.
 */
package callera.sw.app.forge;

import com.explodingpixels.macwidgets.SourceList;
import com.explodingpixels.macwidgets.SourceListCategory;
import com.explodingpixels.macwidgets.SourceListItem;
import com.explodingpixels.macwidgets.SourceListModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import callera.app.comp.UI;
import callera.app.io.IconLoader;
import callera.app.lnf.Theme;
import callera.core.loc.LanguagePack;
import callera.sw.core.Session;

/**
 * The side bar of the online store: its home and its categories, and for a signed-in user his own
 * resources and those with unread comments. Selecting an entry hands its value to the center's
 * pickedItem ("home" goes home).
 */
public class ForgeLibrary extends JPanel
{
	private static final LanguagePack lang = LanguagePack.get();

	/**
	 * Only the width is asked for; the height of 1 leaves the height to the container that lays
	 * the bar out.
	 */
	private static final int WIDTH = 198;

	/**
	 * Maps each list item to what selecting it hands on: the string "home", a
	 * HomePageListModel.Type, or the strings "self" and "unread.my". An item not in the map, such
	 * as a category header, gives null and is ignored on selection.
	 */
	private final Map<SourceListItem, Object> values = new HashMap<>();

	public ForgeLibrary(ForgeCenter center)
	{
		super(new BorderLayout());
		setPreferredSize(new Dimension(WIDTH, 1));
		setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Theme.BORDER_COLOR));

		SourceListModel model = new SourceListModel();
		SourceListCategory store = new SourceListCategory(lang.get("forge.library.store"));
		model.addCategory(store);
		addItem(model, store, "home", lang.get("share.bread.home"), "home");
		// HOME is skipped because the first item already stands for it, with the value "home",
		// which goes to switchToHome rather than pickedItem.
		for (HomePageListModel.Type t : HomePageListModel.Type.values())
		{
			if (t != HomePageListModel.Type.HOME)
			{
				// The icon name is the type's name in lower case; ACTOR, for example, loads
				// res/forge/types/actor.png.
				addItem(model, store, t.name().toLowerCase(Locale.ENGLISH), HomePageListModel.phrases.get(t), t);
			}
		}

		// The session is checked only while the bar is built, so signing in later adds no category
		// to this panel.
		if (Session.instance().isSignedIn())
		{
			SourceListCategory mine = new SourceListCategory(lang.get("forge.library.mine"));
			model.addCategory(mine);
			addItem(model, mine, "mine", lang.get("share.library.mine"), "self");
			addItem(model, mine, "comment", lang.get("share.library.comment"), "unread.my");
		}

		SourceList sourceList = UI.createSourceList(model);
		sourceList.addSourceListSelectionListener(item ->
		{
			Object value = values.get(item);
			// Comparing from the literal keeps a null value, such as a cleared selection, from
			// throwing.
			if ("home".equals(value))
			{
				center.switchToHome();
			}
			else if (value != null)
			{
				center.pickedItem(value);
			}
		});
		add(sourceList.getComponent(), BorderLayout.CENTER);
	}

	private void addItem(SourceListModel model, SourceListCategory category, String icon, String label, Object value)
	{
		SourceListItem item = new SourceListItem(label, IconLoader.loadIcon("res/forge/types/" + icon + ".png"));
		model.addItemToCategory(item, category);
		values.put(item, value);
	}
}
