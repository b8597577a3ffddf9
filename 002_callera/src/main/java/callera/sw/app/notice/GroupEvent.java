package callera.sw.app.notice;

/**
 * The game's actor groups or collision groups were changed.
 */
public class GroupEvent extends Event
{
	public GroupEvent()
	{
		super(null);
	}
}
