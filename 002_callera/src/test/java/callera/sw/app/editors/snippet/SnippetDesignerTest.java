package callera.sw.app.editors.snippet;

import static org.assertj.core.api.Assertions.assertThat;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Logger;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import callera.app.actions.SAction;
import callera.core.api.fs.Locations;
import callera.core.io.FileHelper;
import callera.core.lib.ProjectLocations;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.code.snippet.Variable;
import callera.core.loc.LanguagePack;
import callera.sw.app.editors.snippet.byob.BYOBDialog;
import callera.sw.app.editors.snippet.designer.CodePreviewDialog;
import callera.sw.app.editors.snippet.designer.EditArea;
import callera.sw.app.editors.snippet.designer.EventsPane;
import callera.sw.app.editors.snippet.designer.SnippetDesigner;
import callera.sw.app.editors.snippet.designer.block.Block;
import callera.sw.app.editors.snippet.designer.block.PlainField;
import callera.sw.app.editors.snippet.designer.palette.CategoryButton;
import callera.sw.app.editors.snippet.designer.palette.Palette;
import callera.sw.app.editors.snippet.designer.palette.SubcategoryButton;
import callera.sw.app.editors.snippet.designer.search.FindReplaceArea;
import callera.sw.app.editors.snippet.vars.AddVariableDialog;
import callera.sw.app.main.SW;
import callera.sw.app.tasks.buildgame.BuildErrorsWindow;
import callera.sw.core.lib.attribute.HaxeAttributeTypes;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.snippet.SnippetsWriter;
import callera.sw.core.lib.snippet.designer.errors.UnknownBlockError;
import callera.sw.core.platform.haxe.HaxeCompilerScanner;
import callera.sw.core.platform.haxe.sourcemap.HXError;
import callera.core.lib.ProjectManager;
import callera.test.Edt;
import callera.test.Harness;

/**
 * The behavior designer as a user drives it: a behavior made in the game center, its events,
 * blocks dragged from the palette, fields, attributes, undo, the code preview, find and replace,
 * and compile errors shown on the blocks they come from.
 */
class SnippetDesignerTest
{
	private static final String ACTOR_BEHAVIORS = "Actor Behaviors";
	private static LanguagePack lang;

	@BeforeAll
	static void openTheSampleGame()
	{
		Harness.startGui();
		Harness.openGameInGui(Harness.SAMPLE);
		lang = LanguagePack.get();
	}

	private static SnippetDesigner designer()
	{
		return ((SnippetDesignTab) Harness.currentEditor()).getSnippetDesigner();
	}

	private static SnippetDesigner newBehavior(String name)
	{
		Harness.createResourceInGui(ACTOR_BEHAVIORS, name);
		return designer();
	}

	private static Game game()
	{
		return (Game) ProjectManager.getActiveProject();
	}

	private static MouseEvent mouse(Component c, int id, Point p, int clicks)
	{
		Point s = new Point(p);
		SwingUtilities.convertPointToScreen(s, c);
		return new MouseEvent(c, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK,
			p.x, p.y, s.x, s.y, clicks, false, MouseEvent.BUTTON1);
	}

	/** Presses and releases the mouse on the component, as a click does. */
	private static void click(Component c)
	{
		Edt.run(() ->
		{
			Point p = new Point(c.getWidth() / 2, c.getHeight() / 2);
			c.dispatchEvent(mouse(c, MouseEvent.MOUSE_PRESSED, p, 1));
			c.dispatchEvent(mouse(c, MouseEvent.MOUSE_RELEASED, p, 1));
			c.dispatchEvent(mouse(c, MouseEvent.MOUSE_CLICKED, p, 1));
		});
	}

	/**
	 * Drags from a point of one component to a point of another with the mouse: pressed, moved
	 * past the drag threshold, moved to the target and released there.
	 */
	private static void drag(Component from, Point grab, Component to, Point drop)
	{
		Edt.run(() ->
		{
			from.dispatchEvent(mouse(from, MouseEvent.MOUSE_PRESSED, grab, 1));
			from.dispatchEvent(mouse(from, MouseEvent.MOUSE_DRAGGED, new Point(grab.x + 8, grab.y + 8), 1));
			Point p = SwingUtilities.convertPoint(to, drop, from);
			from.dispatchEvent(mouse(from, MouseEvent.MOUSE_DRAGGED, p, 1));
			from.dispatchEvent(mouse(from, MouseEvent.MOUSE_RELEASED, p, 1));
		});
	}

