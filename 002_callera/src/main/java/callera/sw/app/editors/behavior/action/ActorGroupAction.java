/*
 * Feeds the generic popup picker with the game's actor groups, re-read and sorted each time the
 * popup opens, and shows each group by its name.
 */
package callera.sw.app.editors.behavior.action;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.swing.JLabel;

import callera.sw.core.lib.actorgroup.ActorGroup;
import callera.sw.core.lib.game.Game;

/**
 * Picks one of the game's actor groups, by ID order.
 */
@SuppressWarnings("serial")
public class ActorGroupAction extends GenericObjectAction
{
	private final Game game;

	public ActorGroupAction(Game game, String key, JLabel label)
	{
		super(key, label);
		this.game = game;
	}

	@Override
	protected Collection<?> getObjects()
	{
		List<ActorGroup> groups = new ArrayList<>(game.getActorGroups().values());
		// Sorts a new list, so the game's map is left unchanged and the popup order stays stable.
		groups.sort(Comparator.comparingInt(ActorGroup::getID));
		return groups;
	}

	@Override
	protected String getName(Object o)
	{
		// Objects picked from the popup come from getObjects, so for them the cast holds.
		return ((ActorGroup) o).getName();
	}
}
