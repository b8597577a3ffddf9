package callera.sw.core.tasks;

import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.lib.code.snippet.Snippet;
import callera.core.loc.LanguagePack;
import callera.sw.core.lib.game.Game;

/**
 * Loads, in the background, what a game that was just opened keeps in memory once read: the
 * block tree of each design-mode behavior, parsed from its source and kept by the snippet, which
 * scans it for issues as it does. Opening a behavior then finds it ready, and the game's issues
 * are known.
 */
public class PreloadProjectCacheTask extends TaskDefinition
{
	private static final LanguagePack lang = LanguagePack.get();

	private final Game game;

	public PreloadProjectCacheTask(Game game)
	{
		super("Loading Cache");
		this.game = game;
	}

	@Override
	public void runTask(Task task)
	{
		task.setTaskState(lang.get("task.preload.state", game.getName()));
		for(Snippet s : game.getResources(Snippet.class))
		{
			task.returnIfCanceled();
			if(s.isDesignMode())
			{
				s.getDesignSource();
			}
		}
	}
}