	/** Shows the palette's category and section, as a user picks them. */
	private static void showSection(SnippetDesigner d, String category, String section)
	{
		Edt.run(d::showPaletteTab);
		click(Edt.find(d, CategoryButton.class, b -> b.isShowing() && b.getName().equals(category)));
		click(Edt.find(d, SubcategoryButton.class, b -> b.isShowing() && section.equals(b.getText())));
	}

	private static Block paletteBlock(SnippetDesigner d, String tag)
	{
		Block b = Edt.find(d, Block.class, c -> c.isShowing() && c.getParent() instanceof Palette && c.getDefinition().tag.equals(tag));
		assertThat(b).as("palette block " + tag).isNotNull();
		return b;
	}

	private static Block block(Container area, String tag)
	{
		return Edt.find(area, Block.class, b -> b.getDefinition().tag.equals(tag));
	}

	/**
	 * Drags the palette's block into the wrapper or event, as its first block: its top left on
	 * the wrapper's slot.
	 */
	private static void dragInto(SnippetDesigner d, String tag, Block wrapper)
	{
		Block from = paletteBlock(d, tag);
		EditArea area = d.getEditArea();
		Point slot = Edt.call(() -> SwingUtilities.convertPoint(wrapper.getParent(), wrapper.getX() + 13, wrapper.getY() + wrapper.getHeight(), area));
		drag(from, new Point(5, 5), area, new Point(slot.x + 5, slot.y + 5));
	}

	/** Picks the event in the Add Event menu of the events pane. */
	private static void addEvent(SnippetDesigner d, String description)
	{
		Edt.run(() ->
		{
			d.getEventsPane().showAddEventPopup();
			for(JList<?> list : menuLists(MenuSelectionManager.defaultManager().getSelectedPath()[0].getComponent()))
			{
				for(int i = 0; i < list.getModel().getSize(); i++)
				{
					if(list.getModel().getElementAt(i) instanceof EventsPane.EventItem item && item.getDescription().equals(description))
					{
						list.setSelectedIndex(i);
						list.dispatchEvent(mouse(list, MouseEvent.MOUSE_PRESSED, list.indexToLocation(i), 1));
						return;
					}
				}
			}
			throw new AssertionError("No event " + description);
		});
	}

	private static List<JList<?>> menuLists(Component c)
	{
		List<JList<?>> found = new ArrayList<>();
		if(c instanceof JList<?> list)
			found.add(list);
		Component[] children = c instanceof JMenu m ? m.getMenuComponents() : c instanceof Container k ? k.getComponents() : new Component[0];
		for(Component child : children)
			found.addAll(menuLists(child));
		return found;
	}

	/** The menu's item of the action with the language key. */
	private static JMenuItem menuItem(JMenu menu, String key)
	{
		return Edt.call(() ->
		{
			for(MenuElement e : menu.getPopupMenu().getSubElements())
				if(e instanceof JMenuItem item && item.getAction() instanceof SAction a && a.getKey().equals(key))
					return item;
			throw new AssertionError("No menu item " + key);
		});
	}

	/** The results the tree lists: its leaves. */
	private static int leaves(JTree tree)
	{
		return Edt.call(() -> leaves(tree, tree.getModel().getRoot()));
	}

	private static int leaves(JTree tree, Object node)
	{
		int n = tree.getModel().getChildCount(node);
		int count = n == 0 && node != tree.getModel().getRoot() ? 1 : 0;
		for(int i = 0; i < n; i++)
			count += leaves(tree, tree.getModel().getChild(node, i));
		return count;
	}

