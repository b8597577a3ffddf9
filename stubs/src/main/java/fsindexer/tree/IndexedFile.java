// Replaces the maker's fsindexer library (one file of an IndexedFileTree): its path, size,
// modification time and content hash.
package fsindexer.tree;

public final class IndexedFile
{
	private final String path;
	private final long size;
	private final long lastModified;
	private final String hash;

	IndexedFile(String path, long size, long lastModified, String hash)
	{
		this.path = path;
		this.size = size;
		this.lastModified = lastModified;
		this.hash = hash;
	}

	public String getPath()
	{
		return path;
	}

	public long getSize()
	{
		return size;
	}

	public long getLastModified()
	{
		return lastModified;
	}

	/** SHA-256 of the content, in hex. */
	public String getHash()
	{
		return hash;
	}
}
