package callera.sw.app.editors;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import callera.app.comp.FlatPaintPanel;
import callera.app.comp.UI;
import callera.app.doc.CalleraDoc;
import callera.app.lnf.Theme;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.code.snippet.Snippet.SnippetType;
import callera.core.lib.resource.EditableResource;
import callera.core.loc.LanguagePack;
import callera.sw.app.editors.snippet.SnippetDesignerHolder;
import callera.sw.app.editors.snippet.designer.SnippetDesigner;
import callera.sw.app.main.SW;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.snippet.designer.ast.SnippetSource;

/**
 * The tab of a resource with events of its own (an actor type, a scene): a title bar naming the
 * resource, with a button a page, and the chosen page below. The events page holds the designer
 * of the resource's event behavior.
 */
@SuppressWarnings("serial")
public abstract class PagedEventsTab extends SnippetDesignerHolder
{
	private static final LanguagePack lang = LanguagePack.get();

	public static final String EVENTS = "events";

	private final EditableResource model;
	private final String pageKeyPrefix;
	private final String eventsNamePrefix;
	private final SnippetType eventsType;

	private final JPanel pages = new JPanel(new CardLayout());
	private final Map<String, JToggleButton> pageButtons = new LinkedHashMap<>();
	protected final JPanel eventsPage = new JPanel(new BorderLayout());
	protected SnippetDesigner designer;
	protected String currentPage;

	/**
	 * The pages' names are read under pageKeyPrefix; an event behavior made here is named
	 * eventsNamePrefix and the resource's ID.
	 */
	protected PagedEventsTab(CalleraDoc doc, EditableResource model, String pageKeyPrefix, String eventsNamePrefix,
		SnippetType eventsType)
	{
		super(doc);
		this.model = model;
		this.pageKeyPrefix = pageKeyPrefix;
		this.eventsNamePrefix = eventsNamePrefix;
		this.eventsType = eventsType;
	}

	protected abstract int getEventSnippetID();

	protected abstract void setEventSnippetID(int ID);

	/**
	 * Adds a page, with its button after those of the pages added before.
	 */
	protected void addPage(String page, JComponent component)
	{
		JToggleButton b = new JToggleButton(lang.get(pageKeyPrefix + page));
		b.addActionListener(e -> showPage(page));
		pageButtons.put(page, b);
		pages.add(component, page);
	}

	/**
	 * Puts the title bar above the pages, once they are added, and shows the first page.
	 */
	protected void layOutPages(String firstPage)
	{
		FlatPaintPanel bar = new FlatPaintPanel(FlatPaintPanel.COMMAND_BAR, true);
		bar.setLayout(new BoxLayout(bar, BoxLayout.X_AXIS));
		bar.setPreferredSize(new Dimension(1, 35));
		bar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0),
			BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.BORDER_COLOR)));

		bar.add(Box.createHorizontalStrut(6));
		bar.add(UI.createTitleLabel(model.getName()));
		bar.add(Box.createHorizontalGlue());

		ButtonGroup group = new ButtonGroup();
		for(JToggleButton b : pageButtons.values())
		{
			group.add(b);
			bar.add(b);
			bar.add(Box.createHorizontalStrut(4));
		}
		bar.add(Box.createHorizontalStrut(6));

		add(bar, BorderLayout.NORTH);
		add(pages, BorderLayout.CENTER);
		showPage(firstPage);
	}

	/**
	 * Shows one of the pages and, once the tab is in the window, mounts that page's menus. The
	 * events page makes the resource's event behavior when it has none yet.
	 */
	public void showPage(String page)
	{
		if(EVENTS.equals(page))
		{
			getSnippetDesigner();
		}
		currentPage = page;
		pageButtons.get(page).setSelected(true);
		((CardLayout) pages.getLayout()).show(pages, page);

		if(isShowing())
		{
			SW.get().getApp().unmountEditMenu();
			mountMenu(SW.get().getApp().getEditMenu());
			SW.get().getApp().unmountViewMenu();
			SW.get().getApp().populateViewMenu(SW.get().getApp().getViewMenu());
			mountViewMenu(SW.get().getApp().getViewMenu());
		}
	}

	/**
	 * The designer of the resource's events, made on first use.
	 */
	@Override
	public SnippetDesigner getSnippetDesigner()
	{
		if(designer == null)
		{
			Game game = (Game) model.getProject();
			Snippet events = game.getResource(Snippet.class, getEventSnippetID());
			if(events == null)
			{
				String name = eventsNamePrefix + model.getID();
				events = new Snippet(game, game.getNextResourceID(Snippet.class), name, name, -2, "", false, -1, 0,
					eventsType, true, model.getResourceType(), model.getID(), true, false, "scripts");
				events.setDesignSource(new SnippetSource(events));
				game.addResource(events);
				setEventSnippetID(events.getID());
				doc.markAsDirty();
			}
			designer = new SnippetDesigner(this, events);
			eventsPage.add(designer, BorderLayout.CENTER);
		}
		return designer;
	}

	@Override
	public void showSnippetDesigner()
	{
		showPage(EVENTS);
	}

	/**
	 * The event designer's bar goes below its page.
	 */
	@Override
	public void setLogicBottomBar(JComponent bar)
	{
		eventsPage.add(bar, BorderLayout.SOUTH);
	}

	/**
	 * The events page fills the Edit menu with the event designer's commands.
	 */
	@Override
	public void mountMenu(JMenu editMenu)
	{
		if(EVENTS.equals(currentPage))
		{
			designer.mountMenu(editMenu);
		}
	}

	/**
	 * The View menu has the event designer's views on the events page, and switches between the
	 * pages.
	 */
	@Override
	public void mountViewMenu(JMenu viewMenu)
	{
		if(EVENTS.equals(currentPage))
		{
			designer.mountViewMenu(viewMenu);
		}
		viewMenu.addSeparator();
		for(String page : pageButtons.keySet())
		{
			JMenuItem item = new JMenuItem(lang.get(pageKeyPrefix + page));
			item.addActionListener(e -> showPage(page));
			viewMenu.add(item);
		}
	}

	/**
	 * The page shown.
	 */
	@Override
	public String exportState()
	{
		return currentPage;
	}

	@Override
	public void importState(String state)
	{
		if(pageButtons.containsKey(state))
		{
			showPage(state);
		}
	}
}
