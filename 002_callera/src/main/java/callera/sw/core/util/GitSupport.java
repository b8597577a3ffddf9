/*
 * Git support for a game project: creating, cloning, fetching, pulling, pushing and committing a
 * repository, and listing what changed between two commits or between HEAD and the working copy.
 * Each repository action is built as a TaskDefinition, often a GitTask that opens the repository
 * at path/.git and hands it to a lambda, and many of them stop to ask for input in a
 * property-sheet dialog first. Change listing sorts git diff or status entries into new, changed
 * and removed path sets. It then feeds ChangeList with CommitDataSupplier and
 * WorkingCopyDataSupplier objects, which read file bytes from a commit tree or from disk and cache
 * them. A ChangeData result keeps its repository and object reader open, because its data caches
 * may still read through them, until it is closed.
 */
package callera.sw.core.util;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.commons.lang3.mutable.MutableObject;
import org.apache.log4j.Logger;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.MergeCommand;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.api.errors.JGitInternalException;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.internal.storage.file.FileRepository;
import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.MutableObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.lib.UserConfig;
import org.eclipse.jgit.revwalk.RevBlob;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.transport.PushConfig;
import org.eclipse.jgit.transport.URIish;
import org.eclipse.jgit.treewalk.AbstractTreeIterator;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.util.SystemReader;

import callera.app.comp.UI;
import callera.app.comp.datatypes.selection.DropdownMappedSelectionEditor;
import callera.app.comp.datatypes.string.ExpandingStringEditor;
import callera.app.comp.datatypes.string.SingleLineStringEditor;
import callera.app.comp.dg.DialogPanel;
import callera.app.comp.dg.MessageDialog;
import callera.app.comp.dg.WrapperDialog;
import callera.app.comp.propsheet.DialogPanelWrapper;
import callera.app.comp.propsheet.PropertiesSheetStyle;
import callera.app.comp.propsheet.PropertiesSheetSupport;
import callera.app.lnf.Theme;
import callera.core.CoreConfig;
import callera.core.api.data.MappedSelectionList;
import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.datatypes.Types;
import callera.core.loc.LanguagePack;
import callera.core.util.ProcessHelper;
import callera.core.util.git.GitConfig;
import callera.core.util.git.GitTaskProgressMonitor;
import callera.sw.core.lib.game.Game;
import callera.sw.core.util.diff.ChangeList;
import callera.sw.core.util.git.Credentials;

public class GitSupport {
	/**
	 * Used only for the error dialog text in openRepository.
	 */
	private static final LanguagePack lang = LanguagePack.get();
	private static final Logger log = Logger.getLogger(GitSupport.class);
	
    /**
     * Body of a GitTask; it runs after the repository has been opened, and any GitAPIException it
     * throws becomes a task failure.
     */
    private static interface GitTaskImpl {
		void runTask(Task task, Repository db, Git git) throws GitAPIException;
	}
	
	/**
	 * Task wrapper shared by fetch, pull, push and commit: runTask opens the repository under path
	 * and passes both the Repository and a Git facade over it to impl.
	 */
	public static class GitTask extends TaskDefinition {
		private final GitTaskImpl impl;
		private Path path;
		private Repository db;
		private Git git;
		
		public GitTask(String taskName, Path path, GitTaskImpl impl) {
			super(taskName);
			this.path = path;
			this.impl = impl;
		}
		
		@Override
		public void runTask(Task task) {
			// Called before the repository is opened, as every entry point in this class does.
			GitConfig.initConfig();
			
			try {
				// With mustExist set, a folder without .git gives an IOException, which is
				// reported through task.failWithError rather than thrown as is.
				db = repo(path);
				git = new Git(db);
				impl.runTask(task, db, git);
			}
			catch(IOException | GitAPIException ex) {
				throw task.failWithError(ex);
			}
		}
	}
	
	/**
	 * path is the working-tree root and .git is resolved under it, e.g. games/demo opens
	 * games/demo/.git; the caller must close the returned Repository.
	 */
	private static Repository repo(Path path) throws IOException {
		return new FileRepositoryBuilder().setMustExist(true).setGitDir(path.resolve(".git").toFile()).build();
	}
	
	public static TaskDefinition initializeRepository(Game game) {
		// The path from game.getFile("") is used as the working-tree root, the same way
		// getChangeData and testChangeLists use it.
		return initializeRepository(game.getFile("").toPath());
	}
	
