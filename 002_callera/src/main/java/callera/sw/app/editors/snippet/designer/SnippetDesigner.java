/*
 * Hosts the block-based design editor for one snippet. It is a JIDE docking panel whose workspace
 * holds a single scroller showing one EditArea at a time, with palette, variables, favorites,
 * events and find/replace frames around it. Each edit area is keyed by an event ID, and -1 is the
 * default area. Batched changes to the snippet's design source arrive through snippetSourceChanged
 * and are mirrored onto the blocks of loaded areas; unless they are replays from history, they are
 * also recorded for undo. Menu and shortcut commands route through actionPerformed, and
 * attribute-access searches run a project-wide scan on a background task before showing grouped
 * results; detachFromModel and close release what the constructor registered.
 */
package callera.sw.app.editors.snippet.designer;

import static callera.sw.core.lib.snippet.designer.block.VariableSearch.AccessType.ASSIGN;
import static callera.sw.core.lib.snippet.designer.block.VariableSearch.AccessType.QUERY;

import com.explodingpixels.macwidgets.MacIcons;
import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockableHolderPanel;
import com.jidesoft.docking.DockingManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.undo.CompoundEdit;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

import callera.app.actions.EditorActions;
import callera.app.actions.SAction;
import callera.app.comp.GroupButton;
import callera.app.comp.HorizontalStrut;
import callera.app.comp.Prompt;
import callera.app.comp.PunchIconFactory;
import callera.app.comp.UI;
import callera.app.comp.dg.MessageDialog;
import callera.app.comp.tree.GroupingTreeModel;
import callera.app.comp.util.MenuHelper;
import callera.app.doc.AbstractEditorComponent;
import callera.app.io.IconLoader;
import callera.app.lnf.Lnf;
import callera.app.lnf.Theme;
import callera.app.main.AppCapabilities;
import callera.app.main.MainWindow;
import callera.app.main.ModalManager;
import callera.core.SWC;
import callera.core.api.search.CodeFindResult;
import callera.core.api.tasks.TaskManager;
import callera.core.io.FileHelper;
import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.design.Context;
import callera.core.lib.code.design.ContextSet;
import callera.core.lib.code.design.Definition;
import callera.core.lib.code.design.block.IBlock;
import callera.core.lib.code.design.block.IField;
import callera.core.lib.code.design.field.FieldInputTypes;
import callera.core.lib.code.gen.CodeBuilder;
import callera.core.lib.code.snippet.BehaviorEvent;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.code.snippet.Variable;
import callera.core.loc.LanguagePack;
import callera.core.util.CollectionHelper;
import callera.core.util.OS;
import callera.core.util.ParsingHelper;
import callera.core.util.Worker;
import callera.sw.app.actions.DockingActions;
import callera.sw.app.dg.FindAllDialog;
import callera.sw.app.doc.FlatDockingManager;
import callera.sw.app.doc.Workspace;
import callera.sw.app.editors.scene.SceneRenderer;
import callera.sw.app.editors.scene.ScrollbarListener;
import callera.sw.app.editors.snippet.CodeSnippetPreviewDialog;
import callera.sw.app.editors.snippet.SnippetDesignTab;
import callera.sw.app.editors.snippet.SnippetDesignerHolder;
import callera.sw.app.editors.snippet.SnippetEditorActions;
import callera.sw.app.editors.snippet.SnippetHolder;
import callera.sw.app.editors.snippet.SnippetPropertiesDialog;
import callera.sw.app.editors.snippet.designer.block.Block;
import callera.sw.app.editors.snippet.designer.block.BlockSelection;
import callera.sw.app.editors.snippet.designer.block.Field;
import callera.sw.app.editors.snippet.designer.block.Group;
import callera.sw.app.editors.snippet.designer.codebuilder.DesignModeCodeBuilder;
import callera.sw.app.editors.snippet.designer.palette.FavoritePalette;
import callera.sw.app.editors.snippet.designer.palette.Palette;
import callera.sw.app.editors.snippet.designer.palette.PaletteContainer;
import callera.sw.app.editors.snippet.designer.search.BlockDefinitionPattern;
import callera.sw.app.editors.snippet.designer.search.BlockFinder;
import callera.sw.app.editors.snippet.designer.search.BlockPattern;
import callera.sw.app.editors.snippet.designer.search.BlockTagsPattern;
import callera.sw.app.editors.snippet.designer.search.FindAndReplace;
import callera.sw.app.editors.snippet.designer.search.FindAndReplacePane;
import callera.sw.app.editors.snippet.vars.VariablePane;
import callera.sw.app.main.SW;
import callera.sw.app.search.FindCodeResultsPanel;
import callera.sw.core.lib.attribute.HaxeAttributeTypes;
import callera.sw.core.lib.attribute.SWAttributeTypes;
import callera.sw.core.lib.game.GameAttribute;
import callera.sw.core.lib.snippet.designer.Definitions;
import callera.sw.core.lib.snippet.designer.ast.AstBlock;
import callera.sw.core.lib.snippet.designer.ast.BlockReference;
import callera.sw.core.lib.snippet.designer.ast.SnippetSource;
import callera.sw.core.lib.snippet.designer.ast.SnippetSourceVisitor;
import callera.sw.core.lib.snippet.designer.ast.event.AddCustomBlockEvent;
import callera.sw.core.lib.snippet.designer.ast.event.AddCustomBlockOnlyEvent;
import callera.sw.core.lib.snippet.designer.ast.event.AddEditAreaEvent;
import callera.sw.core.lib.snippet.designer.ast.event.AddReceiverOnlyEvent;
import callera.sw.core.lib.snippet.designer.ast.event.AddVariableEvent;
import callera.sw.core.lib.snippet.designer.ast.event.BlockCommentEvent;
import callera.sw.core.lib.snippet.designer.ast.event.BlockFieldModifiedEvent;
import callera.sw.core.lib.snippet.designer.ast.event.BlocksInsertedEvent;
import callera.sw.core.lib.snippet.designer.ast.event.BlocksMovedEvent;
import callera.sw.core.lib.snippet.designer.ast.event.BlocksRemovedEvent;
import callera.sw.core.lib.snippet.designer.ast.event.ChangeCustomBlockEvent;
import callera.sw.core.lib.snippet.designer.ast.event.ChangeVariableEvent;
import callera.sw.core.lib.snippet.designer.ast.event.CompoundSnippetSourceListener;
import callera.sw.core.lib.snippet.designer.ast.event.CreateAnchorEvent;
import callera.sw.core.lib.snippet.designer.ast.event.DefinitionUpdatesListener;
import callera.sw.core.lib.snippet.designer.ast.event.MoveAnchorEvent;
import callera.sw.core.lib.snippet.designer.ast.event.RemoveAnchorEvent;
import callera.sw.core.lib.snippet.designer.ast.event.RemoveCustomBlockEvent;
import callera.sw.core.lib.snippet.designer.ast.event.RemoveCustomBlockOnlyEvent;
import callera.sw.core.lib.snippet.designer.ast.event.RemoveEditAreaEvent;
import callera.sw.core.lib.snippet.designer.ast.event.RemoveReceiverOnlyEvent;
import callera.sw.core.lib.snippet.designer.ast.event.RemoveVariableEvent;
import callera.sw.core.lib.snippet.designer.ast.event.RenameEditAreaEvent;
import callera.sw.core.lib.snippet.designer.ast.event.SnippetSourceEvent;
import callera.sw.core.lib.snippet.designer.ast.event.SnippetSourceEventCompounder;
import callera.sw.core.lib.snippet.designer.ast.event.ToggleEditAreaEvent;
import callera.sw.core.lib.snippet.designer.ast.xml.XMLWriter;
import callera.sw.core.lib.snippet.designer.block.VariableSearch;
import callera.sw.core.lib.snippet.designer.block.VariableSearch.AttributeAccessWrapper;
import callera.sw.core.lib.snippet.designer.block.VariableSearch.SnippetVariableAccess;
import callera.sw.core.lib.snippet.designer.block.VariableSearch.VariableAccess;
import callera.sw.core.platform.haxe.sourcemap.HXSourceReference;

/**
 * Listens to its own action copies (ActionListener), to design-source replacement on the model
 * (PropertyChangeListener), to batched source edits (CompoundSnippetSourceListener) and to
 * definition changes (DefinitionUpdatesListener). All of these listeners are wired in the
 * constructor.
 */
public class SnippetDesigner extends DockableHolderPanel implements SnippetHolder, ActionListener, PropertyChangeListener, CompoundSnippetSourceListener, DefinitionUpdatesListener
{
	private static final Logger log = Logger.getLogger(SnippetDesigner.class);
    private static final LanguagePack lang = LanguagePack.get();
	
	/**
	 * Width in pixels for the side frames; it is also the preferred width of the designer and of
	 * the variables wrapper, and the minimum width createModule gives those frames.
	 */
	private static final int SIDE_WIDTH = 430;
	/**
	 * Initial height of the palette frame; the find/replace frame is created with twice this, 200
	 * pixels.
	 */
	private static final int FRAME_HEIGHT = 100;
	
	private static final int TOP_RIGHT = 1;
	
	/**
	 * Key under which save and resetLayout store the docking layout; it is also handed to
	 * UI.setupDockingManager so the same stored layout is used at setup.
	 */
	private static final String LAYOUT_KEY = "designmode2";
	
	/**
	 * Container inside paletteWrapper whose single child is swapped among palette, varWrapper and
	 * favoriteWrapper by the "mod.palette", "mod.variables" and "sb.mode.favorites" commands in
	 * actionPerformed.
	 */
	private JPanel rightPaneView;
	private JPanel varWrapper;
	private JPanel paletteWrapper;
	private JPanel favoriteWrapper;
	
	/**
	 * Events list frame content; it is refreshed whenever an edit area is added, removed, toggled
	 * or renamed, and it also holds the set of events flagged with errors or search hits.
	 */
	private EventsPane eventsWrapper;
	private FindAndReplacePane findReplaceWrapper;
	
	private DockingManager dm;
	/**
	 * Snippet being edited; close sets it to null, so nothing that reads it may run after close.
	 */
	private Snippet model;
	
	private PaletteContainer palette;
	private FavoritePalette favorites;
	
	/**
	 * Edit area currently shown in the scroller. switchToEditArea replaces it, and arrange, clean,
	 * screenshot background and clearHighlights act on it.
	 */
	private EditArea editArea;
	/**
	 * Shared across all edit areas; switchToEditArea re-targets it, and scrollbar moves re-place
	 * it.
	 */
	private final TrashCan trashCan;
	
	private SnippetDesignerHolder tab;
	
	/**
	 * Built from the undo and redo action copies; reflectSnippetSourceChanges commits one
	 * CompoundEdit to it per batch of source events.
	 */
	private final Undo undoManager;
	
	/**
	 * Starts as the behavior context of the model and is replaced by the shown area's event
	 * context on each switch; palette refreshes are run against it.
	 */
	private ContextSet currentContextSet;

	private final SAction props;
	private VariablePane variablePane;
	private JLabel label;
	private final SAction undoAction;
	private final SAction redoAction;

	private final SAction newEventAction;
	private final SAction nextEventAction;
	private final SAction prevEventAction;
	private SAction toggleSidebarAction;
	private final SAction arrangeAction;
	private final SAction codeAction;
    private final SAction captureAction;
    private final SAction cleanAction;
    private final SAction resetAction;
	private final SAction toggleEventsAction;
	private final SAction clearHighlightAction;
	private final SAction findReplaceAction;

	private final SAction showPaletteAction;
	private final SAction showAttributesAction;
	private final SAction showFavoritesAction;
	
	private GroupButton togglePalette;
	
	private DockableFrame palettePane;
	private DockableFrame varPane;
	private DockableFrame favoritePane;
	private DockableFrame eventsPane;
	private DockableFrame findReplacePane;
	
