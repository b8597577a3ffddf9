package callera.sw.app.main;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import callera.core.CoreConfig;
import callera.core.SWC;
import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.sw.app.doc.Workspace;
import callera.sw.core.platform.haxe.sourcemap.HXSourceReference;
import callera.test.Edt;
import callera.test.Harness;

/** The application shell, in an install copy (a game's help is copied into it). */
class ShellTest
{
	@BeforeAll
	static void start()
	{
		Harness.installCopy();
		Harness.startGui();
	}

	/** A game's help folder is copied into the scratch help, its index.txt renamed to index. */
	@Test
	void anOpenedGamesHelpKeepsItsIndex() throws Exception
	{
		File game = Harness.copyGame(Harness.SAMPLE);
		Path help = Files.createDirectories(game.toPath().resolve("help"));
		Files.writeString(help.resolve("index.txt"), "0.html\n");
		Files.writeString(help.resolve("0.html"), "<html><body>Help</body></html>\n");

		Harness.openGameInGui(Harness.SAMPLE);

		File scratch = LocationProvider.DefaultLocations.getFile(Locations.INSTALL_FOLDER, "help", "help", "en", "html", "main", "scratch");
		Edt.waitFor("the help index", () -> new File(scratch, "index").isFile());
		assertThat(new File(scratch, "index.txt")).doesNotExist();
		assertThat(new File(scratch, "0.html")).isFile();
	}

	/** A Haxe source of no game opens once in the code editor of the preferences. */
	@Test
	void aHaxeSourceWithoutAGameOpensOnce() throws Exception
	{
		Path opened = Harness.home().resolve("opened.txt");
		Path editor = Harness.home().resolve("editor");
		Files.writeString(editor, "#!/bin/sh\necho \"$@\" >> " + opened + "\n");
		editor.toFile().setExecutable(true);
		CoreConfig.CODE_EDITOR.set(1);
		CoreConfig.CODE_EDITOR_PATH.set(editor.toString());
		Path source = Files.writeString(Harness.home().resolve("Main.hx"), "class Main {}\n");

		Edt.run(() -> SWC.get(Workspace.class).openHaxeSource(null, new HXSourceReference(source.toString(), 1)));

		Edt.waitFor("the editor runs ended", () -> ProcessHandle.current().children()
			.noneMatch(p -> p.info().commandLine().orElse("").contains(editor.toString())));
		assertThat(Files.readAllLines(opened)).containsExactly(source.toString());
	}
}
