/*
 * Shows and edits the blocks of one event of a snippet inside the block designer, as a Swing area
 * that builds its block components lazily from the event's AST (fetched by eventID from the
 * snippet's design source). Changes to content mostly go through a SnippetSourceEditHandle opened
 * on the design source, from popup-menu actions, drag and drop, arranging and custom-block
 * dialogs, instead of rearranging components by hand. Two maps hold highlight state:
 * errorsForBlocks gathers compile errors per block while highlighting, and blockErrorTextMap holds
 * the HTML that getToolTipText shows and tells which blocks carry an error flag. Context checks
 * compare what a dragged group requires (getContextSetIn) with what its drop target provides
 * (getContextSetOut), which includes the cached event context set.
 */
package callera.sw.app.editors.snippet.designer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.log4j.Logger;

import callera.app.comp.PulsatingBorder;
import callera.app.comp.dnd.DragSource;
import callera.app.comp.dnd.DropListener;
import callera.app.comp.format.HTML;
import callera.app.comp.menus.DelayedMenuItem;
import callera.app.comp.menus.DelayedPopupMenu;
import callera.app.comp.menus.LazyDelayedMenu;
import callera.app.comp.util.AwtUtil;
import callera.app.doc.AbstractEditorComponent;
import callera.app.doc.CalleraDoc;
import callera.app.main.MainWindow;
import callera.app.main.ModalManager;
import callera.core.SWC;
import callera.core.issues.Issue;
import callera.core.lib.code.customblock.CustomBlock;
import callera.core.lib.code.design.Context;
import callera.core.lib.code.design.ContextSet;
import callera.core.lib.code.design.Definition;
import callera.core.lib.code.snippet.BehaviorEvent;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.code.snippet.Snippet.Receiver;
import callera.core.loc.LanguagePack;
import callera.sw.app.doc.Workspace;
import callera.sw.app.editors.scene.EditorSceneModel;
import callera.sw.app.editors.scene.SceneTab;
import callera.sw.app.editors.snippet.SnippetDesignerHolder;
import callera.sw.app.editors.snippet.byob.BYOBDialog;
import callera.sw.app.editors.snippet.designer.block.Block;
import callera.sw.app.editors.snippet.designer.block.BlockHolder;
import callera.sw.app.editors.snippet.designer.block.BlockSelection;
import callera.sw.app.editors.snippet.designer.block.Field;
import callera.sw.app.editors.snippet.designer.block.Group;
import callera.sw.app.editors.snippet.designer.codebuilder.DesignModeCodeBuilder;
import callera.sw.app.editors.snippet.designer.palette.FavoritePalette;
import callera.sw.app.main.Menu;
import callera.sw.core.lib.snippet.designer.Definitions;
import callera.sw.core.lib.snippet.designer.ast.AstAnchor;
import callera.sw.core.lib.snippet.designer.ast.AstBlock;
import callera.sw.core.lib.snippet.designer.ast.AstEditArea;
import callera.sw.core.lib.snippet.designer.ast.AstFieldValue;
import callera.sw.core.lib.snippet.designer.ast.AstGroup;
import callera.sw.core.lib.snippet.designer.ast.BlockRange;
import callera.sw.core.lib.snippet.designer.ast.BlockReference;
import callera.sw.core.lib.snippet.designer.ast.SnippetSource.SnippetSourceEditHandle;
import callera.sw.core.lib.snippet.designer.ast.event.AddCustomBlockEvent;
import callera.sw.core.lib.snippet.designer.ast.event.MoveAnchorEvent;
import callera.sw.core.lib.snippet.designer.ast.event.SnippetSourceEvent;
import callera.sw.core.lib.snippet.designer.errors.BlockError;
import callera.sw.core.platform.haxe.sourcemap.HXError;

@SuppressWarnings("serial")
public final class EditArea extends InteractiveArea {
	private static final Logger log = Logger.getLogger(EditArea.class);
	private static final LanguagePack lang = LanguagePack.get();

	/**
	 * Index of the event this area shows in the snippet's design source; -1 turns off block
	 * placing, pasting and dropping.
	 */
	private final int eventID;

	/**
	 * The designer and tab are set to null by close(), after which methods that dereference them
	 * must not be called.
	 */
	private SnippetDesigner designer;
	private AbstractEditorComponent tab;

	private static final Dimension AREA_SIZE = new Dimension(400, 600);

	/**
	 * Compile errors grouped by the block they resolved to; rebuilt on each highlightHXSources
	 * call and used only to build the tooltip text.
	 */
	private final HashMap<Block, ArrayList<HXError>> errorsForBlocks = new HashMap<>();

	/**
	 * HTML tooltip text for each error-flagged block; its keys are also the set of blocks that
	 * removeAllErrorHighlights clears.
	 */
	private final HashMap<Block, String> blockErrorTextMap = new HashMap<Block, String>();

	/**
	 * Whether the GUI blocks have been loaded; they are loaded lazily.
	 */
	private boolean guiLoaded;

	/**
	 * Cached context set of this event.
	 */
	public ContextSet evtContextSet;

	/**
	 * Clears earlier error highlights, then resolves each matched source to a block, skipping
	 * references that resolve to nothing. Blocks with at least one HXError get an error flag and
	 * tooltip text, and the others get a search flag. The view scrolls to the first block in
	 * HashSet order, which need not be the order of the input list. Returns true when at least one
	 * reference resolved.
	 */
	public boolean highlightHXSources(List<SnippetDesigner.MatchedSourceRef> sources) {
		HashSet<Block> sourceBlocks = new HashSet<Block>();
		this.errorsForBlocks.clear();
		removeAllErrorHighlights();
		// Blocks must exist as components before references can be turned into Block objects, so
		// the lazy load runs before the lookup loop.
		loadBlocksIfNeeded();

		for(SnippetDesigner.MatchedSourceRef match : sources) {
			Block asBlock = getParentPanel().getBlockFromReference(match.blockRef());
			if(asBlock == null) {
				continue;
			}
			sourceBlocks.add(asBlock);
			// Sources that are not HXError still put the block in sourceBlocks, so it gets a
			// search highlight rather than an error highlight.
			if(match.srcRef() instanceof HXError hxError) {
				errorsForBlocks.computeIfAbsent(asBlock, key -> new ArrayList<>()).add(hxError);
			}
		}

		boolean first = true;
		for(Block b : sourceBlocks) {
			if (this.errorsForBlocks.containsKey(b)) {
				StringBuilder errors = new StringBuilder();
				// collect all reasons for errors thrown for this block
				for (HXError r : this.errorsForBlocks.get(b)) {
					// Each error adds its heading, a break, the escaped reason and two breaks;
					// both strings are HTML-escaped before the markup is added.
					String snippetName = model.getName();
					errors.append(StringEscapeUtils.escapeHtml4(lang.get("sb.error.compile", new String[]{snippetName, String.valueOf(r.getStartingLine())})));
					errors.append("<br>");
					errors.append(StringEscapeUtils.escapeHtml4(r.getReason()));
					errors.append("<br>");
					errors.append("<br>");
				}
				// Strips the two trailing breaks left by the last error. Example with two errors:
				// "m1<br>r1<br><br>m2<br>r2<br><br>" loses its last 8 characters. The list is
				// never empty here, because computeIfAbsent only ran when an error was being
				// added.
				String errorsString = HTML.wrap(errors.substring(0, errors.length() - ("<br>".length() * 2)));
				this.blockErrorTextMap.put(b, errorsString);
				b.setErrorFlag(true, false);
			} else {
				b.setSearchFlag(true, false);
			}

			if (first) {
				first = false;
				this.scrollRectToVisible(b.getGlobalBounds());
			}
		}

		return !sourceBlocks.isEmpty();
	}