	/**
	 * Edit areas keyed by event ID. The -1 entry is the default area made first in the
	 * constructor, and the others are one per BehaviorEvent of the model; it is rebuilt wholesale
	 * by propertyChange.
	 */
	private HashMap<Integer, EditArea> editAreas = new HashMap<Integer, EditArea>();
	private final JScrollPane scroller;
	
	private CodePreviewDialog preview;

	// Stores the original, un-converted Snippet Source.
	// Used when converting old-style block references; see convertOldBlockReference in SnippetFormatUpdateHelper
	private SnippetSource originalSource;
	/**
	 * Design source whose edits are currently forwarded through snippetEvents. propertyChange
	 * moves that listener to the new source, and detachFromModel removes it from whichever source
	 * is active.
	 */
	private SnippetSource activeSource;

	/**
	 * Find/replace results whose blocks carry a search flag; clearSearchResults unflags them and
	 * empties the list, and a non-empty list makes clearHighlights close the find/replace frame.
	 */
	private List<FindAndReplace.SearchResult> searchResults = new ArrayList<>();
	private SnippetSourceEventCompounder snippetEvents;

	/**
	 * Definition tags awaiting a refresh. They are added under this set's lock from any thread and
	 * drained on the event thread by reflectDefinitionUpdates, so several notifications arriving
	 * before that runs collapse into one pass.
	 */
	private final Set<String> definitionsUpdated = new HashSet<>();
	/**
	 * Data-source names awaiting a refresh, using the same lock-and-drain scheme as
	 * definitionsUpdated; reflectDataSourceUpdates only checks that the set is non-empty, so the
	 * names themselves never choose which blocks get refreshed.
	 */
	private final Set<String> dataSourcesUpdated = new HashSet<>();
	
