// Replaces the maker's fsindexer library (fsindexer.diff.TreeDiff): the files that differ between
// two states of a tree, each a live tree or a snapshot.
package fsindexer.diff;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import fsindexer.tree.FileStates;
import fsindexer.tree.SnapshotFileState;

public final class TreeDiff
{
	public enum Change
	{
		/** Only in the second state. */
		ADDED,
		/** Only in the first state. */
		REMOVED,
		/** In both, with another size or hash. */
		MODIFIED
	}

	/** Relative path to change; empty when both states hold the same files. */
	public final Map<String, Change> results;

	private TreeDiff(Map<String, Change> results)
	{
		this.results = Collections.unmodifiableMap(results);
	}

	public static TreeDiff compare(FileStates from, FileStates to)
	{
		Map<String, SnapshotFileState> a = from.fileStates();
		Map<String, SnapshotFileState> b = to.fileStates();
		Map<String, Change> results = new TreeMap<>();
		a.forEach((path, state) ->
		{
			SnapshotFileState other = b.get(path);
			if(other == null)
			{
				results.put(path, Change.REMOVED);
			}
			else if(!other.equals(state))
			{
				results.put(path, Change.MODIFIED);
			}
		});
		b.keySet().stream().filter(path -> !a.containsKey(path)).forEach(path -> results.put(path, Change.ADDED));
		return new TreeDiff(results);
	}
}
