/*
 * Builds the sidebar list of the welcome screen and turns clicks on its entries into actions. init
 * fills a SourceListModel with categories and items, wraps it in a SourceList and registers this
 * panel as its selection listener. The constructor must run init before it can add the list's
 * component. Selection events arrive at sourceListItemSelected and pass to selectItem, which
 * either opens a web page or tells the shared WelcomeCenter to switch view, and after every
 * selection asks it to refresh its export button. refreshGameCount puts project totals on the two
 * project items.
 */
package callera.sw.app.welcome;

import com.explodingpixels.macwidgets.SourceList;
import com.explodingpixels.macwidgets.SourceListCategory;
import com.explodingpixels.macwidgets.SourceListItem;
import com.explodingpixels.macwidgets.SourceListModel;
import com.explodingpixels.macwidgets.SourceListSelectionListener;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import callera.app.comp.UI;
import callera.app.lnf.Theme;
import callera.app.main.App;
import callera.app.main.AppCapabilities;
import callera.core.SWC;
import callera.core.loc.LanguagePack;
import callera.sw.app.lists.game.GameListModel;
import callera.sw.app.lists.game.KitListModel;

public final class MasterLibrary extends JPanel implements SourceListSelectionListener
{
	private static final LanguagePack lang = LanguagePack.get();
	
	private SourceListModel model;
	private SourceList sourceList;
	
	private SourceListCategory games;
	/**
	 * Items are kept in fields because selectItem matches the selected item by reference against
	 * them.
	 */
	private SourceListItem gameItem;
	private SourceListItem kitGameItem;
	private SourceListItem onlineGameItem;
	private SourceListItem extensionItem;
	private SourceListItem facebookItem;
	private SourceListItem twitterItem;
	private SourceListItem rssItem;
	private SourceListItem forumsItem;
	private SourceListItem chatItem;
	private SourceListItem newItem;

	private final WelcomeCenter welcomeCenter;
	
	public MasterLibrary(WelcomeCenter welcomeCenter)
	{
		this.welcomeCenter = welcomeCenter;
		
		init();

		setLayout(new BorderLayout());
		add(sourceList.getComponent(), BorderLayout.CENTER);
		setOpaque(false);
		setBorder(BorderFactory.createMatteBorder(0, 0, 0, 0, Theme.BORDER_COLOR));
		// Fixes the preferred width at 210; the height of 1 leaves the height to the surrounding
		// layout.
		setPreferredSize(new Dimension(210, 1));
	}

	public void init()
	{		
		model = new SourceListModel();
		
		games = new SourceListCategory(lang.get("library.projects"));
		model.addCategory(games);
		
		gameItem = UI.createItem("game", lang.get("library.games"));
		model.addItemToCategory(gameItem, games);
		
		model.addItemToCategory(kitGameItem = UI.createItem("kit", lang.get("library.kits")), games);
		
		SourceListCategory onlineLibrary = new SourceListCategory(lang.get("library.menu.download"));
		// The online category and its two items are added only when the capability reports the
		// online library as enabled; the items are still created, so their fields are never null.
		if(SWC.get(AppCapabilities.class).forgeEnabled())
		{
			model.addCategory(onlineLibrary);
		}
		
		onlineGameItem = UI.createItem("games", lang.get("library.games.sample"));
		if(SWC.get(AppCapabilities.class).forgeEnabled())
		{
			model.addItemToCategory(onlineGameItem, onlineLibrary);
		}
		
		extensionItem = UI.createItem("addons", lang.get("library.addons"));
		if(SWC.get(AppCapabilities.class).forgeEnabled())
		{
			model.addItemToCategory(extensionItem, onlineLibrary);
		}

		SourceListCategory news = new SourceListCategory(lang.get("library.news"));
		model.addCategory(news);
		
		newItem = UI.createItem("new", lang.get("library.news.new"));
		facebookItem = UI.createItem("fb", lang.get("library.news.fb"));
		twitterItem = UI.createItem("tweet", lang.get("library.news.twitter"));
		rssItem = UI.createItem("feed", lang.get("library.news.blog"));
		forumsItem = UI.createItem("forums", lang.get("library.news.forums"));
		chatItem = UI.createItem("chat", lang.get("library.news.chat"));

		model.addItemToCategory(newItem, news);
		model.addItemToCategory(facebookItem, news);
		model.addItemToCategory(twitterItem, news);
		model.addItemToCategory(rssItem, news);

		SourceListCategory community = new SourceListCategory(lang.get("library.community"));
		model.addCategory(community);
		
		model.addItemToCategory(forumsItem, community);
		model.addItemToCategory(chatItem, community);

		sourceList = UI.createSourceList(model);
		sourceList.addSourceListSelectionListener(this);
		
		// Runs last because it writes counters onto gameItem and kitGameItem, which must already
		// exist at this point.
		refreshGameCount();
	}

	@Override
	public void sourceListItemSelected(SourceListItem item)
	{
		selectItem(item);
	}
	
	/**
	 * Each check compares by identity and the items are distinct objects, so at most one branch
	 * runs; an unknown or null item runs none. The export button is refreshed after every call,
	 * whatever was selected.
	 */
	public void selectItem(SourceListItem item)
	{
		if(item == newItem)
		{
			App.showWebpage("https://www.vendor.example/features/whatsnew/");
		}
		
		if(item == facebookItem)
		{
			App.showWebpage("https://www.facebook.com/vendorexample");
		}
		
		if(item == twitterItem)
		{
			App.showWebpage("https://twitter.com/VendorExample");
		}
		
		if(item == rssItem)
		{
			App.showWebpage("https://community.vendor.example/index.php?board=2.0");
		}
		
		if(item == forumsItem)
		{
			App.showWebpage("https://community.vendor.example/");
		}
		
		if(item == chatItem)
		{
			App.showWebpage("https://www.vendor.example/chat/");
		}
		
		if(item == gameItem)
		{
			welcomeCenter.switchToGames();	
		}
		
		if(item == onlineGameItem)
		{
			App.showWebpage("https://www.vendor.example/developers/samples/");
		}
		
		if(item == kitGameItem)
		{
			welcomeCenter.switchToKits();
		}
		
		if(item == extensionItem)
		{
			App.showWebpage("https://www.vendor.example/developers/market/");
		}
		
		welcomeCenter.refreshExportButton();
	}
	
	public void refreshGameCount()
	{
		// Counts come from list models built fresh on each call, so every call reflects the
		// projects present at that moment.
		int numGames = new GameListModel().getSize();
		gameItem.setCounterValue(numGames);
		
		int numKits = new KitListModel(true, true).getSize();
		kitGameItem.setCounterValue(numKits);
	}
}
