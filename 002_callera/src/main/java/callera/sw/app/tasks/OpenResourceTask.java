package callera.sw.app.tasks;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import callera.app.doc.IWorkspace;
import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.resource.EditableResource;
import callera.core.loc.LanguagePack;
import callera.sw.core.lib.actortype.IActorType;
import callera.sw.core.lib.sprite.EditableSprite;

/**
 * Opens a resource in its editor: what the editor needs is read off the event thread first (a
 * behavior's block tree, an actor's frames), then the workspace makes the editor and its tab on
 * the event thread. The task ends once the tab is there.
 */
public class OpenResourceTask extends TaskDefinition implements Task.Body
{
	private static final LanguagePack lang = LanguagePack.get();

	private final IWorkspace workspace;
	private final EditableResource resource;
	private final boolean isNew;

	public OpenResourceTask(IWorkspace workspace, EditableResource resource, boolean isNew)
	{
		super("Open Resource");
		this.workspace = workspace;
		this.resource = resource;
		this.isNew = isNew;
	}

	public EditableResource getResourceToLoad()
	{
		return resource;
	}

	public String getTaskName()
	{
		return getName();
	}

	@Override
	public void run(Task task)
	{
		runTask(task);
	}

	@Override
	public void runTask(Task task)
	{
		task.setTaskState(lang.get("task.openresource.state", resource.getName()));

		if(resource instanceof Snippet snippet && snippet.isDesignMode())
		{
			snippet.getDesignSource();
		}
		else if(resource instanceof IActorType actorType && actorType.getSprite() != null)
		{
			actorType.getSprite().loadImages();
		}
		else if(resource instanceof EditableSprite sprite)
		{
			sprite.loadImages();
		}

		task.returnIfCanceled();

		try
		{
			SwingUtilities.invokeAndWait(() -> workspace.finishOpenResource(resource, isNew));
		}
		catch(InterruptedException e)
		{
			throw task.cancellation();
		}
		catch(InvocationTargetException e)
		{
			throw task.failWithError(lang.get("task.openresource.error", resource.getName()), String.valueOf(e.getCause()), e.getCause());
		}
	}
}