	public static TaskDefinition initializeRepository(Path path) {
		return new TaskDefinition("Init Git Repo") {
			@Override
			public void runTask(Task task) {
				File gitFile = path.resolve(".git").toFile();
				
				GitConfig.initConfig();
				
				// mustExist(false) lets the builder succeed on a folder with no repository yet, so
				// that db.create() below can make one.
				FileRepositoryBuilder repositoryBuilder =
						new FileRepositoryBuilder().setMustExist(false).setGitDir(gitFile);
				
				try(FileRepository db = (FileRepository)repositoryBuilder.build()) {
					// An existing .git folder ends the task as a failure before any template file
					// is written or any repository is created.
					if(gitFile.exists()) {
						throw task.failWithError("Git repository already initialized.", gitFile.getAbsolutePath() + " already exists.");
					}
					
					// Template files are written only when missing, so a project's own .gitignore
					// or .gitattributes is kept; writing them before the add below puts them in
					// the initial commit.
					File gitignore = path.resolve(".gitignore").toFile();
					if(!gitignore.exists()) {
						task.io.writeResourceToFile("res/templates/game.gitignore", gitignore.getAbsolutePath());
					}
					
					File gitattributes = path.resolve(".gitattributes").toFile();
					if(!gitattributes.exists()) {
						task.io.writeResourceToFile("res/templates/game.gitattributes", gitattributes.getAbsolutePath());
					}
					
					db.create();
					
					var git = new Git(db);
					// Stages every file under the root not excluded by .gitignore and commits them
					// as the first commit.
					git.add().addFilepattern(".").call();
					git.commit().setMessage("Initial commit").call();
				}
				catch(IOException | GitAPIException ex) {
					throw task.failWithError("Failed to initialize git repository", "", ex);
				}
			}
		};
	}
	
	/**
	 * Mapped value of the "Add New Remote" dropdown entry, used to tell that choice apart from
	 * real remote names.
	 */
	private static final String NEW_REMOTE_OPTION = "_new_remote_";
	/**
	 * Asks which remote to use and returns its name, or null when the user cancels while adding a
	 * new remote. A remote added here is written to the repository config through git.remoteAdd
	 * before its name is returned.
	 */
	private static String determineRemote(Repository db, Git git) throws GitAPIException {
		var remoteOptions = new MappedSelectionList<String>();
		for(String name : db.getRemoteNames()) {
			remoteOptions.add(name, name);
		}
		
		// Added last, so an existing remote is the default choice; with no remotes, e.g. a freshly
		// initialized repository, the default is this new-remote entry.
		remoteOptions.add("Add New Remote", NEW_REMOTE_OPTION);
		
		final String REMOTE_NAME = "name";
		Map<String,String> propsMap = new HashMap<>();
		// The dropdown starts on the first listed option, and the selection is read back from
		// propsMap once the dialog call returns.
		propsMap.put(REMOTE_NAME, remoteOptions.list.getFirst().object);
		
		DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR);
		var props = new PropertiesSheetSupport(new DialogPanelWrapper(panel), PropertiesSheetStyle.DEFAULT, propsMap);
		props.build().header("Choose Remote")
			.field(REMOTE_NAME).label("Remote")._editor(DropdownMappedSelectionEditor.getBuilder(Types._StringSelection)).source(remoteOptions).add()
			.finish();
		
		panel.addFinalRow(new JLabel());
		new WrapperDialog("Add Remote", panel);
		
