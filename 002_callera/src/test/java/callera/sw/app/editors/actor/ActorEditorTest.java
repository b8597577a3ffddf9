/*
 * Exercises the actor editor on a fresh copy of the sample game, reaching it the way a user would.
 * `open` switches the game center to actors and picks the actor, then waits until the workspace's
 * current component is an `ActorTab`. Test data is made by drawing pictures and putting them on
 * the system clipboard, and by adding behaviors straight to the game. Behaviors are then attached
 * through the editor's chooser. `saveAndReopen` saves, checks the document is no longer dirty, and
 * reopens the game, replacing `game`. Any resource checked after that point must be read from the
 * reopened game.
 */
package callera.sw.app.editors.actor;

import static org.assertj.core.api.Assertions.assertThat;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.explodingpixels.macwidgets.SourceListCategory;
import com.explodingpixels.macwidgets.SourceListItem;

import callera.app.center.AbstractPage;
import callera.app.center.AbstractResourceChooser;
import callera.core.SWC;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.code.snippet.Variable;
import callera.core.loc.LanguagePack;
import callera.sw.app.doc.Workspace;
import callera.sw.app.editors.actor.appearance.ImageSelection;
import callera.sw.app.editors.animation.AnimationEditor;
import callera.sw.app.editors.animation.FrameEditDialog;
import callera.sw.app.editors.animation.FrameImportDialog;
import callera.sw.app.editors.animation.ImagePanelIcon;
import callera.sw.app.editors.animation.MultiFrameEditDialog;
import callera.sw.app.editors.behavior.SnippetList;
import callera.sw.app.editors.snippet.designer.SnippetDesigner;
import callera.sw.app.main.SW;
import callera.sw.core.lib.actortype.IActorType;
import callera.sw.core.lib.animation.EditableAnimation;
import callera.sw.core.lib.animation.Frame;
import callera.sw.core.lib.attribute.HaxeAttributeTypes;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.snippet.SWSnippetType;
import callera.sw.core.lib.sprite.EditableSprite;
import callera.test.Edt;
import callera.test.Harness;

/**
 * The actor editor opened from the game center on the sample game's actor type, its
 * frame import and frame edit dialogs.
 */
class ActorEditorTest
{
	/**
	 * Replaced by `saveAndReopen`, so resources taken from the old game must not be checked after
	 * a reopen.
	 */
	private Game game;

	@BeforeAll
	static void startGui()
	{
		Harness.startGui();
	}

	/** Each test edits a fresh copy of the sample game. */
	@BeforeEach
	void openSample()
	{
		// No `@AfterEach` closes the game here, so each test first closes whatever game the
		// previous one left open.
		Harness.closeGameInGui();
		Harness.copyGame(Harness.SAMPLE);
		game = Harness.openGameInGui(Harness.SAMPLE);
	}