	/**
	 * Like highlightHXSources but with search flags only: unresolvable references are skipped, and
	 * the first block in set order is scrolled into view and pulsed. Returns whether any reference
	 * resolved.
	 */
	public boolean highlightReferences(List<BlockReference> refs) {
		HashSet<Block> sourceBlocks = new HashSet<Block>();
		this.errorsForBlocks.clear();
		removeAllSearchHighlights();
		loadBlocksIfNeeded();

		for(BlockReference ref : refs) {
			Block asBlock = getParentPanel().getBlockFromReference(ref);
			if(asBlock == null) {
				continue;
			}
			sourceBlocks.add(asBlock);
		}

		boolean first = true;
		for(Block b : sourceBlocks) {
			b.setSearchFlag(true, false);

			if (first) {
				first = false;
				log.info("SCROLL TO: " + b.getGlobalBounds());
				this.scrollRectToVisible(b.getGlobalBounds());
				PulsatingBorder.pulse(b);
			}
		}

		return !sourceBlocks.isEmpty();
	}

	/**
	 * Rebuilds every block component from the AST. The fh and ah children are added back right
	 * away, and the trash can is re-added only when it was a child of this area. Old top-level
	 * blocks are closed before the anchor and block collections are cleared.
	 */
	private void reloadGui() {
		boolean isTrashContainer = getTrashCan() != null && getTrashCan().getParent() == this;
		removeAll();
		add(fh);
		add(ah);
		if(isTrashContainer) {
			add(getTrashCan());
		}
		for(Block b : topLevelBlocks) {
			b.close();
		}
		this.anchors.clear();
		this.topLevelBlocks.clear();
		for(AstAnchor a : getSource().getAllAnchors()) {
			// Each AST anchor keeps its id and position; the area is set before the anchor is
			// moved and given its root group built from the AST.
			ContentAnchor ca = new ContentAnchor(a.id);
			ca.setArea(this);
			ca.move(a.x, a.y);
			ca.setRoot(Group.fromAst(this, a.root));
		}
	}

	/**
	 * Looked up on every call, so it always reflects the current event entry of the design source
	 * and is never cached.
	 */
	public AstEditArea getSource() {
		return model.getDesignSource().getEvent(eventID);
	}

	@Override
	public Object resolveRef(BlockReference reference, int untilIndex) {
		// Reference resolution walks GUI blocks, so they are loaded first; any caller can
		// therefore resolve without knowing about lazy loading.
		loadBlocksIfNeeded();
		return super.resolveRef(reference, untilIndex);
	}

	/**
	 * No blocks are built here; loadBlocksIfNeeded builds them on first use. Registering with the
	 * ToolTipManager is what makes Swing call getToolTipText for the error tooltips.
	 */
	public EditArea(int eventID, AbstractEditorComponent tab, SnippetDesigner designer, Snippet model) {
		super(model, model.getProject(), eventID);
		this.eventID = eventID;
		this.designer = designer;
		this.tab = tab;
		setPreferredSize(AREA_SIZE);

		ToolTipManager.sharedInstance().registerComponent(this);
	}

	public boolean areBlocksLoaded() {
		return guiLoaded;
	}

	/**
	 * Builds the components once; guiLoaded is only ever set to true, so later calls do nothing.
	 */
	public void loadBlocksIfNeeded() {
		if(!guiLoaded) {
			reloadGui();
			guiLoaded = true;
		}
	}

	/**
	 * Closes the top-level blocks and drops the references to designer, tab and topLevelBlocks;
	 * after this, methods that iterate topLevelBlocks or use the designer can no longer run.
	 */
	public void close() {
		removeAll();
		if(topLevelBlocks != null) {
			for(Block b : topLevelBlocks) {
				b.close();
			}
		}
		this.designer = null;
		this.tab = null;
		this.topLevelBlocks = null;
	}

	public SnippetDesigner getParentPanel() {
		return designer;
	}

	/**
	 * Returns a scene model only when the designer sits in a SceneTab; otherwise, and after
	 * close(), it returns null.
	 */
	public EditorSceneModel getSceneModel() {
		if (designer != null) {
			if (this.designer.getTab() instanceof SceneTab sceneTab) {
				return sceneTab.getCanvas().getModel();
			}
		}

		return null;
	}

	@Override
	public void removeBlock(Block b) {
		// Error flags and tooltip text are cleared for the block and every block nested in its
		// fields before the block is detached.
		removeErrorHighlightsIncludingFields(b);
		super.removeBlock(b);
	}

