package standin.web;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

/**
 * Stands in for the Android SDK repository (a host that is not rebuilt), served under /android/:
 * the list repository2-1.xml with a stable channel, the licence android-sdk-license and the
 * packages, each with a zip archive, and the NDK releases' archives.
 * <p>
 * The folder holds the licence's text (android-sdk-license.txt) and is laid out as an installed
 * SDK: each folder with a source.properties is a package, its path in the SDK told by where it
 * lies ("platforms/android-35" is "platforms;android-35"), its name, revision and API level by
 * Pkg.Desc, Pkg.Revision and AndroidVersion.ApiLevel; its archive holds the folder under its own
 * name. A folder android-ndk-REV is the NDK release REV instead, served for any system as
 * android-ndk-REV-SYSTEM[-x86_64].zip, which unpacks to that folder. The archives are made when the
 * server starts, keeping which files are executable.
 */
final class AndroidRepository
{
	private static final String LICENSE = "android-sdk-license";
	private static final String NDK = "android-ndk-";

	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, byte[]> ndks = new HashMap<>();
	private final String listing;

	AndroidRepository(Path folder) throws IOException
	{
		List<String> packages = new ArrayList<>();
		if (Files.isDirectory(folder))
		{
			try (Stream<Path> all = Files.walk(folder))
			{
				for (Path dir : all.filter(d -> Files.exists(d.resolve("source.properties"))).sorted().toList())
				{
					String name = dir.getFileName().toString();
					if (name.startsWith(NDK))
						ndks.put(name, zip(dir, name + "/"));
					else
						packages.add(readPackage(dir, folder.relativize(dir).toString().replace(File.separatorChar, ';')));
				}
			}
		}
		Path license = folder.resolve(LICENSE + ".txt");
		listing = "<sdk-repository>\n<license id=\"" + LICENSE + "\" type=\"text\">" + Exchange.xml(Files.exists(license) ? Files.readString(license) : "")
			+ "</license>\n<channel id=\"channel-0\">stable</channel>\n" + String.join("\n", packages) + "\n</sdk-repository>";
	}

	private String readPackage(Path dir, String path) throws IOException
	{
		Properties info = new Properties();
		try (Reader in = Files.newBufferedReader(dir.resolve("source.properties"), StandardCharsets.UTF_8))
		{
			info.load(in);
		}
		String archive = path.replace(';', '-') + ".zip";
		files.put(archive, zip(dir, dir.getFileName() + "/"));
		String[] revision = (info.getProperty("Pkg.Revision", "1") + ".0.0").split("\\.");
		String api = info.getProperty("AndroidVersion.ApiLevel");
		return "<remotePackage path=\"" + Exchange.xml(path) + "\">"
			+ (api == null ? "" : "<type-details><api-level>" + api + "</api-level></type-details>")
			+ "<revision><major>" + revision[0] + "</major><minor>" + revision[1] + "</minor><micro>" + revision[2] + "</micro></revision>"
			+ "<display-name>" + Exchange.xml(info.getProperty("Pkg.Desc", path)) + "</display-name>"
			+ "<uses-license ref=\"" + LICENSE + "\"/><channelRef ref=\"channel-0\"/>"
			+ "<archives><archive><complete><url>" + archive + "</url></complete></archive></archives></remotePackage>";
	}

	void handle(Exchange ex) throws IOException
	{
		String name = ex.path.substring(ex.path.indexOf("/android/") + "/android/".length());
		byte[] data = files.get(name);
		for (Map.Entry<String, byte[]> ndk : ndks.entrySet())
		{
			if (name.startsWith(ndk.getKey() + "-") && name.endsWith(".zip"))
				data = ndk.getValue();
		}
		if (name.equals("repository2-1.xml"))
			ex.sendXml(listing);
		else if (data != null)
		{
			System.out.println("standin android repository: " + name);
			ex.send(200, "application/zip", data);
		}
		else
			ex.notFound();
	}

	/**
	 * The folder's files under the prefix, as the program's unpacking needs them: executable files
	 * marked so (in the zip's Unix attributes).
	 */
	private static byte[] zip(Path dir, String prefix) throws IOException
	{
		Path file = Files.createTempFile("standin", ".zip");
		Files.delete(file);
		try (FileSystem zip = FileSystems.newFileSystem(file, Map.of("create", "true", "enablePosixFileAttributes", "true")); Stream<Path> all = Files.walk(dir))
		{
			for (Path f : all.filter(Files::isRegularFile).sorted().toList())
			{
				Path entry = zip.getPath(prefix + dir.relativize(f).toString().replace('\\', '/'));
				Files.createDirectories(entry.getParent());
				Files.copy(f, entry);
				Files.setPosixFilePermissions(entry, PosixFilePermissions.fromString(Files.isExecutable(f) ? "rwxr-xr-x" : "rw-r--r--"));
			}
		}
		try
		{
			return Files.readAllBytes(file);
		}
		finally
		{
			Files.delete(file);
		}
	}
}
