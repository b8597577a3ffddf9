/*
 * Checks the background editor on a fresh copy of the sample game, opened from the game center's
 * backgrounds page. Each test copies the sample before opening it, so a test can change the copied
 * `data.xml` first. Frames are added through the plus button's frame dialog by pasting an orange
 * picture from the clipboard. `saveAndReopen` saves, checks the document is clean, and reopens the
 * game so that values are read back from the saved files.
 */
package callera.sw.app.editors.background;

import static org.assertj.core.api.Assertions.assertThat;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.explodingpixels.macwidgets.MacIcons;

import callera.core.SWC;
import callera.core.loc.LanguagePack;
import callera.sw.app.doc.Workspace;
import callera.sw.app.editors.actor.appearance.ImageSelection;
import callera.sw.app.editors.animation.FrameImportDialog;
import callera.sw.app.main.SW;
import callera.sw.core.lib.background.EditableBackground;
import callera.sw.core.lib.game.Game;
import callera.test.Edt;
import callera.test.Harness;

/**
 * The background editor opened from the game center on the sample game's background.
 */
class BackgroundEditorTest
{
	/**
	 * Set by each test after it opens the game, and replaced by `saveAndReopen`.
	 */
	private Game game;

	@BeforeAll
	static void startGui()
	{
		Harness.startGui();
	}

	/** Each test edits a fresh copy of the sample game. */
	@BeforeEach
	void copySample()
	{
		Harness.closeGameInGui();
		// The game is not opened here, so a test can edit the copied files first.
		Harness.copyGame(Harness.SAMPLE);
	}

	/** A frame, scroll speeds with their directions, repeat and parallax are saved and read back. */
	@Test
	void framesScrollingRepeatAndParallaxSaveAndReopen()
	{
		game = Harness.openGameInGui(Harness.SAMPLE);
		BackgroundTab tab = openSky();

		// Sky starts with one frame, so the new frame is frame 1 of 2.
		addFrame(tab, 32, 32);

		Edt.run(() ->
		{
			// Fields 0 and 1 are the x and y scroll speeds.
			List<JTextField> speeds = Edt.findAll(tab, JTextField.class, JTextField::isShowing);
			speeds.get(0).setText("2.5");
			speeds.get(1).setText("1.5");
			// The y speed typed as 1.5 is read back as -1.5, so the direction buttons also affect
			// the saved sign.
			Edt.find(tab, AbstractButton.class, b -> "Right".equals(b.getText())).doClick();
			// The only showing check box is repeat, read back as true.
			Edt.find(tab, JCheckBox.class, JCheckBox::isShowing).doClick();
			// The fields are listed again after the check box is clicked; fields 2 and 3 of the
			// new list are the x and y parallax factors.
			List<JTextField> withParallax = Edt.findAll(tab, JTextField.class, JTextField::isShowing);
			withParallax.get(2).setText("0.5");
			withParallax.get(3).setText("0.25");
		});

		EditableBackground sky = saveAndReopen();
		assertThat(sky.getAnimation().getNumFrames()).isEqualTo(2);
		BufferedImage added = (BufferedImage) sky.getAnimation().getImage(1);
		assertThat(added.getRGB(16, 16)).isEqualTo(Color.ORANGE.getRGB());
		assertThat(sky.getXVelocity()).isEqualTo(2.5);
		assertThat(sky.getYVelocity()).isEqualTo(-1.5);
		assertThat(sky.isRepeats()).isTrue();
		assertThat(sky.getXParallaxFactor()).isEqualTo(0.5);
		assertThat(sky.getYParallaxFactor()).isEqualTo(0.25);
	}

	/** The y parallax factor shows as stored, so a -0.5 factor is saved as -0.5. */
	@Test
	void aNegativeYParallaxShowsAndSavesAsStored() throws IOException
	{
		Path data = Harness.games().toPath().resolve(Harness.SAMPLE).resolve("resources/data.xml");
		// Sets repeat on, the state in which the first test fills the parallax fields, and the y
		// factor to -0.5, then opens the game.
		Files.writeString(data, Files.readString(data).replace("repeats=\"false\"", "repeats=\"true\"").replace("yParallax=\"1.0\"", "yParallax=\"-0.5\""));
		game = Harness.openGameInGui(Harness.SAMPLE);
		BackgroundTab tab = openSky();

		// Field 3 is the y parallax factor; it shows the stored -0.5 unchanged.
		assertThat(Edt.call(() -> Edt.findAll(tab, JTextField.class, JTextField::isShowing).get(3).getText())).isEqualTo("-0.5");
		assertThat(saveAndReopen().getYParallaxFactor()).isEqualTo(-0.5);
	}