	/**
	 * Built once and then returned from the evtContextSet cache. It takes the first anchor whose
	 * root group starts with an event block and collects: that block's inner context, the behavior
	 * context unless the block is a global BYOB block, the event context, and the class or
	 * static-class context of the design-mode template. When no event-headed group exists, an
	 * empty set is cached and returned.
	 */
	public ContextSet getEventContextSet() {
		if (evtContextSet != null) {
			return evtContextSet;
		}

		evtContextSet = new ContextSet();

		BehaviorEvent evt = model.getEvents().get(eventID);

		Block firstBlock = null;
		// If several anchors start with an event block, the iteration order of the anchors map
		// decides which one is used.
		for (ContentAnchor anchor : this.anchors.values()) {
			if(anchor.getRoot() instanceof Group g && g.getFirst().isEvent()) {
				firstBlock = g.getFirst();
				break;
			}
		}
		if(firstBlock != null) {
			for (Context ctx : firstBlock.getDefinition().innerContext) {
				evtContextSet.add(ctx);
			}
			// A global BYOB event block is treated as static, so it gets no behavior context and
			// uses the template's static class context.
			boolean isStatic = firstBlock.isBYOB() && firstBlock.getCustomBlock().isGlobal();
			if(!isStatic) {
				evtContextSet.add(Context.getBehavior(model.getID()));
			}
			evtContextSet.add(Context.getEvent(model.getID(), evt.getID()));

			Context[] designModeTemplateContext =
				isStatic
					? this.model.getDesignModeTemplate().staticClassContext
					: this.model.getDesignModeTemplate().classContext;
			for(Context ctx : designModeTemplateContext) {
				evtContextSet.add(ctx);
			}
		}

		return evtContextSet;
	}

	/**
	 * Does nothing when there is no tab or no editor, for example after close().
	 */
	public void markDirty() {
		if(tab != null && tab.getEditor() != null) {
			tab.getDocument().markAsDirty();
		}
	}

	public CalleraDoc getDocument() {
		// Needs a live tab, which close() sets to null.
		return tab.getDocument();
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// Puts the help text of the block under the pointer into the designer's label, or clears
		// it when the pointer is over empty space; ignored after close().
		if(tab != null) {
			int x = e.getX();
			int y = e.getY();

			Block thisBlock = getBlockForPoint(x, y);

			if(thisBlock == null) {
				designer.setLabelText("");
			} else {
				designer.setLabelText(thisBlock.getHelpText());
			}
		}
	}

	/**
	 * Contexts required for the node to function properly but didn't find
	 * in the tree.
	 */
	@Override
	public ContextSet checkContext(Block dragged, Block dropTarget)
	{
		// Returns null, not an empty set, when nothing is missing. Example: the dragged group
		// requires {A, B} and the target offers {A}, so the result is {B}.
		ContextSet dropTargetContext = getContextSetOut(dropTarget);
		ContextSet requiredContext = getContextSetIn(dragged);

		ContextSet missingRequirements = null;

		for(Context required : requiredContext)
		{
			if(!dropTargetContext.contains(required))
			{
				if(missingRequirements == null)
				{
					missingRequirements = new ContextSet();
				}

				missingRequirements.add(required);
			}
		}

		return missingRequirements;
	}

	/**
	 * Determines the context required by a given block and the rest of its group.
	 */
	public ContextSet getContextSetIn(Block block)
	{
		ContextSet set = new ContextSet();

		// Requirements are gathered for every block in the dragged block's group, because the
		// whole group travels with it.
		if(block.hasParentGroup())
		{
			for(Block b : block.getParentGroup().getBlocks())
			{
				addToContextSetIn(b, set);
			}
		}
		else
		{
			addToContextSetIn(block, set);
		}

		return set;
	}

	/**
	 * Adds the block's own required contexts, after those of blocks nested in its fields. Nested
	 * blocks that report isAttached are skipped, and the fields are only walked when
	 * hasChildBlocks is true.
	 */
	public void addToContextSetIn(Block block, ContextSet set)
	{
		if(block.hasChildBlocks())
		{
			for(Field f : block.getFields())
			{
				if(f.getInputValue() instanceof Block nestedBlock)
				{
					if (!nestedBlock.isAttached()) {
						addToContextSetIn(nestedBlock, set);
					}
				}
			}
		}

		for(Context c : block.getDefinition().requiredContext)
		{
			set.add(c);
		}
	}

	/**
	 * Given a block, find the current set of local context variables
	 * that contain that block.
	 */
	public ContextSet getContextSetOut(Block block)
	{
		// A null drop target yields an empty set, so checkContext reports every requirement as
		// missing.
		ContextSet set = new ContextSet();

		if(block != null)
		{
			addToContextSetOut(block, set);
		}

		return set;
	}

	/**
	 * Walks upward first: through the parent block, or through the wrapper of the block's group
	 * when there is no parent block. It then adds this block's inner context, and the whole event
	 * context set for an event block. Example: for a block inside a loop inside an event group,
	 * the set holds the loop's and the event's inner contexts plus the event context set; the
	 * target block's own inner context is included too.
	 */
	public void addToContextSetOut(Block block, ContextSet set)
	{
		if(block.getParentBlock() != null)
		{
			addToContextSetOut(block.getParentBlock(), set);
		}

		else
		{
			if(block.getParentGroup() != null)
			{
				Group g = block.getParentGroup();

				if(g.hasWrapper())
				{
					addToContextSetOut(g.getWrapper(), set);
				}
			}
		}

		for(Context c : block.getDefinition().innerContext)
		{
			set.add(c);
		}

		if(block.isEvent())
		{
			set.addAll(getEventContextSet());
		}
	}

	@Override
	protected JPopupMenu buildAreaPopup(int locationX, int locationY) {
		DelayedPopupMenu popupMenu = new DelayedPopupMenu();
		DelayedMenuItem paste = new DelayedMenuItem(lang.get("block.act.paste"));
		DelayedMenuItem undo = new DelayedMenuItem(lang.get("menu.edit.undo"));
		DelayedMenuItem redo = new DelayedMenuItem(lang.get("menu.edit.redo"));
		DelayedMenuItem arrange = new DelayedMenuItem();
		arrange.setAction(getParentPanel().getArrangeAction());
		LazyDelayedMenu blockPlacer = new LazyDelayedMenu(lang.get("block.act.place"));

		blockPlacer.setEnabled(eventID != -1);

		undo.setEnabled(this.designer.getUndoManager().canUndo());
		undo.addActionListener(evt -> this.designer.getUndoManager().undo());
		redo.setEnabled(this.designer.getUndoManager().canRedo());
		redo.addActionListener(evt -> this.designer.getUndoManager().redo());
		Menu.setAccelerator(undo, KeyEvent.VK_Z, false);
		Menu.setAccelerator(redo, KeyEvent.VK_Y, false);
		popupMenu.add(undo);
		popupMenu.add(redo);
		popupMenu.addSeparator();

		paste.setEnabled(AwtUtil.getClipboardContent() != null && eventID != -1);
		popupMenu.add(paste);
		Menu.setAccelerator(paste, KeyEvent.VK_V, false);
		Menu.setAccelerator(arrange, KeyEvent.VK_E, false);
		paste.addActionListener(evt -> paste(locationX, locationY));

		popupMenu.addSeparator();
		popupMenu.add(arrange);
		popupMenu.addSeparator();
		popupMenu.add(blockPlacer);

		// Built for its side effect of filling the block-placing submenu; the picker object itself
		// is not kept.
		new ActionBlockPicker(this, popupMenu, blockPlacer, locationX, locationY);

		return popupMenu;
	}

