package callera.sw.core.tasks;

import java.io.IOException;

import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.lib.ProjectManager;
import callera.core.loc.LanguagePack;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.game.GameFileReader;

/**
 * Opens the game in a folder and makes it the active project: reads game.xml and the snippet
 * list, builds the game, loads its resources and snippets, and drops event snippets whose
 * resource is gone.
 */
public class OpenGameTask extends TaskDefinition
{
	private static final LanguagePack lang = LanguagePack.get();

	private final String location;
	private volatile Game game;

	/**
	 * @param location the game's folder
	 */
	public OpenGameTask(String location)
	{
		super("Opening Game");
		this.location = location;
	}

	/**
	 * The game once the task has opened it; null before, and after a failure.
	 */
	public Game getGame()
	{
		return game;
	}

	@Override
	public void runTask(Task task)
	{
		task.setTaskState(lang.get("task.opengame.state"));

		GameFileReader.GameFileData data;
		try
		{
			data = GameFileReader.readGameData(location);
		}
		catch(IOException e)
		{
			throw task.failWithError(lang.get("task.opengame.error"), e.getMessage(), e);
		}

		Game opened = GameFileReader.read(task, data);
		GameFileReader.loadResources(opened, data);
		opened.orphanedEventCheck();

		// A game that is not handed on is let go of.
		try
		{
			task.returnIfCanceled();
		}
		catch(Task.CanceledException e)
		{
			opened.unload();
			throw e;
		}

		ProjectManager.openProject(opened);
		game = opened;
	}
}
