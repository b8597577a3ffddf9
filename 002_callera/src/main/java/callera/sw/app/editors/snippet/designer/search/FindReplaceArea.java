/*
 * An interactive block-design area that serves as either the FIND side or the REPLACE side of a
 * snippet find/replace pair, depending on the AreaType given at construction. Right-clicking empty
 * space builds a popup with four entries: capture blocks, action blocks, normal blocks and paste.
 * The capture submenu offers wildcard and capture blocks in FIND mode and capture-reference blocks
 * in REPLACE mode. Right-clicking a selection offers copy, cut and remove, where copy and cut
 * serialize the selection to the system clipboard through captureBlock. After the inherited
 * painting, the mode word is drawn centred in the visible region.
 */
package callera.sw.app.editors.snippet.designer.search;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.MatteBorder;

import org.apache.log4j.Logger;

import callera.app.comp.FlatPaintPanel;
import callera.app.comp.GradientPanel;
import callera.app.comp.menus.DelayedMenu;
import callera.app.comp.menus.DelayedMenuItem;
import callera.app.comp.menus.DelayedPopupMenu;
import callera.app.comp.menus.LazyDelayedMenu;
import callera.app.comp.util.AwtUtil;
import callera.app.io.IconLoader;
import callera.app.lnf.Fonts;
import callera.app.lnf.Theme;
import callera.core.SWC;
import callera.core.lib.IProject;
import callera.core.lib.code.design.Definition;
import callera.core.lib.code.snippet.Snippet;
import callera.core.loc.LanguagePack;
import callera.core.util.CollectionHelper;
import callera.sw.app.editors.snippet.designer.ActionBlockPicker;
import callera.sw.app.editors.snippet.designer.InteractiveArea;
import callera.sw.app.editors.snippet.designer.MenuPanelFactory;
import callera.sw.app.editors.snippet.designer.NormalBlockPicker;
import callera.sw.app.editors.snippet.designer.block.Block;
import callera.sw.app.editors.snippet.designer.block.BlockSelection;
import callera.sw.app.editors.snippet.designer.block.Group;
import callera.sw.app.main.Menu;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.snippet.designer.ast.AstBlock;
import callera.sw.core.lib.snippet.designer.ast.AstGroup;

public class FindReplaceArea extends InteractiveArea
{
	private static final LanguagePack lang = LanguagePack.get();
	private static final Logger log = Logger.getLogger(FindReplaceArea.class);

	public static enum AreaType
	{
		FIND,
		REPLACE;
	}

	/**
	 * Fixed at construction; it decides both the capture submenu contents and the word painted in
	 * the background.
	 */
	private final AreaType areaType;

	public FindReplaceArea(Snippet model, IProject project, AreaType areaType)
	{
		super(model, project, Integer.MAX_VALUE);
		this.areaType = areaType;
	}

	private DelayedMenu createMenu(String title, String icon)
	{
		var menu = new DelayedMenu(title);
		// The project must be a Game, since any other IProject fails this cast with a
		// ClassCastException.
		menu.setIcon(IconLoader.loadLocalIcon(((Game) getProject()).getEngine().getBlockIconsLocation(icon)));
		// The popup border has no top edge (0) and 1-pixel left, bottom and right edges.
		menu.setPopupBorder(new MatteBorder(0, 1, 1, 1, Theme.BORDER_COLOR));

		return menu;
	}

	private GradientPanel createHeader(String title)
	{
		return new GradientPanel(title, FlatPaintPanel.BUTTON_BAR, Theme.BORDER_COLOR, 19);
	}

	/**
	 * Gives the submenu popup a fresh GridBagLayout and then lets ActionBlockPicker.populateMenu
	 * lay out the contents in the given number of columns; each definition entry is a panel from
	 * the factory below, so picking it runs blockSelectedAction.
	 */
	private void buildMenu(int columns, DelayedPopupMenu popup, DelayedMenu menu, Object[] contents, Consumer<Definition> blockSelectedAction)
	{
		var layout = new GridBagLayout();
		menu.getPopupMenu().setLayout(layout);

		ActionBlockPicker.populateMenu(layout, this, columns, popup, menu, contents, new BlockPickerMenuPanelFactory(blockSelectedAction));
	}

