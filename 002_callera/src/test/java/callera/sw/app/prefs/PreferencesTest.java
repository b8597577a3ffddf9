package callera.sw.app.prefs;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import callera.app.ToolsetConfig;
import callera.core.CoreConfig;
import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.loc.LanguagePack;
import callera.sw.app.main.SW;
import callera.test.Edt;
import callera.test.Harness;

/** In name order: the Language page's change, which asks for a restart on each OK until one, last. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class PreferencesTest
{
	private static final LanguagePack lang = LanguagePack.get();
	private static SW sw;

	@BeforeAll
	static void start()
	{
		sw = Harness.startGui();
	}

	/** Opens the preferences from the File menu at the page (0 General, 1 Language). */
	private static PreferencesDialog open(int page)
	{
		Edt.clickLater(Edt.menuItem(sw.getJMenuBar(), lang.get("menu.top.file"), lang.get("menu.file.prefs")));
		PreferencesDialog dialog = Edt.waitForWindow(PreferencesDialog.class, d -> true);
		Edt.run(() -> Edt.find(dialog, JList.class).setSelectedIndex(page));
		return dialog;
	}

	/** The showing combo box that offers the item, once there is one. */
	private static JComboBox<?> combo(PreferencesDialog dialog, String item)
	{
		Edt.waitFor("a choice of " + item, () -> find(dialog, item) != null);
		return Edt.call(() -> find(dialog, item));
	}

	private static JComboBox<?> find(PreferencesDialog dialog, String item)
	{
		return Edt.find(dialog, JComboBox.class, c ->
		{
			for(int i = 0; i < c.getItemCount(); i++)
				if(c.isShowing() && item.equals(String.valueOf(c.getItemAt(i))))
					return true;
			return false;
		});
	}

	/**
	 * Preferences, General page: the resize method and the Android builds path are kept
	 * on OK, saved, and the builds path is where Android builds go from then on.
	 */
	@Test
	void theGeneralPageKeepsTheResizeMethodAndTheAndroidBuildsPath() throws Exception
	{
		// Shorter than the 70 characters the field takes, so not under the test's home.
		String builds = Path.of(System.getProperty("java.io.tmpdir"), "android-builds").toString();
		PreferencesDialog dialog = open(0);
		JComboBox<?> resize = combo(dialog, lang.get("prefs.gen.asset.resize3"));
		Edt.run(() -> resize.setSelectedIndex(2));
		Edt.run(() -> Edt.find(dialog, JTextField.class, f -> f.isShowing() && f.isEditable() && f.getText().isEmpty()).setText(builds));
		Edt.clickLater(Edt.button(dialog, "OK"));

		Edt.waitFor("the preferences closed", () -> !dialog.isShowing());
		assertThat(ToolsetConfig.RESIZE_METHOD.get()).isEqualTo(2);
		assertThat(CoreConfig.ANDROID_BUILDS_PATH.get()).isEqualTo(builds);
		assertThat(LocationProvider.DefaultLocations.getLocation(Locations.WS_ANDROID_BUILDS)).isEqualTo(builds);
		assertThat(Files.readString(LocationProvider.DefaultLocations.getFile(Locations.WS_PREFS_BOOT).toPath()))
			.contains("prefs.resize=2", "android.builds.path=" + builds);
	}

	/**
	 * The Language page stores the chosen pack and mode and offers the restart they take.
	 */
	@Test
	void theLanguagePageStoresTheModeAndOffersARestart()
	{
		PreferencesDialog dialog = open(1);
		JComboBox<?> mode = combo(dialog, lang.get("prefs.lang.debug.debug"));
		Edt.run(() -> mode.setSelectedIndex(1));
		Edt.clickLater(Edt.button(dialog, "OK"));

		JDialog restart = Edt.waitForWindow(JDialog.class, d -> d.isModal() && Edt.findAll(d, JLabel.class, l -> String.valueOf(l.getText()).contains(lang.get("prefs.restart"))).size() > 0);
		assertThat(restart).isInstanceOf(JDialog.class);
		Edt.clickLater(Edt.button(restart, lang.get("globals.no")));
		Edt.waitFor("the preferences closed", () -> !dialog.isShowing());
		assertThat(CoreConfig.LANGUAGE_DEBUG.get()).isTrue();
		assertThat(CoreConfig.GLOBAL_LOCALE.get()).isEqualTo("en");
	}

	/**
	 * With the workspace in the home folder the chooser lists [home, choose]; a folder
	 * chosen then is the chooser's selection, not the "choose a folder" entry.
	 */
	@Test
	void aFolderChosenForAWorkspaceInTheHomeFolderIsSelected() throws Exception
	{
		File chosen = Files.createTempDirectory(Harness.home(), "ws").toFile();
		// The workspace in the home folder, as on a first start.
		Locations.writeLegacyWorkspaceLocation(System.getProperty("user.home"));
		PreferencesDialog dialog = open(0);
		JComboBox<?> workspace = combo(dialog, lang.get("globals.choosef"));
		assertThat(Edt.call(workspace::getItemCount)).isEqualTo(2);
		SwingUtilities.invokeLater(() -> workspace.setSelectedIndex(1));

		JDialog chooserDialog = Edt.waitForWindow(JDialog.class, d -> Edt.find(d, JFileChooser.class) != null);
		Edt.run(() ->
		{
			JFileChooser chooser = Edt.find(chooserDialog, JFileChooser.class);
			chooser.setSelectedFile(chosen);
			chooser.approveSelection();
		});

		Edt.waitFor("the chooser rebuilt", () -> find(dialog, lang.get("globals.choosef")) != workspace);
		assertThat(Edt.call(() -> find(dialog, lang.get("globals.choosef")).getSelectedItem())).isEqualTo(chosen.getAbsolutePath());
		Edt.clickLater(Edt.button(dialog, "Cancel"));
		Edt.waitFor("the preferences closed", () -> !dialog.isShowing());
	}

	/**
	 * A folder chosen for a workspace that already holds a "temp" folder keeps that folder and
	 * its files, and is selected without a warning.
	 */
	@Test
	void aFolderChosenForAWorkspaceKeepsItsTempFolder() throws Exception
	{
		File chosen = Files.createTempDirectory(Harness.home(), "ws").toFile();
		File kept = new File(chosen, "temp" + File.separator + "kept.txt");
		Files.createDirectories(kept.getParentFile().toPath());
		Files.writeString(kept.toPath(), "kept");
		PreferencesDialog dialog = open(0);
		JComboBox<?> workspace = combo(dialog, lang.get("globals.choosef"));
		SwingUtilities.invokeLater(() -> workspace.setSelectedItem(lang.get("globals.choosef")));
		Edt.chooseFile(chosen);

		Edt.waitFor("the chooser rebuilt", () -> find(dialog, lang.get("globals.choosef")) != workspace || !kept.exists());
		assertThat(kept).exists();
		assertThat(Edt.call(() -> find(dialog, lang.get("globals.choosef")).getSelectedItem())).isEqualTo(chosen.getAbsolutePath());
		Edt.clickLater(Edt.button(dialog, "Cancel"));
		Edt.waitFor("the preferences closed", () -> !dialog.isShowing());
	}
}
