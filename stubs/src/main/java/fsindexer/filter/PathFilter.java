// Replaces the maker's fsindexer library (fsindexer.filter.PathFilter): decides which files and
// folders of a tree are indexed. Paths are relative to the tree's root and use '/'.
package fsindexer.filter;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;

public final class PathFilter
{
	public static final PathFilter ALL = new PathFilter(path -> true, path -> true);

	private final Predicate<String> files;
	private final Predicate<String> folders;

	private PathFilter(Predicate<String> files, Predicate<String> folders)
	{
		this.files = files;
		this.folders = folders;
	}

	/** Leaves out every file and folder (with all it holds) whose path the predicate accepts. */
	public static PathFilter fromExcludePredicate(Predicate<String> excluded)
	{
		return new PathFilter(excluded.negate(), excluded.negate());
	}

	/** Keeps only the files whose path the predicate accepts; every folder is searched. */
	public static PathFilter fromIncludePredicate(Predicate<String> included)
	{
		return new PathFilter(included, path -> true);
	}

	public static Builder builder()
	{
		return new Builder();
	}

	public boolean acceptsFile(String path)
	{
		return files.test(path);
	}

	/** Whether the folder is searched at all. */
	public boolean acceptsFolder(String path)
	{
		return folders.test(path);
	}

	/** Keeps the listed files and everything inside the listed folders. */
	public static final class Builder
	{
		private final Set<String> files = new LinkedHashSet<>();
		private final Set<String> folders = new LinkedHashSet<>();

		private Builder()
		{
		}

		public Builder addFiles(String... paths)
		{
			files.addAll(Arrays.asList(paths));
			return this;
		}

		public Builder addFolders(String... paths)
		{
			folders.addAll(Arrays.asList(paths));
			return this;
		}

		public PathFilter build()
		{
			Set<String> fileSet = Set.copyOf(files);
			Set<String> folderSet = Set.copyOf(folders);
			Predicate<String> inFolder = path -> folderSet.stream().anyMatch(f -> path.equals(f) || path.startsWith(f + "/"));
			Predicate<String> leadsToWanted = path -> Set.of(fileSet, folderSet).stream()
				.flatMap(Set::stream).anyMatch(p -> p.startsWith(path + "/"));
			return new PathFilter(path -> fileSet.contains(path) || inFolder.test(path), inFolder.or(leadsToWanted));
		}
	}
}
