package callera.sw.core.tasks;

import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.lib.code.snippet.Snippet;
import callera.core.loc.LanguagePack;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.snippet.SnippetsWriter;

/**
 * Brings the cache of a game that was just opened up to date in the background: the Haxe code of
 * each design-mode behavior, in .cache/behavior-hx, which is written again only where it changed.
 * Testing the game then finds it ready.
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
			SnippetsWriter.convert(s);
		}
	}
}
