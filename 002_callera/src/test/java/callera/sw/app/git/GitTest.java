package callera.sw.app.git;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.apache.commons.io.FileUtils;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.util.SystemReader;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.core.loc.LanguagePack;
import callera.sw.app.main.SW;
import callera.sw.core.lib.background.EditableBackground;
import callera.sw.core.lib.game.Game;
import callera.test.Edt;
import callera.test.Harness;

class GitTest
{
	private static final LanguagePack lang = LanguagePack.get();

	@TempDir
	static Path dir;

	@BeforeAll
	static void startTheEditor()
	{
		Harness.startGui();
	}

	/** Clicks the item of the Git menu, as a click that opens a modal dialog must be. */
	private static void git(String key)
	{
		Edt.clickLater(Edt.call(() -> Edt.findMenuItem(SW.get().getJMenuBar(), lang.get(key))));
	}

	/** Waits for the dialog with the title that is not the one given, types the texts into its fields in order and clicks OK. */
	private static JDialog answer(String title, JDialog not, String... texts)
	{
		JDialog d = Edt.waitForWindow(JDialog.class, w -> title.equals(w.getTitle()) && w != not);
		Edt.run(() ->
		{
			List<JTextField> fields = Edt.findAll(d, JTextField.class, f -> true);
			for(int i = 0; i < texts.length; i++)
				fields.get(i).setText(texts[i]);
		});
		Edt.clickLater(Edt.button(d, lang.get("globals.ok")));
		return d;
	}

	private static List<String> log(File repo)
	{
		try(Git git = Git.open(repo))
		{
			List<String> messages = new ArrayList<>();
			if(git.getRepository().resolve("HEAD") != null)
				for(RevCommit c : git.log().call())
					messages.add(c.getShortMessage());
			return messages;
		}
		catch(Exception e)
		{
			return List.of();
		}
	}

	private static ObjectId resolve(File repo, String ref)
	{
		try(Git git = Git.open(repo))
		{
			return git.getRepository().resolve(ref);
		}
		catch(IOException e)
		{
			return null;
		}
	}

	private static List<String> rows(JTree tree)
	{
		return Edt.call(() ->
		{
			List<String> rows = new ArrayList<>();
			for(int i = 0; i < tree.getRowCount(); i++)
				rows.add(tree.getPathForRow(i).getLastPathComponent().toString());
			return rows;
		});
	}

	/**
	 * Git > Create Repository makes the first commit of the game (its caches and backups
	 * ignored); Commit All asks who commits, lists the changed resources and behaviors and commits
	 * them; Show Log draws the commits and the newest one's changes, down to a behavior's blocks;
	 * Push sends them to a new remote, and Fetch and Pull bring back a commit made elsewhere.
	 */
	@Test
	void aGameIsCommittedLoggedAndSyncedWithARemote() throws Exception
	{
		Harness.closeGameInGui();
		Harness.copyGame(Harness.SAMPLE);
		Game game = Harness.openGameInGui(Harness.SAMPLE);
		File folder = game.getFile("");

		git("menu.git.init");
		Edt.waitFor("the first commit", () -> log(folder).equals(List.of("Initial commit")));
		assertThat(folder.toPath().resolve(".gitignore")).content().contains(".cache/", "*.bak");

		Edt.run(() -> game.getResource(EditableBackground.class, 2).setName("Night Sky"));
		Harness.saveGameInGui();
		// a block's text changed, as the designer saves it
		Path design = folder.toPath().resolve("snippets/ActorEvents_1.design");
		Files.writeString(design, Files.readString(design).replace("Hello", "Bye"));

		git("menu.git.commitall");
		answer("Commit Authorship Info", null, "Tester", "tester@example.com");
		JDialog commit = Edt.waitForWindow(JDialog.class, w -> "Commit Changes".equals(w.getTitle()));
		assertThat(Edt.call(() -> Edt.find(commit, JTextArea.class, a -> !a.isEditable()).getText()))
			.contains("Changed Background: Night Sky", "Changed Behavior: Events for Hero").doesNotContain(".bak");
		answer("Commit Changes", null, "Night sky, new greeting");
		Edt.waitFor("the second commit", () -> log(folder).size() == 2);
		try(Git git = Git.open(folder))
		{
			assertThat(git.log().setMaxCount(1).call().iterator().next().getAuthorIdent().getName()).isEqualTo("Tester");
			assertThat(git.status().call().isClean()).isTrue();
		}

		git("menu.git.log");
		GitLogWindow window = Edt.waitForWindow(GitLogWindow.class, w -> true);
		assertThat(Edt.call(() -> Edt.find(window, CommitGraph.class).getModel().getSize())).isEqualTo(2);
		JTree changes = Edt.find(Edt.find(window, CommitDetailsPage.class), JTree.class);
		assertThat(rows(changes)).contains("Background: Night Sky", "Actor Type: Hero", "Behavior: Events for Hero");
		Edt.run(() -> changes.setSelectionRow(rows(changes).indexOf("Behavior: Events for Hero")));
		String diff = Edt.call(() -> Edt.find(window, RSyntaxTextArea.class).getText());
		assertThat(diff).contains("[print [Hello]]", "[print [Bye]]");
		Edt.run(window::dispose);

		File remote = dir.resolve("remote.git").toFile();
		Git.init().setBare(true).setDirectory(remote).call().close();
		git("menu.git.push");
		JDialog choose = answer("Add Remote", null);
		answer("Add Remote", choose, "origin", remote.toURI().toString());
		Edt.waitFor("the push", () -> resolve(folder, "HEAD").equals(resolve(remote, "refs/heads/master")));

		File elsewhere = dir.resolve("elsewhere").toFile();
		try(Git other = Git.cloneRepository().setURI(remote.toURI().toString()).setDirectory(elsewhere).call())
		{
			Files.writeString(elsewhere.toPath().resolve("notes.txt"), "Stars next.\n");
			other.add().addFilepattern("notes.txt").call();
			other.commit().setMessage("Notes").setAuthor("Other", "other@example.com").setCommitter("Other", "other@example.com").call();
			other.push().call();
		}
		git("menu.git.fetch");
		answer("Add Remote", null);
		Edt.waitFor("the fetch", () -> resolve(remote, "refs/heads/master").equals(resolve(folder, "refs/remotes/origin/master")));
		assertThat(folder.toPath().resolve("notes.txt")).doesNotExist();
		git("menu.git.pull");
		answer("Add Remote", null);
		Edt.waitFor("the pull", () -> folder.toPath().resolve("notes.txt").toFile().exists() && log(folder).size() == 3);
		assertThat(log(folder)).containsExactly("Notes", "Night sky, new greeting", "Initial commit");
	}

