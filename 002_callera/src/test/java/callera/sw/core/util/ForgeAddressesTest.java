/*
 * Sends a forge request for a public store address and checks that it goes to the configured stub
 * server with the account name set, which answers 200.
 */
package callera.sw.core.util;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import callera.core.Config;
import callera.core.CoreConfig;
import callera.core.util.net.UploadHelper;
import standin.web.Servers;

class ForgeAddressesTest
{
	@Test
	void aRequestToTheStoresPublicHostGoesToTheConfiguredHostWithTheAccount() throws Exception
	{
		// Sets up the config only if it isn't already, under the class lock.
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
		Servers servers = Servers.start(0, Path.of("../stubs/servers"));
		try
		{
			ForgeAddresses.FORGE.set(servers.getForgeAddress());
			CoreConfig.USERNAME.set("Nova");
			UploadHelper.Upload u = ForgeAddresses.createForgeRequest("https://www.forge-portal.example/forge/resources/checkownership/");
			u.addField("resourceID", "1");
			u.sendNow();
			assertThat(u.getResponse()).isEqualTo("200");
		}
		finally
		{
			// The finally block stops the servers and removes the name and forge key even when the
			// request fails.
			servers.stop();
			CoreConfig.USERNAME.set("");
			Config.instance().getMap().remove(ForgeAddresses.FORGE.id);
		}
	}
}
