package callera.sw.app.main;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

import callera.core.SWC;
import callera.core.loc.LanguagePack;
import callera.sw.app.doc.Workspace;
import callera.sw.app.welcome.WelcomeCenter;
import callera.test.Edt;
import callera.test.Harness;

class MainWindowStartTest
{
	/** The editor starts as Main starts it: the main window shows the welcome tab. */
	@Test
	void theMainWindowShowsTheWelcomeTab()
	{
		SW sw = Harness.startGui();

		Edt.waitFor("the main window", sw::isShowing);
		assertThat(Edt.call(() -> sw.getJMenuBar() != null && sw.getToolbar() != null)).isTrue();
		assertThat(Edt.find(sw, WelcomeCenter.class)).isNotNull();
		assertThat(Edt.call(() -> ((Workspace) SWC.get(Workspace.class)).getDocument(LanguagePack.get().get("welcome.tabtitle")))).isNotNull();
	}
}
