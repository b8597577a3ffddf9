// Replaces the maker's fsindexer library: what a tree and a snapshot share, so TreeDiff can
// compare either with either.
package fsindexer.tree;

import java.util.Map;

public interface FileStates
{
	/** Relative path to state, for every file. */
	Map<String, SnapshotFileState> fileStates();
}