	@Override
	protected JPopupMenu buildBlockPopup(BlockSelection selectedBlocks, Block clickedBlock) {
		JPopupMenu popupMenu = new JPopupMenu();

		JMenuItem help = new JMenuItem(lang.get("block.act.help"));
		JMenuItem viewCode = new JMenuItem(lang.get("block.act.code"));
		JMenuItem comment = new JMenuItem(lang.get("block.act.comment"));
		JMenuItem duplicate = new JMenuItem(lang.get("block.act.duplicate"));
		JMenuItem delete = new JMenuItem(lang.get("block.act.remove"));
		JMenuItem copy = new JMenuItem(lang.get("block.act.copy"));
		JMenuItem copyToImage = new JMenuItem(lang.get("block.act.copyimage"));
		JMenuItem cut = new JMenuItem(lang.get("block.act.cut"));
		JMenuItem find = new JMenuItem(lang.get("block.act.find"));
		JMenuItem findAll = new JMenuItem(lang.get("block.act.find.behavior"));
		JMenuItem find2 = new JMenuItem();
		JMenuItem createCustom = new JMenuItem(lang.get("block.act.create"));
		JMenuItem editCustom = new JMenuItem(lang.get("block.act.edit"));
		JMenuItem goToCustom = new JMenuItem(lang.get("block.act.cb.gotosource"));
		JMenuItem quickFix = new JMenuItem("Fix this block");

		JMenuItem undo = new JMenuItem(lang.get("menu.edit.undo"));
		JMenuItem redo = new JMenuItem(lang.get("menu.edit.redo"));
		undo.setEnabled(this.designer.getUndoManager().canUndo());
		undo.addActionListener(evt -> this.designer.getUndoManager().undo());
		redo.setEnabled(this.designer.getUndoManager().canRedo());
		redo.addActionListener(evt -> this.designer.getUndoManager().redo());
		Menu.setAccelerator(undo, KeyEvent.VK_Z, false);
		Menu.setAccelerator(redo, KeyEvent.VK_Y, false);
		popupMenu.add(undo);
		popupMenu.add(redo);
		popupMenu.addSeparator();

		Block firstSelected = selectedBlocks.getFirst();
		boolean includesEvent = firstSelected.isEvent();
		boolean single = selectedBlocks.isSingleBlock();

		// Only a single clicked block whose definition tag starts with "ureceiver" or "receiver"
		// gets the create or edit custom block entries further down.
		boolean isWhenThisHears = (single &&
			(clickedBlock.getDefinition().tag.startsWith("ureceiver")
				|| clickedBlock.getDefinition().tag.startsWith("receiver")));

		help.addActionListener(evt -> clickedBlock.getDefinition().showHelp());

		viewCode.addActionListener(evt -> {
			// relatedCodeGen is set before writing, so the generated text is built with that
			// option for the selected blocks.
			DesignModeCodeBuilder dmcb = new DesignModeCodeBuilder(designer);
			dmcb.relatedCodeGen = true;
			SnippetDesigner.showCodeSnippet(dmcb.writeToString(
				model,
				selectedBlocks)
			);
		});

		find.addActionListener(evt -> designer.highlightInPalette(clickedBlock));

		findAll.addActionListener(evt -> designer.findAllBlocks(clickedBlock));

		duplicate.setEnabled(!includesEvent);
		copy.setEnabled(!includesEvent);
		cut.setEnabled(!includesEvent);

		if(single) {
			popupMenu.add(help);
		}

		popupMenu.add(viewCode);

		// offer a quick fix for errors on the clicked block
		if(single && model != null) {
			for(Issue issue : model.getGame().getIssues().list) {
				if(!(issue instanceof BlockError blockError)) {
					// not relevant to us
					continue;
				}

				if(blockError.snippet == this.model && blockError.blockRange.eventID == eventID && blockReference(clickedBlock).sameReference(blockError.blockRange) && blockError.hasQuickFix()) {
					popupMenu.add(quickFix);
					quickFix.addActionListener(actionEvent -> blockError.applyFix());
				}
			}
		}

		if(single && clickedBlock.isBYOB()) {
			popupMenu.addSeparator();
			addDeleteMenuItem(selectedBlocks, popupMenu, delete);
			addEditCustomBlockMenuItem(clickedBlock, popupMenu, editCustom);
		} else if(!includesEvent) {
			if(single) {
				// parameters can't be found in the palette
				if(!clickedBlock.isBYOBParameter()) {
					popupMenu.add(find);
				}
				popupMenu.add(findAll);

				for(SnippetDesigner.AttributeSearchAction attrSearch : designer.getAttributeSearchActions(clickedBlock)) {
					JMenuItem findAttr = new JMenuItem(lang.get("block.act.find.attr", new String[]{attrSearch.name()}));
					findAttr.addActionListener(event -> attrSearch.doSearch());
					popupMenu.add(findAttr);
				}

				popupMenu.addSeparator();
			}

			// A selection inside a group is copied as a subgroup, and a loose block as a one-block
			// group. The copy goes into a new anchor 48 pixels right of and below the first
			// selected block.
			duplicate.addActionListener(evt -> {
				AstGroup newGroup;
				if(selectedBlocks.getFirst().hasParentGroup()) {
					newGroup = AstGroup.asCopy(
						firstSelected.getParentGroup().subgroup(selectedBlocks));
				} else {
					newGroup = new AstGroup(List.of(AstBlock.asCopy(firstSelected)));
				}
				try(SnippetSourceEditHandle edit = getSnippet().getDesignSource().startEdit(null)) {
					edit.createAnchor(
						getSource(),
						firstSelected.getX() + 48, firstSelected.getY() + 48, // move selected blocks a bit
						newGroup
					);
				}
			});

			// captureBlock takes a group, so a loose block is cloned into a temporary Group first;
			// the false flag here and the true flag for copyToImage are the only difference
			// between the two handlers.
			copy.addActionListener(evt -> {
				String clipboard = "";

				if (firstSelected.hasParentGroup()) {
					clipboard = captureBlock(firstSelected.getParentGroup().subgroup(selectedBlocks), false);
				} else {
					Block block = firstSelected.clone(this);
					Group g = new Group(this);
					g.insertBlockAtTop(block);
					clipboard = captureBlock(g, false);
				}

				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(clipboard), null);
			});
			copyToImage.addActionListener(evt -> {
				String clipboard = "";

				if (firstSelected.hasParentGroup()) {
					clipboard = captureBlock(firstSelected.getParentGroup().subgroup(selectedBlocks), true);
				} else {
					Block block = firstSelected.clone(this);
					Group g = new Group(this);
					g.insertBlockAtTop(block);
					clipboard = captureBlock(g, true);
				}

				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(clipboard), null);
			});
			// The clipboard text is captured before doRemoveBlocksEdit removes the blocks from the
			// source.
			cut.addActionListener(evt -> {

				String clipboard = "";

				if (firstSelected.hasParentGroup()) {
					clipboard = captureBlock(firstSelected.getParentGroup().subgroup(selectedBlocks), false);
				} else {
					Block block = firstSelected.clone(this);
					Group g = new Group(this);
					g.insertBlockAtTop(block);
					clipboard = captureBlock(g, false);
				}

				doRemoveBlocksEdit(selectedBlocks);
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(clipboard), null);
				});

			popupMenu.add(copy);
			popupMenu.add(copyToImage);
			popupMenu.add(cut);

			popupMenu.addSeparator();
			popupMenu.add(duplicate);

			addDeleteMenuItem(selectedBlocks, popupMenu, delete);
			addCommentMenuItem(selectedBlocks, popupMenu, comment);

			if (single) {
				// Block can be a custom block instance of some kind
				if(clickedBlock.getDefinition().known && clickedBlock.isCustom()) {
					addEditCustomBlockMenuItem(clickedBlock, popupMenu, editCustom);
					addGoToCustomBlockSourceMenuItem(clickedBlock, popupMenu, goToCustom);
				}

				if(isWhenThisHears) {
					popupMenu.addSeparator();

					// Finds the custom block whose ID matches the definition's customBlockID by a
					// linear scan. Without a match, the create dialog is offered with an empty
					// message name; with a match, the edit dialog is offered.
					CustomBlock cb = null;

					int customBlockID = clickedBlock.getDefinition().customBlockID;

					for(CustomBlock b : model.getCustomBlocks().values()) {
						if(b.getID() == customBlockID) {
							cb = b;
							break;
						}
					}

					final CustomBlock customBlock = cb;
					String messageName = (cb == null) ?
						"" :
						cb.getMessageName();

					if(cb == null) {
						createCustom.addActionListener(evt -> showBYOBDialog(messageName, clickedBlock, false));
						popupMenu.add(createCustom);
					} else {
						editCustom.addActionListener(evt -> showCustomBlockDialog(messageName, clickedBlock.getDefinition().ID, customBlock));
						popupMenu.add(editCustom);
					}
				}

				// attribute and parameter blocks can't be added to the favorites
				if(!clickedBlock.isAttributeBlock() && !clickedBlock.isBYOBParameter()) {
					JMenu addFavorites = FavoritePalette.getAddMenu(clickedBlock, true);
					popupMenu.addSeparator();
					popupMenu.add(addFavorites);
				}
			}
		}

		return popupMenu;
	}

	/**
	 * Chooses among three removals. If the selection is the whole root group of its anchor, the
	 * anchor itself is removed. Example: the root has 3 blocks and all 3 are selected, so the
	 * anchor goes; with only 2 selected, the range is removed instead. If a single block sits in a
	 * field, it is removed and the field's hidden input is written back. Otherwise only the range
	 * is removed.
	 */
	private void doRemoveBlocksEdit(BlockSelection selectedBlocks) {
		try(SnippetSourceEditHandle edit = getSnippet().getDesignSource().startEdit(null)) {
			ContentAnchor anchor = selectedBlocks.getFirst().getRootAnchor();

			if(anchor.getRoot() == selectedBlocks.getFirst().getParentGroup()
				&& selectedBlocks.getBlocks().size() == selectedBlocks.getFirst().getParentGroup().getNumBlocks()) {
				edit.removeAnchor(getSource(), anchor.getID());
			} else if(selectedBlocks.isSingleBlock() &&
				selectedBlocks.getFirst().getParentField() != null) {
				// The hidden input is read before the removal and restored afterwards, so the
				// field gets back the value it held under the block.
				AstFieldValue previousValue = selectedBlocks.getFirst().getParentField().getHiddenInput();
				edit.removeBlocks(selectedBlocks.toReference());
				if(previousValue != null) {
					edit.setField(
						fieldReference(selectedBlocks.getFirst().getParentField()),
						previousValue);
				}
			} else {
				edit.removeBlocks(selectedBlocks.toReference());
			}
		}
	}

	/**
	 * Shows the dialog for editing CustomBlocks.
	 */
	private void showCustomBlockDialog(String messageName, int receiverID, CustomBlock customBlock) {
		// Dialog result 0 means the user accepted, and only then is the change applied. The edit
		// is opened on the custom block's own parent snippet, which may differ from this area's
		// snippet.
		CustomBlock result;
		ModalManager.preShowDialog();
		try {
			BYOBDialog dg = new BYOBDialog(MainWindow.get(), customBlock.getParentSnippet(), customBlock, messageName, false, customBlock.isGlobal());
			result = (dg.getResult() == 0) ? dg.getBlock() : null;
			dg.dispose();
		} finally {
			ModalManager.postShowDialog();
		}
		if(result != null) {
			try(SnippetSourceEditHandle edit = customBlock.getParentSnippet().getDesignSource().startEdit(null)) {
				edit.changeCustomBlock(customBlock.getID(), receiverID, result);
			}
		}
	}

	/**
	 * Shows the BYOBDialog for creating a custom block and replaces the given
	 * block with the new block's receiver.
	 */
	public void showBYOBDialog(String messageName, Block thisBlock, boolean global) {
		CustomBlock result;
		ModalManager.preShowDialog();
		try {
			// The true argument opens the dialog for creating a new block, unlike the edit dialog
			// above.
			BYOBDialog dg = new BYOBDialog(MainWindow.get(), model, null, messageName, true, global);
			result = (dg.getResult() == 0) ? dg.getBlock() : null;
			dg.dispose();
		} finally {
			ModalManager.postShowDialog();
		}

		if(result != null) {
			// The reference is taken before editing; the original block is removed at that
			// position and a block for the new receiver's definition is inserted at the same
			// position.
			BlockReference thisBlockRef = blockReference(thisBlock);
			try(SnippetSourceEditHandle edit = model.getDesignSource().startEdit(null)) {
				AddCustomBlockEvent addCbEvent = edit.addCustomBlock(result);
				Definition listenerDef = model.getCustomReceiver(addCbEvent.receiverID()).def();

				edit.removeBlocks(new BlockRange(thisBlockRef));
				edit.insertBlocks(thisBlockRef, new AstGroup(List.of(AstBlock.fromDefinition(listenerDef))));
			}
		}
	}

	private void addDeleteMenuItem(BlockSelection thisBlock, JPopupMenu popupMenu, JMenuItem delete) {
		delete.addActionListener(e -> {
			doRemoveBlocksEdit(thisBlock);
		});

		popupMenu.add(delete);
	}

	private void addCommentMenuItem(BlockSelection selection, JPopupMenu popupMenu, JMenuItem comment) {
		comment.addActionListener(e -> {
			// The first block decides the direction, and only blocks sharing its state are
			// flipped, so a mixed selection ends up uniform. Example: the first block is commented
			// and another is not, so only the first is uncommented and both end up uncommented.
			boolean commented = selection.getFirst().isCommented();
			try(SnippetSourceEditHandle edit = model.getDesignSource().startEdit(null)) {
				for(Block b : selection.getBlocks()) {
					if(b.isCommented() == commented) {
						edit.setCommented(
							blockReference(b),
							!commented
						);
					}
				}
			}
		});

		popupMenu.add(comment);
	}

	private void addEditCustomBlockMenuItem(Block thisBlock, JPopupMenu popupMenu, JMenuItem editCustom) {
		// The ID comes from the tag: the second dash-separated part for a custom block, the third
		// for a BYOB block; Integer.parseInt throws if that part is not numeric. The method adds
		// nothing, without an error, when the resource, its parent snippet or the receiver
		// definition is missing.
		int ID = -1;

		if (thisBlock.isCustom()) {
			ID = Integer.parseInt(thisBlock.getDefinition().tag.split("-")[1]);
		}

		else if (thisBlock.isBYOB()) {
			ID = Integer.parseInt(thisBlock.getDefinition().tag.split("-")[2]);
		}

		CustomBlock customBlock = model.getGame().getResource(CustomBlock.class, ID);
		if(customBlock == null) {
			// oops, orphaned custom block
			return;
		}
		if(!customBlock.hasParentSnippet()) {
			return;
		}

		Receiver receiver = customBlock.getParentSnippet().getReceiverForBlock(ID);
		if(receiver == null || receiver.def() == null) {
			return;
		}
		String messageName = customBlock.getMessageName();
		popupMenu.addSeparator();

		editCustom.addActionListener(e -> {
			showCustomBlockDialog(messageName, receiver.ID(), customBlock);
		});

		popupMenu.add(editCustom);
	}

	/**
	 * Uses the same ID parsing and early returns as addEditCustomBlockMenuItem. When clicked, it
	 * opens the parent snippet in the workspace and, once that succeeds, shows its designer on the
	 * Swing thread and highlights the receiver definition.
	 */
	private void addGoToCustomBlockSourceMenuItem(Block thisBlock, JPopupMenu popupMenu, JMenuItem goToCustomSource) {
		int ID = -1;

		if (thisBlock.isCustom()) {
			ID = Integer.parseInt(thisBlock.getDefinition().tag.split("-")[1]);
		}

		else if (thisBlock.isBYOB()) {
			ID = Integer.parseInt(thisBlock.getDefinition().tag.split("-")[2]);
		}

		CustomBlock customBlock = model.getGame().getResource(CustomBlock.class, ID);
		if(customBlock == null) {
			// orphaned custom block
			return;
		}

		if(!customBlock.hasParentSnippet()) {
			return;
		}

		Receiver receiver = customBlock.getParentSnippet().getReceiverForBlock(ID);
		if(receiver == null || receiver.def() == null) {
			return;
		}

		goToCustomSource.addActionListener(e -> {
			SWC.get(Workspace.class).openResource(customBlock.getParentSnippet(), false).onSuccess(SwingUtilities::invokeLater, () -> {
				SnippetDesignerHolder sdHolder = SnippetDesignerHolder.fromResource(customBlock.getParentSnippet());
				if(sdHolder != null) {
					sdHolder.showSnippetDesigner();
					sdHolder.getSnippetDesigner().highlightDefinition(receiver.def());
				}
			});
		});

		popupMenu.add(goToCustomSource);
	}

	@Override
	public TrashCan getTrashCan() {
		return designer.getTrashCan();
	}

	@Override
	public boolean canAcceptComponent(DragSource source, Component component, int x, int y) {
		// Only blocks are accepted; an event block is accepted only from this same area, and
		// nothing is accepted while eventID is -1.
		if (component instanceof Block block) {
			if (source != this && block.isEvent()) {
				return false;
			} else if (eventID == -1) {
				return false;
			} else {
				return true;
			}
		}

		return false;
	}

	@Override
	public void dragCompleted(Component draggedComponent, DropListener dragTarget) {
		if(!(draggedComponent instanceof Block)) {
			throw new IllegalArgumentException();
		}

		// When the drop landed in an area of the same designer, that area's componentDropped
		// records the change; any other target leaves the removal to this source area.
		boolean isSameDocument = dragTarget instanceof EditArea toEditArea && toEditArea.designer == designer;
		if(!isSameDocument) {
			removedByDrag();
		}
	}

	@Override
	public void removedByDrag() {
		// A copying drag leaves the source unchanged. Otherwise the removal depends on where the
		// blocks came from: a top-level group loses its anchor, a single block taken out of a
		// field is removed and the field is reset, and anything else has its range removed. Each
		// resulting event is committed to the designer's undo manager.
		if(!unmountedForDrag.copied()) {
			ContentAnchor rootAnchor = unmountedForDrag.unmountedBlocks().getRootAnchor();
			try(SnippetSourceEditHandle edit = getSnippet().getDesignSource().startEdit(designer)) {
				ArrayList<SnippetSourceEvent> editEvents = new ArrayList<>();
				if(rootAnchor != null) {
					// top-level group
					editEvents.add(edit.removeAnchor(getSource(), rootAnchor.getID()));
				} else if(unmountedForDrag.initialPosition().isSingleBlock()
					&& resolveRefParent(unmountedForDrag.initialPosition().getFirst()) instanceof Block parentBlock
					&& unmountedForDrag.initialPosition().getFirst().lastIndex() != -1
					&& parentBlock.getField(unmountedForDrag.initialPosition().getFirst().lastIndex()) instanceof Field field
				) {
					// nested in a field
					editEvents.add(edit.removeBlocks(unmountedForDrag.initialPosition()));
					// The field is reset from a copy of the field's current value.
					editEvents.add(edit.setField(fieldReference(field), AstFieldValue.copyField(field)));
				} else {
					editEvents.add(edit.removeBlocks(unmountedForDrag.initialPosition()));
				}

				for(SnippetSourceEvent event : editEvents) {
					designer.getUndoManager().commitEdit(new RecordedSnippetSourceEvent(designer, event, false));
				}
			}
		}
		// Cleared whether or not an edit was made, so no drag state is left behind.
		unmountedForDrag = null;
	}

	@Override
	public void componentDropped(DragSource source, Component draggedComponent, int x, int y) {
		if(draggedComponent instanceof Block draggedBlock) {
			// A drop counts as going into a field when the highlighted field's block accepts it,
			// and into a group when an action highlight is shown; either one overrides the trash
			// can.
			boolean intoField = highlight != null && highlight.getParentBlock().canAddBlock(draggedBlock, highlight);
			boolean intoGroup = actionHighlight != null;

			Point anchor = getDragManager().getDragAnchor();

			boolean removingDraggedBlock = getTrashCan().isHovered() && !intoField && !intoGroup;
			getTrashCan().setHovered(false);

			if(removingDraggedBlock) {
				// Only a source in the same designer is told to remove its blocks here; other
				// sources handle that in dragCompleted.
				if(source instanceof EditArea originalEditArea && originalEditArea.designer == designer) {
					originalEditArea.removedByDrag();
				}
				refreshAfterDrag();

				return;
			}

			// Subtracts the grab offset and clamps at 0. Example: with anchor.x 30, x 100 gives 70
			// and x 10 gives 0.
			int newX = Math.max(x, anchor.x) - anchor.x;
			int newY = Math.max(y, anchor.y) - anchor.y;

			// The blocks and their selection state are copied now, because the edits below can
			// replace the components.
			List<Block> draggedBlockList = List.copyOf(draggedBlock.getParentGroup().getBlocks());
			boolean[] selectedState = saveSelectionState(draggedBlockList);

			ContentAnchor draggedAnchor = draggedBlock.getRootAnchor();

			// Within this area, a top-level group dropped onto empty space only moves its anchor.
			// The move edit is recorded and committed to undo only when the position actually
			// changed.
			if(source == this && draggedAnchor != null && !intoField && !intoGroup) {
				// top-level group moved within this area: only record an edit if the position changed
				boolean actuallyMoved = newX != draggedAnchor.getX() || newY != draggedAnchor.getY();
				if(actuallyMoved) {
					draggedAnchor.move(newX, newY);
				}
				draggedAnchor.setArea(this);

				if(actuallyMoved) {
					try(SnippetSourceEditHandle edit = getSnippet().getDesignSource().startEdit(designer)) {
						MoveAnchorEvent movement = edit.moveAnchor(getSource(), draggedAnchor.getID(), newX, newY);
						designer.getUndoManager().commitEdit(new RecordedSnippetSourceEvent(designer, movement, false));
					}
				}

				transferSelection(selectedState, draggedBlockList);
				refreshAfterDrag();
				markDirty();

				return;
			}

			AstGroup blocksToMove = AstGroup.asCopy(draggedBlock.getParentGroup());
			// A source that is not a BlockHolder gives a null snippet, so the drop is treated as
			// coming from another snippet.
			Snippet sourceSnippet = source instanceof BlockHolder bh ? bh.getSnippet() : null;
			boolean fromOtherSnippet = sourceSnippet != getSnippet();

			BlockReference newPosition = intoField ? fieldReference(highlight)
				: intoGroup ? groupPositionReference(ah.getInsertGroup(), ah.getInsertPosition())
				: null;

			BlockRange initialPosition;
			boolean isCopy;
			// Only a same-snippet EditArea knows where the blocks started and whether the drag
			// copies; every other source is handled as an insert of a copy.
			if(source instanceof EditArea originalEditArea && !fromOtherSnippet) {
				initialPosition = originalEditArea.unmountedForDrag.initialPosition();
				isCopy = originalEditArea.unmountedForDrag.copied();
			} else {
				initialPosition = null;
				isCopy = true;
			}

			if(source instanceof EditArea originalEditArea && !isCopy) {
				// The source's blocks are put back before the move edit runs, so the GUI matches
				// the source again and the move is applied once.
				originalEditArea.remountDraggedBlocks();
				originalEditArea.unmountedForDrag = null;
			}

			// Dropping at the starting reference makes no edit; only the groups and the selection
			// are refreshed.
			if(initialPosition != null && newPosition != null && !isCopy && initialPosition.getFirst().sameReference(newPosition)) {
				// no change
				if(draggedBlock.hasParentGroup()) {
					draggedBlock.refreshAncestralGroup();
				}
				transferSelection(selectedState, draggedBlockList);
				refreshAfterDrag();
				return;
			}

			boolean fromThisSnippet = !fromOtherSnippet && source instanceof EditArea;

			try(SnippetSourceEditHandle thisSnippetEditHandle = getSnippet().getDesignSource().startEdit(null)) {
				if(newPosition == null) {
					// A drop onto empty canvas first creates an empty anchor at the computed
					// position and targets index {0, 0} in it.
					int newAnchorID = thisSnippetEditHandle.createAnchor(getSource(), newX, newY, new AstGroup(List.of())).id();
					newPosition = new BlockReference(eventID, newAnchorID, new int[]{0, 0});
				}

				if(fromOtherSnippet) {
					// Blocks from another snippet are rewritten for this snippet through the
					// transfer helper, using the same edit handle.
					SnippetTransferHelper transfer = new SnippetTransferHelper(sourceSnippet, this, thisSnippetEditHandle);
					blocksToMove = transfer.transferGroup(blocksToMove);
				}

				if(fromThisSnippet && !isCopy) {
					thisSnippetEditHandle.moveBlocks(initialPosition, newPosition);
					// A single block moved out of a field leaves the field holding its hidden
					// input.
					if(initialPosition.isSingleBlock() && draggedBlock.hasParentBlock()) {
						thisSnippetEditHandle.setField(
							fieldReference(draggedBlock.getParentField()),
							draggedBlock.getParentField().getHiddenInput());
					}
				} else {
					thisSnippetEditHandle.insertBlocks(newPosition, blocksToMove);
				}

				// The old anchor of a top-level group dragged within this snippet is removed from
				// the area that owned it, which may be a different EditArea.
				if(fromThisSnippet && draggedAnchor != null) {
					thisSnippetEditHandle.removeAnchor(
						((EditArea)draggedAnchor.getArea()).getSource(),
						draggedAnchor.getID()
					);
				}
			}

			// The moved blocks are found again through a reference range whose size is the moved
			// block count, and the saved selection is put onto them.
			List<Block> newBlockList = BlockSelection.fromReference(
				designer,
				newPosition.toRangeOfSize(blocksToMove.getNumBlocks())
			).getBlocks();

			transferSelection(selectedState, newBlockList);
			refreshAfterDrag();
		} else {
			throw new IllegalArgumentException();
		}
	}

	@Override
	public void refreshVisualContext(Group group, Block block) {
		Group ancestralGroup = group.getAncestralGroup();
		if(ancestralGroup.getNumBlocks() > 0 && ancestralGroup.getFirst().isEvent()) {
			ancestralGroup.getFirst().refreshContext(getEventContextSet());
		}

		if(block.hasParentGroup()) {
			if(block.getParentGroup() != group) {
				for(Block b : block.getParentGroup().getBlocks()) {
					removeErrorHighlightsIncludingChildren(b);
				}
			}
		} else {
			removeErrorHighlightsIncludingChildren(block);
		}
	}

	@Override
	public void refreshVisualContext(Block block) {
		Group ag = block.getAncestralGroup();
		// Only blocks under an event-headed group get their context refreshed; any other block
		// just loses its error highlight.
		if(ag != null && ag.getFirst().isEvent()) {
			ag.getFirst().refreshContext(this.getEventContextSet());
		} else {
			removeErrorHighlight(block);
		}
	}

	public void removeFreestandingBlocks() {
		try(SnippetSourceEditHandle edit = getSnippet().getDesignSource().startEdit(null)) {
			// Anchors are collected first and removed in a second loop, so the anchors map is not
			// iterated while edits run.
			List<ContentAnchor> anchorsToRemove = new ArrayList<>();

			for(ContentAnchor a : this.anchors.values()) {
				if(a.getRoot() instanceof Group g && !g.getFirst().isEvent()) {
					anchorsToRemove.add(a);
				}
			}

			for(ContentAnchor a : anchorsToRemove) {
				edit.removeAnchor(getSource(), a.getID());
			}
		}
	}

	public void autoArrange() {
		// Stacks event-headed groups in one column at x 15, starting at y 15 with a 15-pixel gap.
		// Example: heights of 100 and 60 place them at y 15 and 130. Groups without an event head
		// stay where they are.
		int y = 15;
		int x = 15;

		try(SnippetSourceEditHandle edit = getSnippet().getDesignSource().startEdit(null)) {
			for(ContentAnchor a : anchors.values()) {
				if(a.getRoot() instanceof Group g && (g.getNumBlocks() != 0 && g.getFirst().isEvent())) {
					edit.moveAnchor(getSource(), a.getID(), x, y);
					y += g.getPreferredHeight() + 15;
				}
			}
		}
	}

	/**
	 * Builds the AST for a new event: one anchor with id 0 at (15, 15) holding the event block.
	 * Custom code and import events also get a "code-long" block inside.
	 */
	public static AstEditArea createEvent(Definitions defs, String blockName, int ID) {
		AstBlock b = AstBlock.fromDefinition(defs.get(blockName));
		if(blockName.startsWith("event-custom-code") || blockName.startsWith("event-custom-import")) {
			// put a "code" block inside custom code/import events
			b = b.withGroup(new AstGroup(List.of(AstBlock.fromDefinition(defs.get("code-long")))));
		}

		return AstEditArea.fromAnchorList(
			ID,
			List.of(new AstAnchor(new AstGroup(List.of(b)), 0, 15, 15))
		);
	}

	/**
	 * Reset the current error highlighting on a block.
	 */
	public void removeErrorHighlight(Block b) {
		// Clears only this block; nested blocks keep their flags.
		this.blockErrorTextMap.remove(b);
		b.setErrorFlag(false, false);
	}

	/**
	 * Same walk as removeErrorHighlightsIncludingChildren; the two differ only in the second
	 * argument passed to setErrorFlag.
	 */
	public void removeErrorHighlightsIncludingFields(Block b) {
		for(Field a : b.getFields()) {
			if(a.getInputValue() instanceof Block nestedBlock) {
				removeErrorHighlightsIncludingFields(nestedBlock);
			}
		}

		this.blockErrorTextMap.remove(b);
		b.setErrorFlag(false, false);
	}

	/**
	 * Reset the current error highlighting on a block and all blocks underneath.
	 */
	public void removeErrorHighlightsIncludingChildren(Block b) {
		for(Field a : b.getFields()) {
			if(a.getInputValue() instanceof Block nestedBlock) {
				removeErrorHighlightsIncludingChildren(nestedBlock);
			}
		}

		this.blockErrorTextMap.remove(b);
		b.setErrorFlag(false, true);
	}

	public void removeAllErrorHighlights() {
		// Before the blocks are loaded there are no flags to clear, so the call returns early.
		if(!areBlocksLoaded()) {
			return;
		}

		for (Block b : this.blockErrorTextMap.keySet()) {
			b.setErrorFlag(false, true);
		}

		this.blockErrorTextMap.clear();
	}

	public void removeAllSearchHighlights() {
		if(!areBlocksLoaded()) {
			return;
		}

		// Only top-level blocks are reset here.
		for(Block b : topLevelBlocks) {
			b.setSearchFlag(false, true);
		}
	}

	@Override
	public String getToolTipText(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();
		Block b = getBlockForPoint(x, y);

		// Returning null tells Swing to show no tooltip, so only error-flagged blocks get one.
		if(b == null || !this.blockErrorTextMap.containsKey(b)) {
			return null;
		}
		else {
			return this.blockErrorTextMap.get(b);
		}
	}

	public int getEventID() {
		return eventID;
	}
}
