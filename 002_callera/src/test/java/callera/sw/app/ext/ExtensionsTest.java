/*
 * GUI tests of extension handling: the Extension Manager turning a workspace toolset extension off
 * and on, and the repository browser adding a repository, installing and updating. Before the GUI
 * starts, setup launches the repository servers from stubs/servers, writes and compiles the
 * com.example.hello toolset extension into the workspace, and copies Twinkling Stars 1.0.0 in as
 * an installed game extension. All tests share that one GUI session, so installs and preference
 * changes made by one test are still present in the next. Tests that change the repository
 * preferences read what they need first, then put the preferences back, and only assert after
 * that, so a failed assertion still leaves the settings restored.
 */
package callera.sw.app.ext;

import static org.assertj.core.api.Assertions.assertThat;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.tools.ToolProvider;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.app.ToolsetConfig;
import callera.core.SWC;
import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.ext.ExtensionManager;
import callera.core.loc.LanguagePack;
import callera.sw.app.ext.net.AddRepositoryDialog;
import callera.sw.app.ext.net.ExtensionRepositoryBrowser;
import callera.sw.app.ext.net.ExtensionRepositoryManager;
import callera.sw.app.ext.net.ExtensionUpdateDialog;
import callera.sw.app.main.SW;
import callera.sw.core.util.ForgeAddresses;
import callera.test.Edt;
import callera.test.Harness;
import standin.web.Servers;

/**
 * Extensions: a toolset extension in the workspace, built here, and the extension
 * repository stand-in (standin.web.Servers, data in stubs/servers/repository: Twinkling Stars
 * 1.0.0 and 1.1.0, Moons 1.0.0, engine extensions).
 */
class ExtensionsTest
{
	/**
	 * Shared by every test for the localized texts that buttons and menu items are found by.
	 */
	private static final LanguagePack lang = LanguagePack.get();

	@TempDir
	static Path dir;

	private static Servers servers;

