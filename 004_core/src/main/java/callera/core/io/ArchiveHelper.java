package callera.core.io;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

/**
 * Unpacks zip and gzipped tar archives.
 */
public final class ArchiveHelper
{
	private ArchiveHelper()
	{
	}

	public enum ArchiveType
	{
		ZIP, TAR_GZ
	}

	/**
	 * Entries of an archive to be made, in order: each name maps to a Path (a file, or a folder
	 * taken whole) or to the entry's bytes.
	 */
	public static class FileMap extends LinkedHashMap<String, Object>
	{
		public Set<Map.Entry<String, Object>> listEntries()
		{
			return entrySet();
		}

		/**
		 * The file or folder at path goes into the archive under name.
		 */
		public void addPath(String name, Path path)
		{
			put(name, path);
		}
	}

	/**
	 * Unpacks the archive, its type told by its name: ".tar.gz" or ".tgz", otherwise zip.
	 */
	public static void extract(Path source, Path destination) throws IOException
	{
		extract(source, destination, typeOf(source));
	}

	/**
	 * Decides where an entry of an archive being unpacked goes.
	 */
	public abstract static class ArchiveContentFilter
	{
		/**
		 * @return the entry's path below the destination folder, or null to leave the entry out
		 * @throws IOException to stop the extraction, such as for an entry that doesn't belong
		 */
		public abstract String apply(ArchiveEntry entry) throws IOException;
	}

	private static final ArchiveContentFilter KEEP_NAMES = new ArchiveContentFilter()
	{
		@Override
		public String apply(ArchiveEntry entry)
		{
			return entry.getName();
		}
	};

	/**
	 * Unpacks the archive into the destination folder, keeping the executable mark of files that
	 * have one. An entry that would land outside the folder fails the whole extraction.
	 */
	public static void extract(Path source, Path destination, ArchiveType type) throws IOException
	{
		extract(source, destination, type, KEEP_NAMES);
	}

	/**
	 * As {@link #extract(Path, Path)}, each entry going where the filter says.
	 */
	public static void extract(Path source, Path destination, ArchiveContentFilter filter) throws IOException
	{
		extract(source, destination, typeOf(source), filter);
	}

	private static ArchiveType typeOf(Path source)
	{
		String name = source.getFileName().toString().toLowerCase();
		return name.endsWith(".tar.gz") || name.endsWith(".tgz") ? ArchiveType.TAR_GZ : ArchiveType.ZIP;
	}

	private static ArchiveInputStream<? extends ArchiveEntry> open(InputStream in, ArchiveType type) throws IOException
	{
		return type == ArchiveType.ZIP ? new ZipArchiveInputStream(in) : new TarArchiveInputStream(new GzipCompressorInputStream(in));
	}

	private static void extract(Path source, Path destination, ArchiveType type, ArchiveContentFilter filter) throws IOException
	{
		Path root = destination.toAbsolutePath().normalize();
		Map<String, Integer> zipModes = type == ArchiveType.ZIP ? zipModes(source) : Map.of();
		try (InputStream in = new BufferedInputStream(Files.newInputStream(source));
			ArchiveInputStream<? extends ArchiveEntry> archive = open(in, type))
		{
			for (ArchiveEntry entry; (entry = archive.getNextEntry()) != null;)
			{
				String name = filter.apply(entry);
				if (name == null)
					continue;
				Path target = root.resolve(name).normalize();
				if (!target.startsWith(root))
					throw new IOException("Archive entry outside the destination: " + entry.getName());
				if (entry.isDirectory())
				{
					Files.createDirectories(target);
					continue;
				}
				Files.createDirectories(target.getParent());
				Files.copy(archive, target, StandardCopyOption.REPLACE_EXISTING);
				int mode = entry instanceof TarArchiveEntry t ? t.getMode() : zipModes.getOrDefault(entry.getName(), 0);
				if ((mode & 0100) != 0)
					target.toFile().setExecutable(true);
			}
		}
	}

	/**
	 * The Unix modes of a zip's entries by name: they are kept in its central directory alone,
	 * which reading the zip as a stream never reaches.
	 */
	private static Map<String, Integer> zipModes(Path source) throws IOException
	{
		Map<String, Integer> modes = new HashMap<>();
		try (ZipFile zip = ZipFile.builder().setPath(source).get())
		{
			for (ZipArchiveEntry entry : Collections.list(zip.getEntries()))
				modes.put(entry.getName(), entry.getUnixMode());
		}
		return modes;
	}

	/**
	 * The files of the archive by entry name, in archive order; folders are left out.
	 */
	public static Map<String, byte[]> extractInMemory(InputStream in, ArchiveType type) throws IOException
	{
		Map<String, byte[]> files = new LinkedHashMap<>();
		try (ArchiveInputStream<? extends ArchiveEntry> archive = open(in, type))
		{
			for (ArchiveEntry entry; (entry = archive.getNextEntry()) != null;)
			{
				if (!entry.isDirectory())
					files.put(entry.getName(), archive.readAllBytes());
			}
		}
		return files;
	}
}
