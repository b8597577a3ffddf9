package callera.sw.core.platform.android;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import callera.core.CoreConfig;
import callera.core.SWC;
import callera.core.api.tasks.TaskManager;
import callera.core.loc.LanguagePack;
import callera.core.util.ProcessHelper;
import callera.sw.app.main.SW;
import callera.test.Edt;
import callera.test.Harness;

/**
 * Running on Android (job 22) with the SDK stand-in, whose adb is Debian's, and no device.
 */
class AndroidRunTest
{
	private static Path builds;

	@AfterAll
	static void endAdbServer() throws IOException
	{
		ProcessHelper.commandLine(Harness.repo().resolve("stubs/android-sdk/platform-tools/adb").toString(), "kill-server").quiet().onError(e -> {}).output();
		FileUtils.deleteDirectory(builds.toFile());
	}

	/**
	 * Run > Android builds the APK (toolchain checks, Lime, Gradle), then goes to install it: adb
	 * lists no device and waits for one, until the user cancels. Nothing is started without a
	 * device.
	 */
	@Test
	void runOnAndroidBuildsTheApkAndWaitsForADeviceToInstallItOn() throws IOException
	{
		// the SDK path and a short build folder (the build path is limited to 70 characters), as
		// the preferences save them
		builds = Files.createTempDirectory("ab");
		Path prefs = Files.createDirectories(Harness.home().resolve("stencylworks/prefs"));
		Files.writeString(prefs.resolve("boot.txt"), CoreConfig.CUSTOM_ANDROID_SDK_PATH.id + "=" + Harness.repo().resolve("stubs/android-sdk") + "\n"
			+ CoreConfig.ANDROID_BUILDS_PATH.id + "=" + builds + "\n");
		LanguagePack lang = LanguagePack.get();
		SW sw = Harness.startGui();
		Harness.useToolchain();
		List<String> log = Harness.captureLog();
		Harness.openGameInGui(Harness.SAMPLE);

		Edt.run(Edt.menuItem(sw.getJMenuBar(), lang.get("menu.top.run"), lang.get("build.platform.android"), lang.get("build.platform.android"))::doClick);

		Edt.waitFor("adb waiting for a device", () -> log.stream().anyMatch(l -> l.startsWith("Running: ") && l.endsWith("adb wait-for-device shell getprop ro.build.version.sdk")), Duration.ofSeconds(120));
		assertThat(log).anyMatch(l -> l.endsWith("BUILD SUCCESSFUL in 1s")).anyMatch(l -> l.startsWith("Running: ") && l.endsWith("adb devices"));

		TaskManager tasks = SWC.get(TaskManager.class);
		tasks.getDisplayNodes().forEach(TaskManager.TaskDisplayNode::requestCancellation);
		Edt.waitFor("the run to end", () -> !tasks.hasRunningTask(t -> true));
		assertThat(log).noneMatch(l -> l.contains(" install ") || l.contains(" am start "));
	}
}
