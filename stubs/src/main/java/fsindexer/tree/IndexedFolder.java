// Replaces the maker's fsindexer library (a folder of an IndexedFileTree): its hash sums up the
// paths and hashes of every file below it, so it changes whenever one of them does.
package fsindexer.tree;

public final class IndexedFolder
{
	private final String path;
	private final String hash;

	IndexedFolder(String path, String hash)
	{
		this.path = path;
		this.hash = hash;
	}

	/** "" for the root. */
	public String getPath()
	{
		return path;
	}

	public String getHash()
	{
		return hash;
	}
}