		String name = propsMap.get(REMOTE_NAME);
		// Choosing the sentinel opens a second dialog; a null from askRemote means an empty URL
		// was left, which counts as cancelling.
		if(name.equals(NEW_REMOTE_OPTION)) {
			var newRemoteDetails = askRemote();
			if(newRemoteDetails == null) {
				// cancelled
				return null;
			}
			else {
				// new remote added
				git.remoteAdd().setName(newRemoteDetails.name).setUri(newRemoteDetails.url).call();
				return newRemoteDetails.name;
			}
		}
		else {
			return propsMap.get(REMOTE_NAME);
		}
	}
	
	private static record RemoteDetails(String name, URIish url) {}
	
	/**
	 * Asks for a remote name, defaulting to "origin", and a URL; returns null when the URL is left
	 * empty.
	 */
	private static RemoteDetails askRemote() {
		final String REMOTE_NAME = "name";
		final String REMOTE_URL = "url";
		
		Map<String,String> propsMap = new HashMap<>();
		propsMap.put(REMOTE_NAME, "origin");
		propsMap.put(REMOTE_URL, "");
		
		DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR);
		var props = new PropertiesSheetSupport(new DialogPanelWrapper(panel), PropertiesSheetStyle.DEFAULT, propsMap);
		props.build().header("Add Remote")
			.field(REMOTE_NAME).label("Name")._editor(SingleLineStringEditor.BUILDER).add()
			.field(REMOTE_URL).label("URL")._editor(SingleLineStringEditor.BUILDER).add()
			.finish();
		
		panel.addFinalRow(new JLabel());
		new WrapperDialog("Add Remote", panel);
		
		String name = propsMap.get(REMOTE_NAME);
		String urlInput = propsMap.get(REMOTE_URL);
		// An empty URL is the only cancel signal; an empty name is still passed on.
		if(urlInput.isEmpty()) {
			// cancelled
			return null;
		}
		
		URIish url;
		try {
			// A URL that URIish cannot parse is rethrown as an unchecked exception instead of
			// returning null.
			url = new URIish(urlInput);
		}
		catch(URISyntaxException e) {
			throw new RuntimeException(e);
		}
		
		return new RemoteDetails(name, url);
	}
	
	private static record CloneDetails(URIish url, String remoteName, String localName) {}
	
	/**
	 * Asks for a clone URL, a remote name and a local folder name, and returns null when no URL
	 * parsed successfully.
	 */
	private static CloneDetails askClone() {
		final String REMOTE_URL = "url";
		final String REMOTE_NAME = "name";
		final String LOCAL_NAME = "localname";
		
		Map<String,String> propsMap = new HashMap<>();
		propsMap.put(REMOTE_URL, "");
		propsMap.put(REMOTE_NAME, "origin");
		propsMap.put(LOCAL_NAME, "");
		
		// Holds the last URL the verifier parsed, or null when the latest input did not parse;
		// both the change listener and the cancel check below read it.
		var currentParsed = new MutableObject<URIish>(null);
		DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR);
		var props = new PropertiesSheetSupport(new DialogPanelWrapper(panel), PropertiesSheetStyle.DEFAULT, propsMap);
		props.build().header("Download From Remote")
			.field(REMOTE_URL).label("URL")._editor(SingleLineStringEditor.BUILDER)
				.verifier((remote) -> {
					try {
						currentParsed.setValue(new URIish(remote));
						return true;
					}
					catch(URISyntaxException e) {
						currentParsed.setValue(null);
						return false;
					}})
				.add()
			.field(REMOTE_NAME).label("Remote Name")._editor(SingleLineStringEditor.BUILDER).add()
			.field(LOCAL_NAME).label("Save Locally As")._editor(SingleLineStringEditor.BUILDER).add()
			.finish();
		panel.addFinalRow(new JLabel());
		
		// Each URL edit refills the local name with the URL's humanish name, e.g. a URL ending in
		// team/game.git gives "game"; when parsing failed or no humanish name can be derived, the
		// field becomes empty.
		props.addPropertyChangeListener(REMOTE_URL, (evt) -> {
			String currentHumanish = "";
			if(currentParsed.getValue() != null) {
				try {
					currentHumanish = currentParsed.getValue().getHumanishName();
				}
				catch(IllegalArgumentException e) {
					currentHumanish = "";
				}
			}
			propsMap.put(LOCAL_NAME, currentHumanish);
			props.refreshField(LOCAL_NAME);
		});
		
		new WrapperDialog("Download From Remote", panel);
		
		String remoteName = propsMap.get(REMOTE_NAME);
		String localName = propsMap.get(LOCAL_NAME);
		// Reached with null when the URL field was never valid, and that counts as cancelling.
		if(currentParsed.getValue() == null) {
			// cancelled
			return null;
		}
		
		return new CloneDetails(currentParsed.getValue(), remoteName, localName);
	}
	
	public static GitTask fetchChanges(Path path) {
		return new GitTask("Fetch Changes", path, (task, db, git) -> {
			String remote = determineRemote(db, git);
			if(remote == null) {
				// cancelled
				throw task.cancellation();
			}
			
			// Fetch only updates remote-tracking refs from the chosen remote; credentials are
			// asked for in a popup when the transport needs them, and progress goes to the task.
			git.fetch()
				.setCredentialsProvider(new Credentials.PopupCredentialsProvider())
				.setProgressMonitor(new GitTaskProgressMonitor(task))
				.setRemote(remote)
				.call();
		});
	}
	
	public static GitTask pullChanges(Path path) {
		return new GitTask("Pull Changes", path, (task, db, git) -> {
			String remote = determineRemote(db, git);
			if(remote == null) {
				// cancelled
				throw task.cancellation();
			}
			
			git.pull()
				.setCredentialsProvider(new Credentials.PopupCredentialsProvider())
				.setProgressMonitor(new GitTaskProgressMonitor(task))
				.setFastForward(MergeCommand.FastForwardMode.FF_ONLY)
				.setRemote(remote)
				.call();
		});
	}
	
	public static GitTask pushChanges(Path path) {
		return new GitTask("Push Changes", path, (task, db, git) -> {
			String remote = determineRemote(db, git);
			if(remote == null) {
				// cancelled
				throw task.cancellation();
			}
			
			git.push()
				.setCredentialsProvider(new Credentials.PopupCredentialsProvider())
				.setProgressMonitor(new GitTaskProgressMonitor(task))
				.setPushDefault(PushConfig.PushDefault.CURRENT)
				.setRemote(remote)
				.call();
		});
	}
	
	/**
	 * Clones into a new folder under parentPath named by the dialog's local name; cancelling the
	 * dialog cancels the task.
	 */
	public static TaskDefinition downloadRepository(String parentPath) {
		return new TaskDefinition("Download Git Repo") {
			@Override
			public void runTask(Task task) {
				CloneDetails cloneDetails = askClone();
				if(cloneDetails == null) {
					throw task.cancellation();
				}
				
				// An existing target folder fails the task before any network access; an empty
				// local name resolves to parentPath itself, which then usually exists.
				File gitRepoTarget = new File(parentPath, cloneDetails.localName);
				if(gitRepoTarget.exists()) {
					throw task.failWithError("Cannot download git repository", "A project with that name already exists.");
				}
				
				// The remote name chosen in the dialog replaces the clone's default remote name in
				// the new repository's config.
				var clone = Git.cloneRepository()
						.setRemote(cloneDetails.remoteName)
						.setURI(cloneDetails.url.toString())
						.setCredentialsProvider(new Credentials.PopupCredentialsProvider())
						.setProgressMonitor(new GitTaskProgressMonitor(task))
						.setDirectory(gitRepoTarget);
				
				// clone.call() does the whole download; the try block only makes sure the returned
				// Git handle is closed.
				try(var git = clone.call()) {
					// Nothing else to do; the returned handle is just closed.
				}
				catch (GitAPIException | JGitInternalException ex) {
					throw task.failWithError("Failed to download git repository", "", ex);
				}
			}
		};
	}
	
	/**
	 * Reads one working-copy file, with file taken relative to the project root path.
	 */
	private static byte[] readWorkingFile(String file, Path path) throws IOException {
		return Files.readAllBytes(path.resolve(file));
	}
	
	/**
	 * Reads every listed working-copy file into a map keyed by the same relative path; the first
	 * IOException stops the loop and nothing is returned.
	 */
	private static Map<String, byte[]> readWorkingFiles(Collection<String> files, Path path) throws IOException {
		Map<String, byte[]> fileData = new HashMap<>();
		for(String filePath : files) {
			fileData.put(filePath, Files.readAllBytes(path.resolve(filePath)));
		}
		return fileData;
	}
	
	/**
	 * Returns the change-list text between commits a and b, or null after logging when the
	 * repository cannot be read or diffed; the ChangeData is closed before returning.
	 */
	public static String getChanges(Game game, RevCommit a, RevCommit b) {
		try(var changeData = getChangeData(game, a, b)) {
			return ChangeList.getChangeListString(changeData.diffRoot);
		}
		catch(IOException | GitAPIException ex) {
			log.error(ex.getMessage(), ex);
			return null;
		}
	}
	
	/**
	 * NOT thread-safe!
	 */
	public static final class ChangeData implements AutoCloseable
	{
		/**
		 * Owned by this object: close() releases the reader and the repository, so the data caches
		 * below can only read from git until then.
		 */
		private final Repository db;
		private final ObjectReader or;
		
		/**
		 * Caches over the old commit a and the new commit b; reads not cached up front go through
		 * the shared reader.
		 */
		public final ChangeList.ResourceDataCache oldData, newData;
		public final RevCommit commit;
		public final ChangeList.RootDiffNode diffRoot;
		
		public ChangeData(Repository db, ObjectReader or, ChangeList.ResourceDataCache oldData, ChangeList.ResourceDataCache newData, RevCommit commit, ChangeList.RootDiffNode diffRoot) {
			this.db = db;
			this.or = or;
			this.oldData = oldData;
			this.newData = newData;
			this.commit = commit;
			this.diffRoot = diffRoot;
		}
		
		/**
		 * Closes the reader before the repository it was created from.
		 */
		@Override
		public void close() {
			or.close();
			db.close();
		}
	}
	
	/**
	 * Diffs commit a (old) against commit b (new) and builds a ChangeList tree; the caller must
	 * close the returned ChangeData to release the repository.
	 */
	public static ChangeData getChangeData(Game game, RevCommit a, RevCommit b) throws GitAPIException, IOException {
		Path path = game.getFile("").toPath();
		GitConfig.initConfig();
		
		
		Repository db = repo(path);
		ObjectReader or =  db.newObjectReader();
		Git git = new Git(db);
		// Both suppliers share one reader so that the returned ChangeData can close everything
		// through it.
		CommitDataSupplier lastCommitData = new CommitDataSupplier(db, a, or);
		CommitDataSupplier currentCommitData = new CommitDataSupplier(db, b, or);
		
		RevWalk revWalk = new RevWalk(db);
		RevTree lastCommitTree = revWalk.parseTree(a);
		RevTree currentCommitTree = revWalk.parseTree(b);
		
		// The TreeWalk only supplies one tree iterator per commit to the diff command: index 0 is
		// a's tree and index 1 is b's.
		TreeWalk treeWalk = new TreeWalk(db);
		treeWalk.addTree(lastCommitTree);
		treeWalk.addTree(currentCommitTree);
		// Name-and-status only: the diff returns paths and change types, and file content is read
		// later through the suppliers.
		var diffs = git.diff()
			.setOldTree(treeWalk.getTree(0, AbstractTreeIterator.class))
			.setNewTree(treeWalk.getTree(1, AbstractTreeIterator.class))
			.setShowNameAndStatusOnly(true)
			.call();
		
		Set<String> newFiles = new HashSet<>();
		Set<String> changedFiles = new HashSet<>();
		Set<String> removedFiles = new HashSet<>();
		
		for(DiffEntry diff : diffs) {
			// I don't consider file renames or copies to be "real content changes".
			if((diff.getChangeType() == DiffEntry.ChangeType.ADD) || (diff.getChangeType() == DiffEntry.ChangeType.COPY)) {
				newFiles.add(diff.getNewPath());
			}
			if(diff.getChangeType() == DiffEntry.ChangeType.DELETE) {
				removedFiles.add(diff.getOldPath());
			}
			// A rename is counted as a removal plus an addition, e.g. a.txt renamed to b.txt puts
			// b.txt in newFiles and a.txt in removedFiles.
			if(diff.getChangeType() == DiffEntry.ChangeType.RENAME) {
				newFiles.add(diff.getNewPath());
				removedFiles.add(diff.getOldPath());
			}
			if(diff.getChangeType() == DiffEntry.ChangeType.MODIFY) {
				changedFiles.add(diff.getNewPath());
			}
		}
		
		// Only modified files exist in both commits, so only they are read ahead from both trees;
		// new and removed files are read on demand through getData.
		lastCommitData.cacheData(changedFiles);
		currentCommitData.cacheData(changedFiles);
		ChangeList.ResourceDataCache oldData = new ChangeList.ResourceDataCache(game, lastCommitData);
		ChangeList.ResourceDataCache newData = new ChangeList.ResourceDataCache(game, currentCommitData);
		ChangeList.RootDiffNode diffRoot = ChangeList.getChangeListRoot(game, newFiles, changedFiles, removedFiles, oldData, newData);
		
		// The commit passed on is b, the newer side of the diff.
		return new ChangeData(db, or, oldData, newData, b, diffRoot);
	}
	
	/**
	 * Debug aid: walks the whole history from oldest to newest and logs the change list of each
	 * commit against its parent in that order; errors are logged, not thrown.
	 */
	public static void testChangeLists(Game game) {
		Path path = game.getFile("").toPath();
		GitConfig.initConfig();
		
		try(Repository db = repo(path); ObjectReader or =  db.newObjectReader()) {
			Git git = new Git(db);
			
			var reversedCommits = new ArrayList<RevCommit>();
			// git.log() lists newest first, so the list is reversed to diff each commit against
			// the one before it.
			git.log().call().forEach(reversedCommits::add);
			Collections.reverse(reversedCommits);
			
			var commits = reversedCommits.iterator();
			// The oldest commit is only the baseline and gets no change list of its own.
			RevCommit lastCommit = commits.next();
			CommitDataSupplier lastCommitData = new CommitDataSupplier(db, lastCommit, or);
			
			while(commits.hasNext()) {
				RevCommit currentCommit = commits.next();
				CommitDataSupplier currentCommitData = new CommitDataSupplier(db, currentCommit, or);
				
				RevWalk revWalk = new RevWalk(db);
				RevTree lastCommitTree = revWalk.parseTree(lastCommit);
				RevTree currentCommitTree = revWalk.parseTree(currentCommit);
				
				TreeWalk treeWalk = new TreeWalk(db);
				treeWalk.addTree(lastCommitTree);
				treeWalk.addTree(currentCommitTree);
				var diffs = git.diff()
					.setOldTree(treeWalk.getTree(0, AbstractTreeIterator.class))
					.setNewTree(treeWalk.getTree(1, AbstractTreeIterator.class))
					.setShowNameAndStatusOnly(true)
					.call();
				
				Set<String> newFiles = new HashSet<>();
				Set<String> changedFiles = new HashSet<>();
				Set<String> removedFiles = new HashSet<>();
				
				for(DiffEntry diff : diffs) {
					// I don't consider file renames or copies to be "real content changes".
					if((diff.getChangeType() == DiffEntry.ChangeType.ADD) || (diff.getChangeType() == DiffEntry.ChangeType.COPY)) {
						newFiles.add(diff.getNewPath());
					}
					if(diff.getChangeType() == DiffEntry.ChangeType.DELETE) {
						removedFiles.add(diff.getOldPath());
					}
					if(diff.getChangeType() == DiffEntry.ChangeType.RENAME) {
						newFiles.add(diff.getNewPath());
						removedFiles.add(diff.getOldPath());
					}
					if(diff.getChangeType() == DiffEntry.ChangeType.MODIFY) {
						changedFiles.add(diff.getNewPath());
					}
				}
				
				// Same selection rule as in getChangeData: only modified paths are read ahead from
				// both trees.
				lastCommitData.cacheData(changedFiles);
				currentCommitData.cacheData(changedFiles);
				
				// Logs the first seven hex characters of the commit id, then its short message.
				log.debug(currentCommit.getId().getName().substring(0,7) + " :: " + currentCommit.getShortMessage());
				log.debug(ChangeList.getChangeList(game, newFiles, changedFiles, removedFiles,
						new ChangeList.ResourceDataCache(game, lastCommitData),
						new ChangeList.ResourceDataCache(game, currentCommitData)));
				
				// The current commit and its supplier, cache included, become the old side of the
				// next pair.
				lastCommit = currentCommit;
				lastCommitData = currentCommitData;
			}
		}
		catch(IOException | GitAPIException ex) {
			log.error(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Supplies file bytes from the working copy under path, so that HEAD can be compared with
	 * unsaved-to-git changes.
	 */
	private static class WorkingCopyDataSupplier implements ChangeList.DataSupplier {
		private final Path path;
		private final Map<String, byte[]> cachedData = new HashMap<>();
		
		public WorkingCopyDataSupplier(Path path) {
			this.path = path;
		}
		
		/**
		 * Read errors are rethrown unchecked because the DataSupplier methods declare no checked
		 * exceptions.
		 */
		@Override
		public void cacheData(Collection<String> files) {
			try {
				cachedData.putAll(GitSupport.readWorkingFiles(files, path));
			}
			catch(IOException e) {
				throw new RuntimeException(e);
			}
		}
		
		/**
		 * Reads a file from disk only on its first request and keeps the bytes in cachedData for
		 * later calls.
		 */
		@Override
		public byte[] getData(String filename) {
			return cachedData.computeIfAbsent(filename, uncachedFilename -> {
				try {
					return GitSupport.readWorkingFile(filename, path);
				}
				catch(IOException e) {
					throw new RuntimeException(e);
				}
			});
		}
	}
	
	/**
	 * Supplies file bytes as stored in one commit's tree, through the reader it is given, which it
	 * does not close.
	 */
	private static class CommitDataSupplier implements ChangeList.DataSupplier {
		private final Repository db;
		private final ObjectReader or;
		private final RevWalk revWalk;
		private final RevTree revTree;
		private final Map<String, byte[]> cachedData = new HashMap<>();
		
		/**
		 * The commit's tree is parsed once here, and every later lookup walks that tree.
		 */
		public CommitDataSupplier(Repository db, RevCommit commit, ObjectReader or) throws IOException {
			this.db = db;
			this.or = or;
			this.revWalk = new RevWalk(or);
			this.revTree = revWalk.parseTree(commit);
		}
		
		/**
		 * Bulk read of many paths in one tree walk; any IOException becomes unchecked.
		 */
		@Override
		public void cacheData(Collection<String> files) {
			try {
				cachedData.putAll(readFilesFromCommit(files));
			}
			catch(IOException e) {
				throw new RuntimeException(e);
			}
		}
		
		/**
		 * Reads a single path from the commit only on its first request and keeps the bytes in
		 * cachedData.
		 */
		@Override
		public byte[] getData(String filename) {
			return cachedData.computeIfAbsent(filename, uncachedFilename -> {
				try {
					return readFileFromCommit(filename);
				}
				catch(IOException e) {
					throw new RuntimeException(e);
				}
			});
		}
		
		/**
		 * Walks the commit's whole tree recursively and compares each full entry path with the
		 * requested one, so each uncached call costs a scan from the start.
		 */
		private byte[] readFileFromCommit(String file) throws IOException {
			TreeWalk treeWalk = new TreeWalk(db, or);
			treeWalk.addTree(revTree);
			treeWalk.setRecursive(true);
			
			var mutObjId = new MutableObjectId();
			// Paths are compared as encoded bytes, the form pathCompare works on.
			byte[] seek = Constants.encode(file);
			do {
				if(treeWalk.getTree(0, AbstractTreeIterator.class).pathCompare(seek, 0, seek.length, 0) == 0) {
					treeWalk.getObjectId(mutObjId, 0);
					RevBlob blob = revWalk.lookupBlob(mutObjId);
					// getCachedBytes loads the whole blob into memory.
					return or.open(blob.getId(), Constants.OBJ_BLOB).getCachedBytes();
				}
			}
			while(treeWalk.next());
			
			// A path absent from this commit fails with an unchecked exception instead of
			// returning null.
			throw new RuntimeException("file not found in commit");
		}
		
		/**
		 * Reads many paths in one pass over the tree; sorting the paths first lets the walk keep
		 * moving forward from where the previous match left it.
		 */
		private Map<String, byte[]> readFilesFromCommit(Collection<String> files) throws IOException {
			Map<String, byte[]> fileData = new HashMap<>();
			
			TreeWalk treeWalk = new TreeWalk(db, or);
			treeWalk.addTree(revTree);
			treeWalk.setRecursive(true);
			
			// The walk never restarts, so a path that the walk has already passed, or that is
			// missing from the commit, runs it to its end and triggers the exception below.
			var sortedChangedFiles = new ArrayList<String>(files);
			sortedChangedFiles.sort(String::compareTo);
			
			var mutObjId = new MutableObjectId();
			filesLoop:
			for(String nextChangedFile : sortedChangedFiles) {
				byte[] seek = Constants.encode(nextChangedFile);
				do {
					if(treeWalk.getTree(0, AbstractTreeIterator.class).pathCompare(seek, 0, seek.length, 0) == 0) {
						treeWalk.getObjectId(mutObjId, 0);
						RevBlob blob = revWalk.lookupBlob(mutObjId);
						byte[] content = or.open(blob.getId(), Constants.OBJ_BLOB).getCachedBytes();
						
						fileData.put(nextChangedFile, content);
						// Moves on to the next path without advancing the walk, which stays on the
						// matched entry.
						continue filesLoop;
					}
				}
				while(treeWalk.next());
				
				throw new RuntimeException("bad file sort?");
			}
			
			return fileData;
		}
	}
	
	/**
	 * True only when both the committer name and the email are set explicitly in the user-level
	 * git config, not inferred by default.
	 */
	private static boolean areCommitterDetailsConfigured() throws ConfigInvalidException, IOException {
		Config cfg = SystemReader.getInstance().getUserConfig();
		UserConfig userCfg = cfg.get(UserConfig.KEY);
		return !(userCfg.isCommitterEmailImplicit() || userCfg.isCommitterNameImplicit());
	}
	
	/**
	 * Asks for the committer name and email and saves them in the user-level git config, so later
	 * commits made from any repository can use them.
	 */
	private static void configureCommitterDetails() throws ConfigInvalidException, IOException {
		final String REMOTE_NAME = "name";
		final String REMOTE_EMAIL = "email";
		
		StoredConfig cfg = SystemReader.getInstance().getUserConfig();
		UserConfig userCfg = cfg.get(UserConfig.KEY);
		
		Map<String,String> propsMap = new HashMap<>();
		// The fields start with the current values, which may be defaults that were not set
		// explicitly.
		propsMap.put(REMOTE_NAME, userCfg.getCommitterName());
		propsMap.put(REMOTE_EMAIL, userCfg.getCommitterEmail());
		
		DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR);
		var props = new PropertiesSheetSupport(new DialogPanelWrapper(panel), PropertiesSheetStyle.DEFAULT, propsMap);
		props.build().header("Commit Authorship Info")
			.field(REMOTE_NAME).label("Name")
				.hint("This is how you identify yourself to others on your team. It doesn't need to match your Callera username.")
				._editor(SingleLineStringEditor.BUILDER).add()
			.field(REMOTE_EMAIL).label("Email")
				.hint("Your email is often used by Git forges (GitHub, GitLab, etc.) to uniquely identify you and assign authorship to commits.")
				._editor(SingleLineStringEditor.BUILDER).add()
			.finish();
		
		panel.addFinalRow(new JLabel());
		new WrapperDialog("Commit Authorship Info", panel);
		
		// Writes user.name and user.email with no subsection and saves the file to disk; the
		// values are stored as entered, even when empty.
		cfg.setString("user", null, "name", propsMap.get(REMOTE_NAME));
		cfg.setString("user", null, "email", propsMap.get(REMOTE_EMAIL));
		cfg.save();
	}
	
	/**
	 * hasChanges is false when the working tree is clean, and the message is then empty.
	 */
	public record CommitAllDialogResult(boolean hasChanges, String commitMessage) {}
	
	/**
	 * Commits every change in the game folder after showing the change list and asking for a
	 * message; showNoChanges decides whether a clean tree is reported to the user.
	 */
	public static GitTask commitAll(Game game, boolean showNoChanges) {
		return new GitTask("Commit all changes", Path.of(game.getLocation()), (task, db, git) -> {
			try {
				// The committer identity is asked for only when it is incomplete, and before the
				// change list is built.
				if(!areCommitterDetailsConfigured()) {
					configureCommitterDetails();
				}
			}
			catch(ConfigInvalidException | IOException e) {
				throw task.failWithError(e);
			}
			
			task.setTaskState("Listing changes");
			final CommitAllDialogResult dgResult;
			// The reader is used only for reading HEAD data while the dialog is built, and it is
			// closed before the commit starts.
			try(ObjectReader or = db.newObjectReader()) {
				dgResult = showCommitAllDialog(game, task, db, git, or);
			}
			catch(IOException | GitAPIException e) {
				throw task.failWithError("Failed to list changed files", "See error log for details");
			}
			
			// A clean tree ends the task quietly unless showNoChanges is set; an empty commit
			// message has already cancelled the task inside the dialog.
			if(!dgResult.hasChanges) {
				if(showNoChanges) {
					task.notif.showInfo("No changes to commit", "");
				}
				return;
			}
			
			task.setTaskState("Committing changes");
			// The first add stages new and modified files; the second, with update set, also
			// stages deletions of tracked files, which the first does not.
			git.add().addFilepattern(".").call();
			git.add().addFilepattern(".").setUpdate(true).call(); // Auto-stage modified & removed files.
			var cmd = git.commit();
			cmd.setMessage(dgResult.commitMessage);
			cmd.call();
		});
	}
	
	/**
	 * Builds the HEAD-against-working-copy change list from git status, shows it with a message
	 * editor, and returns the message; it fails on conflicts and cancels the task when the short
	 * message is left empty.
	 */
	private static CommitAllDialogResult showCommitAllDialog(Game game, Task task, Repository db, Git git, ObjectReader or) throws GitAPIException, IOException {
		Path path = Path.of(game.getLocation());
		var status = git.status().call();
		// Conflicting files stop the commit before anything is shown.
		if(!status.getConflicting().isEmpty()) {
			throw task.failWithError("Cannot commit changes", "File conflicts exist");
		}
		if(status.isClean()) {
			return new CommitAllDialogResult(false, "");
		}
		
		// Untracked files and files staged as added both count as new, because HEAD does not
		// contain them.
		Set<String> newFiles = new HashSet<>();
		newFiles.addAll(status.getUntracked());
		newFiles.addAll(status.getAdded());
		
		// Modified covers working-tree edits and changed covers staged edits of files HEAD already
		// holds.
		Set<String> changedFiles = new HashSet<>();
		changedFiles.addAll(status.getModified());
		changedFiles.addAll(status.getChanged());
		// A file added since HEAD and then edited is new, as HEAD doesn't hold it.
		changedFiles.removeAll(newFiles);
		
		// Missing files were deleted from disk only; removed files were also deleted from the
		// index.
		Set<String> removedFiles = new HashSet<>();
		removedFiles.addAll(status.getMissing());
		removedFiles.addAll(status.getRemoved());
		
		RevWalk revWalk = new RevWalk(db);
		// The old side of the comparison is always the HEAD commit, whatever the index holds.
		RevCommit headCommit = revWalk.lookupCommit(db.resolve("HEAD"));
		ChangeList.DataSupplier headCommitData = new CommitDataSupplier(db, headCommit, or);
		ChangeList.DataSupplier liveData = new WorkingCopyDataSupplier(path);
		// As in getChangeData, only changed files are read ahead from both sides, and other files
		// are read when ChangeList asks for them.
		headCommitData.cacheData(changedFiles);
		liveData.cacheData(changedFiles);
		
		String changeList = ChangeList.getChangeList(game, newFiles, changedFiles, removedFiles,
				new ChangeList.ResourceDataCache(game, headCommitData),
				new ChangeList.ResourceDataCache(game, liveData));
		
		final String COMMIT_MESSAGE_HEADER = "commit_message_header";
		final String COMMIT_MESSAGE_BODY = "commit_message_body";
		Map<String,String> propsMap = new HashMap<>();
		propsMap.put(COMMIT_MESSAGE_HEADER, "");
		propsMap.put(COMMIT_MESSAGE_BODY, "");
		
		DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR);
		var props = new PropertiesSheetSupport(new DialogPanelWrapper(panel), PropertiesSheetStyle.DEFAULT, propsMap);
		props.build().header("Commit Message")
			.field(COMMIT_MESSAGE_HEADER).label("Short Message")
				.hint("Leave blank to not commit")._editor(SingleLineStringEditor.BUILDER).add()
			.field(COMMIT_MESSAGE_BODY).label("Details")._editor(ExpandingStringEditor.BUILDER).scrollerSize(new Dimension(1, 150)).add()
			.finish();
		
		panel.addHeader("Commit Contents");
		JTextArea area = new JTextArea();
		area.setText(changeList);
		area.setEditable(false);
		PropertiesSheetStyle.DEFAULT.applyTo(area);
		JScrollPane areaScroller = UI.createScrollPane(area);
		areaScroller.setPreferredSize(new Dimension(1, 150));
		
		panel.addGenericRow("", areaScroller);
		panel.finishBlock();
		panel.addFinalRow(new JLabel());
		
		new WrapperDialog("Commit Changes", panel);
		
		String header = propsMap.get(COMMIT_MESSAGE_HEADER);
		String body = propsMap.get(COMMIT_MESSAGE_BODY);
		// An empty short message means the user chose not to commit, so the task is cancelled here
		// instead of returning.
		if(header.isEmpty()) {
			throw task.cancellation();
		}
		
		// Builds the message with a blank line between the subject and the details, e.g. "Fix map"
		// and "Adds tiles" give "Fix map\n\nAdds tiles"; empty details leave just the subject.
		var fullMessage = new StringBuilder();
		fullMessage.append(header);
		if(!body.isEmpty()) {
			fullMessage.append("\n\n");
			fullMessage.append(body);
		}
		
		return new CommitAllDialogResult(true, fullMessage.toString());
	}
	
	/**
	 * Returns the full hex id of the newest commit from git log, or an empty string after logging
	 * when the repository or log cannot be read.
	 */
	public static String currentCommit(Path path) {
		GitConfig.initConfig();
		
		try(Repository db = repo(path)) {
			Git git = new Git(db);
			return git.log().setMaxCount(1).call().iterator().next().getId().getName();
		}
		catch(IOException | GitAPIException ex) {
			log.error(ex.getMessage(), ex);
			return "";
		}
	}
	
	/**
	 * Public way to open the repository at path; the caller owns the result and must close it.
	 */
	public static Repository getRepository(Path path) throws IOException {
		GitConfig.initConfig();
		return repo(path);
	}
	
	public static void openRepository(Game game) {
		openRepository(game.getFile().toPath());
	}
	
	/**
	 * Starts the configured external Git GUI with the project path as its only argument; with no
	 * GUI configured, an error dialog is shown instead.
	 */
	public static void openRepository(Path path) {
		String gitGuiPath = CoreConfig.GIT_GUI.get();
		if(gitGuiPath.isEmpty()) {
			// TODO: Show something more specific.
			MessageDialog.showErrorDialog(lang.get("external.terminal.error"), lang.get("external.terminal.error.desc"));
			return;
		}
		
		// The process runs asynchronously, so this returns at once, and its errors are printed
		// rather than reported to the caller.
		ProcessHelper.command(gitGuiPath).args(path.toString()).onError(ProcessHelper.PRINT_ERRORS).runAsync();
	}
}
