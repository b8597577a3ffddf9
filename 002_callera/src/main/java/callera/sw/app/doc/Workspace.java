/*
 * Hosts the editor tabs for project resources in a JIDE document pane and keeps the bookkeeping
 * that ties each tab to its resource. Opened documents live in a set, and each tab is keyed by
 * resource name plus ID, which openResource, forceClose and the refresh methods rebuild to find a
 * tab again. For resources that already exist, opening takes an identity-keyed clean copy, so a
 * discard can revert the live object to it. openResource hands unopened resources to the app, and
 * the app's task calls back finishOpenResource to build the editor and add the tab. JIDE calls
 * documentComponentClosing, where the save prompt, discard or veto happens, and then
 * documentComponentClosed, which tears down the editor. Game resource events are fanned out to
 * every open editor.
 */
package callera.sw.app.doc;

import com.jidesoft.document.DocumentComponent;
import com.jidesoft.document.DocumentComponentEvent;
import com.jidesoft.document.DocumentComponentListener;
import com.jidesoft.document.DocumentPane;
import com.jidesoft.document.TdiGroup;
import com.jidesoft.plaf.basic.BasicJideTabbedPaneUI;
import com.jidesoft.swing.JideTabbedPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import callera.app.ToolsetConfig;
import callera.app.api.resources.ResourceEditorProviders;
import callera.app.comp.Prompt;
import callera.app.comp.dnd.DragManager;
import callera.app.comp.dnd.DragSource;
import callera.app.comp.dnd.HoverListener;
import callera.app.comp.util.ModifierTracker;
import callera.app.doc.AbstractEditor;
import callera.app.doc.AbstractEditorComponent;
import callera.app.doc.IWorkspace;
import callera.app.doc.CalleraDoc;
import callera.app.lnf.AluminumJideTabbedPaneUI;
import callera.app.lnf.Lnf;
import callera.app.lnf.TabColorProvider;
import callera.app.lnf.Theme;
import callera.app.main.App;
import callera.app.main.AppActions;
import callera.app.main.MainWindow;
import callera.core.SWC;
import callera.core.api.Choice;
import callera.core.api.tasks.CompletedTaskHandle;
import callera.core.api.tasks.TaskHandle;
import callera.core.api.tasks.TaskManager;
import callera.core.api.tasks.TaskResult;
import callera.core.api.tasks.TaskState;
import callera.core.lib.IProject;
import callera.core.lib.ProjectManager;
import callera.core.lib.ResourceList;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.code.snippet.Variable;
import callera.core.lib.resource.EditableResource;
import callera.core.lib.resource.Resource;
import callera.core.loc.LanguagePack;
import callera.core.util.ParsingHelper;
import callera.sw.app.center.GameCenter;
import callera.sw.app.editors.actor.ActorTab;
import callera.sw.app.editors.background.BackgroundTab;
import callera.sw.app.editors.font.FontTab;
import callera.sw.app.editors.scene.MenuAcceleratorBypass;
import callera.sw.app.editors.scene.SceneEditor;
import callera.sw.app.editors.scene.SceneTab;
import callera.sw.app.editors.snippet.SnippetDesignEditor;
import callera.sw.app.editors.snippet.SnippetDesignTab;
import callera.sw.app.editors.snippet.SnippetDesignerHolder;
import callera.sw.app.editors.snippet.code.SnippetCodeTab;
import callera.sw.app.editors.sound.SoundTab;
import callera.sw.app.editors.tileset.TilesetTab;
import callera.sw.app.filewatcher.ExternalAppLauncher;
import callera.sw.app.main.SW;
import callera.sw.app.notice.Event;
import callera.sw.app.notice.GroupEvent;
import callera.sw.app.notice.ModifyEvent;
import callera.sw.app.tasks.OpenResourceTask;
import callera.sw.core.lib.actortype.IActorType;
import callera.sw.core.lib.atlas.Atlas;
import callera.sw.core.lib.atlas.AtlasResource;
import callera.sw.core.lib.background.EditableBackground;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.scene.SceneModel;
import callera.sw.core.lib.snippet.designer.ast.BlockReference;
import callera.sw.core.lib.sprite.EditableSprite;
import callera.sw.core.lib.tileset.EditableTileset;
import callera.sw.core.platform.haxe.sourcemap.HXSourceReference;

/**
 * Every tab added through addTabImpl registers this pane as its listener, so the closing, closed,
 * activated and deactivated callbacks below run for each of them.
 */
public final class Workspace extends DocumentPane implements DocumentComponentListener, IWorkspace
{
	private static final Logger log = Logger.getLogger(Workspace.class);
	private static final LanguagePack lang = LanguagePack.get();
	
	/**
	 * Documents whose editors are live. finishOpenResource adds a document just before its tab is
	 * created, and the closing and closed paths remove it. Tabs added with addUncloseableTab never
	 * enter this set.
	 */
	private final HashSet<CalleraDoc> openedDocuments;
	/**
	 * Keyed by object identity rather than equals, so each live resource object maps to the copy
	 * taken when it was opened. revertToOldState consumes the entry, and saving, a clean close or
	 * a force close drops it.
	 */
	private final Map<Resource, Resource> cleanStateCopies;
	private final App app;
	
	/**
	 * Client property key under which each tabbed pane stores the tab panel that is currently
	 * registered with the drag manager. refreshTabPane compares against it to detect that the
	 * panel was replaced.
	 */
	public static final String BLOCK_HOVER_COMPONENT = "blockHoverComponent";
	
	/**
	 * While true, documentComponentClosing skips the atlas marking, the dirty prompt and the
	 * revert, and only detaches and forgets the document. forceClose and onPreDeleteResource set
	 * it around a single closeSingleDocument call and clear it afterwards.
	 */
	private boolean forceClose = false;
	