	/** Edits on every page of the editor are saved into the game's files and read back on reopening. */
	@Test
	void pagesEditedSaveIntoTheGameAndReopen()
	{
		// Added to the game before the editor opens, so the behavior chooser can offer it.
		Snippet jump = behavior("Jump");
		ActorTab tab = openHero();

		// appearance: a pasted frame moved before the first, no looping, a custom origin
		clipboard(picture(16, 16, Color.BLUE));
		// The sample's animation has one red frame. The pasted blue frame goes after it and is
		// selected at index 1; Move Back then puts it at index 0.
		Edt.clickLater(Edt.button(tab, "Paste"));
		AnimationEditor frames = Edt.find(tab, AnimationEditor.class);
		Edt.waitFor("the pasted frame", () -> frames.getModel().getSize() == 2 && frames.getSelectedIndex() == 1);
		Edt.clickLater(Edt.button(tab, "Move Back"));
		Edt.waitFor("the frame moved", () -> frames.getSelectedIndex() == 0);
		Edt.run(() ->
		{
			// The only showing check box on this page is clicked once; the reopened animation does
			// not loop, so the click turns looping off.
			Edt.find(tab, JCheckBox.class, JCheckBox::isShowing).doClick();
			// Choosing "Custom" lets the origin be typed in. Text fields 1 and 2 hold the x and y
			// that are read back as 3 and 5.
			Edt.find(tab, JComboBox.class, JComboBox::isShowing).setSelectedItem("Custom");
			List<JTextField> fields = Edt.findAll(tab, JTextField.class, JTextField::isShowing);
			fields.get(1).setText("3");
			fields.get(2).setText("5");
		});

		// collision: a box; physics: a body that cannot move
		Edt.run(() -> tab.showPage(ActorTab.COLLISION));
		Edt.clickLater(Edt.button(tab, "Add Box"));
		Edt.run(() -> tab.showPage(ActorTab.PHYSICS));
		// Read back as a body type of 0.
		Edt.clickLater(Edt.button(tab, "Cannot Move"));

		// behaviors: Jump attached with its Height
		Edt.run(() -> tab.showPage(ActorTab.BEHAVIORS));
		attach(tab, jump);
		// Attaching Jump shows its attribute sheet, whose only showing field is Height.
		Edt.waitFor("the sheet of Jump", () -> Edt.find(tab, JTextField.class, JTextField::isShowing) != null);
		// 7.5 comes back as value 0 of Jump's entry in the actor's snippets, keyed by Jump's ID.
		// It matches the Height variable stored under key 0.
		Edt.run(() -> Edt.find(tab, JTextField.class, JTextField::isShowing).setText("7.5"));

		IActorType hero = saveAndReopen();
		// The first animation of the reopened actor's sprite, the one whose frames were edited.
		EditableAnimation anim = hero.getSprite().getAnimations().iterator().next();
		assertThat(rgb(anim.getImage(0))).isEqualTo(Color.BLUE.getRGB());
		assertThat(rgb(anim.getImage(1))).isEqualTo(Color.RED.getRGB());
		assertThat(anim.isLooping()).isFalse();
		assertThat(anim.getOriginPoint().x).isEqualTo(3);
		assertThat(anim.getOriginPoint().y).isEqualTo(5);
		assertThat(anim.getShapes()).hasSize(1);
		assertThat(hero.getBodyDef().bodyType).isZero();
		assertThat(hero.getSnippets().get(jump.getID()).getValue(0)).isEqualTo(7.5);
	}

	/**
	 * A sheet of 2 by 2 cells drawn at 2x, with spacing, a border and a colour picked to be
	 * transparent, is cut into frames at 1x and 2x; the game's first frame, whose 2x picture was
	 * never saved (2x was enabled since), is made at 2x too.
	 */
	@Test
	void theImportDialogCutsASheetIntoFramesAtEveryScale()
	{
		Edt.run(() -> game.projectScales.setScale(Game.Scale.X2, true));
		ActorTab tab = openHero();
		Color[] cells = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW };
		// At 2x each cell is 32 pixels wide, with a 2-pixel border and 4 pixels between the
		// columns. The sheet is therefore 2+32+4+32+2 = 72 by 2+32+32+2 = 68, filled with magenta
		// to begin with.
		BufferedImage sheet = picture(2 + 32 + 4 + 32 + 2, 2 + 32 + 32 + 2, Color.MAGENTA);
		Graphics2D g = sheet.createGraphics();
		for(int i = 0; i < 4; i++)
		{
			g.setColor(cells[i]);
			// Each cell is filled 28 wide, starting 4 pixels in, so the cell's left strip stays
			// magenta. For example, cell 1 (green, column 1, row 0) is filled from x = 2+36+4 =
			// 42, y = 2, while the cell itself begins at x = 38.
			g.fillRect(2 + (i % 2) * 36 + 4, 2 + (i / 2) * 32, 28, 32);
		}
		g.dispose();