	@Test
	void behaviorDesignedInItsEditorIsSavedAndReopened()
	{
		SnippetDesigner d = newBehavior("Mover");
		addEvent(d, "Created");
		Block created = block(d.getEditArea(), "init");
		assertThat(created).isNotNull();

		showSection(d, "Flow", "Debug");
		dragInto(d, "print", created);
		PlainField text = Edt.find(block(d.getEditArea(), "print"), PlainField.class);
		assertThat(text).as("the print block in the event").isNotNull();
		Edt.run(() ->
		{
			text.requestFocusInWindow();
			text.replaceSelection("hello");
		});

		Edt.run(d::showAttributesTab);
		Edt.clickLater(Edt.button(d, lang.get("sb.var.add2")));
		AddVariableDialog dialog = Edt.waitForWindow(AddVariableDialog.class, w -> true);
		Edt.run(() ->
		{
			Edt.find(dialog, JTextField.class).setText("Speed");
			JComboBox<?> types = Edt.find(dialog, JComboBox.class);
			for(int i = 0; i < types.getItemCount(); i++)
				if(types.getItemAt(i).toString().equals("Number"))
					types.setSelectedIndex(i);
		});
		Edt.run(() -> Edt.button(dialog, lang.get("globals.ok")).doClick());

		// A second block, then Undo from the Edit menu takes it away again.
		showSection(d, "Flow", "Debug");
		dragInto(d, "comment-short", created);
		assertThat(block(d.getEditArea(), "comment-short")).isNotNull();
		Edt.run(() -> menuItem(SW.get().getApp().getEditMenu(), "edit.undo").doClick());
		assertThat(block(d.getEditArea(), "comment-short")).isNull();

		Edt.run(() -> menuItem(SW.get().getApp().getViewMenu(), "sb.code.preview").doClick());
		CodePreviewDialog preview = Edt.waitForWindow(CodePreviewDialog.class, w -> true);
		String code = Edt.call(() -> Edt.find(preview, JTextComponent.class).getText());
		Edt.run(() -> preview.setVisible(false));
		assertThat(code).contains("class Design_", "public var _Speed:Float;", "trace(\"hello\");").doesNotContain("//");

		Harness.saveGameInGui();
		Harness.reopenGameInGui();
		Harness.openResourceInGui(ACTOR_BEHAVIORS, "Mover");
		SnippetDesigner reopened = designer();
		Snippet mover = reopened.getModel();
		assertThat(mover.getEvents().values()).extracting(e -> e.getDisplayName()).containsExactly("Created");
		assertThat(mover.getVariables().values()).extracting(Variable::getDisplayName).containsExactly("Speed");
		Edt.run(() -> reopened.getEventsPane().selectEvent(mover.getEvents().keySet().iterator().next()));
		assertThat(Edt.findAll(reopened.getEditArea(), Block.class, b -> true)).extracting(b -> b.getDefinition().tag)
			.containsExactlyInAnyOrder("init", "print");
		assertThat(Edt.call(() -> Edt.find(reopened.getEditArea(), PlainField.class).getText())).isEqualTo("hello");
	}

	/** Each section of the Add Event menu is laid out as high as its rows of events. */
	@Test
	void addEventMenuShowsItsEvents()
	{
		SnippetDesigner d = newBehavior("Menu");
		List<JList<?>> lists = Edt.call(() ->
		{
			d.getEventsPane().showAddEventPopup();
			List<JList<?>> found = menuLists(MenuSelectionManager.defaultManager().getSelectedPath()[0].getComponent());
			MenuSelectionManager.defaultManager().clearSelectedPath();
			return found;
		});
		assertThat(lists).isNotEmpty();
		for(JList<?> list : lists)
		{
			Edt.run(() ->
			{
				Container section = list.getParent();
				section.setSize(section.getPreferredSize());
				section.doLayout();
			});
			assertThat(list.getHeight()).as("the list of events").isGreaterThanOrEqualTo(list.getFixedCellHeight());
		}
	}

	/** Hovering the palette's code block shows its help in the bottom bar. */
	@Test
	void hoveringACodeBlockShowsItsHelp()
	{
		SnippetDesigner d = newBehavior("Hover");
		showSection(d, "Flow", "Code");
		Block code = paletteBlock(d, "custom-code");
		Edt.run(() -> code.dispatchEvent(mouse(code, MouseEvent.MOUSE_MOVED, new Point(5, 5), 0)));
		assertThat(Edt.find(SW.get(), JLabel.class, l -> "Haxe code, written as it is.".equals(l.getText()))).isNotNull();
	}

	/** A block dragged from the palette into an event keeps the value its field shows there. */
	@Test
	void droppedBlockKeepsItsPaletteDefault()
	{
		SnippetDesigner d = newBehavior("Defaults");
		addEvent(d, "Created");
		showSection(d, "Flow", "Loops and Time");
		assertThat(Edt.call(() -> Edt.find(d, CategoryButton.class, b -> b.isShowing() && b.getName().equals("Flow")).isSelected())).isTrue();
		String shown = Edt.call(() -> Edt.find(paletteBlock(d, "repeat"), PlainField.class).getText());
		assertThat(shown).isNotEmpty();
		dragInto(d, "repeat", block(d.getEditArea(), "init"));
		assertThat(Edt.call(() -> Edt.find(block(d.getEditArea(), "repeat"), PlainField.class).getText())).isEqualTo(shown);
	}

