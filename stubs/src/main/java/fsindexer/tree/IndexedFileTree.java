// Replaces the maker's fsindexer library (fsindexer.tree.IndexedFileTree): the files below a
// folder with their SHA-256 hashes. An index file keeps size, modification time and hash of
// each file, so a rescan only hashes files whose size or time changed.
package fsindexer.tree;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import fsindexer.filter.PathFilter;

public final class IndexedFileTree implements FileStates
{
	private final Path root;
	private final Path indexPath;
	private final PathFilter filter;
	/** The tree this one is a filtered view of, or null. */
	private final IndexedFileTree base;
	private Map<String, IndexedFile> files = new TreeMap<>();

	private IndexedFileTree(Path root, Path indexPath, PathFilter filter, IndexedFileTree base)
	{
		this.root = root.toAbsolutePath().normalize();
		this.indexPath = indexPath == null ? null : indexPath.toAbsolutePath().normalize();
		this.filter = filter;
		this.base = base;
	}

	public static IndexedFileTree load(Path root, Path indexPath) throws IOException
	{
		return loadWithFilter(root, indexPath, PathFilter.ALL);
	}

	/** Scans the folder, hashing what the index does not already know, and rewrites the index. */
	public static IndexedFileTree loadWithFilter(Path root, Path indexPath, PathFilter filter) throws IOException
	{
		IndexedFileTree tree = new IndexedFileTree(root, indexPath, filter, null);
		tree.rescan();
		return tree;
	}

	/** A live view holding only the files the filter keeps; it follows rescans of this tree. */
	public IndexedFileTree subTree(PathFilter subFilter)
	{
		return new IndexedFileTree(root, indexPath, subFilter, this);
	}

	public void rescan() throws IOException
	{
		if(base != null)
		{
			base.rescan();
			return;
		}
		Map<String, IndexedFile> known = readIndex();
		Map<String, IndexedFile> found = new TreeMap<>();
		if(Files.isDirectory(root))
		{
			Files.walkFileTree(root, new SimpleFileVisitor<>()
			{
				@Override
				public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs)
				{
					return dir.equals(root) || filter.acceptsFolder(relative(dir)) ? FileVisitResult.CONTINUE : FileVisitResult.SKIP_SUBTREE;
				}

				@Override
				public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException
				{
					String path = relative(file);
					if(attrs.isRegularFile() && !file.equals(indexPath) && filter.acceptsFile(path))
					{
						long time = attrs.lastModifiedTime().toMillis();
						IndexedFile old = known.get(path);
						found.put(path, old != null && old.getSize() == attrs.size() && old.getLastModified() == time
							? old : new IndexedFile(path, attrs.size(), time, hash(file)));
					}
					return FileVisitResult.CONTINUE;
				}
			});
		}
		files = found;
		writeIndex();
	}

	private String relative(Path p)
	{
		return root.relativize(p).toString().replace('\\', '/');
	}

	private static String hash(Path file) throws IOException
	{
		MessageDigest digest = sha256();
		try(InputStream in = Files.newInputStream(file))
		{
			byte[] buffer = new byte[65536];
			for(int n; (n = in.read(buffer)) > 0;)
			{
				digest.update(buffer, 0, n);
			}
		}
		return HexFormat.of().formatHex(digest.digest());
	}

	private static MessageDigest sha256()
	{
		try
		{
			return MessageDigest.getInstance("SHA-256");
		}
		catch(NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Entries of an unreadable index are simply hashed again. */
	private Map<String, IndexedFile> readIndex()
	{
		Map<String, IndexedFile> known = new LinkedHashMap<>();
		if(indexPath == null || !Files.exists(indexPath))
		{
			return known;
		}
		try
		{
			for(String line : Files.readAllLines(indexPath, StandardCharsets.UTF_8))
			{
				String[] p = line.split("\t", 4);
				if(p.length == 4)
				{
					known.put(p[3], new IndexedFile(p[3], Long.parseLong(p[0]), Long.parseLong(p[1]), p[2]));
				}
			}
		}
		catch(IOException | NumberFormatException e)
		{
			known.clear();
		}
		return known;
	}

	private void writeIndex() throws IOException
	{
		if(indexPath == null)
		{
			return;
		}
		List<String> lines = new ArrayList<>();
		for(IndexedFile f : files.values())
		{
			lines.add(f.getSize() + "\t" + f.getLastModified() + "\t" + f.getHash() + "\t" + f.getPath());
		}
		if(indexPath.getParent() != null)
		{
			Files.createDirectories(indexPath.getParent());
		}
		Files.write(indexPath, lines, StandardCharsets.UTF_8);
	}

	/** The files of this tree, by relative path, in path order. */
	public Map<String, IndexedFile> getFiles()
	{
		if(base == null)
		{
			return files;
		}
		Map<String, IndexedFile> result = new TreeMap<>();
		for(IndexedFile f : base.getFiles().values())
		{
			if(filter.acceptsFile(f.getPath()) && foldersAccepted(f.getPath()))
			{
				result.put(f.getPath(), f);
			}
		}
		return result;
	}

	private boolean foldersAccepted(String path)
	{
		for(int i = path.indexOf('/'); i != -1; i = path.indexOf('/', i + 1))
		{
			if(!filter.acceptsFolder(path.substring(0, i)))
			{
				return false;
			}
		}
		return true;
	}

	/** The file at a relative path, or null. */
	public IndexedFile get(String path)
	{
		return getFiles().get(path);
	}

	public IndexedFolder getRoot()
	{
		MessageDigest digest = sha256();
		for(IndexedFile f : getFiles().values())
		{
			digest.update((f.getPath() + "\0" + f.getHash() + "\n").getBytes(StandardCharsets.UTF_8));
		}
		return new IndexedFolder(HexFormat.of().formatHex(digest.digest()));
	}

	public void writeSnapshot(Path path) throws IOException
	{
		FileTreeSnapshot.of(this).writeTo(path);
	}

	@Override
	public Map<String, SnapshotFileState> fileStates()
	{
		Map<String, SnapshotFileState> states = new TreeMap<>();
		getFiles().forEach((p, f) -> states.put(p, SnapshotFileState.fromIndexFile(f)));
		return states;
	}
}