		Edt.clickLater(Edt.button(tab, "Import Frames"));
		FrameImportDialog dialog = Edt.waitForWindow(FrameImportDialog.class, d -> true);
		// The combo box with exactly two items is taken as the scale choice. X2 states that the
		// sheet is drawn at 2x.
		Edt.run(() -> Edt.find(dialog, JComboBox.class, c -> c.getItemCount() == 2).setSelectedItem(Game.Scale.X2));
		clipboard(sheet);
		Edt.clickLater(Edt.button(dialog, "Paste Image"));
		Edt.waitFor("the sheet shown", () -> Edt.find(dialog, JLabel.class, l -> l.getIcon() instanceof ImagePanelIcon) != null);
		Edt.run(() ->
		{
			// the image's top left pixel (border) picks the transparent colour
			JLabel image = Edt.find(dialog, JLabel.class, l -> l.getIcon() instanceof ImagePanelIcon);
			// The arithmetic treats the image as centred in the label and drawn at half its size.
			// For the 72 by 68 sheet, the corner is therefore 18 left of and 17 above the label's
			// centre.
			int x = image.getWidth() / 2 - sheet.getWidth() / 4, y = image.getHeight() / 2 - sheet.getHeight() / 4;
			// The press is handed straight to the label's listeners rather than going through the
			// event queue.
			MouseEvent press = new MouseEvent(image, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1);
			for(var l : image.getMouseListeners())
				l.mousePressed(press);
			// The values follow the sheet drawn above: two by two cells, gaps of 4 and 0, and
			// borders of 2 and 2, in the order the dialog shows its fields.
			String[] grid = { "2", "2", "4", "0", "2", "2" };
			List<JTextField> fields = Edt.findAll(dialog, JTextField.class, JTextField::isShowing);
			for(int i = 0; i < grid.length; i++)
				fields.get(i).setText(grid[i]);
		});
		Edt.clickLater(Edt.button(dialog, "Add"));
		Edt.waitFor("the import", () -> !dialog.isShowing());