	/**
	 * Binds each picker panel to this area and to the caller's callback, so the same picker UI can
	 * drive placement logic that differs per menu.
	 */
	public final class BlockPickerMenuPanelFactory implements MenuPanelFactory
	{
		private final Consumer<Definition> blockSelectedAction;

		public BlockPickerMenuPanelFactory(Consumer<Definition> blockSelectedAction)
		{
			this.blockSelectedAction = blockSelectedAction;
		}

		@Override
		public JPanel createMenuPanel(JComponent popupMenu, DelayedMenu parentMenu, Definition d)
		{
			return new ActionBlockPicker.MenuPanel(FindReplaceArea.this, popupMenu, parentMenu, d, blockSelectedAction);
		}
	}

	@Override
	protected JPopupMenu buildAreaPopup(int locationX, int locationY)
	{
		var popupMenu = new DelayedPopupMenu();

		var captureBlockPlacer = new LazyDelayedMenu(lang.get("block.act.place") + " (Captures)");
		popupMenu.add(captureBlockPlacer);
		// The tag list and headers are built inside the loader, so nothing in this submenu is
		// created until the loader runs.
		captureBlockPlacer.setMenuLoader(menu -> {
			var CaptureMenu = createMenu(lang.get("cat.capture"), "events/basic");
			menu.add(CaptureMenu);

			Object[] tags;

			// The array mixes GradientPanel section headers with string tags, and populateMenu
			// receives them in this order.
			if(areaType == AreaType.FIND)
				tags = new Object[] {
					createHeader(lang.get("cat.capture.wildcard")),
					"dm-field-any",
					"dm-field-code-literal",
					"dm-field-code-regex",
					"dm-action-any",
					createHeader(lang.get("cat.capture.capture")),
					"dm-capture-field",
					"dm-capture-actions",
				};
			else
				tags = new Object[] {
					createHeader(lang.get("cat.capture.replace")),
					"dm-ref-capture-field",
					"dm-ref-capture-actions",
				};

			// Wraps the chosen definition in a one-block AstGroup and builds a Group from it, then
			// mounts the Group as the root of a new anchor whose ID comes from nextID over the
			// existing anchors; the anchor is moved to the right-click point before it is attached
			// with setArea.
			var blockSelectedAction = (java.util.function.Consumer<Definition>) (def -> {
				var astGroup = new AstGroup(List.of(AstBlock.fromDefinition(def)));
				var group = Group.fromAst(this, astGroup);
				var newAnchor = new ContentAnchor(CollectionHelper.nextID(anchors));
				newAnchor.setRoot(group);
				newAnchor.move(locationX, locationY);
				newAnchor.setArea(this);
			});

			buildMenu(2, popupMenu, CaptureMenu, tags, blockSelectedAction);
		});

		var actionBlockPlacer = new LazyDelayedMenu(lang.get("block.act.place") + " (Actions)");
		// Action and normal block placement is handed to the picker classes, which receive the
		// click location so new blocks land where the popup was opened.
		new ActionBlockPicker(this, popupMenu, actionBlockPlacer, locationX, locationY);
		popupMenu.add(actionBlockPlacer);

		var normalBlockPlacer = new LazyDelayedMenu(lang.get("block.act.place") + " (Normal)");
		new NormalBlockPicker(this, popupMenu, normalBlockPlacer, null, locationX, locationY);
		popupMenu.add(normalBlockPlacer);

		var paste = new DelayedMenuItem(lang.get("block.act.paste"));
		// Enabled only if the clipboard held content while the popup was being built; the state is
		// not rechecked later.
		paste.setEnabled(AwtUtil.getClipboardContent() != null);
		popupMenu.add(paste);
		Menu.setAccelerator(paste, KeyEvent.VK_V, false);
		paste.addActionListener(evt -> paste(locationX, locationY));

		return popupMenu;
	}