	/** A block dropped from the palette lands with the point it was pressed at on the drop point. */
	@Test
	void droppedBlockLandsWhereItWasHeld()
	{
		SnippetDesigner d = newBehavior("Placed");
		addEvent(d, "Created");
		showSection(d, "Flow", "Debug");
		EditArea area = d.getEditArea();
		drag(paletteBlock(d, "print"), new Point(5, 5), area, new Point(300, 300));
		Block b = block(area, "print");
		assertThat(Edt.call(() -> SwingUtilities.convertPoint(b.getParent(), b.getLocation(), area))).isEqualTo(new Point(295, 295));
	}

	/**
	 * A compiler error on a line of a behavior's code, as the build's scanner reads it, shows on
	 * the block that line was written from when it is picked in the build errors window.
	 */
	@Test
	void compileErrorShowsOnTheBlockItsLineCameFrom() throws Exception
	{
		SnippetDesigner d = newBehavior("Faulty");
		Snippet faulty = d.getModel();
		addEvent(d, "Created");
		Edt.run(() -> faulty.setSource("""
			<groups format="1"><group eventID="1" id="0" x="15" y="15"><block tag="init"><group>
			<block tag="print"><code id="0" val="first"/></block>
			<block tag="print"><code id="0" val="second"/></block>
			</group></block></group></groups>""", false));
		SnippetsWriter.convert(faulty);
		List<String> lines = Files.readAllLines(game().getFile(ProjectLocations.CACHE, "behavior-hx", faulty.getClassName() + ".hx").toPath());
		int line = lines.stream().map(String::strip).toList().indexOf("trace(\"second\");") + 1;
		assertThat(line).isPositive();

		Path project = Path.of(Locations.getHXProjectDir(game()));
		HaxeCompilerScanner scanner = new HaxeCompilerScanner(game(), project);
		scanner.handleLine(Logger.getLogger(getClass()), "Source/scripts/" + faulty.getClassName() + ".hx:" + line + ": characters 3-8 : Unknown identifier : second", null);
		List<HXError> errors = scanner.haxeErrorResults();
		assertThat(errors).hasSize(1);

		BuildErrorsWindow window = Edt.call(() -> new BuildErrorsWindow(game(), errors));
		JList<?> list = Edt.find(window.getContentPane(), JList.class);
		Edt.run(() ->
		{
			list.setSelectedIndex(0);
			list.dispatchEvent(mouse(list, MouseEvent.MOUSE_CLICKED, new Point(5, 5), 2));
		});
		EditArea area = d.getEditArea();
		Block first = print(area, "first");
		Block second = print(area, "second");
		Edt.waitFor("the error shown", () -> tooltipAt(area, second) != null);
		assertThat(tooltipAt(area, second)).contains("Unknown identifier : second");
		assertThat(tooltipAt(area, first)).isNull();
		Edt.run(window::dispose);
	}

	/** The print block of the text. */
	private static Block print(EditArea area, String text)
	{
		return Edt.find(area, Block.class, b -> b.getDefinition().tag.equals("print") && Edt.find(b, PlainField.class).getText().equals(text));
	}

	private static String tooltipAt(EditArea area, Block b)
	{
		return Edt.call(() ->
		{
			Point p = SwingUtilities.convertPoint(b, 3, b.getHeight() / 2, area);
			return area.getToolTipText(mouse(area, MouseEvent.MOUSE_MOVED, p, 0));
		});
	}

