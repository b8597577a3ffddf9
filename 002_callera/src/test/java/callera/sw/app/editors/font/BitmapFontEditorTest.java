package callera.sw.app.editors.font;

import static org.assertj.core.api.Assertions.assertThat;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.app.comp.dg.MessageDialog;
import callera.app.comp.text.AutoVerifyField;
import callera.core.SWC;
import callera.core.lib.ProjectManager;
import callera.core.loc.LanguagePack;
import callera.sw.app.doc.Workspace;
import callera.sw.app.main.SW;
import callera.sw.core.lib.font.EditableFont;
import callera.sw.core.lib.game.Game;
import callera.test.Edt;
import callera.test.Harness;

class BitmapFontEditorTest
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

	/** A picture of opaque letters side by side, each of the colour at its index. */
	private static BufferedImage letters(int w, int h, Color... colors)
	{
		BufferedImage img = new BufferedImage(w * colors.length, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		for(int i = 0; i < colors.length; i++)
		{
			g.setColor(colors[i]);
			g.fillRect(i * w, 0, w, h);
		}
		g.dispose();
		return img;
	}

	private static JDialog dialog(String title)
	{
		return Edt.waitForWindow(JDialog.class, d -> title.equals(d.getTitle()));
	}

	/** Selects the row of the character list and types the letter's box into the side bar. */
	private static void letter(BitmapFontPage page, int row, int... values)
	{
		Edt.run(() ->
		{
			Edt.find(page, JList.class).setSelectedIndex(row);
			List<JSpinner> spinners = Edt.findAll(page, JSpinner.class, s -> true);
			for(int i = 0; i < values.length; i++)
				spinners.get(i).setValue(values[i]);
		});
	}

	/** Space width, line height, letter and line spacing: the fields Edit Properties shows. */
	private static List<JTextField> metrics(BitmapFontPage page)
	{
		Edt.run(() -> Edt.button(page, "Edit Properties").doClick());
		return Edt.findAll(page, JTextField.class, f -> f.isShowing() && f.isEditable() && f.getParent() instanceof AutoVerifyField);
	}

	/**
	 * A font made in the game center gets its letters, picture, letter boxes and metrics
	 * in its editor; Readjust Bitmap Font Line Heights fits the open font to its tallest letter;
	 * the save writes its description and picture at each enabled scale, and the font reopens as
	 * it was edited.
	 */
	@Test
	void aBitmapFontMadeInItsEditorIsSavedAtEachScaleAndReopens() throws Exception
	{
		Game game = (Game) ProjectManager.getActiveProject();
		game.projectScales.setScale(Game.Scale.X2, true);
		File sheet = dir.resolve("letters.png").toFile();
		ImageIO.write(letters(16, 16, Color.RED, Color.GREEN), "png", sheet);

		EditableFont font = (EditableFont) Harness.createResourceInGui(lang.get("library.fonts"), "Pixel");
		BitmapFontPage page = Edt.find(Harness.currentEditor(), BitmapFontPage.class);

		Edt.clickLater(Edt.button(page, lang.get("font.action.addchar")));
		JDialog add = dialog("Add Character(s)");
		Edt.run(() -> Edt.find(add, JTextField.class).setText("AB"));
		Edt.clickLater(Edt.button(add, lang.get("globals.ok")));
		Edt.waitFor("the letters", () -> !add.isShowing());

		Edt.clickLater(Edt.button(page, lang.get("font.action.importimage")));
		JDialog image = dialog("Import Image for Font");
		Edt.run(() -> Edt.find(image, JTextField.class).setText(sheet.getPath()));
		Edt.clickLater(Edt.button(image, lang.get("globals.ok")));
		Edt.waitFor("the picture", () -> !image.isShowing());

		// x, y, width, height, offset x, offset y, right padding
		letter(page, 0, 0, 0, 10, 12, 0, 4, 1);
		letter(page, 1, 16, 0, 10, 16, 0, 1, 0);
		List<JTextField> metrics = metrics(page);
		Edt.run(() ->
		{
			metrics.get(0).setText("5");
			metrics.get(2).setText("2");
			metrics.get(3).setText("3");
			Edt.button(page, lang.get("globals.savechanges")).doClick();
		});

		Edt.clickLater(Edt.call(() -> Edt.findMenuItem(SW.get().getJMenuBar(), lang.get("menu.tools.fontlineheights"))));
		MessageDialog done = Edt.waitForWindow(MessageDialog.class, d -> true);
		Edt.clickLater(Edt.button(done, lang.get("globals.ok")));

		Harness.saveGameInGui();
		assertThat(Edt.call(() -> SWC.get(Workspace.class).getCurrentDocument().isDirty())).isFalse();
		String fnt = Files.readString(game.getFile("resources", font.getID() + ".fnt").toPath(), StandardCharsets.UTF_8);
		assertThat(fnt).contains("spacing=\"2,3\"", "<common lineHeight=\"17\"", "scaleW=\"32\" scaleH=\"16\"",
			"<char id=\"32\" x=\"0\" y=\"0\" width=\"0\" height=\"0\" xoffset=\"0\" yoffset=\"0\" xadvance=\"5\"",
			"<char character=\"A\" id=\"65\" x=\"0\" y=\"0\" width=\"10\" height=\"12\" xoffset=\"0\" yoffset=\"4\" padding=\"1\" xadvance=\"11\"");
		String fnt2x = Files.readString(game.getFile("resources", font.getID() + "@2x.fnt").toPath(), StandardCharsets.UTF_8);
		assertThat(fnt2x).contains("spacing=\"4,6\"", "<common lineHeight=\"34\"", "scaleW=\"64\" scaleH=\"32\"",
			"<char character=\"B\" id=\"66\" x=\"32\" y=\"0\" width=\"20\" height=\"32\" xoffset=\"0\" yoffset=\"2\" padding=\"0\" xadvance=\"20\"");
		BufferedImage png2x = ImageIO.read(game.getFile("resources", font.getID() + "@2x.png"));
		assertThat(new int[] { png2x.getWidth(), png2x.getHeight() }).containsExactly(64, 32);
		assertThat(png2x.getRGB(40, 20)).isEqualTo(Color.GREEN.getRGB());

		Harness.reopenGameInGui();
		Harness.openResourceInGui(lang.get("library.fonts"), "Pixel");
		BitmapFontPage reopened = Edt.find(Harness.currentEditor(), BitmapFontPage.class);
		JList<?> list = Edt.find(reopened, JList.class);
		assertThat(Edt.call(() -> List.of(list.getModel().getElementAt(0).toString(), list.getModel().getElementAt(1).toString()))).containsExactly("A", "B");
		Edt.run(() -> list.setSelectedIndex(1));
		assertThat(Edt.call(() -> Edt.findAll(reopened, JSpinner.class, s -> true).stream().map(JSpinner::getValue).toList())).containsExactly(16, 0, 10, 16, 0, 1, 0);
		assertThat(metrics(reopened)).extracting(JTextField::getText).containsExactly("5", "17", "2", "3");
	}

	/** A space typed among the new characters adds no letter; the space keeps its own width. */
	@Test
	void aTypedSpaceAddsNoLetter()
	{
		Harness.createResourceInGui(lang.get("library.fonts"), "Spaced");
		BitmapFontPage page = Edt.find(Harness.currentEditor(), BitmapFontPage.class);

		Edt.clickLater(Edt.button(page, lang.get("font.action.addchar")));
		JDialog add = dialog("Add Character(s)");
		Edt.run(() -> Edt.find(add, JTextField.class).setText("A B"));
		Edt.clickLater(Edt.button(add, lang.get("globals.ok")));
		Edt.waitFor("the letters", () -> !add.isShowing());

		JList<?> list = Edt.find(page, JList.class);
		assertThat(Edt.call(() -> list.getModel().getSize())).isEqualTo(2);
	}

	/**
	 * Readjusting fits a bitmap font that no editor shows, through a page of its own, to its
	 * tallest letter (height plus vertical offset); the new description is written on the next
	 * save.
	 */
	@Test
	void readjustingFitsABitmapFontThatIsNotOpen()
	{
		Game game = (Game) ProjectManager.getActiveProject();
		EditableFont font = new EditableFont(game, game.getNextResourceID(EditableFont.class), "Closed");
		font.setXML("<font><info spacing=\"0,0\"/><common lineHeight=\"40\"/><chars>"
			+ "<char id=\"97\" character=\"a\" x=\"0\" y=\"0\" width=\"8\" height=\"10\" xoffset=\"0\" yoffset=\"3\" padding=\"0\"/>"
			+ "<char id=\"98\" character=\"b\" x=\"8\" y=\"0\" width=\"8\" height=\"12\" xoffset=\"0\" yoffset=\"0\" padding=\"0\"/></chars></font>");
		font.setImage(letters(8, 16, Color.RED, Color.BLUE));
		game.addResource(font);

		SwingUtilities.invokeLater(() -> ReadjustBitmapFontLineHeights.run(game));
		MessageDialog done = Edt.waitForWindow(MessageDialog.class, d -> true);
		Edt.run(() -> Edt.button(done, lang.get("globals.ok")).doClick());

		assertThat(font.getXML()).contains("<common lineHeight=\"13\"", "character=\"a\"", "character=\"b\"");
		assertThat(font.mustWrite()).isTrue();
		game.removeResource(font);
	}

	/**
	 * The game center's thumbnail of a font draws its first three letters at their average
	 * height, centred on the 120x90 picture; five letters 30 high lie from y 30 to 60. (The first
	 * commit divided the heights of the three by the number of all letters.)
	 */
	@Test
	void theThumbnailCentresTheFirstThreeLettersAtTheirAverageHeight()
	{
		Game game = (Game) ProjectManager.getActiveProject();
		EditableFont font = new EditableFont(game, 90, "Thumb");
		StringBuilder xml = new StringBuilder("<font><info bg=\"0\"/><chars>");
		for(int i = 0; i < 5; i++)
			xml.append("<char character=\"").append((char) ('a' + i)).append("\" x=\"").append(i * 10)
				.append("\" y=\"0\" width=\"10\" height=\"30\" xoffset=\"0\" yoffset=\"0\" xadvance=\"10\"/>");
		font.setXML(xml.append("</chars></font>").toString());
		font.setImage(letters(10, 30, Color.RED, Color.RED, Color.RED, Color.RED, Color.RED));

		BufferedImage thumb = BitmapFontPage.generateThumbnail(font);

		// The three letters span x 45 to 75.
		assertThat(thumb.getRGB(50, 30)).isEqualTo(Color.RED.getRGB());
		assertThat(thumb.getRGB(50, 59)).isEqualTo(Color.RED.getRGB());
		assertThat(thumb.getRGB(50, 29)).isEqualTo(Color.BLACK.getRGB());
		assertThat(thumb.getRGB(50, 60)).isEqualTo(Color.BLACK.getRGB());
	}
}
