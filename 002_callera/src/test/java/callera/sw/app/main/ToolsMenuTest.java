/*
 * Drives the Tools menu of the running GUI against the sample game, which @BeforeAll opens once
 * and every test then shares and changes on disk. Each test builds a localized menu path with
 * tools(), queues the click with menu(), and then waits for the effect: log lines, a file written
 * by a stub terminal script, the active theme, deleted or rewritten game files, or the kit flag.
 * Dialogs that the items raise are handled by answer() and message(), which poll for the matching
 * window and queue a click on its button.
 */
package callera.sw.app.main;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import callera.app.ToolsetConfig;
import callera.app.comp.dg.MessageDialog;
import callera.app.lnf.Lnf;
import callera.core.CoreConfig;
import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.loc.LanguagePack;
import callera.sw.core.lib.game.Game;
import callera.test.Edt;
import callera.test.Harness;

/** The Debug menu's folders, terminal, themes and game tools, on the sample game. */
class ToolsMenuTest
{
	/**
	 * Menu items and buttons are found by their localized text, so every path and button label is
	 * looked up through this pack.
	 */
	private static final LanguagePack lang = LanguagePack.get();
	private static SW sw;
	private static Game game;

	@BeforeAll
	static void start()
	{
		// The GUI comes up first, then the toolchain, then the sample opens in the GUI; the
		// resulting game is shared by every test in the class.
		sw = Harness.startGui();
		Harness.useToolchain();
		game = Harness.openGameInGui(Harness.SAMPLE);
	}

	private static void menu(String... path)
	{
		// The click is only queued, so a modal dialog opened by the item cannot block the test
		// thread; callers wait for the effect afterwards.
		Edt.clickLater(Edt.menuItem(sw.getJMenuBar(), path));
	}

	private static String[] tools(String... path)
	{
		// Prepends the Tools label, so the array is one longer than path; for example, tools("A",
		// "B") gives {Tools label, "A", "B"}.
		String[] full = new String[path.length + 1];
		full[0] = lang.get("menu.top.tools");
		System.arraycopy(path, 0, full, 1, path.length);
		return full;
	}

	/** Clicks the button of the dialog that shows it, once one does; the dialog. */
	private static JDialog answer(String button)
	{
		// Matches any dialog with a showing button whose text equals the label exactly; the click
		// is queued, and the dialog is returned so a caller can still inspect its labels.
		JDialog dialog = Edt.waitForWindow(JDialog.class, d -> Edt.find(d, AbstractButton.class, b -> b.isShowing() && button.equals(b.getText())) != null);
		Edt.clickLater(Edt.button(dialog, button));
		return dialog;
	}

	/** Waits for the message dialog that says the text, and closes it. */
	private static void message(String text)
	{
		// The label only has to contain the text, so a key or phrase that is part of a longer
		// message still matches.
		MessageDialog dialog = Edt.waitForWindow(MessageDialog.class,
			d -> Edt.find(d, JLabel.class, l -> l.getText() != null && l.getText().contains(text)) != null);
		Edt.clickLater(Edt.button(dialog, lang.get("globals.ok")));
	}

	@Test
	void theFolderItemsShowTheirFolders()
	{
		// The log is captured before the clicks so the lines they write are not missed.
		List<String> log = Harness.captureLog();
		menu(tools(lang.get("menu.file.reveal"), lang.get("menu.reveal.install")));
		menu(tools(lang.get("menu.file.reveal"), lang.get("menu.reveal.workspace")));
		menu(tools(lang.get("menu.file.reveal"), lang.get("menu.reveal.game")));

		// Each folder is waited for on its own, so the three lines may appear in any order:
		// install folder, library folder, then the game's folder.
		for(String folder : List.of(LocationProvider.DefaultLocations.getLocation(Locations.INSTALL_FOLDER),
			LocationProvider.DefaultLocations.getLocation(Locations.CALLERA_LIBRARY), game.getFile().getAbsolutePath()))
			Edt.waitFor("the folder " + folder + " shown", () -> log.contains("Running: xdg-open " + folder));
	}

	/**
	 * The terminal of the setting ext.terminal opens in the game's generated project, with the
	 * toolchain on the PATH.
	 */
	@Test
	void theTerminalOpensInTheGeneratedProjectWithTheToolchain() throws Exception
	{
		Path seen = Harness.home().resolve("terminal.txt");
		Path terminal = Harness.home().resolve("terminal");
		// The script writes the working directory and the path of haxelib to a .part file and then
		// renames it, so seen only exists once both lines are complete.
		Files.writeString(terminal, "#!/bin/sh\n{ pwd; command -v haxelib; } > " + seen + ".part && mv " + seen + ".part " + seen + "\n");
		terminal.toFile().setExecutable(true);
		CoreConfig.TERMINAL_EMULATOR.set(terminal.toString());
		// The generated project folder is created up front; its absolute path is what the
		// terminal's first line must be.
		Path project = Files.createDirectories(Path.of(Locations.getHXProjectDir(game)));

		menu(tools(lang.get("globals.advanced"), lang.get("menu.tools.terminal")));

		Edt.waitFor("the terminal", () -> Files.exists(seen));
		List<String> lines = Files.readAllLines(seen);
		assertThat(lines.get(0)).isEqualTo(project.toAbsolutePath().toString());
		// haxelib must resolve inside the repository's stub toolchain, which shows the toolchain
		// was on the terminal's PATH.
		assertThat(lines.get(1)).startsWith(Harness.repo().resolve("stubs/toolchain").toString());
	}