	/**
	 * Find and replace: a block put in the find area finds its matches, Find All lists a match made
	 * after the search, and Replace and Find Next puts the replace area's block in its place.
	 */
	@Test
	void findAndReplaceSwapsMatchingBlocks()
	{
		SnippetDesigner d = newBehavior("Swapper");
		addEvent(d, "Created");
		Block created = block(d.getEditArea(), "init");
		showSection(d, "Flow", "Debug");
		dragInto(d, "print", created);

		Edt.run(() -> menuItem(SW.get().getApp().getEditMenu(), "sb.findreplace").doClick());
		List<FindReplaceArea> areas = Edt.findAll(d, FindReplaceArea.class, a -> a.isShowing());
		assertThat(areas).hasSize(2);
		drag(paletteBlock(d, "print"), new Point(5, 5), areas.get(0), new Point(40, 30));
		drag(paletteBlock(d, "comment-short"), new Point(5, 5), areas.get(1), new Point(40, 30));

		dragInto(d, "print", created);
		assertThat(Edt.findAll(d.getEditArea(), Block.class, b -> b.getDefinition().tag.equals("print"))).hasSize(2);
		JTree results = Edt.find(d, JTree.class, t -> t.isShowing());
		assertThat(leaves(results)).isEqualTo(1);
		Edt.run(() -> Edt.button(d, "Find All").doClick());
		assertThat(leaves(results)).isEqualTo(2);

		Edt.run(() -> Edt.button(d, "Replace and Find Next").doClick());
		assertThat(Edt.findAll(d.getEditArea(), Block.class, b -> true)).extracting(b -> b.getDefinition().tag)
			.containsExactlyInAnyOrder("init", "comment-short", "print");
	}

	/** A design tree put into the snippet while its designer is open shows there. */
	@Test
	void designerShowsTheSnippetsNewDesignTree()
	{
		SnippetDesigner d = newBehavior("Replaced");
		addEvent(d, "Created");
		Snippet s = d.getModel();
		Edt.run(() -> s.setSource("""
			<groups format="1"><group eventID="1" id="0" x="15" y="15"><block tag="init"><group>
			<block tag="print"><code id="0" val="new"/></block>
			</group></block></group></groups>""", false));
		assertThat(d.getEditArea().getEventID()).isEqualTo(1);
		assertThat(Edt.call(() -> Edt.find(d.getEditArea(), PlainField.class).getText())).isEqualTo("new");
	}

