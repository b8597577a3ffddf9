// Replaces the maker's fsindexer library (fsindexer.tree.SnapshotFileState): the recorded state
// of one file, its size and content hash.
package fsindexer.tree;

import java.util.Objects;

public final class SnapshotFileState
{
	private final long size;
	private final String hash;

	SnapshotFileState(long size, String hash)
	{
		this.size = size;
		this.hash = Objects.requireNonNull(hash);
	}

	public static SnapshotFileState fromIndexFile(IndexedFile file)
	{
		return new SnapshotFileState(file.getSize(), file.getHash());
	}

	public long getSize()
	{
		return size;
	}

	public String getHash()
	{
		return hash;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof SnapshotFileState s && s.size == size && s.hash.equals(hash);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(size, hash);
	}
}
