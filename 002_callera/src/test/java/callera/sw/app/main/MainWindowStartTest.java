/*
 * Starts the editor's window once for the class and checks its first state: the menu bar, the
 * toolbar, and a welcome tab known to the Workspace by its language-pack title. It also checks
 * that the welcome center's Kits page, with no kit in the games folder, draws only its empty-list
 * text. The strings are captured through a DebugGraphics subclass rather than by reading pixels.
 */
package callera.sw.app.main;

import static org.assertj.core.api.Assertions.assertThat;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DebugGraphics;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import callera.app.lists.AbstractList;
import callera.core.SWC;
import callera.core.loc.LanguagePack;
import callera.sw.app.doc.Workspace;
import callera.sw.app.welcome.WelcomeCenter;
import callera.test.Edt;
import callera.test.Harness;

class MainWindowStartTest
{
	private static SW sw;

	@BeforeAll
	static void start()
	{
		sw = Harness.startGui();
	}

	/** The editor starts as Main starts it: the main window shows the welcome tab. */
	@Test
	void theMainWindowShowsTheWelcomeTab()
	{
		Edt.waitFor("the main window", sw::isShowing);
		assertThat(Edt.call(() -> sw.getJMenuBar() != null && sw.getToolbar() != null)).isTrue();
		assertThat(Edt.find(sw, WelcomeCenter.class)).isNotNull();
		assertThat(Edt.call(() -> ((Workspace) SWC.get(Workspace.class)).getDocument(LanguagePack.get().get("welcome.tabtitle")))).isNotNull();
	}

	/** An empty list of the welcome page shows its page's text: the kits' on the Kits page. */
	@Test
	void theEmptyKitsListShowsTheKitsText()
	{
		WelcomeCenter welcome = Edt.find(sw, WelcomeCenter.class);
		Edt.run(welcome::switchToKits);
		AbstractList<?> kits = Edt.find(welcome, AbstractList.class, l -> l.isShowing());
		List<String> drawn = new ArrayList<>();
		// Paints into an off-screen image of the list's size. create returns this same object, so
		// nested painting also reaches drawString here, and dispose does nothing because that one
		// object is reused.
		Edt.run(() -> kits.paint(new DebugGraphics(new BufferedImage(kits.getWidth(), kits.getHeight(), BufferedImage.TYPE_INT_RGB).createGraphics())
		{
			@Override
			public Graphics create()
			{
				return this;
			}

			@Override
			public void dispose()
			{
			}

			@Override
			public void drawString(String text, int x, int y)
			{
				drawn.add(text);
			}
		}));
		// Only the empty-kits text is drawn, which also means no kit is listed on that page.
		assertThat(drawn).containsExactly(LanguagePack.get().get("library.empty.kits"));
	}
}