	/** Remove on one block of a loose stack takes that block alone, not the rest of the stack. */
	@Test
	void removingABlockOfAStackKeepsTheOthers()
	{
		SnippetDesigner d = newBehavior("Stack");
		addEvent(d, "Created");
		Snippet s = d.getModel();
		Edt.run(() -> s.setSource("""
			<groups format="1"><group eventID="1" id="0" x="15" y="15"><block tag="init"><group/></block></group>
			<group eventID="1" id="1" x="15" y="200"><block tag="print"><code id="0" val="a"/></block>
			<block tag="print"><code id="0" val="b"/></block></group></groups>""", false));
		EditArea area = d.getEditArea();
		PlainField b = Edt.find(area, PlainField.class, f -> f.getText().equals("b"));
		Edt.run(() ->
		{
			Point p = SwingUtilities.convertPoint(b.getParent(), b.getX() - 4, b.getY() + 2, area);
			area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_PRESSED, 0, 0, p.x, p.y, 1, true, MouseEvent.BUTTON3));
			Component popup = MenuSelectionManager.defaultManager().getSelectedPath()[0].getComponent();
			MenuSelectionManager.defaultManager().clearSelectedPath();
			Edt.find((Container) popup, JMenuItem.class, i -> i.getText().equals(lang.get("block.act.remove"))).doClick();
		});
		assertThat(Edt.findAll(area, PlainField.class, f -> true)).extracting(PlainField::getText).containsExactly("a");
	}

	/**
	 * Find and replace and the favorites have shortcuts of their own, and Redo in the Edit menu is
	 * the designer's own (as its block menus show it).
	 */
	@Test
	void designerMenusHaveTheirOwnShortcuts()
	{
		newBehavior("Keys");
		KeyStroke find = Edt.call(() -> menuItem(SW.get().getApp().getEditMenu(), "sb.findreplace").getAccelerator());
		KeyStroke favorites = Edt.call(() -> menuItem(SW.get().getApp().getViewMenu(), "sb.show.favorites").getAccelerator());
		assertThat(find).isNotNull();
		assertThat(favorites).isNotNull().isNotEqualTo(find);
		assertThat(Edt.call(() -> menuItem(SW.get().getApp().getEditMenu(), "edit.redo").getAccelerator()))
			.isEqualTo(KeyStroke.getKeyStroke(KeyEvent.VK_Y, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	}

	/** An event pasted without its blocks and attributes (not what Copy writes) is not added. */
	@Test
	void eventPastedWithoutItsBlocksIsLeftOut() throws Exception
	{
		SnippetDesigner d = newBehavior("Pasted");
		addEvent(d, "Created");
		Snippet s = d.getModel();
		Element event = FileHelper.readXMLFromString("<event format=\"1\" name=\"init\" displayName=\"Copied\" repeats=\"true\" enabled=\"true\"/>").getDocumentElement();
		Edt.run(() -> d.getEventsPane().paste(event));
		assertThat(s.getEvents().values()).extracting(e -> e.getDisplayName()).containsExactly("Created");
	}

	/**
	 * A custom block deleted with its event leaves its uses in the open designer unknown, as a
	 * game read from disk has them: listed as issues at once, and no call of its function is
	 * written.
	 */
	@Test
	void deletedCustomBlockLeavesItsUsesUnknown() throws Exception
	{
		SnippetDesigner d = newBehavior("Hopper");
		Snippet s = d.getModel();
		addEvent(d, "Custom Block");
		int event = d.getEditArea().getEventID();
		Edt.clickLater(Edt.button(d.getEditArea(), lang.get("event.cmsg.text")));
		BYOBDialog dialog = Edt.waitForWindow(BYOBDialog.class, w -> true);
		Edt.run(() ->
		{
			List<JTextField> fields = Edt.findAll(dialog, JTextField.class, f -> true);
			fields.get(0).setText("hop");
			fields.get(1).setText("hop now");
			fields.get(2).setText("hop");
		});
		Edt.run(() -> Edt.button(dialog, lang.get("globals.ok")).doClick());
		Edt.waitFor("the custom block", () -> !s.getCustomBlocks().isEmpty());
		String tag = s.getCustomBlocks().values().iterator().next().getSpec().tag;
		addEvent(d, "Created");
		showSection(d, "Custom", "Custom Blocks");
		dragInto(d, tag, block(d.getEditArea(), "init"));

		Edt.run(() -> d.getEventsPane().removeSelectedEvent(event));
		assertThat(game().getIssues().list()).anyMatch(i -> i instanceof UnknownBlockError e && e.snippet == s);
		assertThat(haxe(s)).doesNotContain("_customBlock_hop");
	}

	/**
	 * An actor type's Events page puts the designer's commands into the Edit and View menus, as a
	 * behavior's tab does: Preview Code shows the actor type's events.
	 */
	@Test
	void anActorsEventsPageMountsTheDesignersMenus()
	{
		Harness.openResourceInGui(lang.get("library.actortypes"), "Hero");
		Edt.run(() -> Edt.button(Harness.currentEditor(), lang.get("actor.page.events")).doClick());
		assertThat(Edt.call(() -> menuItem(SW.get().getApp().getEditMenu(), "edit.undo").isEnabled())).isFalse();

		Edt.run(() -> menuItem(SW.get().getApp().getViewMenu(), "sb.code.preview").doClick());
		CodePreviewDialog preview = Edt.waitForWindow(CodePreviewDialog.class, w -> true);
		String code = Edt.call(() -> Edt.find(preview, JTextComponent.class).getText());
		Edt.run(() -> preview.setVisible(false));
		assertThat(code).contains("class ActorEvents_1");
	}

	/**
	 * An attribute made while its section of the palette shows has working blocks there at once,
	 * before any save: its setter dragged in has its field and writes the attribute.
	 */
	@Test
	void newAttributesSetterWorksFromThePaletteAtOnce() throws Exception
	{
		SnippetDesigner d = newBehavior("Runner");
		Snippet s = d.getModel();
		addEvent(d, "Created");
		showSection(d, "Attributes", "Behavior Attributes");
		Edt.waitFor("the section's blocks", () -> Edt.find(d, Palette.class, Palette::isShowing).areBlocksLoaded());
		Variable speed = new Variable(s.nextVarID(), 0, "_speed", "speed", "", HaxeAttributeTypes.NUMBER, false, "");
		Edt.run(() ->
		{
			try(var edit = s.getDesignSource().startEdit(null))
			{
				edit.addVariable(speed);
			}
		});
		dragInto(d, Snippet.getVarSetterTag(s, speed), block(d.getEditArea(), "init"));
		assertThat(haxe(s)).contains("_speed = 0;");
	}

	/** The Haxe class written for the behavior, as a build takes it from the game's cache. */
	private static String haxe(Snippet s) throws Exception
	{
		SnippetsWriter.convert(s);
		return Files.readString(game().getFile(ProjectLocations.CACHE, "behavior-hx", s.getClassName() + ".hx").toPath());
	}
}
