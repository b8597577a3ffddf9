// Replaces the maker's fsindexer library (fsindexer.tree.FileTreeSnapshot): the recorded state of
// a tree's files, kept in a small text file ("size<TAB>hash<TAB>path" per line).
package fsindexer.tree;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class FileTreeSnapshot implements FileStates
{
	private static final String HEADER = "fsindexer-snapshot 1";

	private final Map<String, SnapshotFileState> files = new TreeMap<>();

	private FileTreeSnapshot()
	{
	}

	public static FileTreeSnapshot empty()
	{
		return new FileTreeSnapshot();
	}

	public static FileTreeSnapshot of(FileStates states)
	{
		FileTreeSnapshot s = new FileTreeSnapshot();
		s.files.putAll(states.fileStates());
		return s;
	}

	/** A missing file reads as an empty snapshot. */
	public static FileTreeSnapshot readFrom(Path path) throws IOException
	{
		FileTreeSnapshot s = new FileTreeSnapshot();
		if(!Files.exists(path))
		{
			return s;
		}
		List<String> lines = Files.readAllLines(path, StandardCharsets.UTF_8);
		if(lines.isEmpty() || !lines.get(0).equals(HEADER))
		{
			throw new IOException("Not a snapshot file: " + path);
		}
		for(String line : lines.subList(1, lines.size()))
		{
			String[] parts = line.split("\t", 3);
			if(parts.length != 3)
			{
				throw new IOException("Bad snapshot line in " + path + ": " + line);
			}
			try
			{
				s.files.put(parts[2], new SnapshotFileState(Long.parseLong(parts[0]), parts[1]));
			}
			catch(NumberFormatException e)
			{
				throw new IOException("Bad snapshot line in " + path + ": " + line, e);
			}
		}
		return s;
	}

	public void writeTo(Path path) throws IOException
	{
		List<String> lines = new ArrayList<>();
		lines.add(HEADER);
		files.forEach((p, state) -> lines.add(state.getSize() + "\t" + state.getHash() + "\t" + p));
		if(path.getParent() != null)
		{
			Files.createDirectories(path.getParent());
		}
		Files.write(path, lines, StandardCharsets.UTF_8);
	}

	/** The live map: changes are written by the next writeTo. */
	public Map<String, SnapshotFileState> getFileMap()
	{
		return files;
	}

	@Override
	public Map<String, SnapshotFileState> fileStates()
	{
		return files;
	}
}
