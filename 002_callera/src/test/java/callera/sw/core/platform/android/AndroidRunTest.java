package callera.sw.core.platform.android;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import callera.app.comp.dg.MessageDialog;
import callera.core.CoreConfig;
import callera.core.SWC;
import callera.core.api.fs.LocationProvider;
import callera.core.api.tasks.TaskManager;
import callera.core.lib.ProjectManager;
import callera.core.loc.LanguagePack;
import callera.sw.app.dg.EULADialog;
import callera.sw.app.main.SW;
import callera.sw.app.prefs.PreferencesDialog;
import callera.sw.core.lib.game.Game;
import callera.test.Edt;
import callera.test.Harness;
import standin.web.Servers;

/**
 * Running on Android with the SDK that the tools page of the preferences downloads from
 * the Android SDK repository's stand-in, its licence accepted in the program. In name order: each
 * test goes on with the SDK the one before left.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class AndroidRunTest
{
	private static final LanguagePack lang = LanguagePack.get();
	private static Servers servers;
	private static Path builds;
	private static SW sw;
	private static List<String> log;

	@BeforeAll
	static void start() throws IOException
	{
		// a short build folder (the build path is limited to 70 characters), as the preferences
		// save it
		builds = Files.createTempDirectory("ab");
		Path prefs = Files.createDirectories(Harness.home().resolve("stencylworks/prefs"));
		Files.writeString(prefs.resolve("boot.txt"), CoreConfig.ANDROID_BUILDS_PATH.id + "=" + builds + "\n");
		sw = Harness.startGui();
		Harness.useToolchain();
		servers = Servers.start(0, Harness.repo().resolve("stubs/servers"));
		LocationProvider.define(AndroidSDK.REPOSITORY.key(), servers.getAndroidRepositoryAddress());
		log = Harness.captureLog();
		Harness.openGameInGui(Harness.SAMPLE);
	}

	@AfterAll
	static void end() throws IOException
	{
		servers.stop();
		FileUtils.deleteDirectory(builds.toFile());
	}

	/**
	 * With no SDK set, Run > Android says the SDK is missing and opens the tools page of the
	 * preferences.
	 */
	@Test
	void a_runOnAndroidWithoutAnSdkSaysItIsMissingAndOpensTheToolsPage()
	{
		runOnAndroid();
		closeMessage(lang.get("build.hx.android.install2"));

		PreferencesDialog prefs = Edt.waitForWindow(PreferencesDialog.class, d -> true);
		assertThat(Edt.call(() -> prefs.getCurrentPage().getTitle())).isEqualTo(lang.get("prefs.tools.title"));
		Edt.clickLater(Edt.button(prefs, "Cancel"));
		waitForTheRunToEnd();
	}

	/**
	 * The tools page's Download lists the repository's packages; downloading them shows the
	 * repository's licence, and accepting it unpacks the SDK into the SDK path set on the page and
	 * the NDK, and writes the licence's hash.
	 */
	@Test
	void b_theToolsPageDownloadsTheSdkWithItsLicenceAccepted() throws IOException
	{
		Path sdk = Harness.home().resolve("sdk");
		PreferencesDialog prefs = openToolsPage(sdk);
		Edt.clickLater(Edt.button(prefs, "Download"));
		AndroidToolchain.AndroidDownloadsDialog downloads = Edt.waitForWindow(AndroidToolchain.AndroidDownloadsDialog.class, d -> true);
		assertThat(Edt.call(() -> Edt.findAll(downloads, JComboBox.class, c -> true).stream().map(c -> String.valueOf(c.getSelectedItem())).toList()))
			.containsExactly("Android NDK r21e", "Android SDK Platform 35 (stand-in)", "Android SDK Platform-Tools (stand-in)", "Android SDK Build-Tools 35 (stand-in)", "Android SDK Tools (stand-in)");

		Edt.clickLater(Edt.button(downloads, "Download"));
		EULADialog licence = Edt.waitForWindow(EULADialog.class, d -> true);
		assertThat(Edt.call(() -> Edt.find(licence, JEditorPane.class).getText())).contains("Terms and Conditions (stand-in)");
		Edt.clickLater(Edt.button(licence, lang.get("eula.accept")));
		closeMessage(lang.get("build.hx.android.success"));
		Edt.clickLater(Edt.button(prefs, "OK"));
		Edt.waitFor("the preferences closed", () -> !prefs.isShowing());

		assertThat(sdk.resolve("platforms/android-35")).isDirectory();
		assertThat(sdk.resolve("build-tools/35.0.0")).isDirectory();
		assertThat(sdk.resolve("platform-tools/adb")).isExecutable();
		assertThat(LocationProvider.DefaultLocations.getFile(AndroidToolchain.ANDROID_NDK_PATH, "ndk-stack").toPath()).isExecutable();
		assertThat(Files.readAllLines(sdk.resolve("licenses/android-sdk-license"))).singleElement().asString().matches("[0-9a-f]{40}");
	}

	/**
	 * With that SDK, Run > Android passes the checks, builds, installs the game on the device the
	 * SDK's adb stand-in has attached, launches it there and relays its log lines into the
	 * editor's log; the run ends.
	 */
	@Test
	void c_runOnAndroidInstallsAndLaunchesTheGameAndRelaysItsLog()
	{
		int from = log.size();
		String started = ((Game) ProjectManager.getActiveProject()).getAndroidBundle().id + " started";
		runOnAndroid();
		Edt.waitFor("the game's log line", () -> log.stream().skip(from).anyMatch(started::equals), Duration.ofSeconds(120));
		waitForTheRunToEnd();

		assertThat(log.subList(from, log.size())).anyMatch(l -> l.endsWith("BUILD SUCCESSFUL in 1s")).contains("Success")
			.anyMatch(l -> l.startsWith("Starting: Intent { act=android.intent.action.MAIN"));
	}

	/**
	 * A game that ends as soon as it starts on the device, so that its process never shows
	 * there: the launch gives up, says so and the run ends.
	 */
	@Test
	void c_theLaunchEndsWhenTheGameNeverRunsOnTheDevice() throws IOException
	{
		Path adb = Harness.home().resolve("sdk/platform-tools/adb");
		String standIn = Files.readString(adb);
		Files.writeString(adb, standIn.replace("LIFE=5", "LIFE=0"));
		try
		{
			runOnAndroid();
			closeMessage("The game did not start on the device");
			waitForTheRunToEnd();
		}
		finally
		{
			Files.writeString(adb, standIn);
		}
	}

	/**
	 * With an SDK whose licence was never accepted (the one downloaded, without its hash, in
	 * another folder), Run > Android shows the licence; declining it writes nothing and the run
	 * stops before building.
	 */
	@Test
	void d_decliningTheLicenceWritesNothingAndStopsRunOnAndroid() throws IOException
	{
		Path sdk = Harness.home().resolve("sdk-unaccepted");
		FileUtils.copyDirectory(Harness.home().resolve("sdk").toFile(), sdk.toFile(), f -> !f.getName().equals("licenses"));
		PreferencesDialog prefs = openToolsPage(sdk);
		Edt.clickLater(Edt.button(prefs, "OK"));
		Edt.waitFor("the preferences closed", () -> !prefs.isShowing());
		long builds = log.stream().filter(l -> l.endsWith("BUILD SUCCESSFUL in 1s")).count();

		runOnAndroid();
		closeMessage("You must accept the Android license agreement");
		EULADialog licence = Edt.waitForWindow(EULADialog.class, d -> true);
		Edt.clickLater(Edt.button(licence, lang.get("eula.decline")));
		waitForTheRunToEnd();

		assertThat(sdk.resolve("licenses/android-sdk-license")).doesNotExist();
		assertThat(log.stream().filter(l -> l.endsWith("BUILD SUCCESSFUL in 1s")).count()).isEqualTo(builds);
	}

	private static void runOnAndroid()
	{
		Edt.run(Edt.menuItem(sw.getJMenuBar(), lang.get("menu.top.run"), lang.get("build.platform.android"), lang.get("build.platform.android"))::doClick);
	}

	/** Opens the preferences from the File menu at the tools page and sets the SDK path there. */
	private static PreferencesDialog openToolsPage(Path sdk)
	{
		Edt.clickLater(Edt.menuItem(sw.getJMenuBar(), lang.get("menu.top.file"), lang.get("menu.file.prefs")));
		PreferencesDialog prefs = Edt.waitForWindow(PreferencesDialog.class, d -> true);
		Edt.run(() -> Edt.find(prefs, JList.class).setSelectedIndex(2));
		Edt.waitFor("the tools page", () -> Edt.find(prefs, JTextField.class, f -> f.isShowing() && f.isEditable()) != null);
		Edt.run(() -> Edt.find(prefs, JTextField.class, f -> f.isShowing() && f.isEditable()).setText(sdk.toString()));
		return prefs;
	}

	/** Waits for the message dialog whose text holds the words, and closes it. */
	private static void closeMessage(String words)
	{
		MessageDialog dialog = Edt.waitForWindow(MessageDialog.class, d -> Edt.findAll(d, JLabel.class, l -> String.valueOf(l.getText()).contains(words)).size() > 0);
		Edt.clickLater(Edt.button(dialog, lang.get("globals.ok")));
	}

	private static void waitForTheRunToEnd()
	{
		TaskManager tasks = SWC.get(TaskManager.class);
		Edt.waitFor("the run to end", () -> !tasks.hasRunningTask(t -> true));
	}
}
