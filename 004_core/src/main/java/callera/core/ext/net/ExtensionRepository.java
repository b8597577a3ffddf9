package callera.core.ext.net;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

import callera.core.api.Version;
import callera.core.api.struct.NotifierMap;
import callera.core.api.tasks.TaskManager;
import callera.core.api.tasks.TaskRunOption;
import callera.core.ext.ExtensionDependency;

/**
 * A place extensions are downloaded from. Its listing is URL/extensions.json, an object whose
 * "extensions" array holds the entries NetExtension reads; version V of extension ID is the
 * zip at URL/ID/V.zip.
 */
public class ExtensionRepository
{
	private static final Logger log = Logger.getLogger(ExtensionRepository.class);

	public final String url;
	private final NotifierMap<String, NetExtension> extensions = new NotifierMap.Wrapper<>(new LinkedHashMap<>());
	private volatile boolean connected;

	public ExtensionRepository(String url)
	{
		this.url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}

	/**
	 * Whether the last read of the listing succeeded.
	 */
	public boolean isConnected()
	{
		return connected;
	}

	/**
	 * Reads the listing again, in the background or before this returns. The listeners of
	 * getExtensions hear of the change: of each extension added and removed when it is read in
	 * the background (the listing then changes on the event thread, after the event that asked
	 * for it), else of one change of the whole map.
	 */
	public void updateRepositoryInfo(boolean inBackground)
	{
		if(inBackground)
		{
			TaskManager.runTask("Reading extension repository " + url, task -> {
				Map<String, NetExtension> read = readListing();
				SwingUtilities.invokeLater(() -> setListing(read, true));
			}, TaskRunOption.RUN_IN_BACKGROUND);
			return;
		}
		setListing(readListing(), false);
	}

	private Map<String, NetExtension> readListing()
	{
		Map<String, NetExtension> read = new LinkedHashMap<>();
		try
		{
			HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).followRedirects(HttpClient.Redirect.NORMAL).build();
			HttpResponse<String> res = client.send(HttpRequest.newBuilder(URI.create(url + "/extensions.json")).GET().build(), HttpResponse.BodyHandlers.ofString());
			if(res.statusCode() != 200)
			{
				throw new IllegalStateException("HTTP " + res.statusCode());
			}
			JSONArray list = new JSONObject(res.body()).getJSONArray("extensions");
			for(int i = 0; i < list.length(); i++)
			{
				NetExtension ne = new NetExtension(url, list.getJSONObject(i));
				read.put(ne.id, ne);
			}
			connected = true;
		}
		catch(InterruptedException e)
		{
			Thread.currentThread().interrupt();
			connected = false;
		}
		catch(Exception e)
		{
			log.warn("Could not read the extension repository " + url + ": " + e.getMessage());
			connected = false;
		}
		return read;
	}

	private synchronized void setListing(Map<String, NetExtension> read, boolean notifyEach)
	{
		if(!notifyEach)
		{
			extensions.beginChanging();
		}
		extensions.keySet().retainAll(read.keySet());
		for(NetExtension ne : read.values())
		{
			extensions.put(ne.id, ne);
		}
		if(!notifyEach)
		{
			extensions.finishChanging();
		}
	}

	public NotifierMap<String, NetExtension> getExtensions()
	{
		return extensions;
	}

	public NetExtension getExtension(ExtensionDependency dep)
	{
		return extensions.get(dep.id);
	}

	/**
	 * The highest version of the extension whose every dependency passes the test; null when
	 * there is none.
	 */
	public Version getLatestVersionSatisfiedByDependencies(NetExtension ext, Predicate<ExtensionDependency> satisfied)
	{
		Version best = null;
		for(NetExtension.NetVersion v : ext.getVersions())
		{
			List<ExtensionDependency> deps = v.dependencies();
			if(deps.stream().allMatch(satisfied) && (best == null || v.version().compareTo(best) > 0))
			{
				best = v.version();
			}
		}
		return best;
	}

	public String getDownloadUrl(String id, Version version)
	{
		return url + "/" + id + "/" + version + ".zip";
	}
}
