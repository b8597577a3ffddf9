/*
 * Tests ExtensionManager end to end with a real extension. installExtension compiles a small
 * AppExtension subclass with the system Java compiler and jars it into a folder named by its id
 * under the extensions location. It also writes an info.txt naming the main class and the
 * dependencies. Each test binds an ExtensionDependencyManager, calls updateExtensionClassLoader
 * and then loadExtensions, and checks which extensions became active. removeExtensions deletes the
 * extensions folder and the enabled-status file after each test, so installs do not carry over.
 */
package callera.core.ext;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.core.api.Version;
import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.api.tasks.TestTasks;
import callera.core.ext.app.AppExtension;

class ExtensionManagerTest
{
	/**
	 * The public activated field lets the test confirm by reflection that onActivate ran on the
	 * loaded instance.
	 */
	private static final String SOURCE = """
		package testext;
		public class HelloExtension extends callera.core.ext.app.AppExtension
		{
			public boolean activated;
			@Override public void onActivate() { activated = true; }
		}
		""";

	/**
	 * Both paths come from the default locations rather than a temp folder, which is why the
	 * cleanup after each test is needed.
	 */
	private final File extensions = LocationProvider.DefaultLocations.getFile(Locations.WS_EXTENSIONS);
	private final File status = LocationProvider.DefaultLocations.getFile(Locations.WS_PREFS, "extensions-enabled.txt");

	@AfterEach
	void removeExtensions() throws IOException
	{
		FileUtils.deleteDirectory(extensions);
		Files.deleteIfExists(status.toPath());
	}

	/**
	 * Compiles the extension class and puts it, jarred, in a folder of the extensions folder with
	 * its info file.
	 */
	private void installExtension(Path work, String id, String dependencies) throws IOException
	{
		Path src = Files.createDirectories(work.resolve("src/testext")).resolve("HelloExtension.java");
		Files.writeString(src, SOURCE);
		Path classes = Files.createDirectories(work.resolve("classes"));
		// The classpath holds only the code sources of AppExtension and the log4j Logger, which is
		// enough for this source to compile.
		String cp = codeSource(AppExtension.class) + File.pathSeparator + codeSource(Logger.class);
		// Null streams make the compiler use the standard ones, and -proc:none turns off
		// annotation processing; a zero return means the compile succeeded.
		int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-proc:none", "-cp", cp, "-d", classes.toString(), src.toString());
		assertThat(rc).isZero();

		File folder = new File(extensions, id);
		folder.mkdirs();
		try(JarOutputStream jar = new JarOutputStream(Files.newOutputStream(folder.toPath().resolve("hello.jar"))))
		{
			jar.putNextEntry(new JarEntry("testext/HelloExtension.class"));
			Files.copy(classes.resolve("testext/HelloExtension.class"), jar);
			jar.closeEntry();
		}
		Files.writeString(folder.toPath().resolve("info.txt"), "id=" + id + "\nname=Hello\nversion=1.2.0\nmain=testext.HelloExtension\ndependencies=" + dependencies + "\n");
	}

	private static String codeSource(Class<?> c)
	{
		// Returns the jar or class folder that the class was loaded from, taken from its
		// protection domain's code source.
		return new File(c.getProtectionDomain().getCodeSource().getLocation().getPath()).getPath();
	}

	@Test
	void loadsAndEnablesAnExtensionFromItsFolderWithItsOwnClassLoader(@TempDir Path work) throws Exception
	{
		// The dependency names callera with an empty id at 4.0, and the entry added next provides
		// CALLERA with id "" at 4.1.0, so the requirement is met and the extension can load.
		installExtension(work, "com.example.hello", "callera::4.0");
		ExtensionDependencyManager deps = new ExtensionDependencyManager(null);
		deps.add(new ExtensionDependency(ExtensionDependency.Type.CALLERA, "", new Version(4, 1, 0)));
		ExtensionManager manager = new ExtensionManager();
		manager.bindDependencyManager(deps);

		manager.updateExtensionClassLoader(TestTasks.newTask("update"));
		manager.loadExtensions(TestTasks.newTask("load"));

		AppExtension ext = manager.getActiveExtensions().get("com.example.hello");
		assertThat(ext).isNotNull();
		assertThat(ext.getClass().getName()).isEqualTo("testext.HelloExtension");
		// A class loader other than the test's shows that the class came from the extension's jar.
		assertThat(ext.getClass().getClassLoader()).isNotSameAs(getClass().getClassLoader());
		assertThat(ext.getClass().getField("activated").getBoolean(ext)).isTrue();
		assertThat(ext.getInfo().getName()).isEqualTo("Hello");
		// After loading, the extension itself counts as a TOOLSET dependency, so a request for its
		// id at 1.0.0 is satisfied by the installed 1.2.0.
		assertThat(deps.isSatisfied(new ExtensionDependency(ExtensionDependency.Type.TOOLSET, "com.example.hello", new Version(1, 0, 0)))).isTrue();
	}

	@Test
	void leavesADisabledExtensionAndOneWithUnmetDependenciesUnloaded(@TempDir Path work) throws Exception
	{
		installExtension(work.resolve("a"), "com.example.off", "");
		installExtension(work.resolve("b"), "com.example.needy", "engine:com.example.missing:1.0");
		// A first manager disables one extension and saves the status file, so the second manager
		// starts from that saved state.
		ExtensionManager first = new ExtensionManager();
		first.bindDependencyManager(new ExtensionDependencyManager(null));
		first.updateExtensionClassLoader(TestTasks.newTask("update"));
		first.getExtensions().get("com.example.off").setEnabled(false);
		first.saveExtensionStatus();

		ExtensionManager manager = new ExtensionManager();
		manager.bindDependencyManager(new ExtensionDependencyManager(null));
		manager.updateExtensionClassLoader(TestTasks.newTask("update"));
		manager.loadExtensions(TestTasks.newTask("load"));

		// Both extensions are still known, but neither is active. The disabled one stays off, and
		// the needy one stays enabled yet unloaded because com.example.missing is never installed.
		assertThat(manager.getExtensions()).containsOnlyKeys("com.example.off", "com.example.needy");
		assertThat(manager.getActiveExtensions()).isEmpty();
		assertThat(List.copyOf(manager.getExtensions().values()).stream().filter(ExtensionWrapper::isEnabled).map(w -> w.getInfo().getId()))
			.containsExactly("com.example.needy");
	}
}
