package callera.app.center;

import callera.core.lib.IProject;
import callera.core.lib.ResourceType;
import callera.core.lib.resource.Pack;

/**
 * A resource page listing what one pack holds. Its title bar carries the pack's own actions in
 * place of the create buttons.
 */
@SuppressWarnings("serial")
public abstract class PackPage<T> extends AbstractPage<T>
{
	private final Pack pack;

	protected PackPage(IProject project, ResourceType type, Pack pack)
	{
		super(project, type, false);
		this.pack = pack;
		init(null, false, false, true, false);
	}

	@Override
	public Pack getPack()
	{
		return pack;
	}
}
