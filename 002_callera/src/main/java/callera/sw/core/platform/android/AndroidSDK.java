/*
 * Downloads the Android SDK repository's XML package list over HTTP and sorts its entries into
 * typed, newest-first lists. All the work happens in the SDKUpdater constructor. It fetches and
 * parses the list, finds the stable channel's id and collects the licence texts. Each
 * remotePackage is then checked against that channel and against an archive for this machine, and
 * is classified by its install path. RemotePackage and its subclasses read their fields from the
 * package element through the static helpers, which fall back to an empty string or zero when a
 * tag is absent.
 */
package callera.sw.core.platform.android;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import callera.core.api.Version;
import callera.core.api.fs.LocationProvider;
import callera.core.io.FileHelper;
import callera.core.util.OS;
import callera.core.util.net.NetHelper;

/**
 * The Android SDK's packages as its repository lists them.
 */
public final class AndroidSDK
{
	/**
	 * Where the SDK's repository list and packages (and the NDKs) are served from.
	 */
	public static final LocationProvider.LocationKey REPOSITORY =
		LocationProvider.lookup("android.repository", "https://dl.google.com/android/repository/");

	/**
	 * Joined to the repository location by plain concatenation, so that location must end in a
	 * separator, as the default does.
	 */
	private static final String REPOSITORY_LIST = "repository2-1.xml";

	private AndroidSDK()
	{
	}

	/**
	 * A package of the repository: where it installs in the SDK (as "platforms;android-35"), its
	 * name, the licence it needs and its archive for this machine.
	 */
	public abstract static class RemotePackage
	{
		public final String path;
		public final String displayName;
		public final String licenseRef;
		public final Version revision;
		private final String url;

		/**
		 * The tag lookups search every descendant in document order, so each field comes from the
		 * first matching element anywhere under the package.
		 */
		RemotePackage(Element e, String url)
		{
			path = e.getAttribute("path");
			displayName = text(e, "display-name");
			// A package with no uses-license gets an empty reference rather than null.
			licenseRef = first(e, "uses-license") instanceof Element license ? license.getAttribute("ref") : "";
			// Missing or non-numeric parts read as 0, so a revision giving only major 35 becomes
			// 35.0.0.
			revision = first(e, "revision") instanceof Element rev
				? new Version(number(rev, "major"), number(rev, "minor"), number(rev, "micro")) : Version.emptyVersion;
			this.url = url;
		}

		public String getURL()
		{
			return url;
		}

		@Override
		public String toString()
		{
			return displayName;
		}
	}

	/**
	 * An SDK platform, for one API level.
	 */
	public static class PlatformDetails extends RemotePackage
	{
		public final int apiLevel;

		PlatformDetails(Element e, String url)
		{
			super(e, url);
			// A missing or malformed api-level reads as 0, which sorts such a platform last.
			apiLevel = number(e, "api-level");
		}
	}

	/**
	 * Any other package, such as the build-tools of one version.
	 */
	public static class GenericDetails extends RemotePackage
	{
		GenericDetails(Element e, String url)
		{
			super(e, url);
		}
	}

	/**
	 * Reads the repository's list: its licences by id, and the stable platforms, platform-tools,
	 * build-tools and tools there are archives of for this machine, newest first.
	 */
	public static class SDKUpdater
	{
		public final Map<String, String> licenses = new HashMap<>();
		public final List<PlatformDetails> sdkPlatforms = new ArrayList<>();
		public final List<GenericDetails> platformTools = new ArrayList<>();
		public final List<GenericDetails> buildTools = new ArrayList<>();
		public final List<GenericDetails> tools = new ArrayList<>();

