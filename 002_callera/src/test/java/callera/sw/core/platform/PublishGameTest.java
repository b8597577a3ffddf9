/*
 * Before all tests, starts the GUI and local servers, points the forge address at them, signs in
 * with configured credentials, checks the account is not a subscriber and opens the sample game;
 * after all tests the servers are stopped. The test clicks the desktop and mobile publish items,
 * closing the dialog each one opens. It then publishes the web build to a zip and checks two of
 * its entries.
 */
package callera.sw.core.platform;

import static org.assertj.core.api.Assertions.assertThat;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import callera.core.CoreConfig;
import callera.core.SWC;
import callera.core.api.tasks.TaskManager;
import callera.core.loc.LanguagePack;
import callera.sw.app.main.SW;
import callera.sw.app.util.comp.GenericImageDialog;
import callera.sw.core.Session;
import callera.sw.core.tasks.AuthenticateTask;
import callera.sw.core.util.ForgeAddresses;
import callera.test.Edt;
import callera.test.Harness;
import standin.web.Servers;

/**
 * The Publish menu, signed in through the sign-in stand-in as a free account: desktop and
 * mobile stop at the upsell notice, web publishes.
 */
class PublishGameTest
{
	private static final LanguagePack lang = LanguagePack.get();

	private static Servers servers;
	private static SW sw;

	@BeforeAll
	static void signInAndOpen() throws Exception
	{
		sw = Harness.startGui();
		Harness.useToolchain();
		servers = Servers.start(0, Path.of("../stubs/servers"));
		// Uses the address the started servers report, so sign-in reaches them.
		ForgeAddresses.FORGE.set(servers.getForgeAddress());
		CoreConfig.USERNAME.set("ada");
		CoreConfig.PASSWORD.set("secret");
		// The sign-in task is awaited before the session is checked.
		TaskManager.await(new AuthenticateTask());
		assertThat(Session.instance().isFlashSubscriber()).isFalse();
		Harness.openGameInGui(Harness.SAMPLE);
	}

	@AfterAll
	static void stop()
	{
		servers.stop();
	}

	@Test
	void desktopAndMobilePublishingStopAtTheUpsellAndWebPublishesAnArchive() throws Exception
	{
		// Captured before the clicks so that any openfl command they start would show up in it.
		List<String> log = Harness.captureLog();
		for(String[] entry : new String[][] { { "globals.desktop", "Linux Application" }, { "globals.mobile", "Android (.apk)" } })
		{
			click(Edt.menuItem(sw.getJMenuBar(), lang.get("menu.top.publish"), lang.get(entry[0]), entry[1]));
			GenericImageDialog upsell = Edt.waitForWindow(GenericImageDialog.class, d -> true);
			click(Edt.button(upsell, lang.get("globals.close")));
			// Waits for the dialog to close, so the next pass's waitForWindow, which accepts any
			// such dialog, finds a new one.
			Edt.waitFor("the upsell to close", () -> !upsell.isShowing());
		}
		// Neither desktop nor mobile publishing started an openfl run.
		assertThat(log).noneMatch(line -> line.startsWith("Running openfl"));

		File archive = Harness.home().resolve("web.zip").toFile();
		click(Edt.menuItem(sw.getJMenuBar(), lang.get("menu.top.publish"), lang.get("globals.web"), "HTML5 Game"));
		// Waits up to 120 seconds for a dialog that holds a file chooser.
		Dialog save = Edt.waitForWindow(Dialog.class, d -> Edt.find(d, JFileChooser.class) != null, Duration.ofSeconds(120));
		Edt.run(() ->
		{
			JFileChooser chooser = Edt.find(save, JFileChooser.class);
			chooser.setSelectedFile(archive);
			chooser.approveSelection();
		});
		// The archive can exist before writing ends, so the wait also requires that no task is
		// running.
		Edt.waitFor("the published archive", () -> archive.exists() && !SWC.get(TaskManager.class).hasRunningTask(t -> true), Duration.ofSeconds(60));
		try(ZipFile zip = new ZipFile(archive))
		{
			assertThat(zip.getEntry("index.html")).isNotNull();
			assertThat(zip.getEntry("assets/data/game.mbs")).isNotNull();
		}
	}

	private static void click(AbstractButton button)
	{
		Edt.run(button::doClick);
	}
}
