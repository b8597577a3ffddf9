package callera.core.io;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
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
	}

	/**
	 * Unpacks the archive, its type told by its name: ".tar.gz" or ".tgz", otherwise zip.
	 */
	public static void extract(Path source, Path destination) throws IOException
	{
		String name = source.getFileName().toString().toLowerCase();
		extract(source, destination, name.endsWith(".tar.gz") || name.endsWith(".tgz") ? ArchiveType.TAR_GZ : ArchiveType.ZIP);
	}

	/**
	 * Unpacks the archive into the destination folder, keeping the executable mark of files that
	 * have one. An entry that would land outside the folder fails the whole extraction.
	 */
	public static void extract(Path source, Path destination, ArchiveType type) throws IOException
	{
		Path root = destination.toAbsolutePath().normalize();
		try (InputStream in = new BufferedInputStream(Files.newInputStream(source));
			ArchiveInputStream<? extends ArchiveEntry> archive = type == ArchiveType.ZIP ? new ZipArchiveInputStream(in) : new TarArchiveInputStream(new GzipCompressorInputStream(in)))
		{
			for (ArchiveEntry entry; (entry = archive.getNextEntry()) != null;)
			{
				Path target = root.resolve(entry.getName()).normalize();
				if (!target.startsWith(root))
					throw new IOException("Archive entry outside the destination: " + entry.getName());
				if (entry.isDirectory())
				{
					Files.createDirectories(target);
					continue;
				}
				Files.createDirectories(target.getParent());
				Files.copy(archive, target, StandardCopyOption.REPLACE_EXISTING);
				int mode = entry instanceof ZipArchiveEntry z ? z.getUnixMode() : entry instanceof TarArchiveEntry t ? t.getMode() : 0;
				if ((mode & 0100) != 0)
					target.toFile().setExecutable(true);
			}
		}
	}
}
