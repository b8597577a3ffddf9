package callera.sw.core.tasks;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

import callera.app.doc.CalleraDoc;
import callera.app.doc.IWorkspace;
import callera.core.SWC;
import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.lib.resource.EditableResource;
import callera.core.loc.LanguagePack;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.game.MasterWriter;

/**
 * Saves a game with every file of it (game.xml, resources, scenes, snippets and the MBS caches),
 * writing the given open resources too, whether changed or not. Their editors first hand over
 * what they keep apart from the resource (a font's letters, a sound's type), and their documents
 * are clean once the game is written.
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
		List<CalleraDoc> docs = new ArrayList<>();
		onEventThread(() ->
		{
			IWorkspace workspace = SWC.get(IWorkspace.class);
			for(EditableResource r : toSave)
			{
				CalleraDoc doc = workspace == null ? null : workspace.getDocumentForResource(r);
				if(doc != null && doc.getResourceEditor() != null)
				{
					doc.getResourceEditor().getEditorComponent().flushResourceData();
					docs.add(doc);
				}
			}
		});
		MasterWriter.save(task, toSave, game);
		onEventThread(() -> docs.forEach(CalleraDoc::writtenToDisk));
	}

	private static void onEventThread(Runnable r)
	{
		if(SwingUtilities.isEventDispatchThread())
		{
			r.run();
			return;
		}
		try
		{
			SwingUtilities.invokeAndWait(r);
		}
		catch(InterruptedException e)
		{
			Thread.currentThread().interrupt();
			throw Task.currentTask().cancellation();
		}
		catch(InvocationTargetException e)
		{
			throw new IllegalStateException(e.getCause());
		}
	}
}
