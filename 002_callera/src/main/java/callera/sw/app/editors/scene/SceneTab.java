package callera.sw.app.editors.scene;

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
import callera.app.main.MainWindow;
import callera.core.SWC;
import callera.core.lib.code.snippet.Snippet;
import callera.core.loc.LanguagePack;
import callera.sw.app.editors.behavior.SceneBehaviorPage;
import callera.sw.app.editors.snippet.SnippetDesignerHolder;
import callera.sw.app.editors.snippet.designer.SnippetDesigner;
import callera.sw.app.main.SW;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.resource.SWResourceTypes;
import callera.sw.core.lib.scene.SceneModel;
import callera.sw.core.lib.scene.SceneWriter;
import callera.sw.core.lib.snippet.SWSnippetType;
import callera.sw.core.lib.snippet.designer.ast.SnippetSource;

/**
 * The scene editor's tab: a title bar naming the scene, with the buttons of its pages (the
 * designer, the scene's events and its behaviors), and the chosen page below.
 */
@SuppressWarnings("serial")
public class SceneTab extends SnippetDesignerHolder
{
	private static final LanguagePack lang = LanguagePack.get();

	public static final String DESIGNER = "designer", EVENTS = "events", BEHAVIORS = "behaviors";

	private final CalleraDoc doc;
	private final SceneModel model;
	private SceneEditor editor;

	private final JPanel pages = new JPanel(new CardLayout());
	private final Map<String, JToggleButton> pageButtons = new LinkedHashMap<>();
	private final SceneMainPage mainPage;
	private final SceneBehaviorPage behaviorPage;
	private final JPanel eventsPage = new JPanel(new BorderLayout());
	private SnippetDesigner designer;
	private String currentPage = DESIGNER;

	public SceneTab(CalleraDoc doc, SceneModel model)
	{
		this.doc = doc;
		this.model = model;
		setLayout(new BorderLayout());

		BottomSceneBar bottomBar = new BottomSceneBar();
		mainPage = new SceneMainPage(this, bottomBar, doc, MainWindow.get(), model);
		JPanel designerPage = new JPanel(new BorderLayout());
		designerPage.add(mainPage, BorderLayout.CENTER);
		designerPage.add(bottomBar, BorderLayout.SOUTH);
		behaviorPage = new SceneBehaviorPage(doc, mainPage.getCanvas().getModel());

		pages.add(designerPage, DESIGNER);
		pages.add(eventsPage, EVENTS);
		pages.add(behaviorPage, BEHAVIORS);

		add(createTitleBar(), BorderLayout.NORTH);
		add(pages, BorderLayout.CENTER);
		showPage(DESIGNER);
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
		for(String page : new String[] {DESIGNER, EVENTS, BEHAVIORS})
		{
			JToggleButton b = new JToggleButton(lang.get("scene.page." + page));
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
	 * Shows one of the pages (DESIGNER, EVENTS, BEHAVIORS) and, once the tab is in the window,
	 * mounts that page's menus. The events page makes the scene's event behavior when it has none
	 * yet.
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

	public SceneMainPage getMainPage()
	{
		return mainPage;
	}

	public Designer getCanvas()
	{
		return mainPage.getCanvas();
	}

	public SceneBehaviorPage getBehaviorPage()
	{
		return behaviorPage;
	}

	/**
	 * The designer of the scene's events, made on first use.
	 */
	public SnippetDesigner getSnippetDesigner()
	{
		if(designer == null)
		{
			Game game = model.getGame();
			Snippet events = game.getResource(Snippet.class, model.getEventSnippetID());
			if(events == null)
			{
				String name = "SceneEvents_" + model.getID();
				events = new Snippet(game, game.getNextResourceID(Snippet.class), name, name, -2, "", false, -1, 0,
					SWSnippetType.SCENE, true, SWResourceTypes.scene, model.getID(), true, false, "scripts");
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

	public void enableAccelerators()
	{
		mainPage.enableAccelerators();
		getCanvas().getTopBar().enableAccelerators();
	}

	public void disableAccelerators()
	{
		mainPage.disableAccelerators();
		getCanvas().getTopBar().disableAccelerators();
	}

	@Override
	public void init(AbstractEditor editor)
	{
		this.editor = (SceneEditor) editor;
		mainPage.init(editor);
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

	/**
	 * Saves the inspector's fields and the behaviors, puts the designer's scene into the scene
	 * model and writes the scene's thumbnail.
	 */
	@Override
	public void flushResourceData()
	{
		Designer canvas = getCanvas();
		canvas.getModel().getInspector().saveInstanceData();
		canvas.getModel().writeToModel();
		behaviorPage.save();
		mainPage.save();
		SceneWriter.saveThumbnailToDisk(model.getGame(), canvas);
	}

	/**
	 * The designer page fills the Edit menu with its edit commands and modes, the events page
	 * with the event designer's; while the designer page is mounted, its plain-key shortcuts give
	 * way to text fields.
	 */
	@Override
	public void mountMenu(JMenu editMenu)
	{
		if(DESIGNER.equals(currentPage))
		{
			mainPage.mountMenu(editMenu);
			SWC.get(MenuAcceleratorBypass.class).enable(this);
		}
		else
		{
			SWC.get(MenuAcceleratorBypass.class).disable();
			if(EVENTS.equals(currentPage))
			{
				designer.mountMenu(editMenu);
			}
		}
	}

	@Override
	public void mountViewMenu(JMenu viewMenu)
	{
		if(DESIGNER.equals(currentPage))
		{
			mainPage.mountViewMenu(viewMenu);
		}
		else if(EVENTS.equals(currentPage))
		{
			designer.mountViewMenu(viewMenu);
		}

		viewMenu.addSeparator();
		for(String page : pageButtons.keySet())
		{
			JMenuItem item = new JMenuItem(lang.get("scene.page." + page));
			item.addActionListener(e -> showPage(page));
			viewMenu.add(item);
		}
	}

	/**
	 * The events designer listens to its behavior; the other pages read the scene only when asked.
	 */
	@Override
	public void detachFromModel()
	{
		if(designer != null)
		{
			designer.detachFromModel();
		}
	}

	@Override
	public void close()
	{
		SWC.get(MenuAcceleratorBypass.class).disable();
		mainPage.dispose();
		behaviorPage.dispose();
		if(designer != null)
		{
			designer.close();
		}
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