	@Override
	protected JPopupMenu buildBlockPopup(BlockSelection selectedBlocks, Block clickedBlock)
	{
		DelayedMenuItem delete = new DelayedMenuItem(lang.get("block.act.remove"));
		DelayedMenuItem copy = new DelayedMenuItem(lang.get("block.act.copy"));
		DelayedMenuItem cut = new DelayedMenuItem(lang.get("block.act.cut"));

		// Read once when the popup is built; each action below reuses this block and selection.
		var firstSelected = selectedBlocks.getFirst();

		copy.addActionListener(evt -> {
			String clipboard = "";

			// A block inside a group is captured as the subgroup formed by the selection; a block
			// without a parent group is cloned into a new single-block Group, so captureBlock
			// always receives a group.
			if(firstSelected.hasParentGroup())
				clipboard = captureBlock(firstSelected.getParentGroup().subgroup(selectedBlocks), false);
			else
			{
				var block = firstSelected.clone(this);
				var g = new Group(this);
				g.insertBlockAtTop(block);
				clipboard = captureBlock(g, false);
			}

			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(clipboard), null);
		});

		cut.addActionListener(evt -> {
			String clipboard = "";

			if(firstSelected.hasParentGroup())
				clipboard = captureBlock(firstSelected.getParentGroup().subgroup(selectedBlocks), false);
			else
			{
				var block = firstSelected.clone(this);
				var g = new Group(this);
				g.insertBlockAtTop(block);
				clipboard = captureBlock(g, false);
			}

			// The clipboard text is captured before anything is removed, so it still holds the
			// blocks after they leave the area.
			var anchor = selectedBlocks.getFirst().getRootAnchor();

			// If the selection is the whole of the anchor's root group, the whole anchor is
			// unmounted. Otherwise only the selected blocks are removed.
			if(anchor.getRoot() == selectedBlocks.getFirst().getParentGroup()
				&& selectedBlocks.getBlocks().size() == selectedBlocks.getFirst().getParentGroup().getNumBlocks())
				anchor.unmount();
			else
				removeBlocks(selectedBlocks);

			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(clipboard), null);
		});

		delete.addActionListener((e) -> {
			// Example: if a root group has 3 blocks and all 3 are selected, the whole anchor is
			// unmounted; if only 2 are selected, removeBlocks removes just those 2.
			ContentAnchor anchor = selectedBlocks.getFirst().getRootAnchor();

			if(anchor.getRoot() == selectedBlocks.getFirst().getParentGroup()
				&& selectedBlocks.getBlocks().size() == selectedBlocks.getFirst().getParentGroup().getNumBlocks())
				anchor.unmount();
			else
				removeBlocks(selectedBlocks);
		});

		final var popupMenu = new DelayedPopupMenu();
		popupMenu.add(copy);
		popupMenu.add(cut);
		popupMenu.add(delete);

		return popupMenu;
	}

	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

		g.setColor(getBackground().brighter());
		g.setFont(SWC.get(Fonts.class).getBoldFont().deriveFont(28.0f));

		FontMetrics fm = g.getFontMetrics();
		Rectangle bounds = getVisibleRect();

		final var toDraw = (areaType == AreaType.FIND ? "FIND" : "REPLACE");

		int sw = fm.stringWidth(toDraw);
		// Half of this offset is added to the centre line to place the baseline. For example,
		// ascent 26, descent 6 and leading 0 give an offset of 20, so the baseline sits 10 pixels
		// below the centre.
		int fontOffset = fm.getAscent() - fm.getDescent() - fm.getLeading();

		// The word is centred in the visible rectangle rather than the full component, so it stays
		// in view while the area is scrolled.
		g.drawString(toDraw, bounds.x + bounds.width / 2 - sw / 2, bounds.y + bounds.height / 2 + fontOffset / 2);
	}
}
