package callera.sw.app.editors.tileset;

import static org.assertj.core.api.Assertions.assertThat;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.app.actions.SAction;
import callera.app.comp.text.AutoVerifyField;
import callera.app.main.ModalManager;
import callera.core.SWC;
import callera.core.lib.ProjectManager;
import callera.core.loc.LanguagePack;
import callera.sw.app.doc.Workspace;
import callera.sw.app.editors.animation.AnimationEditor;
import callera.sw.app.editors.animation.FrameImportDialog;
import callera.sw.app.main.SW;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.tileset.EditableTile;
import callera.sw.core.lib.tileset.EditableTileset;
import callera.test.Edt;
import callera.test.Harness;

class TilesetEditorTest
{
	private static LanguagePack lang;

	@TempDir
	static Path dir;

	@BeforeAll
	static void openTheSampleGame()
	{
		Harness.startGui();
		Harness.openGameInGui(Harness.SAMPLE);
		lang = LanguagePack.get();
	}

	/** A picture of 16x16 tiles, each of the colour at its index, in rows of the given length. */
	private static File sheet(String name, int across, Color... colors) throws Exception
	{
		BufferedImage img = new BufferedImage(across * 16, (colors.length + across - 1) / across * 16, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		for(int i = 0; i < colors.length; i++)
		{
			g.setColor(colors[i]);
			g.fillRect(i % across * 16, i / across * 16, 16, 16);
		}
		g.dispose();
		File file = dir.resolve(name).toFile();
		ImageIO.write(img, "png", file);
		return file;
	}

	private static AbstractButton action(Container root, String key)
	{
		return Edt.find(root, AbstractButton.class, b -> b.getAction() instanceof SAction a && a.getKey().equals(key));
	}

	/** Chooses the picture in the frame import dialog and sets its fields (from the first) on. */
	private static void importFrom(FrameImportDialog dialog, File picture, String... fields)
	{
		Edt.clickLater(Edt.button(dialog, lang.get("sprite.strip.choose")));
		JFileChooser chooser = Edt.find(Edt.waitForWindow(Dialog.class, d -> Edt.find(d, JFileChooser.class) != null), JFileChooser.class);
		Edt.run(() ->
		{
			chooser.setSelectedFile(picture);
			chooser.approveSelection();
		});
		Edt.waitFor("the picture", () -> !chooser.isShowing());
		Edt.run(() ->
		{
			List<JTextField> texts = Edt.findAll(dialog, JTextField.class, f -> f.getParent() instanceof AutoVerifyField);
			for(int i = 0; i < fields.length; i++)
				texts.get(i).setText(fields[i]);
		});
		Edt.clickLater(Edt.button(dialog, lang.get("globals.add")));
		Edt.waitFor("the frames", () -> !dialog.isShowing());
	}

	/** Presses and releases the mouse on the cell of the grid, which opens its tile's editor. */
	private static TileEditPane selectTile(Container editor, int x, int y)
	{
		TileGrid grid = Edt.find(editor, TileGrid.class);
		Edt.run(() ->
		{
			for(int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
				grid.dispatchEvent(new MouseEvent(grid, id, 0, 0, x * 16 + 4, y * 16 + 4, 1, false, MouseEvent.BUTTON1));
		});
		return Edt.find(editor, TileEditPane.class);
	}

	private static JMenuItem popupItem(String text)
	{
		for(Window w : Window.getWindows())
		{
			JMenuItem item = w.isShowing() ? Edt.find(w, JMenuItem.class, i -> i.isShowing() && text.equals(i.getText())) : null;
			if(item != null)
				return item;
		}
		return null;
	}

	/**
	 * A tileset made in the game center is cut from a sheet at the tile size the import
	 * asks; in its editor a tile gets data, a new box collision shape and frames imported from a
	 * strip, a column is added, a tile is replaced from another sheet and the tile size changed.
	 * Saved and reopened, the tileset is as it was edited.
	 */
	@Test
	void aTilesetCutFromASheetIsEditedSavedAndReopened() throws Exception
	{
		File sheet = sheet("sheet.png", 4, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.ORANGE, Color.PINK);
		File strip = sheet("strip.png", 2, Color.WHITE, Color.BLACK);
		EditableTileset tileset = (EditableTileset) Harness.createResourceInGui(lang.get("library.tilesets"), "Cave");
		importFrom(Edt.waitForWindow(FrameImportDialog.class, d -> true), sheet, "16", "16");
		assertThat(new int[] { tileset.getFramesAcross(), tileset.getFramesDown(), tileset.getTileWidth(), tileset.getTileHeight() }).containsExactly(4, 2, 16, 16);

		Container editor = Harness.currentEditor();
		TileEditPane pane = selectTile(editor, 1, 0);
		EditableTile tile = tileset.getTiles().get(1);
		Edt.run(() -> Edt.find(pane, JTextArea.class).setText("solid"));
		Edt.clickLater(action(pane, "tset.action.addshape"));
		Edt.waitFor("the shape menu", () -> popupItem(lang.get("tset.shapes.add.box")) != null);
		Edt.clickLater(Edt.call(() -> popupItem(lang.get("tset.shapes.add.box"))));
		BoxEditorDialog box = Edt.waitForWindow(BoxEditorDialog.class, d -> true);
		Edt.run(() -> Edt.find(box, JTextField.class).setText("Half"));
		Edt.clickLater(Edt.button(box, lang.get("globals.ok")));
		JList<?> shapes = Edt.find(Edt.find(pane, ShapeChooserPanel.class), JList.class);
		Edt.waitFor("the new shape", () -> shapes.getModel().getSize() > 0 && shapes.getModel().getElementAt(shapes.getModel().getSize() - 1).toString().equals("Half"));
		Edt.run(() -> shapes.setSelectedIndex(shapes.getModel().getSize() - 1));
		Edt.clickLater(action(pane, "tset.action.importframes"));
		importFrom(Edt.waitForWindow(FrameImportDialog.class, d -> true), strip, "2", "1");
		assertThat(tile.getAnimation().getNumFrames()).isEqualTo(3);

		JLabel addColumn = Edt.find(editor, JLabel.class, l -> l.getClass().getSimpleName().equals("ResizeLabel"));
		Edt.run(() -> addColumn.dispatchEvent(new MouseEvent(addColumn, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1)));
		selectTile(editor, 0, 0);
		Edt.clickLater(action(editor, "tset.action.replacetiles"));
		importFrom(Edt.waitForWindow(FrameImportDialog.class, d -> true), strip, "16", "16");
		Edt.run(() ->
		{
			action(editor, "tset.action.resize").doClick();
			List<JTextField> size = Edt.findAll(editor, JTextField.class, f -> f.isShowing() && f.getParent() instanceof AutoVerifyField);
			size.get(0).setText("32");
			size.get(1).setText("32");
			Edt.button(editor, lang.get("globals.savechanges")).doClick();
		});

		Harness.saveGameInGui();
		assertThat(Edt.call(() -> SWC.get(Workspace.class).getCurrentDocument().isDirty())).isFalse();
		Game game = (Game) ProjectManager.getActiveProject();
		BufferedImage png = ImageIO.read(game.getFile("resources", tileset.getID() + ".png"));
		assertThat(new int[] { png.getWidth(), png.getHeight() }).containsExactly(5 * 32, 2 * 32);
		assertThat(png.getRGB(8, 8)).isEqualTo(Color.WHITE.getRGB());

		game = Harness.reopenGameInGui();
		EditableTileset reopened = (EditableTileset) Harness.openResourceInGui(lang.get("library.tilesets"), "Cave");
		assertThat(new int[] { reopened.getFramesAcross(), reopened.getFramesDown(), reopened.getTileWidth(), reopened.getTileHeight() }).containsExactly(5, 2, 32, 32);
		EditableTile again = reopened.getTiles().get(1);
		assertThat(again.getData()).isEqualTo("solid");
		assertThat(again.getShape().getName()).isEqualTo("Half");
		assertThat(again.getAnimation().getNumFrames()).isEqualTo(3);
		assertThat(game.getShapeMap().values()).extracting(Object::toString).contains("Half");
	}

	/** Opens the sample game's one-tile tileset and its tile's editor. */
	private static TileEditPane sampleTile()
	{
		Harness.openResourceInGui(lang.get("library.tilesets"), "Ground");
		return selectTile(Harness.currentEditor(), 0, 0);
	}

	/**
	 * A tile's frame import closes only its own modal bracket: with another dialog's bracket open
	 * around it, the menus stay disabled until that one closes too. (The first commit closed it
	 * twice.)
	 */
	@Test
	void importingTileFramesClosesOnlyItsOwnModalBracket()
	{
		TileEditPane pane = sampleTile();
		Edt.run(ModalManager::preShowDialog);
		try
		{
			Edt.clickLater(action(pane, "tset.action.importframes"));
			FrameImportDialog dialog = Edt.waitForWindow(FrameImportDialog.class, d -> true);
			Edt.clickLater(Edt.button(dialog, lang.get("globals.cancel")));
			Edt.waitFor("the dialog closed", () -> !dialog.isShowing());
			assertThat(Edt.call(() -> SW.get().getJMenuBar().getMenu(0).isEnabled())).isFalse();
		}
		finally
		{
			Edt.run(ModalManager::postShowDialog);
		}
		assertThat(Edt.call(() -> SW.get().getJMenuBar().getMenu(0).isEnabled())).isTrue();
	}

	/**
	 * A frame pasted into a tile is added last and stays selected. (The first commit selected it
	 * before the list was rebuilt, which selects the first frame.)
	 */
	@Test
	void aPastedTileFrameIsSelected()
	{
		TileEditPane pane = sampleTile();
		AnimationEditor frames = Edt.find(pane, AnimationEditor.class);
		Edt.run(() ->
		{
			action(pane, "sprite.action.copyframe").doClick();
			action(pane, "sprite.action.pasteframe").doClick();
		});
		assertThat(Edt.call(() -> new int[] { frames.getModel().getSize(), frames.getSelectedIndex() })).containsExactly(2, 1);
	}

	/**
	 * The collision shape chooser shows its filter field, and typing there narrows the shapes to
	 * those whose name holds the text. (The first commit never added the field.)
	 */
	@Test
	void typingInTheShapeFilterNarrowsTheShapes()
	{
		ShapeChooserPanel chooser = Edt.find(sampleTile(), ShapeChooserPanel.class);
		JTextField filter = Edt.find(chooser, JTextField.class, Component::isShowing);
		JList<?> shapes = Edt.find(chooser, JList.class);
		assertThat(filter).isNotNull();

		Edt.run(() -> filter.setText("Rect"));
		Edt.waitFor("the narrowed list", () -> shapes.getModel().getSize() == 4);
		assertThat(Edt.call(() -> List.of(shapes.getModel().getElementAt(0).toString(), shapes.getModel().getElementAt(3).toString())))
			.containsExactly("Rect Up", "Rect Right");
	}
}
