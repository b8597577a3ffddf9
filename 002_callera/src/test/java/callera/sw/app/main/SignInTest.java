/*
 * Runs a first start with the agreement not yet accepted and no stored account, against two local
 * HTTP services: one that refuses every sign-in, and the servers started from the stubs folder.
 * The forge address points at the refusing service first and is switched to the other after the
 * first refusal, so one run covers both a refused and an accepted account. Both services are
 * stopped after all tests.
 */
package callera.sw.app.main;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JEditorPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import callera.core.CoreConfig;
import callera.core.loc.LanguagePack;
import callera.sw.app.dg.AuthenticateDialog;
import callera.sw.app.dg.EULADialog;
import callera.sw.core.Session;
import callera.sw.core.util.ForgeAddresses;
import callera.test.Edt;
import callera.test.Harness;
import standin.web.Servers;

class SignInTest
{
	/**
	 * Kept in fields so stop() can shut both down even when the test fails midway.
	 */
	private static Servers servers;
	private static HttpServer refusing;

	@AfterAll
	static void stop()
	{
		if(servers != null)
			servers.stop();
		if(refusing != null)
			refusing.stop(0);
	}

	/**
	 * A sign-in service that refuses every account, answering a moment later as over a network.
	 */
	private static String refusingService() throws IOException
	{
		// Port 0 lets the system pick a free loopback port; the returned address reads it back
		// from the running server.
		refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		refusing.createContext("/forge/signin/", http ->
		{
			byte[] answer = "<account registered=\"false\"/>".getBytes(StandardCharsets.UTF_8);
			try
			{
				Thread.sleep(200);
			}
			catch(InterruptedException e)
			{
				// The interrupt flag is restored and the answer is still sent.
				Thread.currentThread().interrupt();
			}
			// sendResponseHeaders takes the body length before the body is written.
			http.sendResponseHeaders(200, answer.length);
			http.getResponseBody().write(answer);
			http.close();
		});
		refusing.start();
		return "http://127.0.0.1:" + refusing.getAddress().getPort();
	}

	/**
	 * First start: the agreement shows and is accepted, then, with no account stored, the
	 * sign-in dialog asks for one. A refused account is asked for again (the dialog on the event
	 * thread), and the sign-in stand-in signs the next name in as a free account: no plan,
	 * so desktop and mobile publishing stay unpaid.
	 */
	@Test
	void theFirstStartAcceptsTheAgreementAndSignsInAsAFreeAccount() throws Exception
	{
		LanguagePack lang = LanguagePack.get();
		List<Boolean> signInOnEdt = new CopyOnWriteArrayList<>();
		// Records on which thread each sign-in dialog is shown, then shows it as usual.
		SW sw = Harness.startGui(false, () -> new SWApp()
		{
			@Override
			public void showSignIn()
			{
				signInOnEdt.add(SwingUtilities.isEventDispatchThread());
				super.showSignIn();
			}
		});
		servers = Servers.start(0, Path.of("../stubs/servers"));
		ForgeAddresses.FORGE.set(refusingService());
		// appStarting is posted to the event thread so this thread can wait for the dialogs it
		// opens and click them.
		SwingUtilities.invokeLater(() -> sw.getApp().appStarting());

		EULADialog eula = Edt.waitForWindow(EULADialog.class, d -> true);
		assertThat(Edt.call(() -> Edt.find(eula, JEditorPane.class).getText())).contains("End User Licence Agreement");
		Edt.clickLater(Edt.button(eula, lang.get("eula.accept")));

		AuthenticateDialog refused = signIn("bob");
		// After acceptance the flag reads false and an acceptance time is stored.
		assertThat(CoreConfig.GLOBAL_EULA.get()).isFalse();
		assertThat(CoreConfig.GLOBAL_EULA_TIME.get()).isNotBlank();
		// The refused dialog closes and showSignIn runs a second time before the address is
		// switched.
		Edt.waitFor("the sign-in dialog again", () -> !refused.isShowing() && signInOnEdt.size() == 2);
		ForgeAddresses.FORGE.set(servers.getForgeAddress());
		signIn("ada");

		// The menu swaps Sign In for Sign Out once the account is signed in.
		Edt.waitFor("the signed-in menu", () -> sw.getMenu().getSignOutItem().isVisible() && !sw.getMenu().getSignInItem().isVisible());
		assertThat(signInOnEdt).containsExactly(true, true);
		assertThat(Session.instance().getUsername()).isEqualTo("ada");
		assertThat(Session.instance().isSignedIn()).isTrue();
		// A free account: no subscription of any kind, and none expired.
		assertThat(Session.instance().isSomeKindOfSubscriber()).isFalse();
		assertThat(Session.instance().isExpiredSubscriber()).isFalse();
	}

	/**
	 * Fills in the name field, skipping the password field (itself a JTextField), and the
	 * password. It clicks Sign In without waiting and returns the dialog, so callers can watch it
	 * close.
	 */
	private static AuthenticateDialog signIn(String name)
	{
		AuthenticateDialog dialog = Edt.waitForWindow(AuthenticateDialog.class, d -> true);
		Edt.run(() -> Edt.find(dialog, JTextField.class, f -> !(f instanceof JPasswordField)).setText(name));
		Edt.run(() -> Edt.find(dialog, JPasswordField.class).setText("secret"));
		Edt.clickLater(Edt.button(dialog, LanguagePack.get().get("dg.auth.signin")));
		return dialog;
	}
}
