package callera.sw.app.main;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.stream.IntStream;
import java.util.zip.ZipFile;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.apache.log4j.Logger;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.logview4j.ui.LogView4JFrame;

import callera.app.comp.dg.MessageDialog;
import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.loc.LanguagePack;
import callera.test.Edt;
import callera.test.Harness;

class LogsTest
{
	private static final LanguagePack lang = LanguagePack.get();
	private static SW sw;

	@BeforeAll
	static void start()
	{
		sw = Harness.startGui();
	}

	private static void menu(String... path)
	{
		Edt.clickLater(Edt.menuItem(sw.getJMenuBar(), path));
	}

	/** The message dialog whose text holds the words; its text. */
	private static String waitForMessage(String words)
	{
		MessageDialog dialog = Edt.waitForWindow(MessageDialog.class, d -> text(d).contains(words));
		String text = text(dialog);
		Edt.clickLater(Edt.button(dialog, lang.get("globals.ok")));
		return text;
	}

	private static String text(MessageDialog d)
	{
		return String.join(" ", Edt.findAll(d, JLabel.class, l -> l.getText() != null).stream().map(JLabel::getText).toList());
	}

	/** The log viewer, shown from the View menu, lists what is logged. */
	@Test
	void theLogViewerListsWhatIsLogged()
	{
		menu(lang.get("menu.top.view"), lang.get("menu.file.logs.show"));
		LogView4JFrame viewer = Edt.waitForWindow(LogView4JFrame.class, f -> true);
		JTable table = Edt.find(viewer, JTable.class);

		Logger.getLogger(LogsTest.class).warn("Seen in the log viewer");

		Edt.waitFor("the logged line", () -> IntStream.range(0, table.getRowCount()).anyMatch(r -> "Seen in the log viewer".equals(table.getValueAt(r, table.getColumnModel().getColumnIndex("Message")))));
		menu(lang.get("menu.top.view"), lang.get("menu.file.logs.show"));
		Edt.waitFor("the log viewer hidden", () -> !viewer.isShowing());
	}

	/**
	 * Generate Logs packs the log files into a zip in the home folder and tells where it is (in
	 * the notification's language pack); Open Location shows the folder.
	 */
	@Test
	void generateLogsPacksTheLogFiles() throws Exception
	{
		List<String> log = Harness.captureLog();
		File zip = LocationProvider.DefaultLocations.getFile(Locations.USER_HOME, Locations.getLogZipName());
		menu(lang.get("menu.top.tools"), lang.get("globals.logs"), lang.get("menu.file.logs.generate"));

		MessageDialog done = Edt.waitForWindow(MessageDialog.class, d -> text(d).contains(lang.get("logs.generated")));
		assertThat(text(done)).contains(lang.get("globals.loc") + ": " + zip.getPath());
		try(ZipFile packed = new ZipFile(zip))
		{
			assertThat(packed.stream().map(e -> new File(e.getName()).getName()).toList()).contains(new File(System.getProperty("callera.logfile")).getName());
		}
		Edt.clickLater(Edt.button(done, "Open Location"));
		Edt.waitFor("the home folder shown", () -> log.contains("Running: xdg-open " + zip.getParent()));
		Edt.clickLater(Edt.button(done, lang.get("globals.ok")));
		Files.delete(zip.toPath());
	}

	/** Clear Logs deletes the logs of earlier launches and keeps this launch's. */
	@Test
	void clearLogsKeepsThisLaunchsLog() throws Exception
	{
		File current = new File(System.getProperty("callera.logfile"));
		File earlier = new File(current.getParentFile(), "2000-01-01_00-00-00.log");
		Files.writeString(earlier.toPath(), "an earlier launch\n");

		menu(lang.get("menu.top.tools"), lang.get("globals.logs"), lang.get("menu.file.logs.clear"));

		assertThat(waitForMessage(lang.get("logs.cleared"))).contains(lang.get("logs.cleared.i", "1"));
		assertThat(earlier).doesNotExist();
		assertThat(current).exists();
	}

	/**
	 * The memory watcher Main starts warns once the heap is nine tenths full: in a JVM of its own
	 * with a small heap (MemoryProbe).
	 */
	@Test
	void theMemoryWatcherWarnsWhenTheHeapIsNearlyFull() throws Exception
	{
		List<String> cmd = new ArrayList<>();
		cmd.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
		cmd.add("-Xmx128m");
		cmd.add("-Duser.home=" + Harness.home());
		for(String a : ManagementFactory.getRuntimeMXBean().getInputArguments())
			if(a.startsWith("--add-") || a.startsWith("--enable-native-access"))
				cmd.add(a);
		cmd.addAll(List.of("-cp", System.getProperty("java.class.path"), MemoryProbe.class.getName()));
		File out = File.createTempFile("memory", ".out", Harness.home().toFile());
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out);
		pb.environment().put("HOME", Harness.home().toString());
		Process probe = pb.start();

		assertThat(probe.waitFor(60, TimeUnit.SECONDS)).isTrue();
		assertThat(Files.readString(out.toPath())).containsPattern("warned: .*" + Pattern.quote(lang.get("error.memory.usage")));
		assertThat(probe.exitValue()).isZero();
	}

	/**
	 * Starts the memory watcher as Main does, fills the heap past nine tenths and tells the
	 * watcher's warning, which is logged as the dialog opens.
	 */
	static final class MemoryProbe
	{
		public static void main(String[] args) throws Exception
		{
			Harness.prepare();
			List<String> log = Harness.captureLog();
			new MemoryWatcher();
			List<byte[]> held = new ArrayList<>();
			Runtime rt = Runtime.getRuntime();
			while((rt.totalMemory() - rt.freeMemory()) < 0.92 * rt.maxMemory())
				held.add(new byte[256 * 1024]);
			String prefix = lang.get("error.memory.usage") + " - ";
			long end = System.currentTimeMillis() + 30000;
			while(log.stream().noneMatch(l -> l.startsWith(prefix)) && System.currentTimeMillis() < end)
				Thread.sleep(100);
			held.clear();
			System.out.println("warned: " + log.stream().filter(l -> l.startsWith(prefix)).findFirst().orElse(""));
			System.exit(0);
		}
	}
}
