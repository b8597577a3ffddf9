package callera.sw.core.tasks;

import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.lib.ProjectLocations;
import callera.sw.core.lib.game.Game;

/**
 * Deletes a game's cache folder (.cache), the files made from the game's own (MBS data, behavior
 * code, fonts, icon and splash sizes); saving, testing and publishing make them again.
 */
public class CleanProjectTask extends TaskDefinition
{
	private final Game game;

	public CleanProjectTask(Game game)
	{
		super("Cleaning Project");
		this.game = game;
	}

	@Override
	public void runTask(Task task)
	{
		task.io.delete(game.getFile(ProjectLocations.CACHE));
	}
}