	@Test
	void theThemeSwitcherAppliesAndKeepsTheTheme()
	{
		menu(tools(lang.get("globals.advanced"), lang.get("menu.tools.themes")));
		ThemeSwitcher switcher = Edt.waitForWindow(ThemeSwitcher.class, d -> true);
		// The button is clicked directly on the event thread, so the theme is applied by the time
		// Edt.run returns and can be asserted straight away.
		Edt.run(() -> Edt.button(switcher, Lnf.DARK.label()).doClick());
		assertThat(Edt.call(Lnf::isDark)).isTrue();
		assertThat(ToolsetConfig.ACTIVE_THEME.get()).isEqualTo(Lnf.DARK.id());

		// Switching back to the classic theme before disposing keeps the dark look out of the
		// other tests, which share the GUI.
		Edt.run(() -> Edt.button(switcher, Lnf.CLASSIC.label()).doClick());
		Edt.run(switcher::dispose);
		assertThat(Lnf.isClassic()).isTrue();
	}

	@Test
	void cleaningTheCacheDeletesTheGameCache() throws Exception
	{
		File cache = game.getFile(".cache");
		Files.createDirectories(cache.toPath());
		// An empty file goes into the cache so the folder being deleted is not an empty one.
		Files.writeString(cache.toPath().resolve("made.mbs"), "");

		menu(tools(lang.get("globals.game"), lang.get("menu.tools.cleancache")));

		// This message is matched by its literal English text rather than a language key.
		message("Project Cleaned");
		assertThat(cache).doesNotExist();
	}

	@Test
	void removingUnusedFilesKeepsWhatTheGameUses() throws Exception
	{
		Path unusedImage = game.getFile("resources/99-0.png").toPath();
		Path unusedScene = game.getFile("scenes/77.scn").toPath();
		Path unusedCode = game.getFile("snippets/Gone.hx").toPath();
		// Empty files under names the sample does not refer to; the files asserted afterwards are
		// the sample's own and must survive.
		for(Path p : List.of(unusedImage, unusedScene, unusedCode))
			Files.writeString(p, "");

		menu(tools(lang.get("globals.game"), lang.get("menu.tools.cleanunused")));
		// The removal asks for confirmation first; Continue is answered before the success message
		// is awaited.
		answer(lang.get("globals.continue"));
		message(lang.get("crusher.success"));

		assertThat(unusedImage).doesNotExist();
		assertThat(unusedScene).doesNotExist();
		assertThat(unusedCode).doesNotExist();
		assertThat(game.getFile("resources").list()).contains("0-0.png", "2-0.png", "3.png");
		assertThat(game.getFile("scenes").list()).contains("0.scn", "0.xml");
		assertThat(game.getFile("snippets").list()).contains("ActorEvents_1.design");
	}

	@Test
	void reformattingWritesTheGameFilesInOneLayout() throws Exception
	{
		Path gameXml = game.getFile("game.xml").toPath();
		String laidOut = Files.readString(gameXml);
		// Removing the whitespace between tags flattens game.xml; the wait passes only when
		// reformatting writes back exactly the sample's original layout.
		Files.writeString(gameXml, laidOut.replaceAll(">\\s+<", "><"));

		menu(tools(lang.get("globals.advanced"), lang.get("menu.tools.reformat")));

		Edt.waitFor("game.xml laid out", () -> laidOut.equals(Edt.call(() -> Files.readString(gameXml))));
	}

	/** The save prompt first reads as plain text (no placeholder left unfilled). */
	@Test
	void aGameConvertsToAKitAndBack() throws Exception
	{
		File kitXml = game.getFile("kit.xml");
		menu(tools(lang.get("globals.game"), lang.get("menu.file.gametokit")));
		JDialog prompt = answer(lang.get("globals.save"));
		// No label in the save prompt may still hold an unfilled {0} placeholder.
		assertThat(Edt.findAll(prompt, JLabel.class, l -> l.getText() != null)).extracting(JLabel::getText).noneMatch(t -> t.contains("{0}"));
		answer(lang.get("globals.continue"));
		message(lang.get("globals.success.gametokit", game.getName()));
		assertThat(game.isKit()).isTrue();
		assertThat(kitXml).exists();
		// game.xml is polled because the file may be written after the success message appears.
		Edt.waitFor("game.xml saved with kit=true", () -> Edt.call(() -> Files.readString(game.getFile("game.xml").toPath())).contains("kit=\"true\""));

		menu(tools(lang.get("globals.game"), lang.get("menu.file.kittogame")));
		answer(lang.get("globals.save"));
		answer(lang.get("globals.continue"));
		message(lang.get("globals.success.kittogame", game.getName()));
		// Converting back leaves the shared game as a plain game with no kit.xml for the tests
		// that follow.
		assertThat(game.isKit()).isFalse();
		assertThat(kitXml).doesNotExist();
		Edt.waitFor("game.xml saved with kit=false", () -> Edt.call(() -> Files.readString(game.getFile("game.xml").toPath())).contains("kit=\"false\""));
	}
}
