package callera.core.ext.net;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;

import callera.core.api.Version;
import callera.core.ext.ExtensionInfo;
import standin.web.Servers;

class ExtensionRepositoryTest
{
	@Test
	void theStandInRepositoryListsAnExtensionAndServesItsLatestVersion() throws Exception
	{
		Servers servers = Servers.start(0, Path.of("../stubs/servers"));
		try
		{
			ExtensionRepository repo = new ExtensionRepository(servers.getRepositoryAddress() + "/");
			repo.updateRepositoryInfo(false);
			assertThat(repo.isConnected()).isTrue();

			NetExtension ext = repo.getExtensions().get("com.example.stars");
			assertThat(ext.cat).isEqualTo(ExtensionInfo.ExtensionCategory.GAME);
			// The predicate accepts every dependency, so the newest listed version, 1.1.0, is the
			// one picked.
			Version latest = repo.getLatestVersionSatisfiedByDependencies(ext, dep -> true);
			assertThat(latest.toString()).isEqualTo("1.1.0");

			byte[] zip = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(repo.getDownloadUrl(ext.id, latest))).build(),
				HttpResponse.BodyHandlers.ofByteArray()).body();
			try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip)))
			{
				assertThat(in.getNextEntry().getName()).isEqualTo(ExtensionInfo.INFO_FILE);
				assertThat(new String(in.readAllBytes())).contains("version=1.1.0");
			}
		}
		finally
		{
			servers.stop();
		}
	}
}
