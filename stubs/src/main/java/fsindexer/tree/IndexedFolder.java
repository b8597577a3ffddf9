// Replaces the maker's fsindexer library (a folder of an IndexedFileTree): its hash sums up the
// paths and hashes of every file below it, so it changes whenever one of them does.
package fsindexer.tree;

public final class IndexedFolder
{
	private final String hash;

	IndexedFolder(String hash)
	{
		this.hash = hash;
	}

	public String getHash()
	{
		return hash;
	}
}
