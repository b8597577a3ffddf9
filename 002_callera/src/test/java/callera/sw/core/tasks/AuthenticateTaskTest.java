/*
 * Runs AuthenticateTask against the stub servers and checks the settings it leaves behind. Before
 * each test the config and a TaskManager are set up and the forge address is pointed at a fresh
 * server. After each test the account, sign-in and plan flags are reset and the forge key is
 * removed, so the next test starts clean.
 */
package callera.sw.core.tasks;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import callera.core.Config;
import callera.core.CoreConfig;
import callera.core.SWC;
import callera.core.api.tasks.TaskManager;
import callera.sw.core.Session;
import callera.sw.core.util.ForgeAddresses;
import callera.test.Harness;
import standin.web.Servers;

class AuthenticateTaskTest
{
	private Servers servers;

	/**
	 * Config.instance() throws IllegalStateException until the config is initialized. Holding the
	 * class lock keeps two test classes from initializing it at once.
	 */
	static void startConfig()
	{
		synchronized (Config.class)
		{
			try
			{
				Config.instance();
			}
			catch (IllegalStateException e)
			{
				Config.initialize(true);
			}
		}
		if (SWC.get(TaskManager.class) == null)
		{
			SWC.set(TaskManager.class, new TaskManager());
		}
	}

	@BeforeEach
	void start() throws Exception
	{
		startConfig();
		// Port 0 lets the servers take any free port, so the real address comes from
		// getForgeAddress.
		servers = Servers.start(0, Path.of("../stubs/servers"));
		ForgeAddresses.FORGE.set(servers.getForgeAddress());
	}

	@AfterEach
	void stop()
	{
		servers.stop();
		CoreConfig.USERNAME.set("");
		CoreConfig.SIGNED_IN.set(false);
		CoreConfig.FLASH_CACHE.set(false);
		CoreConfig.IOS_CACHE.set(false);
		Config.instance().getMap().remove(ForgeAddresses.FORGE.id);
	}

	/**
	 * Sets the credentials, runs the task to its end and returns its results. The results are null
	 * when the service cannot be reached.
	 */
	private static AuthenticateTask.AuthenticateResults signIn(String name)
	{
		CoreConfig.USERNAME.set(name);
		CoreConfig.PASSWORD.set("secret");
		AuthenticateTask task = new AuthenticateTask();
		TaskManager.await(task);
		return task.getResults();
	}

	/** A free account's answer replaces the plan held before: publishing is unpaid. */
	@Test
	void aFreeAccountsSignInDropsThePlanHeldBefore()
	{
		// The plan flag is raised first, so the assertions show that sign-in clears it.
		CoreConfig.FLASH_CACHE.set(true);
		assertThat(signIn("ada").isRegistered).isTrue();
		assertThat(Session.instance().isSignedIn()).isTrue();
		assertThat(Session.instance().isSomeKindOfSubscriber()).isFalse();
	}

	@Test
	void theSignedOutNameIsNotRegisteredAndDropsTheLastPlan()
	{
		CoreConfig.FLASH_CACHE.set(true);
		// The stub servers do not register the name "a".
		assertThat(signIn("a").isRegistered).isFalse();
		assertThat(CoreConfig.SIGNED_IN.get()).isFalse();
		assertThat(CoreConfig.FLASH_CACHE.get()).isFalse();
	}

	/**
	 * An unreachable service gives no results and no sign-in, and the account counts as unpaid
	 * whatever plan the settings held (one written into boot.txt, say); the log says why.
	 */
	@Test
	void anUnreachableServerGivesNoResultsAndAnUnpaidAccount() throws Exception
	{
		// Binding to port 0 and closing the socket again gives a port with no listener, so the
		// sign-in request is refused.
		int closed;
		try (ServerSocket socket = new ServerSocket(0))
		{
			closed = socket.getLocalPort();
		}
		ForgeAddresses.FORGE.set("http://127.0.0.1:" + closed);
		CoreConfig.FLASH_CACHE.set(true);
		CoreConfig.IOS_CACHE.set(true);
		List<String> log = Harness.captureLog();
		assertThat(signIn("ada")).isNull();
		assertThat(CoreConfig.SIGNED_IN.get()).isFalse();
		assertThat(Session.instance().isSomeKindOfSubscriber()).isFalse();
		// The failure is only logged, so the log is the one place the cause shows.
		assertThat(log).contains("Could not sign in: java.net.ConnectException");
	}
}
