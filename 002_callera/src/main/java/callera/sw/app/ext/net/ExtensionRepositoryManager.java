package callera.sw.app.ext.net;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import callera.app.ToolsetConfig;
import callera.core.Config;
import callera.core.SWC;
import callera.core.api.struct.NotifierMap;
import callera.core.ext.ExtensionManager;
import callera.core.ext.app.AppExtension;
import callera.core.ext.net.ExtensionRepository;
import callera.core.ext.net.NetExtension;
import callera.sw.core.util.ForgeAddresses;

/**
 * The extension repositories the user added, by address, as the setting
 * ForgeAddresses.EXTENSION_REPOSITORIES keeps them; there are none while third-party repositories
 * are not enabled (ToolsetConfig.PREFS_REPOSITORIES_ENABLED). Its listeners hear of the extensions
 * each repository lists, and of each one whose installed copy was loaded or unloaded.
 */
public class ExtensionRepositoryManager
{
	/**
	 * Hears of the extensions the repositories list (added, removed, or all changed), and of an
	 * extension whose installed copy changed.
	 */
	public interface ExtensionListListener extends NotifierMap.MapListener<NetExtension>
	{
		void extensionChanged(NetExtension ext);
	}

	private final Map<String, ExtensionRepository> repositories = new LinkedHashMap<>();
	private final List<ExtensionListListener> listeners = new CopyOnWriteArrayList<>();

	public ExtensionRepositoryManager()
	{
		readRepositories();
		ExtensionManager extensions = SWC.get(ExtensionManager.class);
		if (extensions != null)
		{
			extensions.getActiveExtensions().addListener(this::installedChanged);
		}
	}

	/**
	 * The repositories by address; their listings are read by updateRepositoryInfo.
	 */
	public Map<String, ExtensionRepository> getRepositories()
	{
		return repositories;
	}

	/**
	 * Takes the repositories from the settings again and reads their listings.
	 */
	public void loadRepositories()
	{
		readRepositories();
		for (ExtensionRepository repo : new ArrayList<>(repositories.values()))
		{
			repo.updateRepositoryInfo(false);
		}
	}

	private void readRepositories()
	{
		for (ExtensionRepository repo : repositories.values())
		{
			listeners.forEach(repo.getExtensions()::removeListener);
		}
		repositories.clear();
		if (ToolsetConfig.PREFS_REPOSITORIES_ENABLED.get())
		{
			for (String url : ForgeAddresses.EXTENSION_REPOSITORIES.get().split(","))
			{
				if (!url.isBlank())
				{
					addRepositoryObject(url.trim());
				}
			}
		}
	}

	private ExtensionRepository addRepositoryObject(String url)
	{
		ExtensionRepository repo = new ExtensionRepository(url);
		repositories.put(repo.url, repo);
		listeners.forEach(repo.getExtensions()::addListener);
		return repo;
	}

	/**
	 * Adds a repository and keeps it in the settings; one already there is returned as it is.
	 */
	public ExtensionRepository addRepository(String url)
	{
		ExtensionRepository known = repositories.get(new ExtensionRepository(url).url);
		if (known != null)
		{
			return known;
		}
		ExtensionRepository repo = addRepositoryObject(url);
		ForgeAddresses.EXTENSION_REPOSITORIES.set(String.join(",", repositories.keySet()));
		Config.instance().save();
		return repo;
	}

	/**
	 * Makes the listener hear of every repository's extensions, once however often it is called.
	 */
	public void refreshExtensionListListener(ExtensionListListener listener)
	{
		removeExtensionListListener(listener);
		listeners.add(listener);
		for (ExtensionRepository repo : repositories.values())
		{
			repo.getExtensions().addListener(listener);
		}
	}

	public void removeExtensionListListener(ExtensionListListener listener)
	{
		listeners.remove(listener);
		for (ExtensionRepository repo : repositories.values())
		{
			repo.getExtensions().removeListener(listener);
		}
	}

	/**
	 * An installed toolset extension was loaded or unloaded: the listeners hear of the repositories'
	 * entries of it (of all entries when every extension changed).
	 */
	private void installedChanged(NotifierMap.MapEvent<AppExtension> event)
	{
		String id = event.value == null ? null : event.value.getInfo().getId();
		for (ExtensionRepository repo : repositories.values())
		{
			for (NetExtension ext : repo.getExtensions().values())
			{
				if (id == null || ext.id.equals(id))
				{
					listeners.forEach(l -> l.extensionChanged(ext));
				}
			}
		}
	}
}
