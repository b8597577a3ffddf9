package callera.sw.core.tasks;

import java.util.Set;

import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.lib.resource.EditableResource;
import callera.core.loc.LanguagePack;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.game.MasterWriter;

/**
 * Saves a game with every file of it (game.xml, resources, scenes, snippets and the MBS caches),
 * writing the given open resources too, whether changed or not.
 */
public class SaveGameTask extends TaskDefinition
{
	private static final LanguagePack lang = LanguagePack.get();

	private final Set<EditableResource> toSave;
	private final Game game;

	public SaveGameTask(Set<EditableResource> toSave, Game game)
	{
		super("Saving Game");
		this.toSave = toSave;
		this.game = game;
	}

	@Override
	public void runTask(Task task)
	{
		task.setTaskState(lang.get("task.savegame.state", game.getName()));
		MasterWriter.save(task, toSave, game);
	}
}
