package callera.sw.app.editors.scene;

import java.awt.BorderLayout;

import javax.swing.JMenu;
import javax.swing.JPanel;

import callera.app.doc.AbstractEditor;
import callera.app.doc.CalleraDoc;
import callera.app.main.MainWindow;
import callera.core.SWC;
import callera.sw.app.editors.PagedEventsTab;
import callera.sw.app.editors.behavior.SceneBehaviorPage;
import callera.sw.core.lib.scene.SceneModel;
import callera.sw.core.lib.scene.SceneWriter;
import callera.sw.core.lib.snippet.SWSnippetType;

/**
 * The scene editor's tab: a title bar naming the scene, with the buttons of its pages (the
 * designer, the scene's events and its behaviors), and the chosen page below.
 */
@SuppressWarnings("serial")
public class SceneTab extends PagedEventsTab
{
	public static final String DESIGNER = "designer", BEHAVIORS = "behaviors";

	private final SceneModel model;

	private final SceneMainPage mainPage;
	private final SceneBehaviorPage behaviorPage;

	public SceneTab(CalleraDoc doc, SceneModel model)
	{
		super(doc, model, "scene.page.", "SceneEvents_", SWSnippetType.SCENE);
		this.model = model;

		BottomSceneBar bottomBar = new BottomSceneBar();
		mainPage = new SceneMainPage(this, bottomBar, doc, MainWindow.get(), model);
		JPanel designerPage = new JPanel(new BorderLayout());
		designerPage.add(mainPage, BorderLayout.CENTER);
		designerPage.add(bottomBar, BorderLayout.SOUTH);
		behaviorPage = new SceneBehaviorPage(doc, mainPage.getCanvas().getModel());

		addPage(DESIGNER, designerPage);
		addPage(EVENTS, eventsPage);
		addPage(BEHAVIORS, behaviorPage);
		layOutPages(DESIGNER);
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

	@Override
	protected int getEventSnippetID()
	{
		return model.getEventSnippetID();
	}

	@Override
	protected void setEventSnippetID(int ID)
	{
		model.setEventSnippetID(ID);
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
		super.init(editor);
		mainPage.init(editor);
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
			super.mountMenu(editMenu);
		}
	}

	@Override
	public void mountViewMenu(JMenu viewMenu)
	{
		if(DESIGNER.equals(currentPage))
		{
			mainPage.mountViewMenu(viewMenu);
		}
		super.mountViewMenu(viewMenu);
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
}