	@BeforeAll
	static void startWithAToolsetExtension() throws Exception
	{
		// Started before the GUI, so the repository address is already being served when a test
		// adds it.
		servers = Servers.start(0, Path.of("../stubs/servers"));
		Harness.home();
		// The folder name matches the id in info.txt, which is also the key active() looks up.
		File hello = new File(LocationProvider.DefaultLocations.getFile(Locations.WS_EXTENSIONS), "com.example.hello");
		Files.createDirectories(hello.toPath());
		Files.writeString(hello.toPath().resolve("info.txt"), "id=com.example.hello\nname=Hello\nversion=1.2.0\ntype=toolset\nmain=hello.Hello\n");
		Path source = Files.writeString(dir.resolve("Hello.java"), "package hello; public class Hello extends callera.core.ext.app.AppExtension {}");
		// Compiles against the test classpath straight into the extension folder, so
		// main=hello.Hello resolves to this class; the compiler returns 0 on success.
		assertThat(ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"), "-d", hello.getPath(), source.toString())).isZero();
		// Twinkling Stars 1.0.0, installed earlier
		FileUtils.copyDirectory(new File("../stubs/servers/repository/com.example.stars/1.0.0"), new File(Locations.getGameExtensionLocation("com.example.stars", false)));
		// Started last, so that at startup the GUI finds both the toolset extension and the
		// installed Twinkling Stars.
		Harness.startGui();
	}

	@AfterAll
	static void stopTheStandIn()
	{
		servers.stop();
	}

	private static boolean active()
	{
		// Active extensions are keyed by id, so this is true only while the Hello extension is
		// running.
		return SWC.get(ExtensionManager.class).getActiveExtensions().containsKey("com.example.hello");
	}

	/**
	 * The Extension Manager lists the workspace's toolset extension, enabled and active; Apply
	 * with it unchecked stops it and keeps it disabled for the next start, checked again starts
	 * it.
	 */
	@Test
	void theManagerDisablesAndEnablesAToolsetExtension() throws Exception
	{
		assertThat(active()).isTrue();
		Edt.clickLater(Edt.call(() -> Edt.findMenuItem(SW.get().getJMenuBar(), lang.get("menu.extensions.manager"))));
		ExtensionCP manager = Edt.waitForWindow(ExtensionCP.class, w -> true);
		JTable table = Edt.find(manager, JTable.class);
		// Row 0 holds the only workspace extension; its columns are the enabled checkbox, the
		// name, the version and whether it is active.
		assertThat(Edt.call(() -> List.of(table.getValueAt(0, 0), table.getValueAt(0, 1), table.getValueAt(0, 2), table.getValueAt(0, 3))))
			.containsExactly(true, "Hello", "1.2.0", true);

		Edt.run(() ->
		{
			table.setValueAt(false, 0, 0);
			Edt.button(manager, lang.get("globals.apply")).doClick();
		});
		// The wait checks both the extension manager and the table's active column, since either
		// may update later than Apply returns.
		Edt.waitFor("the extension stopped", () -> !active() && Boolean.FALSE.equals(table.getValueAt(0, 3)));
		// The prefs file keeps the id=false line, so the extension also stays disabled at the next
		// start.
		assertThat(LocationProvider.DefaultLocations.getFile(Locations.WS_PREFS, "extensions-enabled.txt")).content().contains("com.example.hello=false");

		Edt.run(() ->
		{
			table.setValueAt(true, 0, 0);
			Edt.button(manager, lang.get("globals.apply")).doClick();
		});
		Edt.waitFor("the extension started", () -> active() && Boolean.TRUE.equals(table.getValueAt(0, 3)));
		assertThat(LocationProvider.DefaultLocations.getFile(Locations.WS_PREFS, "extensions-enabled.txt")).content().contains("com.example.hello=true");
		Edt.run(manager::dispose);
	}

	private static void press(Component c)
	{
		// The browser's panels respond to a press rather than to a click, so a single pressed
		// event at (1,1) is enough.
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
	}

	private static JPanel panel(ExtensionRepositoryBrowser browser, String kind, String text)
	{
		// Panels are matched by simple class name and, when text is not null, by a label
		// containing that text; a null text takes the first panel of that kind.
		return Edt.find(browser, JPanel.class, p -> p.getClass().getSimpleName().equals(kind)
			&& (text == null || Edt.find(p, JLabel.class, l -> l.getText() != null && l.getText().contains(text)) != null));
	}

	/** The install/update button of the extension's row: its text, and whether it is enabled. */
	private static String button(ExtensionRepositoryBrowser browser, String name)
	{
		// The row's action button is whichever one shows one of the three texts, so the same
		// lookup works before and after an install.
		AbstractButton b = Edt.find(panel(browser, "Row", name), AbstractButton.class,
			c -> List.of(lang.get("globals.install"), lang.get("globals.forge.update"), lang.get("globals.installed")).contains(c.getText()));
		// For example, an installed extension whose button is greyed out reads as the installed
		// text followed by " (disabled)".
		return b.getText() + (b.isEnabled() ? "" : " (disabled)");
	}

	private static void click(ExtensionRepositoryBrowser browser, String name, String button) throws Exception
	{
		Edt.clickLater(Edt.button(panel(browser, "Row", name), button));
		// Every install or update first asks for confirmation in an ExtensionUpdateDialog, and its
		// Install button has to be pressed.
		ExtensionUpdateDialog confirm = Edt.waitForWindow(ExtensionUpdateDialog.class, w -> true);
		Edt.clickLater(Edt.button(confirm, lang.get("globals.install")));
	}

	/**
	 * Find Extensions, before any game is opened: third-party repositories are turned on, the
	 * stand-in repository is added by its address and lists its engine extensions; one is
	 * installed, the one installed in an older version is updated (it was offered as new while
	 * no game had read the workspace's engine extensions).
	 */
	@Test
	void theRepositoryBrowserAddsARepositoryInstallsAndUpdates() throws Exception
	{
		Edt.clickLater(Edt.call(() -> Edt.findMenuItem(SW.get().getJMenuBar(), lang.get("menu.extensions.explorer"))));
		ExtensionRepositoryBrowser browser = Edt.waitForWindow(ExtensionRepositoryBrowser.class, w -> true);
		// Pressing the warning panel turns third-party repositories on, which brings up the row
		// for adding a repository.
		Edt.run(() -> press(panel(browser, "ExtensionRepositoryWarning", null)));
		Edt.waitFor("the add row", () -> panel(browser, "AddRepositoryRow", null) != null);

		JPanel addRow = panel(browser, "AddRepositoryRow", null);
		// Pressed through invokeLater because the press opens a modal dialog, which would block a
		// synchronous run on the event thread.
		java.awt.EventQueue.invokeLater(() -> press(addRow));
		AddRepositoryDialog add = Edt.waitForWindow(AddRepositoryDialog.class, w -> true);
		Edt.run(() -> Edt.find(add, JTextField.class).setText(servers.getRepositoryAddress()));
		Edt.clickLater(Edt.button(add, lang.get("globals.add")));
		Edt.waitFor("the repository's extensions", () -> panel(browser, "Row", "Moons") != null && panel(browser, "Row", "Twinkling Stars") != null);
		assertThat(button(browser, "Moons")).isEqualTo(lang.get("globals.install"));
		// Twinkling Stars is offered as an update because version 1.0.0 was copied into the game
		// extension folder before the GUI started.
		assertThat(button(browser, "Twinkling Stars")).isEqualTo(lang.get("globals.forge.update"));

		click(browser, "Moons", lang.get("globals.install"));
		Edt.waitFor("Moons installed", () -> button(browser, "Moons").equals(lang.get("globals.installed") + " (disabled)"));
		assertThat(new File(Locations.getGameExtensionLocation("com.example.moons", false), "info.txt")).content().contains("version=1.0.0");

		// After the update, info.txt in the same folder must report 1.1.0, so the older install
		// was replaced in place.
		click(browser, "Twinkling Stars", lang.get("globals.forge.update"));
		Edt.waitFor("Twinkling Stars updated", () -> button(browser, "Twinkling Stars").equals(lang.get("globals.installed") + " (disabled)"));
		assertThat(new File(Locations.getGameExtensionLocation("com.example.stars", false), "info.txt")).content().contains("version=1.1.0");
		Edt.run(browser::dispose);
	}

	/**
	 * Find Extensions at the next start, with third-party repositories turned on and the stand-in
	 * repository added: each of its two extensions has one row.
	 */
	@Test
	void afterARestartTheRepositoryBrowserListsEachExtensionOnce() throws Exception
	{
		// Kept so the repository list can be put back once the rows have been counted.
		String repositories = ForgeAddresses.EXTENSION_REPOSITORIES.get();
		ToolsetConfig.PREFS_REPOSITORIES_ENABLED.set(true);
		ForgeAddresses.EXTENSION_REPOSITORIES.set(servers.getRepositoryAddress());
		// A fresh manager reads the repository preferences just set, as one made at the next start
		// would.
		SWC.set(ExtensionRepositoryManager.class, new ExtensionRepositoryManager()); // as the next start makes it
		Edt.clickLater(Edt.call(() -> Edt.findMenuItem(SW.get().getJMenuBar(), lang.get("menu.extensions.explorer"))));
		ExtensionRepositoryBrowser browser = Edt.waitForWindow(ExtensionRepositoryBrowser.class, w -> true);
		Edt.waitFor("the repository's extensions", () -> panel(browser, "Row", "Moons") != null && panel(browser, "Row", "Twinkling Stars") != null);
		// Counted before the settings are restored; exactly two rows means Moons and Twinkling
		// Stars each appear once.
		int rows = Edt.call(() -> Edt.findAll(browser, JPanel.class, p -> p.getClass().getSimpleName().equals("Row")).size());

		ToolsetConfig.PREFS_REPOSITORIES_ENABLED.set(false);
		ForgeAddresses.EXTENSION_REPOSITORIES.set(repositories);
		SW.get().getExtensionRepositoryManager().loadRepositories();
		Edt.run(browser::dispose);
		assertThat(rows).isEqualTo(2);
	}

	/**
	 * Find Extensions with the stand-in repository in the settings but third-party repositories
	 * still off: once the warning is accepted, the repository's extensions are listed under its
	 * header.
	 */
	@Test
	void acceptingTheWarningListsTheRepositorysHeader() throws Exception
	{
		String repositories = ForgeAddresses.EXTENSION_REPOSITORIES.get();
		ToolsetConfig.PREFS_REPOSITORIES_ENABLED.set(false);
		ForgeAddresses.EXTENSION_REPOSITORIES.set(servers.getRepositoryAddress());
		SW.get().getExtensionRepositoryManager().loadRepositories();
		Edt.clickLater(Edt.call(() -> Edt.findMenuItem(SW.get().getJMenuBar(), lang.get("menu.extensions.explorer"))));
		ExtensionRepositoryBrowser browser = Edt.waitForWindow(ExtensionRepositoryBrowser.class, w -> true);
		Edt.run(() -> press(panel(browser, "ExtensionRepositoryWarning", null)));
		Edt.waitFor("the repository's extensions", () -> panel(browser, "Row", "Moons") != null && panel(browser, "Row", "Twinkling Stars") != null);
		// The header is looked up by the repository address shown in one of its labels.
		boolean header = Edt.call(() -> panel(browser, "Header", servers.getRepositoryAddress()) != null);

		ToolsetConfig.PREFS_REPOSITORIES_ENABLED.set(false);
		ForgeAddresses.EXTENSION_REPOSITORIES.set(repositories);
		SW.get().getExtensionRepositoryManager().loadRepositories();
		Edt.run(browser::dispose);
		assertThat(header).isTrue();
	}
}
