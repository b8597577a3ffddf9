package callera.sw.app.main;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JEditorPane;
import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import callera.app.comp.dg.MessageDialog;
import callera.core.CoreConfig;
import callera.core.loc.LanguagePack;
import callera.sw.app.dg.EULADialog;
import callera.test.Edt;
import callera.test.Harness;

class EulaRefusalTest
{
	/** Ends appStarting where System.exit would end the program. */
	private static final class Exited extends RuntimeException
	{
	}

	@BeforeAll
	static void installWithoutTheAgreementFile()
	{
		Harness.installCopy("data/eula.html");
	}

	/**
	 * First start of an install that lacks its agreement file: the dialog shows where to
	 * read it online (the key of that text), and declining it shows the refusal notice and
	 * exits, with the agreement still to be accepted.
	 */
	@Test
	void decliningTheAgreementExits() throws Exception
	{
		LanguagePack lang = LanguagePack.get();
		SW sw = Harness.startGui(false, () -> new SWApp()
		{
			@Override
			public void exit()
			{
				throw new Exited();
			}
		});
		CompletableFuture<Throwable> start = new CompletableFuture<>();
		Thread starting = new Thread(() ->
		{
			try
			{
				Edt.run(() -> sw.getApp().appStarting());
				start.complete(null);
			}
			catch(Throwable t)
			{
				start.complete(t);
			}
		});
		starting.start();

		EULADialog eula = Edt.waitForWindow(EULADialog.class, d -> true);
		assertThat(Edt.call(() -> Edt.find(eula, JEditorPane.class).getText()))
			.contains(lang.get("eula.missing"), lang.get("eula.missing.i", "").trim(), "https://www.toolsite.example/about/eula/");
		Edt.clickLater(Edt.button(eula, lang.get("eula.decline")));

		MessageDialog notice = Edt.waitForWindow(MessageDialog.class, d -> Edt.find(d, JLabel.class, l -> l.getText() != null && l.getText().contains(lang.get("eula.error.refuse"))) != null);
		Edt.clickLater(Edt.button(notice, lang.get("globals.ok")));

		assertThat(start.get(30, TimeUnit.SECONDS)).isInstanceOf(Exited.class);
		assertThat(CoreConfig.GLOBAL_EULA.get()).isTrue();
	}
}