	/**
	 * A new background takes its first frame's size: the preview shows the frame as soon as it is
	 * added, and the size is saved.
	 */
	@Test
	void aNewBackgroundShowsAndSavesItsFirstFramesSize() throws IOException
	{
		game = Harness.openGameInGui(Harness.SAMPLE);
		Harness.createResourceInGui(LanguagePack.get().get("library.backgrounds"), "Cloud");
		// Creating the resource opens its editor, which becomes the workspace's current component.
		BackgroundTab tab = (BackgroundTab) workspace().getCurrentComponent();
		addFrame(tab, 64, 64);
		// A second frame of another size does not change the size taken from the first frame.
		addFrame(tab, 128, 64);

		// Found by its simple class name, with no type bound to the panel.
		JComponent preview = Edt.find(tab, JComponent.class, c -> c.getClass().getSimpleName().equals("PreviewPanel"));
		BufferedImage shown = Edt.call(() ->
		{
			BufferedImage img = new BufferedImage(preview.getWidth(), preview.getHeight(), BufferedImage.TYPE_INT_ARGB);
			// Painted into an image so the pixel at its centre can be checked for the orange
			// frame.
			preview.paint(img.getGraphics());
			return img;
		});
		assertThat(shown.getRGB(shown.getWidth() / 2, shown.getHeight() / 2)).isEqualTo(Color.ORANGE.getRGB());
		Harness.saveGameInGui();
		// The size written for Cloud must be 64 by 64, the first frame's size, not the 128 by 64
		// of the second. The pattern expects height, id, name and width in that order.
		assertThat(Files.readString(Harness.games().toPath().resolve(Harness.SAMPLE).resolve("resources/data.xml")))
			.containsPattern("height=\"64\" id=\"\\d+\" name=\"Cloud\"[^>]*width=\"64\"");
	}

	/** Adds an orange frame of the size through the frame dialog's Paste Image. */
	private static void addFrame(BackgroundTab tab, int width, int height)
	{
		// The add button is found by its plus icon, compared by identity.
		Edt.clickLater(Edt.find(tab, AbstractButton.class, b -> b.getIcon() == MacIcons.PLUS));
		FrameImportDialog dialog = Edt.waitForWindow(FrameImportDialog.class, d -> true);
		BufferedImage orange = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = orange.createGraphics();
		g.setColor(Color.ORANGE);
		g.fillRect(0, 0, width, height);
		g.dispose();
		Edt.run(() -> Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new ImageSelection(orange), null));
		Edt.clickLater(Edt.button(dialog, "Paste Image"));
		Edt.clickLater(Edt.button(dialog, "Add"));
		Edt.waitFor("the frame added", () -> !dialog.isShowing());
	}

	private BackgroundTab openSky()
	{
		// The sample's first background, Sky.
		EditableBackground sky = game.getResources(EditableBackground.class).iterator().next();
		Edt.run(() ->
		{
			SW.get().getApp().getGameCenter().switchToBackgrounds();
			SW.get().getApp().getGameCenter().getCurrentPage().pickedItem(sky);
		});
		Edt.waitFor("the background editor", () -> workspace().getCurrentComponent() instanceof BackgroundTab);
		return (BackgroundTab) workspace().getCurrentComponent();
	}

	/** Saved as the toolbar's Save does, then the game closed and opened again from its files; its background. */
	private EditableBackground saveAndReopen()
	{
		Harness.saveGameInGui();
		assertThat(Edt.call(() -> workspace().getCurrentDocument().isDirty())).isFalse();
		game = Harness.reopenGameInGui();
		return game.getResources(EditableBackground.class).iterator().next();
	}

	private static Workspace workspace()
	{
		return (Workspace) SWC.get(Workspace.class);
	}
}
