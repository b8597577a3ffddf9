package callera.sw.core.util;

import java.net.URI;

import callera.core.CoreConfig;
import callera.core.api.config.ConfigKey;
import callera.core.api.config.ConfigKeyList;
import callera.core.util.net.UploadHelper;

/**
 * Addresses of the online services: the resource store ("Forge"), which also signs users in, and
 * the extension repositories. Each comes from a setting (registered with Config as a
 * ConfigKeyList service); without one, the store is its public host.
 */
public final class ForgeAddresses implements ConfigKeyList
{
	private static final String DEFAULT_FORGE = "https://www.forge-portal.example";

	/**
	 * The store's host, as "http://host:port".
	 */
	public static final ConfigKey<String> FORGE = new ConfigKey<>("net.forge");

	/**
	 * The addresses of the extension repositories, comma separated.
	 */
	public static final ConfigKey<String> EXTENSION_REPOSITORIES = new ConfigKey<>("net.repositories");

	/**
	 * The address of a path on the store, such as "/forge/listing/".
	 */
	public static String getForgeURL(String path)
	{
		String host = FORGE.getOrDefault(DEFAULT_FORGE);
		return (host.endsWith("/") ? host.substring(0, host.length() - 1) : host) + path;
	}

	public static String getForgeThumbnailURL(int resourceID)
	{
		return getForgeURL("/forge/files/thumbnails/" + resourceID + ".png");
	}

	public static String getForgeScreenshotURL(int resourceID, int imageID)
	{
		return getForgeURL("/forge/files/screenshots/" + resourceID + "-" + imageID + ".png");
	}

	public static String getForgeSWFURL(int resourceID)
	{
		return getForgeURL("/forge/files/swf/" + resourceID + ".swf");
	}

	public static String getForgeZipURL(int resourceID)
	{
		return getForgeURL("/forge/files/zip/" + resourceID + ".zip");
	}

	/**
	 * A form post to the store that carries the stored account (fields "username" and
	 * "password"). An address on the store's public host goes to the host the setting names.
	 */
	public static UploadHelper.Upload createForgeRequest(String url)
	{
		String target = url.startsWith(DEFAULT_FORGE) ? getForgeURL(url.substring(DEFAULT_FORGE.length())) : url;
		UploadHelper.Upload u = new UploadHelper.Upload(URI.create(target));
		u.addField("username", CoreConfig.USERNAME.get());
		u.addField("password", CoreConfig.PASSWORD.get());
		return u;
	}
}