		/**
		 * Blocks on the network and fills every list once, so an instance is a snapshot of the
		 * list at construction.
		 */
		public SDKUpdater() throws IOException
		{
			String base = LocationProvider.DefaultLocations.getLocation(REPOSITORY);
			Document doc;
			try
			{
				HttpResponse<byte[]> response = NetHelper.newClientBuilder().build()
					.send(NetHelper.Request.GET(base + REPOSITORY_LIST), HttpResponse.BodyHandlers.ofByteArray());
				if (response.statusCode() != 200)
					throw new IOException("The Android repository answered " + response.statusCode());
				doc = FileHelper.readXMLFromStream(new ByteArrayInputStream(response.body()));
			}
			catch (InterruptedException e)
			{
				// Restores the interrupt flag so that callers still see the interruption behind
				// the IOException.
				Thread.currentThread().interrupt();
				throw new IOException(e);
			}

			// If several channels read "stable", the last one wins; if none does, stable stays
			// null and no package is filtered by channel.
			String stable = null;
			for (Element channel : elements(doc.getDocumentElement(), "channel"))
			{
				if (channel.getTextContent().trim().equals("stable"))
					stable = channel.getAttribute("id");
			}
			for (Element license : elements(doc.getDocumentElement(), "license"))
				licenses.put(license.getAttribute("id"), license.getTextContent());

			for (Element p : elements(doc.getDocumentElement(), "remotePackage"))
			{
				// A package without a channelRef is kept, and only one naming another channel is
				// skipped.
				if (stable != null && first(p, "channelRef") instanceof Element ref && !ref.getAttribute("ref").equals(stable))
					continue;
				// Packages without an archive for this system are dropped before classification,
				// so the lists only hold installable entries.
				String url = archiveUrl(p, base);
				if (url == null)
					continue;
				String path = p.getAttribute("path");
				// Paths matching none of these four forms are ignored.
				if (path.startsWith("platforms;"))
					sdkPlatforms.add(new PlatformDetails(p, url));
				else if (path.equals("platform-tools"))
					platformTools.add(new GenericDetails(p, url));
				else if (path.startsWith("build-tools;"))
					buildTools.add(new GenericDetails(p, url));
				else if (path.equals("tools"))
					tools.add(new GenericDetails(p, url));
			}
			// reversed() flips the whole chain, so the order is highest API first, then highest
			// revision within a level: API 35 rev 2, API 35 rev 1, API 34 rev 3.
			sdkPlatforms.sort(Comparator.comparingInt((PlatformDetails d) -> d.apiLevel).thenComparing(d -> d.revision).reversed());
			for (List<GenericDetails> list : List.of(platformTools, buildTools, tools))
				list.sort(Comparator.comparing((GenericDetails d) -> d.revision).reversed());
		}

		/**
		 * The archive for this machine's system (or for any), as an absolute URL; null if none.
		 */
		private static String archiveUrl(Element p, String base)
		{
			// Any system that is neither Windows nor Mac is treated as linux.
			String hostOs = OS.isWindows() ? "windows" : OS.isMacOSX() ? "macosx" : "linux";
			for (Element archive : elements(p, "archive"))
			{
				String os = text(archive, "host-os");
				// An archive with no host-os fits every system. The first fitting archive in
				// document order wins, and archives without a complete element are passed over.
				if ((os.isEmpty() || os.equals(hostOs)) && first(archive, "complete") instanceof Element complete)
				{
					String url = text(complete, "url");
					// A relative URL such as "tools.zip" becomes base + "tools.zip", while one
					// with a scheme is kept as is.
					return url.contains("://") ? url : base + url;
				}
			}
			return null;
		}
	}

	private static List<Element> elements(Element parent, String tag)
	{
		List<Element> list = new ArrayList<>();
		NodeList nodes = parent.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++)
			list.add((Element) nodes.item(i));
		return list;
	}

	private static Node first(Element parent, String tag)
	{
		// item(0) is null when the tag is absent, and the callers' instanceof checks turn that
		// into their defaults.
		return parent.getElementsByTagName(tag).item(0);
	}

	private static String text(Element parent, String tag)
	{
		return first(parent, tag) instanceof Node n ? n.getTextContent().trim() : "";
	}

	private static int number(Element parent, String tag)
	{
		try
		{
			// An empty string fails to parse, so a missing tag and a malformed number both give 0.
			return Integer.parseInt(text(parent, tag));
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}
}