	@SuppressWarnings("serial")
	public SnippetDesigner(SnippetDesignerHolder tab, Snippet s) 
	{
		// Binds the docking holder to the main application window.
		super(MainWindow.get());
		
		setLayout(new BorderLayout());
		
		// Platform menu shortcut modifier, Ctrl on most systems and Command on macOS; every
		// accelerator below combines it with a key.
		int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		
		SnippetEditorActions actions = SnippetEditorActions.get();
		EditorActions editorActions = EditorActions.get();

		// Each shared action is copied so this designer can set its own accelerator and listener
		// without affecting other editors; most of these listeners are removed again in close.
		undoAction = editorActions.undo.getCopy();
		undoAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Z, mask));
		undoAction.setListener(this);
		
		redoAction = editorActions.redo.getCopy();
		redoAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Y, mask));
		redoAction.setListener(this);
		
		undoManager = new Undo(undoAction, redoAction);
		
		model = s;
		
		this.tab = tab;
		
		props = actions.modeProps.getCopy();
		props.setListener(this);
		
		setBackground(Theme.LIGHT_BG_COLOR);
		
		newEventAction = actions.eventsAdd.getCopy();	
		newEventAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, mask));
		newEventAction.setListener(this);
		
		nextEventAction = actions.eventsNext.getCopy();
		nextEventAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_0, mask));
		nextEventAction.setListener(this);
		
		prevEventAction = actions.eventsPrevious.getCopy();
		prevEventAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_9, mask));
		prevEventAction.setListener(this);
		
		arrangeAction = actions.arrangeBlocks.getCopy();
		arrangeAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_E, mask));
		arrangeAction.setListener(this);
		
		toggleEventsAction = actions.toggleEvents.getCopy();
		toggleEventsAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_G, mask));
		toggleEventsAction.setListener(this);
		
		showPaletteAction = actions.showPaletteTab.getCopy();
		showPaletteAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, mask));
		showPaletteAction.setListener(this);
		
		showAttributesAction = actions.showAttributesTab.getCopy();
		showAttributesAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_A, mask));
		showAttributesAction.setListener(this);
		
		showFavoritesAction = actions.showFavoritesTab.getCopy();
		showFavoritesAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_H, mask));
		showFavoritesAction.setListener(this);
		
		captureAction = actions.captureScreenshot.getCopy();
		captureAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_T, mask));
		captureAction.setListener(this);
		
		codeAction = actions.previewCode.getCopy();
		codeAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_J, mask));
		codeAction.setListener(this);
		
		cleanAction = actions.cleanUnusedBlocks.getCopy();
		cleanAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_K, mask));
		cleanAction.setListener(this);
		
		resetAction = DockingActions.get().resetLayout.getCopy();
		resetAction.setListener(this);

		clearHighlightAction = actions.clearHighlights.getCopy();
		clearHighlightAction.setListener(this);
		// Escape clears highlights through a window-level binding, so it works whatever component
		// in the window holds focus.
		UI.addWindowKeyBinding(this, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), clearHighlightAction);

		findReplaceAction = actions.findReplace.getCopy();
		findReplaceAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F, mask));
		findReplaceAction.setListener(this);

		// A design source whose event keys are exactly {-1} is treated as the single-area format.
		// It is kept in originalSource so later references can be mapped by
		// convertOldBlockReference, and when the helper returns a conversion, the model's events
		// and design source are replaced with the converted ones. For example, keys {-1} trigger
		// this path while {-1, 3} do not; originalSource stays set even if no conversion comes
		// back.
		activeSource = model.getDesignSource();
		if (activeSource.events.keySet().equals(Set.of(-1)))
		{
			originalSource = activeSource;
			SnippetFormatUpdateHelper.SnippetConversionResult conversionResult = SnippetFormatUpdateHelper.getConversionResult(model, model.getDesignSource());
			if (conversionResult != null)
			{
				model.getEvents().clear();
				model.getEvents().putAll(conversionResult.events());
				activeSource = conversionResult.snippetSource();
				model.setDesignSource(activeSource);
			}
		}
		
		scroller = UI.createScrollPane(new JLabel()); //forces scroller to be full-size
			
		// The default area is created and loaded first so the scroller, trash can and scroll
		// listener have an area to work with; the per-event areas created below are not loaded
		// until they are shown or otherwise need their blocks.
		editArea = createEditArea(-1, s);
		editArea.loadBlocksIfNeeded();
		scroller.setViewportView(editArea);

		trashCan = new TrashCan();
		trashCan.setEditArea(editArea);
		// The trash can's position depends on the scroll offset, so it is re-placed on every
		// adjustment of either scrollbar.
		AdjustmentListener moveTrashCan = e -> trashCan.refreshBounds();
		scroller.getHorizontalScrollBar().addAdjustmentListener(moveTrashCan);
		scroller.getVerticalScrollBar().addAdjustmentListener(moveTrashCan);
		
		for(BehaviorEvent e: model.getEvents().values())
		{
			createEditArea(e.getID(), s);
		}
		
		scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		scroller.setBackground(Theme.NEUTRAL_BG_COLOR);
		scroller.setOpaque(true);
		
		scroller.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Theme.BORDER_COLOR.brighter()));

		scroller.getHorizontalScrollBar().setUnitIncrement(20);
		scroller.getVerticalScrollBar().setUnitIncrement(20);

		AdjustmentListener scrollListener = new ScrollbarListener(editArea);
		scroller.getHorizontalScrollBar().addAdjustmentListener(scrollListener);
		scroller.getVerticalScrollBar().addAdjustmentListener(scrollListener);

		paletteWrapper = new JPanel();
		paletteWrapper.setOpaque(false);
		paletteWrapper.setLayout(new BorderLayout());
		
        rightPaneView = new JPanel();        
        rightPaneView.setLayout(new BorderLayout());
        
		// The initial context is the behavior context of this snippet alone; switchToEditArea
		// replaces it with the shown event's context.
		currentContextSet = new ContextSet();
		currentContextSet.add(Context.getBehavior(model.getID()));
		
        palette = new PaletteContainer(this, model.getGame().getCalleraBehaviorPalette());
		rightPaneView.add(palette, BorderLayout.CENTER);		
		paletteWrapper.add(rightPaneView, BorderLayout.CENTER);

		// Favorites are tied to the snippet's ID and to the default edit area as it stood at
		// construction.
		favorites = new FavoritePalette(model.getID(), editArea);
		favoriteWrapper = new JPanel();
		
		setPreferredSize(new Dimension(SIDE_WIDTH, 1));
		favoriteWrapper.setLayout(new BorderLayout());
		favoriteWrapper.add(favorites, BorderLayout.CENTER);

		variablePane = new VariablePane(tab.getDocument(), this);
		variablePane.switchToModel(model);
		
		// createBottomBar has to run after variablePane exists, because it sets the new-variable
		// accelerator, and before close, because it creates toggleSidebarAction and label.
		tab.setLogicBottomBar(createBottomBar());
		varWrapper = new JPanel();
		varWrapper.setOpaque(false);
		varWrapper.setPreferredSize(new Dimension(SIDE_WIDTH, 1));
		varWrapper.setLayout(new BorderLayout());
		varWrapper.add(variablePane, BorderLayout.CENTER);
		
		JPanel variableButtonBar = UI.createButtonPanel(
			BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.TEXT_COLOR),
				BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.BORDER_COLOR))
		);
		
		variableButtonBar.setPreferredSize(new Dimension(1, 20));
		// On Windows styling the variable buttons get 3 pixel side margins, elsewhere none; the
		// down button always keeps a 3 pixel right margin.
		int leftRightMargin = OS.isWindowsForStyling() ? 3 : 0;
		
		JButton addButton = new JButton(variablePane.getNewAction());
		
		addButton.setText(lang.get("sb.var.add2"));
		addButton.setContentAreaFilled(false);
		addButton.setBorderPainted(false);
		addButton.setMargin(new Insets(0, leftRightMargin, 0, leftRightMargin));
		
		JButton removeButton = new JButton(variablePane.getDeleteAction());
		removeButton.setText("");
		removeButton.setIcon(MacIcons.MINUS);
		removeButton.setContentAreaFilled(false);
		removeButton.setBorderPainted(false);
		removeButton.setMargin(new Insets(0, leftRightMargin, 0, leftRightMargin));
		
		JButton upButton = new JButton(variablePane.getUpAction());
		upButton.setText("");
		upButton.setContentAreaFilled(false);
		upButton.setBorderPainted(false);
		upButton.setMargin(new Insets(0, leftRightMargin, 0, leftRightMargin));
		
		JButton downButton = new JButton(variablePane.getDownAction());
		downButton.setText("");
		downButton.setContentAreaFilled(false);
		downButton.setBorderPainted(false);
		downButton.setMargin(new Insets(0, leftRightMargin, 0, 3));
		
		variableButtonBar.add(addButton);
		HorizontalStrut.addStrut(variableButtonBar);
		variableButtonBar.add(removeButton);
		HorizontalStrut.addStrut(variableButtonBar);
		// The glue pushes the up and down buttons to the right end of the bar, while add and
		// remove stay on the left.
		variableButtonBar.add(Box.createHorizontalGlue());
		HorizontalStrut.addStrut(variableButtonBar);
		variableButtonBar.add(upButton);
		HorizontalStrut.addStrut(variableButtonBar);
		variableButtonBar.add(downButton);
		
		varWrapper.add(variableButtonBar, BorderLayout.NORTH);
		
		favorites.setPreferredSize(palette.getPreferredSize());
		
		eventsWrapper = new EventsPane(this, model.getGame().getCalleraBehaviorEvents());
		findReplaceWrapper = new FindAndReplacePane(this, model);

		dm = getDockingManager();
		
		// These are global UIManager defaults, so they apply to every JideTabbedPane that reads
		// them afterwards, not only to this designer's.
		UIManager.put("JideTabbedPane.tabInsets", new Insets(3, 10, 3, 10));
		UIManager.put("JideTabbedPane.tabAreaInsets", new Insets(0, 0, 0, 0));
		UIManager.put("JideTabbedPane.showIconOnTab", true);
		
		// The callback puts the scroller into the docking workspace and registers the side frames
		// through initModules; it also sets the initial bounds from this panel's location.
		UI.setupDockingManager(
			dm,
			LAYOUT_KEY,
			TOP_RIGHT,
			() ->
			{
				dm.getWorkspace().add(scroller, BorderLayout.CENTER);
				initModules();
			
				dm.setInitBounds(new Rectangle(getLocation().x, getLocation().y, 1, 2));
			}
		);
		// The find/replace frame starts hidden and is opened by findReplaceAction or closed again
		// by clearHighlights.
		dm.hideFrame("globals.findreplace");
		
		// Tab areas show no scroll or close buttons, and an area holding a single frame hides its
		// tab strip entirely.
		dm.setTabbedPaneCustomizer(tabbedPane ->
		{
			tabbedPane.setOpaque(false);
			tabbedPane.setBoldActiveTab(true);
			
			tabbedPane.setShowTabButtons(false);
			tabbedPane.setShowCloseButton(false);
			tabbedPane.setHideOneTab(true);

			tabbedPane.setUseDefaultShowCloseButtonOnTab(false);
			tabbedPane.setShowCloseButtonOnTab(false);
			tabbedPane.setShowCloseButtonOnSelectedTab(false);
		});
		
		// Frames have no title bars and cannot autohide or float, and layout changes do not move
		// keyboard focus.
		dm.setShowTitleBar(false);
		dm.setAutohidable(false);
		
		dm.setFloatable(false);
		dm.setFocusDuringLayout(false);
		dm.setAutoActivateFocusOwner(false);
		
		dm.setProportionalSplits(false);
		dm.getWorkspace().setBackground(Theme.NEUTRAL_BG_COLOR);
		
		setBackground(Theme.NEUTRAL_BG_COLOR);
		
		// A replaced design source on the model reaches propertyChange, and edits within the
		// source reach snippetSourceChanged batched by the compounder. Both registrations, plus
		// the definitions listener, are undone in detachFromModel.
		model.addPropertyChangeListener("design_mode_source", this);
		snippetEvents = new SnippetSourceEventCompounder(this);
		model.getDesignSource().addSourceListener(snippetEvents);

		model.getGame().getDefinitions().addDefinitionUpdatesListener(this);
	}
	
	/**
	 * Chooses the flat-look docking manager when FlatLaf is enabled and otherwise falls back to
	 * the default JIDE manager.
	 */
	@Override
	protected DockingManager createDockingManager(RootPaneContainer rootPaneContainer)
	{
		if (Lnf.USE_FLATLAF)
		{
			return new FlatDockingManager(rootPaneContainer, this);
		}
		else
		{
			return super.createDockingManager(rootPaneContainer);
		}
	}
	
	public void save()
	{
		dm.saveLayoutDataAs(LAYOUT_KEY);
	}
	
	/**
	 * Loads layout data through the manager's no-argument load and then stores the result under
	 * LAYOUT_KEY, so later saves and setups use the reloaded arrangement.
	 */
	public void resetLayout()
	{
		dm.loadLayoutData();
		dm.saveLayoutDataAs(LAYOUT_KEY);
	}
	
	/**
	 * Must run before close, since close sets model and snippetEvents to null and these removals
	 * read both.
	 */
	public void detachFromModel()
	{
		activeSource.removeSourceListener(snippetEvents);
		model.removePropertyChangeListener("design_mode_source", this);
		model.getGame().getDefinitions().removeDefinitionUpdatesListener(this);
	}
	
	/**
	 * Closes every edit area, the docking manager, the side panes and any preview dialog, then
	 * detaches this from the action copies and drops references. After this the designer is
	 * unusable: most fields are null and calls that touch them will fail.
	 */
	public void close()
	{
		removeAll();
		
		for(EditArea e: editAreas.values())
		{
			e.close();
		}
		
		dm.removeAllFrames();
		dm.dispose();
		editArea.close();
		palette.close();
		favorites.close();
		variablePane.close();
		eventsWrapper.close();
		findReplaceWrapper.close();
		if (preview != null)
		{
			preview.dispose();
			preview = null;
		}
		
		undoAction.removeListener(this);
		redoAction.removeListener(this);
		// toggleSidebarAction is created in createBottomBar, not in the constructor.
		toggleSidebarAction.removeListener(this);
		newEventAction.removeListener(this);
		nextEventAction.removeListener(this);
		prevEventAction.removeListener(this);
		arrangeAction.removeListener(this);
		codeAction.removeListener(this);
		captureAction.removeListener(this);
		cleanAction.removeListener(this);
		props.removeListener(this);
		toggleEventsAction.removeListener(this);
		showPaletteAction.removeListener(this);
		showAttributesAction.removeListener(this);
		showFavoritesAction.removeListener(this);
		findReplaceAction.removeListener(this);

		paletteWrapper.removeAll();
		favoriteWrapper.removeAll();
		eventsWrapper.removeAll();
		findReplaceWrapper.removeAll();
		varWrapper.removeAll();
		
		dm = null;		
		rightPaneView = null;
		varWrapper = null;
		paletteWrapper = null;
		favoriteWrapper = null;
		eventsWrapper = null;
		variablePane = null;
		
		favorites = null;
		
		editAreas = null;
		model = null;
		palette = null;
		tab = null;
		editArea = null;
		currentContextSet = null;
		snippetEvents = null;
	}
	
	/* Getters/Setters */
	
	public HashMap<Integer, EditArea> getEditAreas()
	{
		return editAreas;
	}
	
	public ContextSet getCurrentContextSet()
	{
		return currentContextSet;
	}

	public TrashCan getTrashCan()
	{
		return trashCan;
	}
	
	/* Editor logic */
	
	public EditArea createEditArea(int eventID, Snippet s)
	{
		EditArea area = new EditArea(eventID, tab, this, s);
		editAreas.put(eventID, area);
		area.setScrollPane(scroller);
		
		return area;
	}
	
	/**
	 * An ID with no area falls back to the default area -1. For example, switchToEditArea(7) with
	 * no area 7 shows the -1 area and disables arrange, because arranging is enabled only for
	 * event areas.
	 */
	public void switchToEditArea(int eventID)
	{
		if(editAreas.containsKey(eventID))
		{
			editArea = editAreas.get(eventID);
		}
		
		else
		{
			editArea = editAreas.get(-1);
			eventID = -1;
		}

		// Blocks are loaded before the context set and palette are refreshed from this area, since
		// the area may never have been shown before.
		editArea.loadBlocksIfNeeded();

		currentContextSet = editArea.getEventContextSet();
		
		palette.refreshActivePalette(currentContextSet);
		
		arrangeAction.setEnabled(eventID != -1);
		
		trashCan.setEditArea(editArea);

		scroller.setViewportView(editArea);
		scroller.revalidate();
		scroller.repaint();
	}
	
	public void removeEvent(BehaviorEvent event)
	{
		// Removes the area for the event and closes it.
		editAreas.remove(event.getID()).close();
	}
	
	public void addEvent(BehaviorEvent event)
	{
		editAreas.put(event.getID(), createEditArea(event.getID(), model));
	}

	/**
	 * Builds one image from every event area: each area is loaded if needed, and every anchor
	 * whose root group holds exactly one block, an event block, contributes a captured image. The
	 * default area -1 is skipped, and if no image is found a message is shown and nothing else
	 * happens.
	 */
	public void captureScreenshot()
	{
		ArrayList<BufferedImage> eventImages = new ArrayList<>();
		for (EditArea area : editAreas.values())
		{
			if (area.getEventID() != -1)
			{
				area.loadBlocksIfNeeded();
				for (InteractiveArea.ContentAnchor anchor : area.getAllAnchors())
				{
					if (anchor.getRoot() instanceof Group g && (g.getNumBlocks() == 1 && g.getFirst().isEvent()))
					{
						eventImages.add(area.captureGroupImage(g));
					}
				}
			}
		}
		if (eventImages.isEmpty())
		{
			MessageDialog.showGenericDialog("Cannot take Screenshot", "This behavior has no events to take a screenshot of. Create an event first.");
			return;
		}

		// Images are stacked vertically: the width is the widest image and the height is the sum
		// of all heights. For example, 300x100 and 500x40 give 500x140, with the second image
		// drawn at y=100; the fill with the current area's background pads the narrower images.
		int maxWidth = 0;
		int maxHeight = 0;
		int drawHeight = 0;
		for (BufferedImage img : eventImages)
		{
			maxWidth = Math.max(maxWidth, img.getWidth());
			maxHeight += img.getHeight();
		}
		
		BufferedImage img = new BufferedImage(maxWidth, maxHeight, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.createGraphics();
		g.setColor(editArea.getBackground());
		g.fillRect(0, 0, maxWidth, maxHeight);

		for (BufferedImage eventImg : eventImages)
		{
			g.drawImage(eventImg, 0, drawHeight, null);
			drawHeight += eventImg.getHeight();
		}
		g.dispose();

		// The capture callback decides whether the image should also be saved; only then is a file
		// chosen, and a ".png" suffix is added when missing.
		boolean saveToDisk = SceneRenderer.onScreenCaptureCallback(img);
		
		if (saveToDisk)
		{
			try
			{
				File file = Prompt.showSaveFileChooser(model.getName() + ".png");
				if (file != null)
				{
					file = FileHelper.ensureFileEndsWith(file, ".png");
					ImageIO.write(img, "png", file);
					MessageDialog.showGenericDialog(lang.get("capture.title"), String.format(lang.get("capture.body"), file.getName()));
					FileHelper.revealInExplorer(file, FileHelper.RevealAction.SELECT);
				}
			}
			catch(IOException e)
			{
				log.error(e.getMessage(), e);
				MessageDialog.showErrorDialog(lang.get("globals.error"), lang.get("capture.error"));
			}
		}
	}
	
	@Override
	protected void paintComponent(Graphics g) 
	{
		super.paintComponent(g);
		
		((Graphics2D) g).setRenderingHint
		(
				RenderingHints.KEY_ANTIALIASING, 
				RenderingHints.VALUE_ANTIALIAS_OFF
		);
		
		g.setColor(Theme.NEUTRAL_BG_COLOR);
		g.fillRect(0, 0, getSize().width, getSize().height);
	}
	
	/**
	 * A null palette is ignored; otherwise the palette is refreshed against the current context
	 * set.
	 */
	public void refreshPaletteContext(Palette palette)
	{
		if(palette != null)
		{
			palette.refresh(currentContextSet, false);
		}
	}
	
	/* Getters/Setters */
	
	public AbstractEditorComponent getTab()
	{
		return tab;
	}	
	
	public void markDirty()
	{
		tab.getDocument().markAsDirty();
	}
	
	public EditArea getEditArea()
	{
		return editArea;
	}
	
	@Override
	public Snippet getModel() 
	{
		return model;
	}
	
	public PaletteContainer getPaletteContainer()
	{
		return palette;
	}

	/**
	 * Serializes the active design source, not the model's, to an XML string; on an IOException it
	 * logs and returns null.
	 */
	@Override
	public String getText()
	{
		try {
			Document document = FileHelper.newDocument();
			XMLWriter.writeSnippet(document, asSnippetSource(), 1);

			return FileHelper.writeXMLToString(document);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * The snippet's design tree was replaced: the designer follows the new one and shows it anew,
	 * on the event it showed.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		activeSource.removeSourceListener(snippetEvents);
		activeSource = (SnippetSource) evt.getNewValue();
		activeSource.addSourceListener(snippetEvents);
		// The shown event is remembered before the areas are rebuilt; if that event no longer
		// exists in the new source, switchToEditArea falls back to the default area.
		int shown = editArea.getEventID();
		for(EditArea e : editAreas.values())
		{
			e.close();
		}
		editAreas.clear();
		// The new areas are created without loading blocks; switchToEditArea loads only the one it
		// shows.
		createEditArea(-1, model);
		for(BehaviorEvent e : model.getEvents().values())
		{
			createEditArea(e.getID(), model);
		}
		eventsWrapper.refresh();
		switchToEditArea(shown);
	}

	/**
	 * Batches raised by this designer are ignored, because the designer already shows those edits.
	 * Batches whose source is a RecordedSnippetSourceEvent are undo/redo replays, which are
	 * mirrored but not recorded again. Work is moved onto the event thread when needed, since the
	 * mirroring touches Swing components.
	 */
	@Override
	public void snippetSourceChanged(List<SnippetSourceEvent> events, Object source)
	{
		if (source == this)
		{
			return;
		}
		boolean fromHistory = source instanceof RecordedSnippetSourceEvent;
		if (SwingUtilities.isEventDispatchThread())
		{
			reflectSnippetSourceChanges(events, fromHistory);
		}
		else
		{
			SwingUtilities.invokeLater(() ->
			{
				reflectSnippetSourceChanges(events, fromHistory);
			});
		}
	}

	@Override
	public void definitionsUpdated(Set<String> updatedDefinitions)
	{
		synchronized (definitionsUpdated)
		{
			definitionsUpdated.addAll(updatedDefinitions);
		}
		SwingUtilities.invokeLater(this::reflectDefinitionUpdates);
	}

	/**
	 * Visits every block of the model. Each block whose tag is among the updated ones and that
	 * resolves to a design-mode Block is reset with its own definition; blocks in unloaded areas
	 * do not resolve to a Block and are passed over. The lock is held for the whole visit, so new
	 * tags wait until the set is cleared.
	 */
	private void reflectDefinitionUpdates()
	{
		synchronized (definitionsUpdated)
		{
			if (!definitionsUpdated.isEmpty())
			{
				BlockTagsPattern pattern = new BlockTagsPattern(definitionsUpdated);
				SnippetSourceVisitor.visit(model, new SnippetSourceVisitor.SnippetSourceVisitorImpl()
				{
					@Override
					public SnippetSourceVisitor.VisitResult preVisitBlock(SnippetSourceVisitor.VisitorContext ctx, AstBlock block)
					{
						if (pattern.matchesBlock(block))
						{
							if (resolveRef(ctx.getReference()) instanceof Block designModeBlock)
							{
								designModeBlock.resetBlock(designModeBlock.getDefinition());
							}
						}
						return SnippetSourceVisitor.VisitResult.CONTINUE;
					}
				});
				definitionsUpdated.clear();
			}
		}
	}

	public void dataSourcesUpdated(Set<String> updatedDataSources)
	{
		synchronized (dataSourcesUpdated)
		{
			dataSourcesUpdated.addAll(updatedDataSources);
		}
		SwingUtilities.invokeLater(this::reflectDataSourceUpdates);
	}

	/**
	 * For each well-formed block, every field that is a dynamic dropdown or holds a reference
	 * input has its design-mode field told to refresh external data. The design-mode block is
	 * resolved at most once per block; if it cannot be resolved, for example because its area is
	 * not loaded, the block is skipped.
	 */
	private void reflectDataSourceUpdates()
	{
		synchronized (dataSourcesUpdated)
		{
			if (!dataSourcesUpdated.isEmpty())
			{
				SnippetSourceVisitor.visit(model, new SnippetSourceVisitor.SnippetSourceVisitorImpl()
				{
					@Override
					public SnippetSourceVisitor.VisitResult preVisitBlock(SnippetSourceVisitor.VisitorContext ctx, AstBlock block)
					{
						if (!block.isKnownAndWellFormed())
						{
							return SnippetSourceVisitor.VisitResult.CONTINUE;
						}
						Definition def = block.getDefinition();
						Block designModeBlock = null;
						for (int i = 0; i < block.getFields().length; i++)
						{
							if (def.fields[i] == HaxeAttributeTypes.DROPDOWN && def.dropdowns[i].isDynamic())
							{
								if (designModeBlock == null)
								{
									designModeBlock = getBlockFromReference(ctx.getReference());
									if (designModeBlock == null)
									{
										return SnippetSourceVisitor.VisitResult.CONTINUE;
									}
								}
								designModeBlock.getField(i).refreshExternalData();
							}
							if (block.getField(i).getInputType() == FieldInputTypes.ReferenceInput.class)
							{
								if (designModeBlock == null)
								{
									designModeBlock = getBlockFromReference(ctx.getReference());
									if (designModeBlock == null)
									{
										return SnippetSourceVisitor.VisitResult.CONTINUE;
									}
								}
								designModeBlock.getField(i).refreshExternalData();
							}
						}
						return SnippetSourceVisitor.VisitResult.CONTINUE;
					}
				});
				dataSourcesUpdated.clear();
			}
		}
	}

	/**
	 * Mirrors one batch of source events onto the design-mode blocks. When the batch is not from
	 * history, each event is wrapped in a RecordedSnippetSourceEvent inside one CompoundEdit, so
	 * the whole batch undoes as a single step; replays from history skip this so they are not
	 * recorded twice.
	 */
	private void reflectSnippetSourceChanges(List<SnippetSourceEvent> events, boolean fromHistory)
	{
		CompoundEdit editInProgress = (fromHistory) ? null : new CompoundEdit();

		// Groups touched by the batch are collected and repositioned once at the end, after every
		// event is applied, rather than once per event.
		Set<Group> groupsToRefresh = new HashSet<>();
		for (SnippetSourceEvent event : events)
		{
			if (!fromHistory)
			{
				editInProgress.addEdit(new RecordedSnippetSourceEvent(this, event, false));
			}
			// The first switch handles area-level and variable changes. Edit-area events continue
			// straight to the next event; variable and move events fall through to the -2 check
			// and the per-area step below.
			switch (event)
			{
				case AddEditAreaEvent e ->
				{
					addEvent(e.event());
					markDirty();
					eventsWrapper.refresh();
					continue;
				}
				case RemoveEditAreaEvent e ->
				{
					removeEvent(e.event());
					markDirty();
					eventsWrapper.refresh();
					continue;
				}
				case ToggleEditAreaEvent e ->
				{
					markDirty();
					eventsWrapper.refresh();
					continue;
				}
				case RenameEditAreaEvent e ->
				{
					markDirty();
					eventsWrapper.refresh();
					continue;
				}
				case AddVariableEvent e ->
				{
					markDirty();
					variablePane.variableAdded(e.var());
				}
				case RemoveVariableEvent e ->
				{
					markDirty();
					variablePane.variableRemoved(e.oldVar());
				}
				case ChangeVariableEvent e ->
				{
					markDirty();
					variablePane.variableUpdated(e.newData());
				}
				// Moves can cross areas, and each side may or may not have loaded blocks. With
				// neither loaded, only the dirty flag changes; with both loaded, blocks are
				// unmounted from one area and mounted in the other; with only the source loaded,
				// they are just unmounted; with only the target loaded, a group is rebuilt from
				// the moved AST and mounted.
				case BlocksMovedEvent e ->
				{
					EditArea movedFromArea = editAreas.get(e.initialPosition().getFirst().eventID);
					EditArea movedToArea = editAreas.get(e.newPosition().eventID);
					if (!movedFromArea.areBlocksLoaded() && !movedToArea.areBlocksLoaded())
					{
						markDirty();
						continue;
					}
					else if (movedFromArea.areBlocksLoaded() && movedToArea.areBlocksLoaded())
					{
						BlockSelection selection = BlockSelection.fromReference(this, e.initialPosition());
						// The source group is captured before unmounting, because afterwards the
						// first block no longer sits in it.
						groupsToRefresh.add(selection.getFirst().getAncestralGroup());
						InteractiveArea.BlockUnmountResult unmounted = movedFromArea.unmountBlock(selection, false, true, false);
						movedToArea.mountBlocks(e.newPosition(), unmounted.unmountedBlocks(), false);

						if (resolveRef(e.newPosition()) instanceof Block b)
						{
							groupsToRefresh.add(b.getAncestralGroup());
						}
					}
					else if (movedFromArea.areBlocksLoaded())
					{
						BlockSelection selection = BlockSelection.fromReference(this, e.initialPosition());
						groupsToRefresh.add(selection.getFirst().getAncestralGroup());
						movedFromArea.unmountBlock(selection, false, true, false);
					}
					else
					{
						Group newGroup = Group.fromAst(movedToArea, e.movedBlocks());
						movedToArea.mountBlocks(e.newPosition(), newGroup, false);

						if (resolveRef(e.newPosition()) instanceof Block b)
						{
							groupsToRefresh.add(b.getAncestralGroup());
						}
					}
				}
				default ->
				{
				}
			}
			// Events carrying ID -2 stop here and never reach the per-area lookup below; variable
			// changes among them queue a data-source refresh, and the set passed only needs to be
			// non-empty to trigger it.
			if (event.eventID() == -2)
			{
				switch (event)
				{
					case AddVariableEvent e -> dataSourcesUpdated(Set.of(""));
					case RemoveVariableEvent e -> dataSourcesUpdated(Set.of(""));
					case ChangeVariableEvent e -> dataSourcesUpdated(Set.of(""));
					default ->
					{
					}
				}
				continue;
			}
			// Nothing is mirrored into an area whose blocks were never loaded, since it has no
			// design-mode blocks yet.
			EditArea inArea = editAreas.get(event.eventID());
			if (!inArea.areBlocksLoaded())
			{
				continue;
			}
			// This pattern switch has no default, so it must cover every SnippetSourceEvent type;
			// a new event type will not compile until a case is added here.
			switch (event)
			{
				// No block changes to mirror in this area for these
				case AddEditAreaEvent e -> { }
				case RemoveEditAreaEvent e -> { }
				case ToggleEditAreaEvent e -> { }
				case RenameEditAreaEvent e -> { }
				case BlocksMovedEvent e -> { }
				case AddCustomBlockEvent e -> { }
				case RemoveCustomBlockEvent e -> { }
				case ChangeCustomBlockEvent e -> { }
				case AddCustomBlockOnlyEvent e -> { }
				case RemoveCustomBlockOnlyEvent e -> { }
				case AddReceiverOnlyEvent e -> { }
				case RemoveReceiverOnlyEvent e -> { }
				case AddVariableEvent e -> { }
				case RemoveVariableEvent e -> { }
				case ChangeVariableEvent e -> { }
				case CreateAnchorEvent e ->
				{
					// Recreates the anchor under the event's ID at the recorded position, with a
					// root group rebuilt from the AST.
					InteractiveArea.ContentAnchor ca = new InteractiveArea.ContentAnchor(e.id());
					ca.setArea(inArea);
					ca.move(e.atX(), e.atY());
					ca.setRoot(Group.fromAst(inArea, e.root()));
				}
				case RemoveAnchorEvent e -> inArea.getAnchor(e.id()).unmount();
				case MoveAnchorEvent e -> inArea.getAnchor(e.anchorID()).move(e.newX(), e.newY());
				case BlocksRemovedEvent e ->
				{
					// Both ends of the removed range are resolved before removal, and the group to
					// refresh is taken while the first block is still attached to it.
					Block firstRemoved = getBlockFromReference(e.removedRange().getFirst());
					Block lastRemoved = getBlockFromReference(e.removedRange().getLast());
					groupsToRefresh.add(firstRemoved.getAncestralGroup());
					inArea.removeBlocks(new BlockSelection(firstRemoved, lastRemoved));
				}
				case BlocksInsertedEvent e ->
				{
					// The parent of the insertion point decides the shape. A Block parent means a
					// block field is being filled: exactly one block is allowed, and the
					// reference's last index is the field number. A Group parent means the new
					// group is registered with the area and merged at the last index, so a
					// reference ending in 2 inserts at position 2. Any other parent throws.
					Object parent = resolveRefParent(e.insertionReference());
					if (parent instanceof Block parentBlock)
					{
						if (e.inserted().getNumBlocks() != 1)
						{
							throw new IllegalStateException();
						}
						Block toInsert = Block.fromAst(e.inserted().getBlocks().get(0), inArea);
						int insertionIndex = e.insertionReference().lastIndex();
						parentBlock.getField(insertionIndex).setValue(FieldInputTypes.BlockInput.class, toInsert);
						groupsToRefresh.add(parentBlock.getAncestralGroup());
					}
					else if (parent instanceof Group parentGroup)
					{
						Group toInsert = Group.fromAst(inArea, e.inserted());
						inArea.addGroupAndBlocks(toInsert);
						int insertionIndex = e.insertionReference().lastIndex();
						parentGroup.combineAt(toInsert, insertionIndex);
						groupsToRefresh.add(parentGroup.getAncestralGroup());
					}
					else
					{
						throw new IllegalStateException();
					}
				}
				case BlockFieldModifiedEvent e ->
				{
					// The field reference's parent is the owning block, and its last index selects
					// the field that takes the new input type and value.
					if (resolveRefParent(e.fieldReference()) instanceof Block parentOfFound)
					{
						int fieldID = e.fieldReference().lastIndex();
						Field parentField = parentOfFound.getField(fieldID);
						parentField.setValue(e.newValue().getInputType(), e.newValue().getInputValue());
					}
					else
					{
						throw new IllegalStateException();
					}
				}
				case BlockCommentEvent e ->
				{
					if (resolveRef(e.blockReference()) instanceof Block b)
					{
						// The comment flag is set on the block, which is then repainted.
						b.setCommented(e.commented(), true);
						b.repaint();
					}
					else
					{
						throw new IllegalStateException();
					}
				}
			}
			// Any event that reaches this point marks the area dirty, including the ones with no
			// block changes to mirror.
			inArea.markDirty();
		}
		for (Group group : groupsToRefresh)
		{
			group.refreshPositions();
		}

		// Only batches that are not from history carry an edit, which is closed and handed to the
		// undo manager.
		if (!fromHistory)
		{
			editInProgress.end();
			getUndoManager().commitEdit(editInProgress);
		}
	}

	public SnippetSource asSnippetSource()
	{
		return activeSource;
	}

	/**
	 * Maps a search result to the blocks it covers. If the first match resolves to a field, its
	 * owning block is returned; a single-block match returns that block; a multi-block match
	 * returns that many consecutive siblings, so a first block at index 2 with 3 matched blocks
	 * gives subList(2, 5). Anything unresolved yields an empty list.
	 */
	public List<Block> listBlocksInSearchResult(FindAndReplace.SearchResult searchResult)
	{
		BlockReference firstBlockRef = searchResult.matched().getFirst().ref();
		Object resolved = resolveRef(firstBlockRef);
		if (resolved instanceof Field field)
		{
			return List.of(field.getParentBlock());
		}
		else if (resolved instanceof Block firstBlock)
		{
			if (searchResult.matched().isSingleBlock())
			{
				return List.of(firstBlock);
			}
			else
			{
				Group inGroup = firstBlock.getParentGroup();
				int startAt = inGroup.indexOf(firstBlock);
				int numBlocks = searchResult.matched().getNumBlocks();
				return List.copyOf(inGroup.getBlocks().subList(startAt, startAt + numBlocks));
			}
		}
		else
		{
			return List.of();
		}
	}

	/**
	 * The result is always stored, but its blocks are flagged only when their area is loaded;
	 * clearSearchResults applies the same check when unflagging.
	 */
	public void addSearchResult(FindAndReplace.SearchResult searchResult)
	{
		searchResults.add(searchResult);
		if (editAreas.get(searchResult.matched().getFirst().getEventID()).areBlocksLoaded())
		{
			for (Block b : listBlocksInSearchResult(searchResult))
			{
				b.setSearchFlag(true, false);
			}
		}
	}

	public void clearSearchResults()
	{
		for (FindAndReplace.SearchResult searchResult : searchResults)
		{
			if (editAreas.get(searchResult.matched().getFirst().getEventID()).areBlocksLoaded())
			{
				for (Block b : listBlocksInSearchResult(searchResult))
				{
					b.setSearchFlag(false, false);
				}
			}
		}
		searchResults.clear();
	}
	
	/* Module Bottom Bar */
	
	public JComponent createBottomBar() 
	{		
		JPanel bottomBar = UI.createBlankBottomBar();
		Dimension d = new Dimension(30, 23);
		
		bottomBar.add(Box.createHorizontalStrut(10));			
		variablePane.getNewAction().putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_B, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		variablePane.refreshActions();

		label = UI.createToolbarLabel("");
		bottomBar.add(label);
		
		bottomBar.add(Box.createHorizontalGlue());
		
		GroupButton cp = new GroupButton(0);
		cp.setAction(captureAction);
		cp.setText("");
		cp.setIcon(captureAction.getIcon());
		cp.setTargetHeight(23);
		cp.setMargin(new Insets(0, 0, 0, 0));
		cp.setMinimumSize(d);
		cp.setPreferredSize(d);
		cp.setMaximumSize(d);

		bottomBar.add(cp);
		bottomBar.add(Box.createHorizontalStrut(10));
		
		GroupButton code = new GroupButton(0);
		code.setAction(codeAction);
		code.setText("");
		code.setIcon(codeAction.getIcon());		
		code.setTargetHeight(23);
		code.setMargin(new Insets(0, 0, 0, 0));
		code.setMinimumSize(d);
		code.setPreferredSize(d);
		code.setMaximumSize(d);

		bottomBar.add(code);
		bottomBar.add(Box.createHorizontalStrut(10));

		GroupButton act = new GroupButton(0);
		act.setIcon(MacIcons.GEAR);
		act.setTargetHeight(23);
		act.setMargin(new Insets(0, 0, 0, 0));
		act.setMinimumSize(d);
		act.setPreferredSize(d);
		act.setMaximumSize(d);

		final JPopupMenu popup = new JPopupMenu();

		// The gear button opens the popup just below itself on every mouse press, with no check
		// for the popup trigger.
		class PopupListener extends MouseAdapter
		{
		    @Override
		    public void mousePressed(MouseEvent e) 
		    {
		        maybeShowPopup(e);
		    }

		    private void maybeShowPopup(MouseEvent e) 
		    {		            
		    	popup.show(e.getComponent(), 0, act.getSize().height);
		    }
		}

		act.addMouseListener(new PopupListener());			
		bottomBar.add(act);
		
		toggleSidebarAction = SnippetEditorActions.get().togglePalette.getCopy();
		
		togglePalette = new GroupButton(0);
		togglePalette.setAction(toggleSidebarAction);
		togglePalette.setText("");
		togglePalette.setIcon(PunchIconFactory.createPunchedIcon(IconLoader.loadIcon("res/common/right.png").getImage(), 2));
		togglePalette.setTargetHeight(23);
		togglePalette.setMargin(new Insets(0, 0, 0, 0));
		togglePalette.setMinimumSize(d);
		togglePalette.setPreferredSize(d);
		togglePalette.setMaximumSize(d);
		
		toggleSidebarAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_D, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		toggleSidebarAction.setListener(this);
		
		bottomBar.add(Box.createHorizontalStrut(20));		
		
		// The popup gets the same entries mountMenu adds to any other menu.
		mountMenu(popup);

		
		return bottomBar;
	}

	/**
	 * Adds the editing commands to a menu or popup. The properties entry is left out for snippets
	 * attached to an event.
	 */
	public void mountMenu(JComponent menu)
	{   		    	
		menu.add(MenuHelper.createMenuItem(undoAction));
		menu.add(MenuHelper.createMenuItem(redoAction));
		addSeparator(menu);
		
		if(!model.isAttachedEvent())
		{
			menu.add(MenuHelper.createMenuItem(props));
			addSeparator(menu);
		}
		
		menu.add(MenuHelper.createMenuItem(variablePane.getNewAction()));
		addSeparator(menu);

        menu.add(MenuHelper.createMenuItem(captureAction));
		addSeparator(menu);
		
		menu.add(MenuHelper.createMenuItem(newEventAction));
		menu.add(MenuHelper.createMenuItem(nextEventAction));
		menu.add(MenuHelper.createMenuItem(prevEventAction));			
		addSeparator(menu);

		menu.add(MenuHelper.createMenuItem(findReplaceAction));
		menu.add(MenuHelper.createMenuItem(arrangeAction));
		menu.add(MenuHelper.createMenuItem(cleanAction));
	}

	public void mountViewMenu(JComponent menu) 
	{	
		addSeparator(menu);
		
		menu.add(MenuHelper.createMenuItem(codeAction));
		addSeparator(menu);
		
		menu.add(MenuHelper.createMenuItem(toggleSidebarAction));
		menu.add(MenuHelper.createMenuItem(toggleEventsAction));
		
		addSeparator(menu);

		menu.add(MenuHelper.createMenuItem(showPaletteAction));
		menu.add(MenuHelper.createMenuItem(showAttributesAction));
		menu.add(MenuHelper.createMenuItem(showFavoritesAction));
		
		addSeparator(menu);
		
		menu.add(MenuHelper.createMenuItem(resetAction));
	}

	/**
	 * Separators are added only for JMenu and JPopupMenu; any other component receives none.
	 */
	private static void addSeparator(JComponent menu)
	{
		if (menu instanceof JMenu jmenu)
		{
			jmenu.addSeparator();
		}
		else if (menu instanceof JPopupMenu jmenu)
		{
			jmenu.addSeparator();
		}
	}
	
	public void addVar()
	{
		addVar(null);
	}
	
	/**
	 * A null type is passed on when called through addVar().
	 */
	public void addVar(AttributeType type)
	{
		variablePane.addVar(type);
	}
	
	/* Actions */
	
	@Override
	public void actionPerformed(ActionEvent e) 
	{		
		// Commands are matched against the keys of this designer's action copies. Undo and redo
		// are tested on their own before the else-if chain, and the chain then runs for the
		// remaining commands.
		String command = e.getActionCommand();
		
		if(command.equals(undoAction.getKey()))
			undoManager.undo();	
		
		if(command.equals(redoAction.getKey()))
			undoManager.redo();	

		if(command.equals(props.getKey()))
		{
			editProperties();
		}
		
		else if(command.equals(toggleEventsAction.getKey()))
		{
			// createModule makes frames non-hidable, so hiding is enabled first and the frame is
			// then shown or hidden according to its current state.
			eventsPane.setHidable(true);
			
			if(eventsPane.isHidden())
			{
				dm.showFrame("globals.events");
			}
			else
			{
				dm.hideFrame("globals.events");
			}
		}
		
		else if(command.equals(showPaletteAction.getKey()))
		{						
			showPaletteTab();
		}
		
		else if(command.equals(showAttributesAction.getKey()))
		{		
			showAttributesTab();
		}
		
		else if(command.equals(showFavoritesAction.getKey()))
		{		
			showFavoritesTab();
		}
		
		else if(command.equals(codeAction.getKey()))
		{
			// The preview dialog is created once and afterwards only toggled between visible and
			// hidden.
			if(preview == null)
			{					
				preview = new CodePreviewDialog(model, this);
			}
			
			preview.setVisible(!preview.isVisible());
		}
		
		else if(command.equals(captureAction.getKey()))
		{
		    captureScreenshot();
		}

		else if (command.equals(findReplaceAction.getKey()))
		{
			findReplacePane.setHidable(true);
			if (findReplacePane.isHidden())
			{
				dm.showFrame("globals.findreplace");
				// The divider is reset each time the frame is shown again.
				findReplaceWrapper.resetDivider();
			}
			else
			{
				dm.hideFrame("globals.findreplace");
			}
		}
		
		else if(command.equals("mod.palette"))
		{
			rightPaneView.removeAll();
			rightPaneView.add(palette, BorderLayout.CENTER);
			rightPaneView.revalidate();
			rightPaneView.repaint();
		}
		
		else if(command.equals("mod.variables"))
		{
			rightPaneView.removeAll();
			rightPaneView.add(varWrapper, BorderLayout.CENTER);
			rightPaneView.revalidate();
			rightPaneView.repaint();
		}
		
		else if(command.equals("sb.mode.favorites"))
		{
			rightPaneView.removeAll();
			rightPaneView.add(favoriteWrapper, BorderLayout.CENTER);
			rightPaneView.revalidate();
			rightPaneView.repaint();
		}
		
		else if(command.equals(toggleSidebarAction.getKey()))
		{	
			palettePane.setHidable(true);
			varPane.setHidable(true);
			favoritePane.setHidable(true);
			
			// The palette frame's state decides for all three side frames, which are shown or
			// hidden together and end with the palette active.
			if(palettePane.isHidden())
			{
				dm.showFrame("mod.palette");
				dm.showFrame("mod.variables");
				dm.showFrame("sb.mode.favorites");		
			
				dm.activateFrame("mod.palette");
			}
			
			else
			{
				dm.hideFrame("mod.palette");
				dm.hideFrame("mod.variables");
				dm.hideFrame("sb.mode.favorites");
			}
		}
		
		else if(command.equals(arrangeAction.getKey()))
		{		
		    editArea.autoArrange();
		}
		
		else if(command.equals(newEventAction.getKey()))
		{
			eventsWrapper.showAddEventPopup();
		}
		
		else if(command.equals(nextEventAction.getKey()))
		{
			eventsWrapper.selectNextEvent();
		}
		
		else if(command.equals(prevEventAction.getKey()))
		{
			eventsWrapper.selectPrevEvent();
		}
		
		else if(command.equals(cleanAction.getKey()))
		{
			editArea.removeFreestandingBlocks();
		}
		
		else if(command.equals(resetAction.getKey()))
		{
			resetLayout();
		}
		else if(command.equals(clearHighlightAction.getKey()))
		{
			clearHighlights();
		}
	}

	/**
	 * The dialog is bracketed by ModalManager pre/post calls, with the post call in finally so it
	 * runs even if the dialog throws. A result of 0 accepts the entered name, which renames the
	 * tab, refreshes the workspace tab and marks the document dirty.
	 */
	public void editProperties()
	{
		ModalManager.preShowDialog();
		String newName;
		try
		{
			SnippetPropertiesDialog dg = new SnippetPropertiesDialog(MainWindow.get(), model);
			newName = dg.getResult() == 0 ? dg.getNameField() : null;
			dg.dispose();
		}
		finally
		{
			ModalManager.postShowDialog();
		}

		if (newName != null)
		{
			((SnippetDesignTab) tab).rename(newName);
			
			SWC.get(Workspace.class).refreshCurrentTab();
			
			markDirty();
		}
	}
	
	public void setLabelText(String text)
	{
		label.setText(text);
	}
	
	/* Get blocks from the palette. */
	
	public Block getBlock(String tag)
	{
		return palette.getBlock(tag);
	}
	
	/* Search within the palette. */
	
	public void highlightInPalette(Block b)
	{
		palette.highlightInPalette(b);
	}

	public void highlightInPalette(Definition d)
	{
		palette.highlightInPalette(d);
	}
	
	/**
	 * A label paired with a deferred search; doSearch runs the search only when asked.
	 */
	public record AttributeSearchAction(String name, Worker searcher)
	{
		public void doSearch()
		{
			searcher.doWork();
		}
	}

	/**
	 * Gathers every attribute search the block offers, returned as an immutable list. Blocks that
	 * are not known and well formed get an empty list. The same variable can appear more than once
	 * when several parts of the block refer to it.
	 */
	public List<AttributeSearchAction> getAttributeSearchActions(IBlock b)
	{
		List<AttributeSearchAction> actions = new ArrayList<>();
		if (!b.isKnownAndWellFormed())
		{
			return actions;
		}
		if (b.isAttributeBlock())
		{
			// For attribute blocks the fourth dash-separated part of the definition tag is parsed
			// as the variable ID, with -1 when it is not a number. For example, a tag "a-b-c-12"
			// gives 12, and the lookup is in the snippet's own variables.
			int varId = ParsingHelper.parseInt(b.getDefinition().tag.split("-")[3], -1);
			if (varId != -1)
			{
				if (model.getVariables().get(varId) instanceof Variable v)
				{
					actions.add(new AttributeSearchAction(v.getDisplayName(), () -> findAllAttributeAccess(model, v)));
				}
			}
		}
		if (b.isGameAttributeBlock())
		{
			// The same tag rule applies, but the ID is looked up among the game's attributes.
			int varId = ParsingHelper.parseInt(b.getDefinition().tag.split("-")[3], -1);
			if (varId != -1)
			{
				if (model.getGame().getAttributes().get(varId) instanceof GameAttribute ga)
				{
					actions.add(new AttributeSearchAction(ga.getName(), () -> findAllGameAttributeAccess(ga.getName())));
				}
			}
		}
		switch (b.getDefinition().tag)
		{
			case "get-game-att", "set-game-att" ->
			{
				// Field 0 holds the attribute name. A plain name gives an exact search; a dynamic
				// name is analyzed into a pattern, and a pattern equal to ".*" is skipped because
				// it would match every name.
				String varName = b.getField(0).asCode();
				if (varName != null)
				{
					actions.add(new AttributeSearchAction(varName, () -> findAllGameAttributeAccess(varName)));
				}
				else if (VariableSearch.analyzeName(b.getField(0)) instanceof VariableSearch.AnalyzedName namePattern)
				{
					if (!namePattern.value().equals(".*"))
					{
						TwoWayMatcher matcher = TwoWayMatcher.fromPattern(namePattern.asRegex());
						actions.add(new AttributeSearchAction("Game Attribute Pattern: " + matcher.label, () -> findAllGameAttributeAccessByPattern(matcher)));
					}
				}
			}
			case "actor-get-prop", "actor-set-prop" ->
			{
				// Property blocks carry the property name in field 1 and follow the same
				// plain-or-pattern rule.
				String varName = b.getField(1).asCode();
				if (varName != null)
				{
					actions.add(new AttributeSearchAction(varName, () -> findAllActorPropertyAccess(varName)));
				}
				else if (VariableSearch.analyzeName(b.getField(1)) instanceof VariableSearch.AnalyzedName namePattern)
				{
					if (!namePattern.value().equals(".*"))
					{
						TwoWayMatcher matcher = TwoWayMatcher.fromPattern(namePattern.asRegex());
						actions.add(new AttributeSearchAction("Property Pattern: " + matcher.label, () -> findAllActorPropertyAccessByPattern(matcher)));
					}
				}
			}
		}
		for (int i = 0; i < b.getFields().length; i ++)
		{
			AttributeType fieldType = b.getDefinition().fields[i];
			IField fieldValue = b.getField(i);
			if (fieldValue.getInputType() == FieldInputTypes.VariableInput.class)
			{
				// A variable input field stores the variable's ID as an int.
				int varId = (int) fieldValue.getInputValue();
				if (model.getVariables().get(varId) instanceof Variable v)
				{
					actions.add(new AttributeSearchAction(v.getDisplayName(), () -> findAllAttributeAccess(model, v)));
				}
			}
			if (fieldType == HaxeAttributeTypes.DROPDOWN)
			{
				if (b.getDefinition().dropdowns[i].containsVariable())
				{
					// Dropdowns that contain a variable store its ID as a string, parsed with -1
					// when it is not a number.
					int varId = ParsingHelper.parseInt((String) fieldValue.getInputValue(), -1);
					if (varId != -1)
					{
						if (model.getVariables().get(varId) instanceof Variable v)
						{
							actions.add(new AttributeSearchAction(v.getDisplayName(), () -> findAllAttributeAccess(model, v)));
						}
					}
				}
			}
			else if (fieldType == SWAttributeTypes.ATTRIBUTE_REFERENCE)
			{
				// An attribute reference field is read together with the field just before it,
				// which supplies the behavior name.
				int behaviorField = i - 1;
				int attributeField = i;

				String behaviorNameInput = b.getField(behaviorField).asCode();
				String attributeNameInput = b.getField(attributeField).asCode();

				if (behaviorNameInput != null && attributeNameInput != null)
				{
					// With both names plain, a reference that resolves gives an exact search in
					// the owning snippet; one that does not resolve still yields a by-name search
					// using exact matchers.
					Definitions.AttributeReference.ResolvedRef ref = Definitions.AttributeReference.resolve(model.getGame(), behaviorNameInput, attributeNameInput);
					if (ref != null)
					{
						actions.add(new AttributeSearchAction(ref.var().getDisplayName(), () -> findAllAttributeAccess(ref.snippet(), ref.var())));
					}
					else
					{
						TwoWayMatcher behaviorMatcher = TwoWayMatcher.fromExact(behaviorNameInput);
						TwoWayMatcher attributeMatcher = TwoWayMatcher.fromExact(attributeNameInput);
						actions.add(new AttributeSearchAction(attributeNameInput, () -> findAllAttributeAccessByPattern(behaviorMatcher, attributeMatcher)));
					}
				}
				else
				{
					TwoWayMatcher behaviorMatcher = (behaviorNameInput != null)
							? TwoWayMatcher.fromExact(behaviorNameInput)
							: TwoWayMatcher.fromPattern(VariableSearch.analyzeName(b.getField(behaviorField)).asRegex());
					TwoWayMatcher attributeMatcher = (attributeNameInput != null)
							? TwoWayMatcher.fromExact(attributeNameInput)
							: TwoWayMatcher.fromPattern(VariableSearch.analyzeName(b.getField(attributeField)).asRegex());

					// A sample of "___" means the attribute pattern is just ".*", which would
					// match everything, so no search is offered. For example, "hp.*" gives the
					// sample "hp___" and is kept.
					if (!attributeMatcher.matchAgainst().equals("___"))
					{
						actions.add(new AttributeSearchAction(attributeMatcher.label, () -> findAllAttributeAccessByPattern(behaviorMatcher, attributeMatcher)));
					}
				}
			}
		}
		return List.copyOf(actions);
	}

	public void findAllBlocks(IBlock b)
	{
		// Earlier highlights are cleared before the finder runs over the whole game.
		clearHighlights();
		BlockFinder.findAllBlocks(model.getGame(), b.getDefinition());
	}

	/**
	 * Compares names when either side may be a pattern. matcher tests strings, matchAgainst is a
	 * concrete sample string standing for this side, and label is the text shown for it.
	 */
	public record TwoWayMatcher(Predicate<String> matcher, String matchAgainst, String label)
	{
		public static TwoWayMatcher fromExact(String match)
		{
			return new TwoWayMatcher(match::equals, match, match);
		}

		/**
		 * The sample replaces ".*" with "___" and "\d+" with "000", and the label replaces both
		 * with "_". For example, "hp\d+.*" gives the sample "hp000___" and the label "hp__".
		 */
		public static TwoWayMatcher fromPattern(String match)
		{
			String matchAgainst = patternToSample(match);
			String label = match.replaceAll(Pattern.quote(".*"), "_").replaceAll(Pattern.quote("\\d+"), "_");
			return new TwoWayMatcher(Pattern.compile(match).asMatchPredicate(), matchAgainst, label);
		}

		public boolean testPlainString(String plainString)
		{
			return matcher.test(plainString);
		}

		/**
		 * Matches if the other pattern's sample satisfies this matcher, or if the other pattern
		 * accepts this side's sample. For example, an exact "hp5" rejects the sample "hp000" of
		 * "hp\d+", but "hp\d+" matches "hp5", so the result is true.
		 */
		public boolean testPatternString(String patternString)
		{
			return matcher.test(patternToSample(patternString)) || Pattern.matches(patternString, matchAgainst);
		}

		static String patternToSample(String pattern)
		{
			return pattern.replaceAll(Pattern.quote(".*"), "___").replaceAll(Pattern.quote("\\d+"), "000");
		}
	}

	/**
	 * Exact hits are the recorded accesses of this variable in its own snippet. Potential hits are
	 * reflective accesses whose snippet or variable name is only known at run time, kept when they
	 * could name this snippet and variable; run-time snippet lookups are checked under both the
	 * internal and display names.
	 */
	public void findAllAttributeAccess(Snippet snippet, Variable v)
	{
		findAllValueAccess(v.getDisplayName(), varSearch ->
		{
			TwoWayMatcher snippetMatcher = TwoWayMatcher.fromExact(snippet.getName());
			TwoWayMatcher varMatcher = TwoWayMatcher.fromExact(v.getName());

			ArrayList<AttributeAccessWrapper> results = new ArrayList<>();
			SnippetVariableAccess snippetSearch = varSearch.snippets.get(snippet.getID());
			results.addAll(asExactMatches(snippetSearch.vars.get(v.getID())));
			results.addAll(asPotentialMatches(snippetSearch.unknownVariableReflections, snippetMatcher, varMatcher));
			results.addAll(asPotentialMatches(varSearch.unknownSnippetReflections.get(v.getName()), snippetMatcher, varMatcher));
			results.addAll(asPotentialMatches(varSearch.unknownSnippetReflections.get(v.getDisplayName()), snippetMatcher, varMatcher));
			results.addAll(asPotentialMatches(varSearch.unknownSnippetAndAttributeReflections, snippetMatcher, varMatcher));
			return results;
		});
	}

	/**
	 * Scans only design-mode snippets whose name passes the snippet matcher, or every design-mode
	 * snippet when it is null. Within them it takes variables whose display or internal name
	 * passes the variable matcher; every hit is reported as potential.
	 */
	public void findAllAttributeAccessByPattern(TwoWayMatcher snippetMatcher, TwoWayMatcher varMatcher)
	{
		findAllValueAccess(varMatcher.label, varSearch ->
		{
			ArrayList<AttributeAccessWrapper> results = new ArrayList<>();
			for (Snippet snippet : model.getProject().getResources(Snippet.class))
			{
				if (!snippet.isDesignMode() || (snippetMatcher != null && !snippetMatcher.matcher.test(snippet.getName())))
				{
					continue;
				}

				SnippetVariableAccess snippetSearch = varSearch.snippets.get(snippet.getID());
				for (Variable v : snippet.getVariables().values())
				{
					if (varMatcher == null || varMatcher.matcher.test(v.getDisplayName()) || varMatcher.matcher.test(v.getName()))
					{
						results.addAll(asPotentialMatches(snippetSearch.vars.get(v.getID()), snippetMatcher, varMatcher));
					}
				}
				results.addAll(asPotentialMatches(snippetSearch.unknownVariableReflections, snippetMatcher, varMatcher));
			}
			for (String attributeName : varSearch.unknownSnippetReflections.keySet())
			{
				if (varMatcher == null || varMatcher.matcher.test(attributeName))
				{
					results.addAll(asPotentialMatches(varSearch.unknownSnippetReflections.get(attributeName), snippetMatcher, varMatcher));
				}
			}
			results.addAll(asPotentialMatches(varSearch.unknownSnippetAndAttributeReflections, snippetMatcher, varMatcher));
			return results;
		});
	}

	public void findAllGameAttributeAccess(String gameAttributeName)
	{
		// A name that belongs to a known game attribute is searched by that attribute's ID;
		// otherwise accesses recorded under the name itself are used. Accesses with run-time names
		// are added when they could match.
		findAllValueAccess(gameAttributeName, varSearch ->
		{
			TwoWayMatcher gaMatcher = TwoWayMatcher.fromExact(gameAttributeName);
			GameAttribute ga = CollectionHelper.getElementWithProperty(model.getGame().getAttributes(), GameAttribute::getName, gameAttributeName);
			ArrayList<AttributeAccessWrapper> results = new ArrayList<>();
			if (ga != null)
			{
				results.addAll(asExactMatches(varSearch.globalVars.get(ga.getID())));
			}
			else
			{
				results.addAll(asExactMatches(varSearch.dynamicNamedGlobalVars.get(gameAttributeName)));
			}
			results.addAll(asPotentialMatches(varSearch.unknownGlobalVars, null, gaMatcher));
			return results;
		});
	}

	/**
	 * Known attributes and run-time-named accesses are kept when their plain name passes the
	 * matcher, and unnamed accesses are filtered by it; all hits count as potential.
	 */
	public void findAllGameAttributeAccessByPattern(TwoWayMatcher gaMatcher)
	{
		findAllValueAccess(gaMatcher.label, varSearch ->
		{
			ArrayList<AttributeAccessWrapper> results = new ArrayList<>();
			for (GameAttribute ga : model.getGame().getAttributes().values())
			{
				if (gaMatcher.testPlainString(ga.getName()))
				{
					results.addAll(asPotentialMatches(varSearch.globalVars.get(ga.getID()), null, null));
				}
			}
			for (String dynamicName : varSearch.dynamicNamedGlobalVars.keySet())
			{
				if (gaMatcher.testPlainString(dynamicName))
				{
					results.addAll(asPotentialMatches(varSearch.dynamicNamedGlobalVars.get(dynamicName), null, null));
				}
			}
			results.addAll(asPotentialMatches(varSearch.unknownGlobalVars, null, gaMatcher));
			return results;
		});
	}

	public void findAllActorPropertyAccess(String propertyName)
	{
		// Exact hits are recorded accesses of the property name, and potential hits are accesses
		// whose property name is only known at run time.
		findAllValueAccess(propertyName, varSearch ->
		{
			ArrayList<AttributeAccessWrapper> results = new ArrayList<>();
			results.addAll(asExactMatches(varSearch.actorProperties.get(propertyName)));
			results.addAll(asPotentialMatches(varSearch.unknownActorProperties, null, TwoWayMatcher.fromExact(propertyName)));
			return results;
		});
	}

	/**
	 * Every recorded property name passing the matcher contributes potential hits, plus accesses
	 * with run-time names that could match.
	 */
	public void findAllActorPropertyAccessByPattern(TwoWayMatcher propertyMatcher)
	{
		findAllValueAccess(propertyMatcher.label, varSearch ->
		{
			ArrayList<AttributeAccessWrapper> results = new ArrayList<>();
			for (String actorPropertyName : varSearch.actorProperties.keySet())
			{
				if (propertyMatcher.testPlainString(actorPropertyName))
				{
					results.addAll(asPotentialMatches(varSearch.actorProperties.get(actorPropertyName), null, null));
				}
			}
			results.addAll(asPotentialMatches(varSearch.unknownActorProperties, null, propertyMatcher));
			return results;
		});
	}

	private static List<AttributeAccessWrapper> asExactMatches(List<VariableAccess> vaList)
	{
		return vaList.stream().map(AttributeAccessWrapper::exactMatch).toList();
	}

	/**
	 * An access is kept unless a name it carries contradicts a matcher; a null matcher or a null
	 * name never rejects it. Plain names are tested directly, and run-time names are first turned
	 * into a regex and tested in both directions by testPatternString.
	 */
	private static List<AttributeAccessWrapper> asPotentialMatches(List<VariableAccess> vaList, TwoWayMatcher snippetMatcher, TwoWayMatcher varMatcher)
	{
		return vaList.stream().filter(va ->
		{
			if (snippetMatcher != null && va.snippetName() != null)
			{
				if (va.snippetName().asCode() instanceof String plainSnippetName)
				{
					if (!snippetMatcher.testPlainString(plainSnippetName))
					{
						return false;
					}
				}
				else
				{
					String snippetPattern = VariableSearch.analyzeName(va.snippetName()).asRegex();
					if (!snippetMatcher.testPatternString(snippetPattern))
					{
						return false;
					}
				}
			}
			if (varMatcher != null && va.varName() != null)
			{
				if (va.varName().asCode() instanceof String plainVarName)
				{
					if (!varMatcher.testPlainString(plainVarName))
					{
						return false;
					}
				}
				else
				{
					String varPattern = VariableSearch.analyzeName(va.varName()).asRegex();
					if (!varMatcher.testPatternString(varPattern))
					{
						return false;
					}
				}
			}
			return true;
		}).map(AttributeAccessWrapper::potentialMatch).toList();
	}

	/**
	 * Runs a fresh VariableSearch over the whole project on a background task, where the extractor
	 * fills results. On success the event thread builds a results panel, groups hits into four
	 * read/write and exact/potential categories, and opens it as a new tab in the find-all dialog.
	 */
	private void findAllValueAccess(String searchName, Function<VariableSearch, List<AttributeAccessWrapper>> searchExtractor)
	{
		// Groups results by access kind and whether the match is exact
		record AttributeMatchCategory(VariableSearch.AccessType accessType, boolean exact) {}

		clearHighlights();

		List<CodeFindResult> results = new ArrayList<>();
		TaskManager.runTask("Searching for " + searchName, task ->
		{
			VariableSearch varSearch = new VariableSearch(model.getProject());
			varSearch.search();

			results.addAll(searchExtractor.apply(varSearch));
		}).onSuccess(SwingUtilities::invokeLater, () ->
		{
			FindCodeResultsPanel findCodeResultsPanel = new FindCodeResultsPanel(model.getGame());

			AttributeMatchCategory exactSetMatch = new AttributeMatchCategory(ASSIGN, true);
			AttributeMatchCategory exactGetMatch = new AttributeMatchCategory(QUERY, true);
			AttributeMatchCategory potentialSetMatch = new AttributeMatchCategory(ASSIGN, false);
			AttributeMatchCategory potentialGetMatch = new AttributeMatchCategory(QUERY, false);

			// The whole comparator is reversed, so exact groups come before potential ones, and
			// within each the access types run in the reverse of their natural order.
			Comparator<AttributeMatchCategory> matchCategoryComparator = Comparator.comparing(AttributeMatchCategory::exact).thenComparing(AttributeMatchCategory::accessType).reversed();
			GroupingTreeModel.Grouper<CodeFindResult, AttributeMatchCategory> matchAccuracyGrouper = new GroupingTreeModel.Grouper<>(
					CodeFindResult.class,
					matchCategoryComparator,
					cfr ->
					{
						AttributeAccessWrapper acc = (AttributeAccessWrapper) cfr;
						if (!acc.potential && acc.access.type() == VariableSearch.AccessType.ASSIGN)
						{
							return exactSetMatch;
						}
						if (!acc.potential && acc.access.type() == VariableSearch.AccessType.QUERY)
						{
							return exactGetMatch;
						}
						if (acc.potential && acc.access.type() == VariableSearch.AccessType.ASSIGN)
						{
							return potentialSetMatch;
						}
						return potentialGetMatch;
					}
			);

			// Category rows read "Write" or "Read" followed by "Exact" or "Potential".
			findCodeResultsPanel.setCellRenderer(AttributeMatchCategory.class, (label, given) ->
					{
						AttributeMatchCategory value = (AttributeMatchCategory) given;
						label.setText((value.accessType == ASSIGN ? "Write" : "Read") + " - " + (value.exact ? "Exact" : "Potential"));
					}
			);

			findCodeResultsPanel.addGrouper(0, matchAccuracyGrouper);

			findCodeResultsPanel.setResults(results);
			FindAllDialog.get().addTab(searchName, findCodeResultsPanel);
			FindAllDialog.get().toFront();
		});
	}
	
	/* Favorites */
	
	public boolean isOnSearchPage()
	{
		return palette.isOnSearchPage();
	}
	
	public void updateFavorites()
	{
		// The three show methods below refresh the favorites list by its localized category name.
		favorites.recreateFavorites();
	}
	
	public void showGlobalFavorites()
	{
		favorites.refresh(lang.get("cat.globalfav"));
	}
	
	public void showGameFavorites()
	{
		favorites.refresh(lang.get("cat.gamefav"));
	}
	
	public void showPickerFavorites()
	{
		favorites.refresh(lang.get("cat.pickerfav"));
    }

	/* Shortcuts */

	public void showPaletteTab()
	{
		// Showing the palette frame also gives the palette keyboard focus.
		dm.showFrame("mod.palette");
		palette.requestFocus();
	}

	public void showAttributesTab()
	{
		dm.showFrame("mod.variables");
	}

	public void showFavoritesTab()
	{
		dm.showFrame("sb.mode.favorites");
	}

	/* Getters */
	
	public SAction getArrangeAction()
	{
		return arrangeAction;
	}
	
	/**
	 * Next and previous event actions are enabled only when an event is selected, that is when the
	 * selection is not -1.
	 */
	public void refreshEventActions(int selection)
	{
		nextEventAction.setEnabled(selection != -1);
		prevEventAction.setEnabled(selection != -1);
	}
	
	public Undo getUndoManager()
	{
		return undoManager;
	}
	
	public EventsPane getEventsPane()
	{
		return eventsWrapper;
	}
	
	public VariablePane getVariablePane()
	{
		return variablePane;
	}
	
	public void showVariable(Variable v)
	{
		showAttributesTab();
		variablePane.selectVariable(v.getName());
	}

	/**
	 * Pairs a location in the generated source with the block reference whose code range contains
	 * it.
	 */
	public record MatchedSourceRef(HXSourceReference srcRef, BlockReference blockRef) {}

	/**
	 * Empties the set of events flagged with errors, repaints the events table and removes error
	 * highlights from every area.
	 */
	public void clearDesignModeErrors()
	{
		eventsWrapper.getEventsWithErrors().clear();
		eventsWrapper.repaintTable();
		for (EditArea area : editAreas.values())
		{
			area.removeAllErrorHighlights();
		}
	}

	/**
	 * Collects every block whose generated code range contains the location and picks the one with
	 * the most indices, i.e. the most deeply nested. For example, references with 1, 3 and 2
	 * indices give the 3-index one; when nothing matches, the result is null.
	 */
	private static MatchedSourceRef getBlockForHXSourceLocation(HXSourceReference err, CodeBuilder.CodeRanges ranges)
	{
		List<BlockReference> matches = new ArrayList<>();
		for (CodeBuilder.CodeRangeAndSource cras : ranges.rangeAndSources())
		{
			if (cras.range().contains(err))
			{
				matches.add(cras.source());
			}
		}
		if (matches.isEmpty())
		{
			return null;
		}
		matches.sort(Comparator.comparingInt(ref -> ref.indices.length));
		return new MatchedSourceRef(err, matches.get(matches.size() - 1));
	}

	/**
	 * Keeps only locations that belong to this snippet and maps each to a block through freshly
	 * computed code ranges. Matches are grouped by event and walked in sorted event order, so the
	 * first event with an error is the one selected; when none of the locations belong here, the
	 * error set is cleared and the method returns before repainting.
	 */
	public void highlightDesignModeHXSources(List<HXSourceReference> errorOutput)
	{
		List<HXSourceReference> refsForThisSnippet = errorOutput.stream().filter(sourceRef -> sourceRef.getSnippet(model.getGame()) == model).toList();
		eventsWrapper.getEventsWithErrors().clear();
		if (refsForThisSnippet.isEmpty())
		{
			return;
		}
		CodeBuilder.CodeRanges ranges = new DesignModeCodeBuilder(this).determineCodeRanges(model);
		Map<Integer, List<MatchedSourceRef>> matchedSourceRefs = refsForThisSnippet.stream()
				.map(srcRef -> getBlockForHXSourceLocation(srcRef, ranges))
				.filter(Objects::nonNull)
				.collect(Collectors.groupingBy(match -> match.blockRef.eventID));
		ArrayList<BehaviorEvent> sortedEvents = model.getSortedEvents();
		BehaviorEvent firstEventWithError = null;
		for (BehaviorEvent e : sortedEvents)
		{
			if (matchedSourceRefs.get(e.getID()) instanceof List<MatchedSourceRef> refList)
			{
				if (firstEventWithError == null)
				{
					firstEventWithError = e;
				}
				editAreas.get(e.getID()).highlightHXSources(refList);
				eventsWrapper.getEventsWithErrors().add(e);
			}
		}
		if (firstEventWithError != null)
		{
			eventsWrapper.selectEvent(firstEventWithError.getID());
		}
		eventsWrapper.repaintTable();
	}

	/**
	 * Flags every block using the definition's tag and marks the events containing them. The table
	 * is repainted only when at least one such event was found.
	 */
	public void highlightDefinition(Definition d)
	{
		eventsWrapper.getEventsWithErrors().clear();
		BlockPattern pattern = new BlockDefinitionPattern(d.tag);
		List<BlockReference> results = new ArrayList<>();
		Set<BehaviorEvent> eventsWithErrors = new HashSet<>();
		BlockFinder.findPattern(pattern, model, results);
		for (BlockReference result : results)
		{
			Block b = (Block) resolveRef(result);
			BehaviorEvent evt = model.getEvents().get(b.getEditArea().getEventID());
			if (evt != null)
			{
				eventsWithErrors.add(evt);
			}
			b.setSearchFlag(true, false);
		}
		if (!eventsWithErrors.isEmpty())
		{
			eventsWrapper.getEventsWithErrors().addAll(eventsWithErrors);
			eventsWrapper.repaintTable();
		}
	}

	/**
	 * Highlights a single block's area and selects its event when the block belongs to one; each
	 * resolved reference is cast to Block.
	 */
	public void highlightReference(BlockReference ref)
	{
		eventsWrapper.getEventsWithErrors().clear();
		Block b = (Block) resolveRef(ref);
		BehaviorEvent evt = model.getEvents().get(b.getEditArea().getEventID());
		editAreas.get(ref.eventID).highlightReferences(List.of(ref));
		if (evt != null)
		{
			eventsWrapper.getEventsWithErrors().add(evt);
			eventsWrapper.selectEvent(evt.getID());
			eventsWrapper.repaintTable();
		}
	}

	/**
	 * Resolves the first untilIndex indices of a reference in its event's area. Asking for more
	 * indices than the reference has throws; references to the default area are first mapped
	 * through originalSource when one is kept; an event with no area gives null. For example,
	 * indices [0,2,1] with untilIndex 2 resolve [0,2].
	 */
	public Object resolveRef(BlockReference reference, int untilIndex)
	{
		if (untilIndex > reference.indices.length)
		{
			throw new IllegalArgumentException();
		}
		if (reference.eventID == -1 && originalSource != null)
		{
			reference = SnippetFormatUpdateHelper.convertOldBlockReference(reference, originalSource);
		}
		EditArea area = editAreas.get(reference.eventID);
		if (area == null)
		{
			return null;
		}
		return area.resolveRef(reference, untilIndex);
	}

	public Object resolveRef(BlockReference reference)
	{
		return resolveRef(reference, reference.indices.length);
	}

	/**
	 * Dropping the last index yields the parent: the owning block for a field reference, or the
	 * enclosing group or block for a block position.
	 */
	public Object resolveRefParent(BlockReference reference)
	{
		return resolveRef(reference, reference.indices.length - 1);
	}

	/**
	 * Returns null whenever the reference resolves to something other than a Block, including an
	 * unknown area.
	 */
	public Block getBlockFromReference(BlockReference reference)
	{
		if (resolveRef(reference) instanceof Block b)
		{
			return b;
		}
		return null;
	}

	public void highlightBlockReference(BlockReference reference)
	{
		// The mapping is applied here too, so the event ID used below for selection and lookup is
		// the converted one.
		if (reference.eventID == -1 && originalSource != null)
		{
			reference = SnippetFormatUpdateHelper.convertOldBlockReference(reference, originalSource);
		}
		eventsWrapper.getEventsWithErrors().clear();
		Block b = getBlockFromReference(reference);
		if (b == null)
		{
			return;
		}
		b.setSearchFlag(true, false);
		// After asking the events pane to select the event, it scrolls the current edit area to
		// the block's bounds.
		eventsWrapper.selectEvent(reference.eventID);
		editArea.scrollRectToVisible(b.getGlobalBounds());
		BehaviorEvent evt = model.getEvents().get(reference.eventID);
		if (evt != null)
		{
			eventsWrapper.getEventsWithErrors().add(evt);
		}
		eventsWrapper.repaintTable();
	}
	
	/**
	 * If search results exist, they are unflagged and the find/replace frame is hidden; otherwise
	 * only the current area's selection is cleared. Error and search flags on events are cleared
	 * either way.
	 */
	public void clearHighlights()
	{
		if (!searchResults.isEmpty())
		{
			clearSearchResults();
			dm.hideFrame("globals.findreplace");
		}
		else
		{
			editArea.clearSelection();
		}
		eventsWrapper.getEventsWithErrors().clear();
		eventsWrapper.repaintTable();
	}
	
	/* Docking */	
	
	@SuppressWarnings("serial")
	private void initModules()
	{
		// The palette, events and find/replace frames are always added. The variables and
		// favorites frames are created even when capabilities leave them out, since the sidebar
		// toggle calls setHidable on them.
		dm.addFrame(palettePane = createModule("mod.palette", "res/sb/palette.png", SIDE_WIDTH, FRAME_HEIGHT, 4, 1, false, paletteWrapper, false));		
		varPane = createModule("mod.variables", "res/sb/attribute.png", SIDE_WIDTH, 220, 4, 1, false, varWrapper, false);
		
		if(SWC.get(AppCapabilities.class).dmAttributesEnabled())
		{
			dm.addFrame(varPane);
		}
		
		favoritePane = createModule("sb.mode.favorites", "res/sb/favorite.png", SIDE_WIDTH, 220, 4, 1, false, favoriteWrapper, false);
		
		if(SWC.get(AppCapabilities.class).dmFavoritesEnabled())
		{
			dm.addFrame(favoritePane);
		}
				
		dm.addFrame(eventsPane = createModule("globals.events", "res/snippet/function.png", 170, 220, 8, 1, false, eventsWrapper, false));

		dm.addFrame(findReplacePane = createModule("globals.findreplace", "res/common/search.png", 640, FRAME_HEIGHT*2, 2, 1, false, findReplaceWrapper, false));
	}
	
	/**
	 * Frames are locked in place: they cannot be hidden, docked elsewhere, maximized or
	 * rearranged, and they cannot shrink below their initial width. Unless noBorder is set, they
	 * get a border on the left, right and bottom.
	 */
	private static DockableFrame createModule(String title, String iconURL, int width, int height, int side, int index, boolean autohide, JComponent component, boolean noBorder)
	{
		Border border = noBorder ? null : BorderFactory.createMatteBorder(0, 1, 1, 1, Theme.BG_COLOR);
		
		DockableFrame frame = UI.createDockableFrame(title, iconURL, width, height, side, index, autohide, border, component, Theme.LIGHT_BG_COLOR);
		
		frame.setOpaque(false);
		
		frame.setHidable(false);
		frame.setDockable(false);
		
		frame.setMaximizable(false);
		frame.setRearrangable(false);
		
		frame.setMinimumSize(new Dimension(width, 1));
		
		return frame;
	}

	/* Other methods */

	public static void showCodeSnippet(String text)
	{
		CodeSnippetPreviewDialog preview = SW.get().getCodeSnippetPreviewDialog();
		preview.addSnippet(text);
		preview.setVisible(true);
	}
}