	public Workspace(App app)
	{
		this.openedDocuments = new HashSet<>();
		this.cleanStateCopies = new IdentityHashMap<>();
		this.app = app;
		
		// Groups let the pane split into several tab groups. The customizer below runs for each
		// tabbed pane the document pane creates, so every group gets the same setup.
		setGroupsAllowed(true);
		
		setTabbedPaneCustomizer(tabbedPane ->
		{
			tabbedPane.setBoldActiveTab(true);
			
			tabbedPane.setShowTabButtons(true);
			tabbedPane.setShowCloseButton(true);
			tabbedPane.setHideOneTab(false);
			tabbedPane.setUseDefaultShowCloseButtonOnTab(false);
			tabbedPane.setShowCloseButtonOnTab(true);
			
			if(Lnf.USE_FLATLAF)
			{
				tabbedPane.putClientProperty("FlatLaf.styleClass", "documents");
			}
			else
			{
				tabbedPane.setBorder(BorderFactory.createEmptyBorder());
				tabbedPane.setOpaque(false);
			}
			
			// Colored tabs apply only outside FlatLaf and only when the config flag is on. The
			// background provider goes both to the UI and to a client property, while the text
			// color provider goes to the pane itself.
			if(!Lnf.USE_FLATLAF && ToolsetConfig.COLORED_TABS.getOrDefault(false))
			{
				var tabColorProvider = new WorkspaceTabColorProvider(tabbedPane);
				
				getTabUI(tabbedPane).setTabColorProvider(tabColorProvider);
				tabbedPane.putClientProperty("tabColorProvider", tabColorProvider);
				
				tabbedPane.setTabColorProvider(new WorkspaceTabTextColorProvider(tabbedPane));
			}
			
			if(ToolsetConfig.TAB_LAYOUT.getOrDefault(false))
			{
				tabbedPane.setTabResizeMode(3);
			}
			
			tabbedPane.addMouseListener(new MouseAdapter()
			{
				@Override
				public void mousePressed(MouseEvent e)
				{
					// A middle click selects the tab under the pointer and closes it through
					// closeCurrentDocument, so the game center and welcome guard applies.
					// indexAtLocation gives -1 off any tab, and then nothing happens.
					if(e.getButton() == MouseEvent.BUTTON2)
					{
						int tabIndex = tabbedPane.indexAtLocation(e.getX(), e.getY());
						if(tabIndex != -1)
						{
							tabbedPane.setSelectedIndex(tabIndex);
							closeCurrentDocument();
						}
					}
				}
			});
			
			// The close button on a tab resolves the document name of the event's source component
			// and closes only that document, not the active one.
			tabbedPane.setCloseAction(new AbstractAction()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					closeSingleDocument(getNameOf((Component) e.getSource()));
				}
			});
			
			// Outside FlatLaf the scrollable tab panel becomes a drag hover target, so holding a
			// dragged item over a tab switches to that tab. The panel is remembered under
			// BLOCK_HOVER_COMPONENT so it can be unregistered later.
			if(!Lnf.USE_FLATLAF)
			{
				// getTabUI casts to AluminumJideTabbedPaneUI, so this branch requires that UI to
				// be installed whenever FlatLaf is off.
				BasicJideTabbedPaneUI.ScrollableTabPanel actualTabPanel = getTabUI(tabbedPane).getTabPanel();
				tabbedPane.putClientProperty(BLOCK_HOVER_COMPONENT, actualTabPanel);
				var dragManager = SW.get().getDragManager();
				dragManager.registerHoverComponent(actualTabPanel, new WorkspaceTabHoverListener(tabbedPane));
				
				// Re-register the hover listener when the tab UI replaces its tab panel
				AluminumJideTabbedPaneUI.registerComponentUIUpdateListener(BLOCK_HOVER_COMPONENT,
					(ui, c) -> SwingUtilities.invokeLater(() -> refreshTabPane((JideTabbedPane) c)));
			}
		});
		
		setBorder(BorderFactory.createEmptyBorder());
		setOpaque(true);
		setBackground(Theme.APP_COLOR);
	}
	
	@Override
	protected TdiGroup createTdiGroup()
	{
		// Under FlatLaf each tab group is a FlatTdiGroup; otherwise JIDE's default group is used.
		if(Lnf.USE_FLATLAF)
		{
			return new FlatTdiGroup();
		}
		else
		{
			return super.createTdiGroup();
		}
	}
	
	/**
	 * Throws ClassCastException if the pane carries any other UI, so callers use it only on the
	 * non-FlatLaf path.
	 */
	private AluminumJideTabbedPaneUI getTabUI(JideTabbedPane pane)
	{
		return (AluminumJideTabbedPaneUI) pane.getUI();
	}
	
	/**
	 * Runs later on the event thread after a UI update. It does work only when the current tab
	 * panel differs from the stored one. It then clears the old panel's listener by registering
	 * null and registers the new panel with a fresh hover listener, so hover tracking starts over.
	 */
	private void refreshTabPane(JideTabbedPane tabbedPane)
	{
		Component oldPanel = (Component) tabbedPane.getClientProperty(BLOCK_HOVER_COMPONENT);
		BasicJideTabbedPaneUI.ScrollableTabPanel actualTabPanel = getTabUI(tabbedPane).getTabPanel();
		if(oldPanel != actualTabPanel)
		{
			tabbedPane.putClientProperty(BLOCK_HOVER_COMPONENT, actualTabPanel);
			SW.get().getDragManager().registerHoverComponent(oldPanel, null);
			SW.get().getDragManager().registerHoverComponent(actualTabPanel, new WorkspaceTabHoverListener(tabbedPane));
		}
	}
	
	/**
	 * Clears only the bookkeeping. Tabs, editors and their components are left untouched, so any
	 * tab still showing is no longer tracked as an opened document.
	 */
	public void reset()
	{
		log.debug("Resetting workspace.");
		
		openedDocuments.clear();
		cleanStateCopies.clear();
	}

	/**
	 * Whoever sets this to true must set it back, or every later close skips the save prompt and
	 * the revert.
	 */
	public void setForceClose(boolean b)
	{
		forceClose = b;
	}
	
	/**
	 * The document key is name plus ID, for example "Player" with ID 12 gives "Player12", while
	 * the visible title stays "Player". Two resources that share a name therefore get separate
	 * tabs.
	 */
	public void addNormalTab(JComponent c, String name, int ID)
	{
		addTabImpl(c, name, ID, true, true);
	}
	
	/**
	 * ID -1 makes the document key equal to the title.
	 */
	public void addUncloseableTab(JComponent c, String name)
	{
		addTabImpl(c, name, -1, true, false);
	}
	
	/**
	 * ID -1 is the marker for "no ID suffix". An IllegalArgumentException from opening or
	 * activating the document is logged and swallowed, so the caller gets no signal that the tab
	 * may be missing.
	 */
	private void addTabImpl(JComponent c, String name, int ID, boolean listen, boolean closable)
	{
		try
		{
			String docName = ID == -1 ? name : (name + ID);
			DocumentComponent doc = new DocumentComponent(c, docName, name);
			doc.setClosable(closable);
			if(listen)
			{
				doc.addDocumentComponentListener(this);
			}
			
			// For code snippets, keyboard focus lands in the code editor when the tab becomes
			// active.
			if(c instanceof SnippetCodeTab tab)
			{
				doc.setDefaultFocusComponent(tab.getCodeEditor());
			}
			
			openDocument(doc);
			setActiveDocument(docName);
		}
		catch(IllegalArgumentException e)
		{
			log.error(e.getMessage(), e);
		}
	}
	
	public int numberOfOpenedDocs()
	{
		return openedDocuments.size();
	}

	/**
	 * Returns the live set rather than a copy, so callers that change it change the workspace's
	 * tracking.
	 */
	public Set<CalleraDoc> getAllOpenedDocuments()
	{
		return openedDocuments;
	}
	
	/**
	 * Builds a new set on each call, and documents that share one resource collapse into a single
	 * entry.
	 */
	@Override
	public Set<EditableResource> getAllOpenedResources()
	{
		return openedDocuments.stream()
			.map(CalleraDoc::getResource)
			.collect(Collectors.toSet());
	}
	
	public void removeFromOpenedDocuments(CalleraDoc doc)
	{
		openedDocuments.remove(doc);
	}
	
	/**
	 * Returns a HashMap of all the resources of a certain type that are
	 * being edited. The keys are resource IDs and the values are
	 * the resources themselves.
	 */
	public HashMap<Integer, EditableResource> getAllOpenedResourcesOfType(IProject project, Class<? extends EditableResource> type)
	{
		var resources = new HashMap<Integer, EditableResource>();
		
		// Snippets are special: a scene's or actor type's event snippet counts as opened when its
		// container is open. Its entry is looked up by the event snippet ID, and the value can be
		// null if the project has no such snippet. Later documents overwrite earlier ones with the
		// same key.
		if(type == Snippet.class) 
		{
			for(CalleraDoc doc : openedDocuments) 
			{
				var r = doc.getResource();
				
				// Project match is by reference, so resources of other open projects are skipped.
				if(r.getProject() != project) continue;
				
				if(r instanceof Snippet)
				{
					resources.put(r.getID(), r);
				}
				else if(r instanceof IActorType actorType)
				{
					int ID = actorType.getEventSnippetID();
					resources.put(ID, project.getResource(Snippet.class, ID)); 
				}
				else if(r instanceof SceneModel scene)
				{
					int ID = scene.getEventSnippetID();
					resources.put(ID, project.getResource(Snippet.class, ID)); 
				}
			}
		}
		else 
		{
			for(CalleraDoc doc : openedDocuments) 
			{
				var r = doc.getResource();
				if(r.getProject() != project) continue;
				// An exact class match is required, so subclasses of type are not returned.
				// getDocumentForResource, by contrast, accepts subclasses.
				if(r.getClass() != type) continue;
				resources.put(r.getID(), r);
			}
		}
	
		return resources;
	}
	
	/**
	 * Returns null when there is no active tab or when the active tab's component is not an editor
	 * component.
	 */
	public AbstractEditorComponent getCurrentComponent()
	{
		var c = getActiveDocument();
		if(c != null)
		{
			if(c.getComponent() instanceof AbstractEditorComponent aec)
			{
				return aec;
			}
		}
		
		return null;
	}

	public CalleraDoc getCurrentDocument()
	{
		var c = getCurrentComponent();
		if(c != null)
		{
			return c.getDocument();
		}
		
		return null;
	}
	
	/**
	 * Shared null-tolerant lookup used by the close, activate and deactivate callbacks; tabs
	 * without an editor yield null and are then ignored.
	 */
	private static AbstractEditor getEditorForDocument(DocumentComponent c)
	{
		if(c != null)
		{
			if(c.getComponent() instanceof AbstractEditorComponent aec)
			{
				return aec.getEditor();
			}
		}

		return null;
	}

	@Override
	public void reloadCurrentDocument()
	{
		// The view state is exported first, edits are flushed into the resource before the force
		// close so they are not lost, and after reopening the state is imported into whichever
		// component is then current. That relies on the reopened tab becoming active.
		var doc = getCurrentDocument();
		if(doc != null)
		{
			String state = getCurrentComponent().exportState();
			flushResourceData(doc);
			forceClose(doc);
			openResource(doc.getResource(), false).onSuccess(() -> getCurrentComponent().importState(state));
		}
	}

	/**
	 * Three outcomes. A null resource gets a failed handle. An open resource has its tab
	 * activated. An unopened resource is handed to the app, unless it is already loading, in which
	 * case an already completed success handle is returned instead of the in-flight task.
	 */
	@Override
	public TaskHandle openResource(EditableResource resource, boolean isNew)
	{
		if(resource == null)
		{
			log.warn("Trying to open 'null' resource.");
			return new CompletedTaskHandle("Open Resource", TaskResult.FAILURE);
		}
		
		if(isResourceOpen(resource))
		{
			try
			{
				//for attached event snippets
				if(resource instanceof Snippet snippet && snippet.isAttachedEvent())
				{
					// An attached event snippet has no tab of its own. Its tab belongs to the
					// scene or actor document, so the key is built from the container document's
					// name and its resource's ID.
					CalleraDoc containDoc = getDocumentForResource(resource);
					setActiveDocument(containDoc.getName() + containDoc.getResource().getID());
				}
				else
				{
					// Same name-plus-ID key that addNormalTab builds.
					setActiveDocument(resource.getName() + resource.getID());
				}
			}
			catch(IllegalArgumentException e)
			{
				log.error(e.getMessage(), e);
			}
			
			return new CompletedTaskHandle("Open Resource", TaskResult.SUCCESS);
		}
		else
		{
			if(!SW.get().getApp().isOpeningResource(resource))
			{
				log.debug("Loading Closed Resource: " + resource);
				return SW.get().getApp().tryOpenResource(resource, isNew);
			}
			else
			{
				return new CompletedTaskHandle("Open Resource", TaskResult.SUCCESS);
			}
		}
	}
	
	/**
	 * Like openResource, but opens several resources as a single task.
	 */
	public TaskHandle openResources(List<EditableResource> resources)
	{
		// Each resource that is neither open nor loading runs as a sub task of one task. Progress
		// counts every listed resource, skipped ones included, so the bar reaches the total.
		String taskName = "Opening Resources";
		if(resources.isEmpty())
		{
			return new CompletedTaskHandle(taskName, TaskResult.SUCCESS);
		}
		
		return TaskManager.runTask(taskName, task -> 
		{
			TaskState.DiscreteProgressState progress = new TaskState.DiscreteProgressState("Opened");
			task.setTaskState(progress);
			
			int numOpened = 0;
			int total = resources.size();
			progress.setProgress(numOpened, total, "");
			
			for(EditableResource resource : resources) 
			{
				if(!isResourceOpen(resource) && !SW.get().getApp().isOpeningResource(resource)) 
				{
					// Used heap is total minus free, and it must stay under 90% of max. For
					// example, with max 4000 MB, total 3800 and free 200, used is 3600, which is
					// not below 3600, so the task fails. Resources already opened stay open, and
					// the remaining ones are not opened.
					boolean memOk = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) < (.90 * Runtime.getRuntime().maxMemory());
					if(!memOk)
					{
						throw task.failWithError("Low memory remaining",
							"Callera is running low on memory, so the remaining resources have not been opened.");
					}
					
					log.debug("Loading Closed Resource: " + resource);
					// The workspace passed to the sub task comes from the SWC registry, not from
					// this instance.
					var sub = new OpenResourceTask(SWC.get(IWorkspace.class), resource, false);
					task.runSubTask(sub.getTaskName(), sub);
				}

				progress.setProgress(++numOpened, total, "");
			}
		});
	}
	
	/**
	 * Maps a generated Haxe source reference back to its origin. With no game or no owning
	 * snippet, the class file is opened externally at the starting line. A code mode snippet is
	 * opened and the reference is highlighted in its code tab. A design mode snippet has its
	 * designer shown with the reference highlighted. Both callbacks run on the Swing thread.
	 */
	public void openHaxeSource(Game game, HXSourceReference ref)
	{
		if(game == null)
		{
			ExternalAppLauncher.openInCodeEditor(new File(ref.getClassPath()), ref.getStartingLine());
			return;
		}

		Snippet s = ref.getSnippet(game);
		if(s == null)
		{
			ExternalAppLauncher.openInCodeEditor(new File(ref.getClassPath()), ref.getStartingLine());
		}
		else if(!s.isDesignMode())
		{
			SWC.get(Workspace.class).openResource(s, false)
					.onSuccess(SwingUtilities::invokeLater, () ->
					{
						// Casts to SnippetCodeTab, which assumes that the editor component of a
						// snippet outside design mode is always a code tab.
						SnippetCodeTab tab = (SnippetCodeTab) SWC.get(Workspace.class).getDocumentForResource(s).getResourceEditor().getEditorComponent();
						tab.highlightReference(ref);
					});
		}
		else
		{
			SWC.get(Workspace.class).openResource(s, false)
					.onSuccess(SwingUtilities::invokeLater, () ->
					{
						// The pattern match also rejects a null holder, so nothing happens if the
						// designer is not available.
						if(SnippetDesignerHolder.fromResource(s) instanceof SnippetDesignerHolder sdHolder)
						{
							sdHolder.showSnippetDesigner();
							sdHolder.getSnippetDesigner().highlightDesignModeHXSources(Arrays.asList(ref));
						}
					});
		}
	}
	
	/**
	 * Called back once a resource has loaded. The clean copy is taken before the editor can touch
	 * the resource, and only for resources that already exist, so a new resource has nothing to
	 * revert to and is removed on discard instead. The document joins the set before its tab is
	 * added, and the just-created flag is applied last.
	 */
	@Override
	public void finishOpenResource(EditableResource resource, boolean isNew) 
	{
		var doc = CalleraDoc.createNormalDocument(resource);
		
		if(!isNew)
		{
			copyCleanState(resource);
		}
		
		AbstractEditor abstractEditor = ResourceEditorProviders.createEditor(doc, resource);
		doc.setEditor(abstractEditor);
		
		doc.opened();
		abstractEditor.getEditorComponent().init(abstractEditor);
		
		openedDocuments.add(doc);
		addNormalTab((JComponent) abstractEditor.getEditorComponent(),
				resource.getName(), resource.getID());
		
		if(isNew)
		{
			doc.justCreated();
		}
	}
	
	/**
	 * Mirrors the structure that revertToOldState walks: a scene also snapshots its event snippet,
	 * and an actor type snapshots its event snippet and sprite, because those are edited within
	 * the same tab. Taking a copy again for the same object replaces the earlier copy.
	 */
	public void copyCleanState(EditableResource resource)
	{
		if(resource instanceof SceneModel scene)
		{
			if(resource.getProject().getResource(Snippet.class, scene.getEventSnippetID()) instanceof Snippet snippet)
			{
				copyCleanState(snippet);
			}
		}
		else if(resource instanceof IActorType actorType)
		{
			if(resource.getProject().getResource(Snippet.class, actorType.getEventSnippetID()) instanceof Snippet snippet)
			{
				copyCleanState(snippet);
			}
			
			if(actorType.getSprite() instanceof EditableSprite sprite)
			{
				copyCleanState(sprite);
			}
		}
		
		EditableResource copy = resource.copy();
		cleanStateCopies.put(resource, copy);
	}
	
	@Override
	public CalleraDoc getDocumentForResource(EditableResource r)
	{
		for(CalleraDoc d : openedDocuments)
		{
			EditableResource other = d.getResource();
			
			if(r instanceof Snippet && other instanceof SceneModel scene && scene.getEventSnippetID() == r.getID())
			{
				return d;
			}
			else if(r instanceof Snippet && other instanceof IActorType act && act.getEventSnippetID() == r.getID())
			{
				return d;
			}
			else if(r.getClass().isAssignableFrom(other.getClass()) && r.getID() == other.getID())
			{
				return d;
			}
		}
		
		return null;
	}

	/**
	 * A sprite counts as open when an open actor type uses a sprite with its ID, and a snippet
	 * counts as open when it is the event snippet of an open scene or actor type. Everything else
	 * falls through to getDocumentForResource.
	 */
	public boolean isResourceOpen(EditableResource resource)
	{
		if(resource instanceof EditableSprite)
		{
			for(CalleraDoc d : openedDocuments)
			{
				if(d.getResource() instanceof IActorType type)
				{
					if(type.getSprite().getID() == resource.getID())
					{
						return true;
					}
				}
			}
		}
		
		if(resource instanceof Snippet)
		{
			for(CalleraDoc d : openedDocuments)
			{
				EditableResource r = d.getResource();
				if(r instanceof SceneModel scene)
				{
					if(scene.getEventSnippetID() == resource.getID())
					{
						return true;
					}
				}
				else if(r instanceof IActorType type)
				{
					if(type.getEventSnippetID() == resource.getID())
					{
						return true;
					}
				}
			}
		}
		
		return getDocumentForResource(resource) != null;
	}
	
	/**
	 * Returns false for the game center and welcome tabs. True only means a close was requested,
	 * because documentComponentClosing can still veto it through cancel or autosave.
	 */
	public boolean closeCurrentDocument() 
	{
		if(isNotAllowedToClose())
		{
			return false;
		}
		
		closeSingleDocument(getActiveDocumentName());
		
		return true;
	}
	
	/**
	 * Matches the active document's name against the localized titles, which relies on those tabs
	 * using their title as the document name.
	 */
	private boolean isNotAllowedToClose()
	{
		return getActiveDocumentName().equals(lang.get("gamecenter.title")) 
				|| getActiveDocumentName().equals(lang.get("welcome.tabtitle"));
	}
	
	/**
	 * Only modify and group events are forwarded; every other event type is ignored.
	 */
	public void broadcastEvent(Event e)
	{
		if(e instanceof ModifyEvent)
		{
			onModifyResource(e.getResource());
		}
		else if(e instanceof GroupEvent)
		{
			onModifyGroups();
		}
	}
	
	public void onModifyGroups()
	{
		for(CalleraDoc doc : openedDocuments)
		{
			doc.getResourceEditor().onModifyGroup();
		}
	}
	
	public void listenForResourceEvents(Game game)
	{
		// This listener is inserted at the front of the list, while the one below is appended. The
		// deleted resource's own tab is force-closed here, and the appended listener then tells
		// the remaining editors about the deletion.
		game.insertResourceListener(0, evt -> 
		{
			if(evt.type() == ResourceList.EventType.VALUE_REMOVED)
			{
				onPreDeleteResource(evt.value());
			}
		});
		
		game.addResourceListener(evt -> 
		{
			if(evt.type() == ResourceList.EventType.VALUE_ADDED)
			{
				onCreateResource(evt.value());
			}
			if(evt.type() == ResourceList.EventType.VALUE_REMOVED)
			{
				onDeleteResource(evt.value());
			}
		});
	}
	
	/**
	 * Force-closes the tab whose key is the deleted resource's name plus ID, so unsaved edits are
	 * dropped without a prompt or revert. Null values are ignored.
	 */
	private void onPreDeleteResource(Resource resource)
	{
		if(resource == null) return;
		
		if(resource instanceof EditableResource editableResource &&
				isResourceOpen(editableResource))
		{
			log.debug("Removing deleted resource from opened documents: " + resource);
			
			//Force close the document
			forceClose = true;
			closeSingleDocument(resource.getName() + resource.getID()); 
			forceClose = false;
		}
	}
	
	/**
	 * Editors must not open or close documents from these callbacks, since that would change the
	 * set being iterated.
	 */
	private void onCreateResource(Resource resource)
	{
		for(CalleraDoc doc : openedDocuments)
		{
			doc.getResourceEditor().onCreateResource(resource);
		}
	}
	
	private void onModifyResource(Resource resource)
	{
		for(CalleraDoc doc : openedDocuments)
		{
			doc.getResourceEditor().onModifyResource(resource);
		}
	}
	
	private void onDeleteResource(Resource resource)
	{
		for(CalleraDoc doc : openedDocuments)
		{
			doc.getResourceEditor().onDeleteResource(resource);
		}
	}
	
	/**
	 * Re-keys the active tab to the document's current name plus ID, then sets the title, with "*"
	 * appended when dirty: a dirty "Player" shows "Player*".
	 */
	public void refreshCurrentTab() 
	{
		var editor = getCurrentComponent();
		if(editor == null)return;
		
		var doc = editor.getDocument();
		
		EditableResource r = doc.getResource();
		String currName = getCurrentDocument().getName();
		String newDocName = currName + r.getID();
		
		if(!getActiveDocument().getName().equals(newDocName))
		{
			renameDocument(getActiveDocument().getName(), newDocName);
		}

		if(doc.isDirty())
		{
			getActiveDocument().setTitle(currName + "*");
		} 
		else
		{
			getActiveDocument().setTitle(currName);
		}
		
		updateDocument(newDocName);
	}
	
	/**
	 * Finds the tab by the current name plus ID, so it only finds tabs whose name has not changed
	 * since they were keyed. After a rename, refreshTabAfterRename is needed. A miss is only
	 * logged.
	 */
	public void refreshTab(AbstractEditorComponent editor)
	{
		if(editor == null) return;
		
		CalleraDoc doc = editor.getDocument();
		
		EditableResource r = doc.getResource();
		String currName = doc.getName();
		String newDocName = currName + r.getID();
		
		DocumentComponent c = getDocument(newDocName);

		if(c == null) 
		{
			log.debug("Unable to refresh document (" + currName + ")");
		}
		else
		{
			if(!c.getName().equals(newDocName))
			{
				renameDocument(c.getName(), newDocName);
			}
			
			if(doc.isDirty())
			{
				c.setTitle(currName + "*");
			} 
			else
			{
				c.setTitle(currName);
			}
			
			updateDocument(newDocName);
		}
	}
	
	/*
	 * Like refreshTab, but looks the document up by the name it had
	 * before the rename.
	 */
	public void refreshTabAfterRename(AbstractEditorComponent editor, String oldName)
	{
		if(editor == null){ return; }
		
		CalleraDoc doc = editor.getDocument();
		
		EditableResource r = doc.getResource();
		String currName = doc.getName();
		String newDocName = currName + r.getID();
		
		// Uses the old key. For example, after renaming "Hero" with ID 7 to "Player", it finds
		// "Hero7", re-keys it to "Player7" and sets the title to "Player", or "Player*" if dirty.
		DocumentComponent c = getDocument(oldName + r.getID());

		if(c == null) 
		{
			log.warn("Unable to refresh document.\nIf you're opening up a code mode snippet, "
					+ "ignore this message unless you think something is wrong."
					+ "\nIf you just closed a document, ignore this message.");
		}
		else
		{
			if(!c.getName().equals(newDocName))
			{
				renameDocument(c.getName(), newDocName);
			}
			
			if(doc.isDirty())
			{
				c.setTitle(currName + "*");
			} 
			else
			{
				c.setTitle(currName);
			}
			
			updateDocument(newDocName);
		}
	}
	
	/**
	 * Runs after JIDE has actually removed the tab, unlike documentComponentClosing, which can
	 * still veto.
	 */
	public void documentComponentClosed(DocumentComponentEvent e) 
	{
		finishClosingDocument(e.getDocumentComponent());
	}
	
	private void finishClosingDocument(DocumentComponent dc)
	{
		AbstractEditor editor = getEditorForDocument(dc);
		if(editor != null)
		{
			log.debug("Closed Document: " + dc.getName());
			finishClosingDocument(editor);
		}
	}

	/**
	 * Marks the document clean so it is not treated as unsaved, drops it from the set, then closes
	 * the editor component, detaches the editor from the document and signals that the document
	 * closed, in that order. The window is repainted at the end.
	 */
	private void finishClosingDocument(AbstractEditor editor)
	{
		if(editor != null) 
		{
			editor.getDocument().markAsCleanForClose();
			
			openedDocuments.remove(editor.getDocument());

			CalleraDoc doc = editor.getDocument();
			editor.getEditorComponent().close();
			doc.clearEditor();
			doc.closed();
			
			SW.get().repaint();
		}
	}
	
	//If this is being passed through, it only means we haven't closed it yet.
	public void documentComponentClosing(DocumentComponentEvent e) 
	{
		// Decides how a closing tab ends. Force close only detaches. A clean document is detached
		// and its graphics are marked clean. A dirty one is discarded when Control is held, saved
		// first when autosave is on, or otherwise handled by the user's save, discard or cancel
		// answer. Tabs without an editor are not handled.
		DocumentComponent toClose = e.getDocumentComponent(); 

		AbstractEditor editor = getEditorForDocument(toClose);

		if(editor == null)
		{
			return;
		}
		
		CalleraDoc doc = editor.getDocument();
		EditableResource r = doc.getResource();
		AbstractEditorComponent editorComponent = editor.getEditorComponent();
		
		if(forceClose)
		{
			editorComponent.detachFromModel();
			removeFromOpenedDocuments(doc);
			cleanStateCopies.remove(r);
			
			return;
		}
		
		if(r instanceof AtlasResource atlasResource)
		{
			// Every normal close of an atlas resource marks its owning atlas dirty, looked up by
			// atlas ID. A missing atlas is skipped.
			Atlas atlas = editor.getModel().getProject().module(Game.class).getAtlases().get(atlasResource.getAtlasID());
			if(atlas != null)
			{
				atlas.markAsDirty();
			}
		}

		if(doc.isDirty())
		{
			String header = lang.get("globals.confirmchanges", new String[]{doc.getName()});
			String smallPrint = lang.get("globals.confirmchanges.lost");
			
			// Holding Control while closing discards the changes at once, without a prompt.
			if(ModifierTracker.isControlDown())
			{
				editorComponent.detachFromModel();
				removeFromOpenedDocuments(doc);
				discard(doc);
				return;
			}
			
			if(ToolsetConfig.PREFS_AUTOSAVE.get())
			{
				// Vetoes this close, saves the whole project, and on success closes the tab again
				// by name, which runs this method a second time.
				toClose.setAllowClosing(false);
				SW.get().getApp().saveProject().onSuccess(() -> closeSingleDocument(toClose.getName()));
				return;
			}
			
			// Any answer other than the three handled choices leads to no action here.
			Choice result = Prompt.showYesNoCancelPrompt(header, smallPrint, lang.get("globals.save"),
					lang.get("globals.nosave"), lang.get("globals.cancel"));
			if(result == Choice.YES)
			{
				// The editor's data is flushed into the resource before the clean copy is dropped,
				// so the flushed state is what remains.
				flushResourceData(doc);
				removeFromOpenedDocuments(doc);
				editorComponent.detachFromModel();
				cleanStateCopies.remove(r);
				doc.writtenToDisk();
			}
			else if(result == Choice.NO)
			{
				editorComponent.detachFromModel();
				removeFromOpenedDocuments(doc);
				discard(doc);
			}
			else if(result == Choice.CANCEL)
			{
				//Cancel so don't close.
				toClose.setAllowClosing(false);
			}
		}
		else
		{
			editorComponent.detachFromModel();
			removeFromOpenedDocuments(doc);
			cleanStateCopies.remove(r);
			
			// Graphic resources have their cache and disk state marked clean, so closing an
			// unmodified tab leaves nothing flagged for writing.
			if(r instanceof IActorType act)
			{
				EditableSprite sprite = act.getSprite();
				sprite.markCacheAsClean();
				sprite.markDiskAsClean();
			}
			else if(r instanceof EditableBackground bg)
			{
				bg.markDiskAsClean();
				bg.markCacheAsClean();
			}
			else if(r instanceof EditableTileset tset)
			{
				tset.markDiskAsClean();
				tset.markCacheAsClean();
			}
		}
	}
	
	public void flushResourceData(CalleraDoc doc)
	{
		doc.getResourceEditor().getEditorComponent().flushResourceData();
	}
	
	/**
	 * A resource that was never saved is removed from the game entirely, while an existing one is
	 * reverted to the copy taken when it was opened.
	 */
	private void discard(CalleraDoc doc)
	{
		EditableResource r = doc.getResource();
		Game game = r.getProject().module(Game.class);
		
		// If it's a new resource, remove from game
		if(doc.isNew())
		{
			game.removeResource(r);
		}
		
		// If it's an existing resource, revert to the saved state
		else
		{
			revertToOldState(r);
		}
	}
	
	/**
	 * Walks the same structure as copyCleanState, reverting the contained event snippet and sprite
	 * before the resource itself. The copy is removed from the map. If there is none, setTo is
	 * skipped but the resource is still marked clean.
	 */
	private void revertToOldState(EditableResource r) 
	{
		Game game = r.getProject().module(Game.class);
		
		if(r instanceof SceneModel scene)
		{
			if(game.getResource(Snippet.class, scene.getEventSnippetID()) instanceof Snippet snippet)
			{
				revertToOldState(snippet);
			}
		}
		else if(r instanceof IActorType actorType)
		{
			if(game.getResource(Snippet.class, actorType.getEventSnippetID()) instanceof Snippet snippet)
			{
				revertToOldState(snippet);
			}
			
			if(actorType.getSprite() instanceof EditableSprite sprite)
			{
				revertToOldState(sprite);
			}
		}
		
		log.info("Reverting to old state: " + r.getName());
		Resource cleanState = cleanStateCopies.remove(r);
		
		// For design mode snippets, the project's loaded custom blocks and definitions are updated
		// against the clean version before setTo runs. The clean version is null when no copy
		// exists.
		if(r instanceof Snippet snippet && snippet.isDesignMode())
		{
			Snippet cleanSnippetState = cleanState instanceof Snippet clean ? clean : null;
			
			Snippet.updateLoadedCustomBlocksInProject(game, snippet, cleanSnippetState);
			Snippet.updateLoadedDefinitionsInProject(game, snippet, cleanSnippetState);
		}
		
		if(cleanState != null)
		{
			r.setTo(cleanState);
		}
		
		//Mark as clean
		if(r instanceof EditableSprite sprite)
		{
			sprite.markCacheAsClean();
			sprite.markDiskAsClean();
		}
		else if(r instanceof EditableBackground bg)
		{
			bg.markDiskAsClean();
			bg.markCacheAsClean();
		}
		else if(r instanceof EditableTileset tset)
		{
			tset.markDiskAsClean();
			tset.markCacheAsClean();
		}
	}
	
	/**
	 * On each activation the edit and view menus are rebuilt. Non-editor tabs get the default
	 * menus with the edit menu hidden, and editor tabs mount their own. Reload and close are then
	 * enabled by title: the game center and welcome tabs get neither, the forge center gets close
	 * only, and all other tabs get both.
	 */
	public void documentComponentActivated(DocumentComponentEvent e) 
	{
		DocumentComponent c = e.getDocumentComponent();
		
		AbstractEditor editor = getEditorForDocument(c);
		
		// Design editors refresh their favorites every time their tab becomes active.
		if(editor instanceof SnippetDesignEditor designEditor)
		{
			designEditor.updateFavorites();
		}
		
		SW.get().getApp().unmountEditMenu();
		SW.get().getApp().unmountViewMenu();
		
		if(editor == null || editor.getEditorComponent() == null)
		{
			SW.get().getApp().populateEditMenu(SW.get().getApp().getEditMenu());
			SW.get().getApp().populateViewMenu(SW.get().getApp().getViewMenu());
			SW.get().getApp().getEditMenu().setVisible(false);
		}
		else
		{
			editor.getEditorComponent().mountMenu(SW.get().getApp().getEditMenu());
			SW.get().getApp().populateViewMenu(SW.get().getApp().getViewMenu());
			editor.getEditorComponent().mountViewMenu(SW.get().getApp().getViewMenu());
			SW.get().getApp().getEditMenu().setVisible(true);
		}

		log.debug("Activated: " + c.getDisplayTitle());			

		if(c.getDisplayTitle().equals(lang.get("gamecenter.title")) || c.getDisplayTitle().equals(lang.get("welcome.tabtitle")))
		{
			AppActions.get().reloadDocument.setEnabled(false);
			AppActions.get().closeDocument.setEnabled(false);
		}
		else if(c.getDisplayTitle().equals(lang.get("forgecenter.title")))
		{
			AppActions.get().reloadDocument.setEnabled(false);
			AppActions.get().closeDocument.setEnabled(true);
		}
		else
		{
			SW.get().getApp().getEditMenu().setEnabled(true);			
			AppActions.get().reloadDocument.setEnabled(true);
			AppActions.get().closeDocument.setEnabled(true);
		}
		
		if(c.getDisplayTitle().equals(lang.get("forgecenter.title")))
		{
			// On the forge center, export is turned off when no project is open; otherwise its
			// state is left unchanged.
			if(ProjectManager.noProjectOpened())
			{
				AppActions.get().exportProject.setEnabled(false);
			}
		}
		else if(c.getDisplayTitle().equals(lang.get("welcome.tabtitle")))
		{
			SW.get().getApp().getWelcomeCenter().refreshExportButton();
		}
	}

	/**
	 * Closes the document's tab by resource name plus ID with the save prompt and the revert
	 * skipped, then clears the flag.
	 */
	public void forceClose(CalleraDoc doc) 
	{
		forceClose = true;
		log.debug(doc.getResource().getName() + doc.getResource().getID());
		closeSingleDocument(doc.getResource().getName() + doc.getResource().getID());
		forceClose = false;
	}

	public void documentComponentDeactivated(DocumentComponentEvent e)
	{
		DocumentComponent c = e.getDocumentComponent();

		// Only a scene editor losing focus turns off the menu accelerator bypass and the global
		// key dispatcher; deactivating other tabs changes nothing.
		AbstractEditor editor = getEditorForDocument(c);
		
		if(editor instanceof SceneEditor)
		{
			SWC.get(MenuAcceleratorBypass.class).disable();
			SW.get().getGlobalKeyDispatcher().disable();
		}
	}

	public void documentComponentOpened(DocumentComponentEvent e) {}
	
	public void documentComponentMoved(DocumentComponentEvent e) {}
	
	public void documentComponentMoving(DocumentComponentEvent e) {}
	
	/**
	 * Handles only "resource" URLs of the form resource:/snippets/<id>, optionally followed by
	 * /vars/<varId> or a #block fragment. For example, resource:/snippets/15/vars/3 splits into
	 * snippets, 15, vars and 3, opens snippet 15 and then shows variable 3. A non-numeric ID
	 * parses to -1. Other first segments are ignored without a log.
	 */
	public void openLink(URL url)
	{
		if(url.getProtocol().equals("resource"))
		{
			Game activeGame = Game.getActiveGame();
			if(activeGame == null)
			{
				log.error("Can't open link (" + url + "): no game open");
				return;
			}
			
			String urlFull = url.getFile();
			if(!urlFull.startsWith("/"))
			{
				log.error("Can't open link (" + url + "): paths should be absolute");
				return;
			}
			
			// substring(1) drops the leading slash that was checked above, so urlParts[0] is the
			// first path segment.
			String[] urlParts = url.getFile().substring(1).split("/");
			
			if(urlParts[0].equals("snippets"))
			{
				if(urlParts.length < 2)
				{
					log.error("Can't open link (" + url + "): no snippet ID given");
					return;
				}
				
				int snippetId = ParsingHelper.parseInt(urlParts[1], -1);
				Snippet snippet = activeGame.getResource(Snippet.class, snippetId);
				if(snippet == null)
				{
					log.error("Can't open link (" + url + "): no snippet with ID " + snippetId);
					return;
				}
				
				TaskHandle openResourceTask = openResource(snippet, false);
				
				// The variable path is checked before the fragment, so a URL with both never
				// highlights a block.
				if(urlParts.length == 4 && urlParts[2].equals("vars"))
				{
					int varId = ParsingHelper.parseInt(urlParts[3], -1);
					Variable var = snippet.getVariables().get(varId);
					if(var == null)
					{
						// The snippet has already started opening even when the variable is
						// missing.
						log.error("Can't open link (" + url + "): no var with ID " + varId + " in " + snippet.getNiceNameInformative(false));
						return;
					}
					else
					{
						openResourceTask.onSuccess(SwingUtilities::invokeLater, () ->
						{
							if(SnippetDesignerHolder.fromResource(snippet) instanceof SnippetDesignerHolder sdHolder)
							{
								sdHolder.getSnippetDesigner().showVariable(var);
							}
						});
					}
				}
				else if(url.getRef() != null)
				{
					BlockReference ref = BlockReference.fromString(url.getRef());
					if(ref == null)
					{
						log.error("Can't handle link reference (" + url + ")");
						return;
					}
					
					openResourceTask.onSuccess(SwingUtilities::invokeLater, () ->
					{
						if(SnippetDesignerHolder.fromResource(snippet) instanceof SnippetDesignerHolder sdHolder)
						{
							sdHolder.getSnippetDesigner().highlightBlockReference(ref);
						}
					});
				}
			}
		}
	}
	
	/**
	 * Picks a tab's background by the exact class of its component. Selected tabs always use the
	 * theme color, while the game center and any unmapped class get null.
	 */
	private static final class WorkspaceTabColorProvider extends TabColorProvider
	{
		private final HashMap<Class<?>, Color> tabColorMap;
		
		private final JideTabbedPane tabPane;
		
		public WorkspaceTabColorProvider(JideTabbedPane tabPane)
		{
			this.tabPane = tabPane;
			
			tabColorMap = new HashMap<>();
			tabColorMap.put(GameCenter.class, null);
			tabColorMap.put(ActorTab.class, new Color(0x59A2C0));
			tabColorMap.put(BackgroundTab.class, new Color(0x9C7FAC));
			tabColorMap.put(FontTab.class, new Color(0xBFBFBF));
			tabColorMap.put(SceneTab.class, new Color(0x779055));
			tabColorMap.put(SnippetCodeTab.class, new Color(0xCA9A61));
			tabColorMap.put(SnippetDesignTab.class, new Color(0xCA9A61));
			tabColorMap.put(SoundTab.class, new Color(0x576CA5));
			tabColorMap.put(TilesetTab.class, new Color(0xC77588));
		}

		public float getGradient()
		{
			return .8f;
		}

		public Color getColor(int tabIndex, boolean isSelected)
		{
			if(isSelected)
			{
				return Theme.COMMAND_BAR_START;
			}
			
			Component c = tabPane.getComponentAt(tabIndex);
			return tabColorMap.get(c.getClass());
		}
	}
	
	/**
	 * Selected tab text uses the theme text color and every other tab is black. There is no
	 * gradient and no background override.
	 */
	private static final class WorkspaceTabTextColorProvider implements JideTabbedPane.ColorProvider
	{
		private final JideTabbedPane tabPane;
		
		public WorkspaceTabTextColorProvider(JideTabbedPane tabPane)
		{
			this.tabPane = tabPane;
		}
		
		@Override
		public float getGradientRatio(int index)
		{
			return 0f;
		}
		
		@Override
		public Color getForegroundAt(int index)
		{
			return tabPane.getSelectedIndex() == index ? Theme.TEXT_COLOR : Color.BLACK;
		}
		
		@Override
		public Color getBackgroundAt(int index)
		{
			return null;
		}
	}
	
	/**
	 * Switches tabs during a drag. When the pointer moves to a different tab, or off all tabs, the
	 * drag timer is reset. While it stays over the same tab with a time value of 300 or more, that
	 * tab is selected. -1 means no tab.
	 */
	private static final class WorkspaceTabHoverListener implements HoverListener
	{
		private final JideTabbedPane tabPane;
		private int hoveredTab = -1;
		
		public WorkspaceTabHoverListener(JideTabbedPane tabPane)
		{
			this.tabPane = tabPane;
		}
		
		@Override
		public boolean acceptsDragEvents(DragSource source, Component component)
		{
			return true;
		}
		
		@Override
		public void componentHovered(DragSource source, Component component, int x, int y, long time)
		{
			var currentlyHovered = tabPane.getTabAtLocation(x, y);
			if(currentlyHovered != hoveredTab)
			{
				DragManager.get(MainWindow.get()).resetDragTimer();
			}
			else if(time >= 300 && currentlyHovered != -1)
			{
				tabPane.setSelectedIndex(currentlyHovered);
			}
			
			hoveredTab = currentlyHovered;
		}
		
		@Override
		public void componentHoverEnded(DragSource source, Component component)
		{
			// Clearing the hovered tab makes a later return to the same tab count as a change, so
			// the timer is reset again before the tab can switch.
			hoveredTab = -1;
		}
	}
}