	/**
	 * The log window's refresh shows the log of its own game, not of whatever game is active then
	 * (and does not keep the repository it had opened before).
	 */
	@Test
	void theLogWindowRefreshesTheLogOfItsOwnGame() throws Exception
	{
		Harness.closeGameInGui();
		Harness.copyGame(Harness.SAMPLE);
		Game game = Harness.openGameInGui(Harness.SAMPLE);
		try(Git git = Git.init().setDirectory(game.getFile("")).call())
		{
			git.add().addFilepattern("game.xml").call();
			git.commit().setMessage("Own commit").setAuthor("A", "a@example.com").setCommitter("A", "a@example.com").call();
		}
		GitLogWindow window = Edt.call(() -> new GitLogWindow(game));

		File other = new File(Harness.games(), "Other Game");
		FileUtils.copyDirectory(game.getFile(""), other);
		FileUtils.deleteDirectory(new File(other, ".git"));
		Path gameXml = other.toPath().resolve("game.xml");
		Files.writeString(gameXml, Files.readString(gameXml).replace("name=\"Sample Game\"", "name=\"Other Game\""));
		Harness.closeGameInGui();
		Harness.openGameInGui("Other Game");

		Edt.run(() -> Edt.button(window, "refresh").doClick());
		CommitGraph graph = Edt.find(window, CommitGraph.class);
		assertThat(Edt.call(() -> graph.getModel().getSize())).isEqualTo(1);
		assertThat(Edt.call(() -> ((RevCommit) graph.getModel().getElementAt(0)).getShortMessage())).isEqualTo("Own commit");
		Edt.run(window::dispose);
		Harness.closeGameInGui();
	}

	/**
	 * Commit All commits a file that was added to the index and edited after, as a new file.
	 */
	@Test
	void aFileAddedAndThenEditedIsCommittedAsNew() throws Exception
	{
		StoredConfig user = SystemReader.getInstance().getUserConfig();
		user.setString("user", null, "name", "Tester");
		user.setString("user", null, "email", "tester@example.com");
		user.save();
		Harness.closeGameInGui();
		Harness.copyGame(Harness.SAMPLE);
		Game game = Harness.openGameInGui(Harness.SAMPLE);
		Path notes = game.getFile("notes.txt").toPath();
		try(Git git = Git.init().setDirectory(game.getFile("")).call())
		{
			git.add().addFilepattern(".").call();
			git.commit().setMessage("First").call();
			Files.writeString(notes, "Stars.\n");
			git.add().addFilepattern("notes.txt").call();
		}
		Files.writeString(notes, "Stars and moon.\n");

		git("menu.git.commitall");
		answer("Commit Changes", null, "Notes");
		Edt.waitFor("the commit", () -> log(game.getFile("")).equals(List.of("Notes", "First")));
		try(Git git = Git.open(game.getFile("")))
		{
			assertThat(git.status().call().isClean()).isTrue();
		}
		finally
		{
			// the other tests ask who commits
			user.unsetSection("user", null);
			user.save();
		}
		Harness.closeGameInGui();
	}

	/**
	 * The log window opens, with no rows, on a game whose repository has no commit yet.
	 */
	@Test
	void theLogWindowOpensOnARepositoryWithoutCommits() throws Exception
	{
		Harness.closeGameInGui();
		Harness.copyGame(Harness.SAMPLE);
		Game game = Harness.openGameInGui(Harness.SAMPLE);
		Git.init().setDirectory(game.getFile("")).call().close();

		GitLogWindow window = Edt.call(() -> new GitLogWindow(game));
		assertThat(Edt.call(() -> Edt.find(window, CommitGraph.class).getModel().getSize())).isZero();
		Edt.run(window::dispose);
		Harness.closeGameInGui();
	}
}
