/*
 * Starts the GUI, copies the sample game and adds an arbitrary snippet whose Haxe source has a
 * stray brace. It then opens the game, clicks the preview button, waits up to 120 seconds for the
 * build errors window and reads the first HXError from its list.
 */
package callera.sw.core.platform;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import javax.swing.JList;

import org.junit.jupiter.api.Test;

import callera.core.loc.LanguagePack;
import callera.sw.app.main.SW;
import callera.sw.app.tasks.buildgame.BuildErrorsWindow;
import callera.sw.core.platform.haxe.sourcemap.HXError;
import callera.test.Edt;
import callera.test.Harness;

class BuildErrorsTest
{
	/**
	 * A game whose code has a stray brace: Test Game builds it with the toolchain stand-in, whose
	 * compiler message is read into the build errors window, naming the file and line.
	 */
	@Test
	void aCompileErrorOfTheGamesCodeIsListedInTheBuildErrorsWindow() throws Exception
	{
		SW sw = Harness.startGui();
		Harness.useToolchain();
		Path dir = Harness.copyGame(Harness.SAMPLE).toPath();
		Path list = dir.resolve("snippets/list.xml");
		// The snippet entry goes in just before the closing pack tag of list.xml.
		Files.writeString(list, Files.readString(list).replace("</pack>",
			"<snippet class=\"Broken\" description=\"\" design=\"false\" drawOrder=\"0\" id=\"1\" name=\"Broken\" package=\"\" type=\"arbitrary\"/></pack>"));
		Files.createDirectories(dir.resolve("code"));
		Files.writeString(dir.resolve("code/Broken.hx"), "package;\n\nclass Broken\n{\n\tpublic function new()\n\t{\n\t}\n}}\n");
		Harness.openGameInGui(Harness.SAMPLE);

		Edt.run(Edt.button(sw.getToolbar(), LanguagePack.get().get("bar.preview"))::doClick);

		BuildErrorsWindow window = Edt.waitForWindow(BuildErrorsWindow.class, w -> true, Duration.ofSeconds(120));
		HXError error = Edt.call(() -> (HXError) Edt.find(window.getContentPane(), JList.class).getModel().getElementAt(0));
		assertThat(Path.of(error.getClassPath()).getFileName()).hasToString("Broken.hx");
		assertThat(error.getStartingLine()).isEqualTo(8);
		assertThat(error.getReason()).isEqualTo("Unexpected }");
	}
}
