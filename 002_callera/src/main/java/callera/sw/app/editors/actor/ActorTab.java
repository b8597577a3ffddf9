package callera.sw.app.editors.actor;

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
import callera.app.doc.AbstractEditor;
import callera.app.doc.CalleraDoc;
import callera.app.lnf.Theme;
import callera.core.lib.code.snippet.Snippet;
import callera.core.loc.LanguagePack;
import callera.sw.app.editors.actor.appearance.AppearancePage;
import callera.sw.app.editors.actor.collision.CollisionPage;
import callera.sw.app.editors.actor.phys.PhysicsPage;
import callera.sw.app.editors.behavior.BehaviorPage;
import callera.sw.app.editors.snippet.SnippetDesignerHolder;
import callera.sw.app.editors.snippet.designer.SnippetDesigner;
import callera.sw.core.lib.actortype.IActorType;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.resource.SWResourceTypes;
import callera.sw.core.lib.snippet.SWSnippetType;
import callera.sw.core.lib.snippet.designer.ast.SnippetSource;

/**
 * The actor type editor's tab: a title bar naming the actor type, with the buttons of its pages
 * (appearance, behaviors, events, collision, physics), and the chosen page below.
 */
@SuppressWarnings("serial")
public class ActorTab extends SnippetDesignerHolder
{
	private static final LanguagePack lang = LanguagePack.get();

	public static final String APPEARANCE = "appearance", BEHAVIORS = "behaviors", EVENTS = "events", COLLISION = "collision", PHYSICS = "physics";

	private final CalleraDoc doc;
	private final IActorType model;
	private ActorEditor editor;

	private final JPanel pages = new JPanel(new CardLayout());
	private final Map<String, JToggleButton> pageButtons = new LinkedHashMap<>();
	private final CollisionPage collisionPage;
	private final AppearancePage appearancePage;
	private final BehaviorPage behaviorPage;
	private final PhysicsPage physicsPage;
	private final JPanel eventsPage = new JPanel(new BorderLayout());
	private SnippetDesigner designer;
	private String currentPage = APPEARANCE;

	public ActorTab(CalleraDoc doc, IActorType model)
	{
		this.doc = doc;
		this.model = model;
		setLayout(new BorderLayout());

		collisionPage = new CollisionPage(this, model.getSprite());
		appearancePage = new AppearancePage(this, model.getSprite(), collisionPage);
		behaviorPage = new BehaviorPage(doc, model);
		physicsPage = new PhysicsPage(this, model.getBodyDef(), model);

		pages.add(appearancePage, APPEARANCE);
		pages.add(behaviorPage, BEHAVIORS);
		pages.add(eventsPage, EVENTS);
		pages.add(collisionPage, COLLISION);
		pages.add(physicsPage, PHYSICS);

		add(createTitleBar(), BorderLayout.NORTH);
		add(pages, BorderLayout.CENTER);
		showPage(APPEARANCE);
	}

	private JComponent createTitleBar()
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
		for(String page : new String[] { APPEARANCE, BEHAVIORS, EVENTS, COLLISION, PHYSICS })
		{
			JToggleButton b = new JToggleButton(lang.get("actor.page." + page));
			b.addActionListener(e -> showPage(page));
			group.add(b);
			pageButtons.put(page, b);
			bar.add(b);
			bar.add(Box.createHorizontalStrut(4));
		}
		bar.add(Box.createHorizontalStrut(6));
		return bar;
	}

	/**
	 * Shows one of the pages (APPEARANCE, BEHAVIORS, EVENTS, COLLISION, PHYSICS). The events page
	 * makes the actor type's event behavior when it has none yet.
	 */
	public void showPage(String page)
	{
		if(EVENTS.equals(page))
		{
			getSnippetDesigner();
		}
		if(COLLISION.equals(page))
		{
			collisionPage.refresh();
		}
		currentPage = page;
		pageButtons.get(page).setSelected(true);
		((CardLayout) pages.getLayout()).show(pages, page);
	}

	public CollisionPage getCollisionPage()
	{
		return collisionPage;
	}

	public BehaviorPage getBehaviorPage()
	{
		return behaviorPage;
	}

	/**
	 * The designer of the actor type's events, made on first use.
	 */
	public SnippetDesigner getSnippetDesigner()
	{
		if(designer == null)
		{
			Game game = model.getGame();
			Snippet events = game.getResource(Snippet.class, model.getEventSnippetID());
			if(events == null)
			{
				String name = "ActorEvents_" + model.getID();
				events = new Snippet(game, game.getNextResourceID(Snippet.class), name, name, -2, "", false, -1, 0,
					SWSnippetType.ACTOR, true, SWResourceTypes.actortype, model.getID(), true, false, "scripts");
				events.setDesignSource(new SnippetSource(events));
				game.addResource(events);
				model.setEventSnippetID(events.getID());
				doc.markAsDirty();
			}
			designer = new SnippetDesigner(this, events);
			eventsPage.add(designer, BorderLayout.CENTER);
		}
		return designer;
	}

	public void showSnippetDesigner()
	{
		showPage(EVENTS);
	}

	/**
	 * The event designer's bar goes below its page.
	 */
	public void setLogicBottomBar(JComponent bar)
	{
		eventsPage.add(bar, BorderLayout.SOUTH);
	}

	@Override
	public void init(AbstractEditor editor)
	{
		this.editor = (ActorEditor) editor;
	}

	@Override
	public CalleraDoc getDocument()
	{
		return doc;
	}

	@Override
	public AbstractEditor getEditor()
	{
		return editor;
	}

	@Override
	public void flushResourceData()
	{
		appearancePage.save();
		physicsPage.save();
		behaviorPage.save();
	}

	/**
	 * The pages carry their own buttons; the Edit menu has nothing of the actor type's.
	 */
	@Override
	public void mountMenu(JMenu editMenu)
	{
	}

	/**
	 * The View menu switches between the pages.
	 */
	@Override
	public void mountViewMenu(JMenu viewMenu)
	{
		viewMenu.addSeparator();
		for(String page : pageButtons.keySet())
		{
			JMenuItem item = new JMenuItem(lang.get("actor.page." + page));
			item.addActionListener(e -> showPage(page));
			viewMenu.add(item);
		}
	}

	/**
	 * The pages read the actor type only when asked; nothing listens to it.
	 */
	@Override
	public void detachFromModel()
	{
	}

	@Override
	public void close()
	{
		appearancePage.dispose();
		behaviorPage.dispose();
		physicsPage.dispose();
		removeAll();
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