		// Read from the current game without reopening, so the import is already in the model.
		EditableAnimation anim = game.getResources(IActorType.class).iterator().next().getSprite().getAnimations().iterator().next();
		for(Game.Scale scale : new Game.Scale[] { Game.Scale.X1, Game.Scale.X2 })
		{
			List<Frame> list = anim.getImages(scale);
			// A 32-pixel cell of a 2x sheet becomes a frame 16 wide at X1 and 32 wide at X2.
			int size = (int) (16 * scale.value);
			// Five frames: the game's existing one plus the four cut from the sheet, at each
			// scale.
			assertThat(list).hasSize(5).allSatisfy(f -> assertThat(f.getWidth()).isEqualTo(size));
			for(int i = 0; i < 4; i++)
			{
				// `i + 1` skips the existing first frame, so frame i+1 is cell i.
				BufferedImage img = (BufferedImage) list.get(i + 1).getImage();
				assertThat(rgb(img)).isEqualTo(cells[i].getRGB());
				// `>>> 24` keeps only the alpha byte. The pixel at (0, 0) lies in the magenta
				// strip, which was picked as transparent.
				assertThat(img.getRGB(0, 0) >>> 24).as("the picked colour is transparent").isZero();
			}
		}
	}

	/** The frame edit dialog sets a frame's duration and picture; the multi-frame one a duration for all. */
	@Test
	void theFrameEditDialogsSetDurationsAndPicture()
	{
		ActorTab tab = openHero();
		AnimationEditor frames = Edt.find(tab, AnimationEditor.class);
		clipboard(picture(16, 16, Color.BLUE));
		Edt.clickLater(Edt.button(tab, "Paste"));
		Edt.waitFor("the pasted frame", () -> frames.getModel().getSize() == 2);

		Edt.run(() -> frames.setSelectedIndex(0));
		Edt.clickLater(Edt.button(tab, "Edit Frame"));
		FrameEditDialog edit = Edt.waitForWindow(FrameEditDialog.class, d -> true);
		// The clipboard is filled only after the dialog has opened, just before its Paste Image.
		clipboard(picture(16, 16, Color.GREEN));
		Edt.clickLater(Edt.button(edit, "Paste Image"));
		Edt.run(() -> Edt.find(edit, JTextField.class, JTextField::isShowing).setText("250"));
		Edt.clickLater(Edt.button(edit, "OK"));
		Edt.waitFor("the frame edited", () -> !edit.isShowing());

		EditableAnimation anim = game.getResources(IActorType.class).iterator().next().getSprite().getAnimations().iterator().next();
		// The duration typed as 250 is read back from frame 0 at X1.
		assertThat(anim.getFrame(0, Game.Scale.X1).getDuration()).isEqualTo(250);
		assertThat(rgb(anim.getImage(0))).isEqualTo(Color.GREEN.getRGB());

		// With two frames selected, Edit Frame opens the multi-frame dialog instead of the single
		// one.
		Edt.run(() -> frames.setSelectedIndices(new int[] { 0, 1 }));
		Edt.clickLater(Edt.button(tab, "Edit Frame"));
		MultiFrameEditDialog multi = Edt.waitForWindow(MultiFrameEditDialog.class, d -> true);
		Edt.run(() -> Edt.find(multi, JTextField.class, JTextField::isShowing).setText("40"));
		Edt.clickLater(Edt.button(multi, "OK"));
		Edt.waitFor("the frames edited", () -> !multi.isShowing());
		assertThat(anim.getImages(Game.Scale.X1)).extracting(Frame::getDuration).containsExactly(40, 40);
	}

	/** A file dropped on the frames list is added after them, and no frame moves. */
	@Test
	void aFileDroppedOnTheFramesIsAddedAfterThem(@TempDir File dir) throws Exception
	{
		File png = new File(dir, "blue.png");
		ImageIO.write(picture(16, 16, Color.BLUE), "png", png);
		ActorTab tab = openHero();
		AnimationEditor frames = Edt.find(tab, AnimationEditor.class);
		// Offers only the Java file-list flavor, holding the one PNG, as a drop of files from
		// outside would.
		Transferable files = new Transferable()
		{
			@Override
			public DataFlavor[] getTransferDataFlavors()
			{
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}

			@Override
			public boolean isDataFlavorSupported(DataFlavor flavor)
			{
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}

			@Override
			public Object getTransferData(DataFlavor flavor)
			{
				return List.of(png);
			}
		};

		// as the list's drop target hands on a drop of files from outside
		Edt.run(() -> frames.drop(new DropTargetDropEvent(frames.getDropTarget().getDropTargetContext(), new Point(5, 5),
			DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY)
		{
			@Override
			public Transferable getTransferable()
			{
				return files;
			}
		}));

		EditableAnimation anim = game.getResources(IActorType.class).iterator().next().getSprite().getAnimations().iterator().next();
		assertThat(anim.getImages(Game.Scale.X1)).hasSize(2);
		assertThat(rgb(anim.getImage(0))).isEqualTo(Color.RED.getRGB());
		assertThat(rgb(anim.getImage(1))).isEqualTo(Color.BLUE.getRGB());
	}

	/** With no image chosen, the import dialog's OK imports nothing and the dialog stays. */
	@Test
	void theImportDialogsOkWithoutAnImageImportsNothing()
	{
		ActorTab tab = openHero();
		Edt.clickLater(Edt.button(tab, "Import Frames"));
		FrameImportDialog dialog = Edt.waitForWindow(FrameImportDialog.class, d -> true);
		// "Add" is the import dialog's OK button, disabled while no image is chosen.
		AbstractButton ok = Edt.find(dialog, AbstractButton.class, b -> "Add".equals(b.getText()));
		assertThat(Edt.call(ok::isEnabled)).isFalse();

		// A disabled button ignores clicks, so its action is run directly to see that it still
		// imports nothing.
		Edt.run(() -> ok.getAction().actionPerformed(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, "")));

		String chooseAnImage = LanguagePack.get().get("sprite.strip.inst1");
		// The dialog keeps showing its instruction to choose an image.
		assertThat(Edt.call(() -> Edt.find(dialog, JLabel.class, l -> chooseAnImage.equals(l.getText())))).isNotNull();
		assertThat(Edt.call(() -> dialog.isShowing() && !ok.isEnabled())).isTrue();
		Edt.clickLater(Edt.button(dialog, "Cancel"));
		Edt.waitFor("the dialog closed", () -> !dialog.isShowing());
		// The sample's single frame is still the only one.
		assertThat(game.getResources(IActorType.class).iterator().next().getSprite().getAnimations().iterator().next().getNumFrames()).isOne();
	}

	/** A behavior deleted from the game leaves the list of an open editor; the others stay. */
	@Test
	void aDeletedBehaviorLeavesTheListWhileAnotherIsSelected()
	{
		Snippet jump = behavior("Jump"), run = behavior("Run");
		ActorTab tab = openHero();
		Edt.run(() -> tab.showPage(ActorTab.BEHAVIORS));
		attach(tab, jump);
		attach(tab, run);
		SnippetList list = Edt.find(tab, SnippetList.class);
		// Jump is selected before Run is removed, to check that the selection survives the change
		// to the list.
		Edt.run(() -> list.sourceListItemSelected(row(list, "Jump")));

		// Removed from the game itself, not through the editor; the open list follows the game's
		// change.
		Edt.run(() -> game.removeResource(run));

		assertThat(Edt.call(() -> rows(list))).containsExactly("Jump");
		assertThat(Edt.call(() -> list.getSelectedValue().getSnippet())).isSameAs(jump);
	}

	/** A new actor type's Events page makes its event behavior, with an empty design, and opens the designer on it. */
	@Test
	void aNewActorsEventsPageOpensTheDesigner()
	{
		IActorType ghost = Edt.call(() ->
		{
			// The sprite is added first, so the actor can be given the sprite's ID as well as the
			// sprite itself.
			EditableSprite sprite = new EditableSprite(game, game.getNextResourceID(EditableSprite.class), "Ghost");
			game.addResource(sprite);
			IActorType actor = new IActorType(game, game.getNextResourceID(IActorType.class), "Ghost", sprite.getID());
			actor.setSprite(sprite);
			game.addResource(actor);
			return actor;
		});
		ActorTab tab = open(ghost);

		// Showing the Events page is what makes the event behavior. Before that, the actor has no
		// snippet at its event snippet ID.
		Edt.run(() -> tab.showPage(ActorTab.EVENTS));

		Snippet events = game.getResource(Snippet.class, ghost.getEventSnippetID());
		assertThat(events.getDesignSource()).isNotNull();
		assertThat(Edt.call(() -> Edt.find(tab, SnippetDesigner.class, SnippetDesigner::isShowing))).isNotNull();
	}

	/** The close button FlatLaf draws on the actor's tab closes it. */
	@Test
	void theTabsCloseButtonClosesTheTab()
	{
		ActorTab tab = openHero();
		Edt.run(() ->
		{
			// FlatLaf keeps the close-button callback as a client property of the tabbed pane; it
			// is called with the tab's index, as a click on the button would.
			JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, tab);
			((IntConsumer) tabs.getClientProperty("JTabbedPane.tabCloseCallback")).accept(tabs.getSelectedIndex());
		});
		assertThat(Edt.call(tab::isShowing)).isFalse();
	}

	/** Ctrl+W on a changed actor asks before closing, as File > Close Tab does. */
	@Test
	void ctrlWAsksBeforeClosingAChangedActor()
	{
		ActorTab tab = openHero();
		// Marked dirty so that closing has unsaved changes to ask about.
		Edt.run(() -> workspace().getCurrentDocument().markAsDirty());
		// Posted on the system event queue so the key press goes through the normal key bindings,
		// as a real Ctrl+W would.
		Edt.run(() -> Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
			new KeyEvent(tab, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_W, KeyEvent.CHAR_UNDEFINED)));
		Edt.clickInWindow(LanguagePack.get().get("globals.cancel"));
		// Cancel leaves the actor's tab open and current.
		assertThat(Edt.call(() -> workspace().getCurrentComponent())).isSameAs(tab);
	}

	private ActorTab openHero()
	{
		// The sample game's first actor type, the one its checks expect.
		return open(game.getResources(IActorType.class).iterator().next());
	}

	private ActorTab open(IActorType actor)
	{
		Edt.run(() ->
		{
			SW.get().getApp().getGameCenter().switchToActors();
			// `pickedItem` acts as picking the actor on the page, which opens its editor.
			SW.get().getApp().getGameCenter().getCurrentPage().pickedItem(actor);
		});
		// Opening the editor may finish later, so the test waits for an `ActorTab` to become
		// current.
		Edt.waitFor("the actor editor", () -> workspace().getCurrentComponent() instanceof ActorTab);
		return (ActorTab) workspace().getCurrentComponent();
	}

	/** Saved as the toolbar's Save does, then the game closed and opened again from its files; its actor type. */
	private IActorType saveAndReopen()
	{
		Harness.saveGameInGui();
		assertThat(Edt.call(() -> workspace().getCurrentDocument().isDirty())).isFalse();
		game = Harness.reopenGameInGui();
		return game.getResources(IActorType.class).iterator().next();
	}

	/** An actor behavior with a number attribute (Height), made as the designer makes one. */
	private Snippet behavior(String name)
	{
		// The second name argument is "scripts." plus the name, for example "scripts.Jump" for
		// "Jump".
		Snippet s = new Snippet(game, game.getNextResourceID(Snippet.class), name, "scripts." + name, -1, "", false, -1, 0,
			SWSnippetType.ACTOR, false, null, -1, true, false, "scripts");
		// Stored under key 0 with ID 0, which is the index `getValue(0)` reads back.
		s.getVariables().put(0, new Variable(0, 0, "_Height", "Height", "", HaxeAttributeTypes.NUMBER, false, ""));
		// Added on the event thread, as other changes to the open game are.
		Edt.run(() -> game.addResource(s));
		return s;
	}

	/** Add Behavior, then the behavior picked in the chooser. */
	private static void attach(ActorTab tab, Snippet s)
	{
		// The chooser opens in its own window. The behavior is picked on its page, which closes
		// it, then the test waits until the name shows in the list.
		Edt.clickLater(Edt.button(tab, "Add Behavior"));
		AbstractResourceChooser<?> chooser = Edt.waitForWindow(AbstractResourceChooser.class, w -> true);
		Edt.run(() -> Edt.find(chooser, AbstractPage.class).pickedItem(s));
		Edt.waitFor("the chooser closed", () -> !chooser.isShowing());
		Edt.waitFor(s.getName() + " listed", () -> rows(Edt.find(tab, SnippetList.class)).contains(s.getName()));
	}

	/**
	 * Gives an empty list while the list has no model yet. `attach` polls this before the first
	 * behavior is listed.
	 */
	private static List<String> rows(SnippetList list)
	{
		List<String> rows = new ArrayList<>();
		if(list.getSnippetListModel() != null)
			for(SourceListCategory c : list.getSnippetListModel().getCategories())
				for(SourceListItem item : c.getItems())
					rows.add(item.getText());
		return rows;
	}

	/**
	 * Returns the first item whose text matches, or null if none does. Unlike `rows`, it expects
	 * the model to be present.
	 */
	private static SourceListItem row(SnippetList list, String text)
	{
		for(SourceListCategory c : list.getSnippetListModel().getCategories())
			for(SourceListItem item : c.getItems())
				if(item.getText().equals(text))
					return item;
		return null;
	}

	/** The colour at the middle of the picture. */
	private static int rgb(java.awt.Image image)
	{
		// The middle pixel, for example (8, 8) for a 16 by 16 picture, so a transparent border
		// left by an import does not affect it.
		BufferedImage img = (BufferedImage) image;
		return img.getRGB(img.getWidth() / 2, img.getHeight() / 2);
	}

	private static BufferedImage picture(int width, int height, Color color)
	{
		// ARGB keeps an alpha channel, which the transparency check reads.
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		g.dispose();
		return img;
	}

	private static void clipboard(BufferedImage img)
	{
		// Set on the event thread; each Paste then reads this image from the system clipboard.
		Edt.run(() -> Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new ImageSelection(img), null));
	}

	private static Workspace workspace()
	{
		return (Workspace) SWC.get(Workspace.class);
	}
}
