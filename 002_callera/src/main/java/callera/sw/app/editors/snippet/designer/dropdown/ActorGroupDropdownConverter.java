/*
 * Supplies the game's actor groups as dropdown choices, each storing its group ID as a string. The
 * nested converter turns a stored ID back into the group's name.
 */
package callera.sw.app.editors.snippet.designer.dropdown;

import java.util.ArrayList;
import java.util.List;

import callera.core.lib.code.snippet.Snippet;
import callera.core.util.ParsingHelper;
import callera.sw.core.lib.actorgroup.ActorGroup;
import callera.sw.core.lib.game.Game;

/**
 * The actor groups of the game; a field stores the group's ID.
 */
public class ActorGroupDropdownConverter implements DropdownData.Source
{
	private final Game game;
	
	public ActorGroupDropdownConverter(Game game)
	{
		this.game = game;
	}
	
	@Override
	public List<DropdownData.Option> getOptions(Snippet snippet)
	{
		List<DropdownData.Option> options = new ArrayList<>();
		// The choices follow the order of the map's values; they aren't sorted.
		for(ActorGroup g : game.getActorGroups().values())
		{
			options.add(new DropdownData.Option(g.getName(), String.valueOf(g.getID())));
		}
		return options;
	}
	
	@Override
	public String getId()
	{
		return "actorgroups";
	}
	
	/**
	 * Names a stored group ID.
	 */
	public static class ActorGroupConverter implements DropdownData.Converter
	{
		@Override
		public String toText(DropdownData data, Snippet snippet, String value)
		{
			// Looks in the snippet's game, not in the game given to the source. A value that isn't
			// a number parses to -1, and when no group has the ID the result is null.
			return snippet.getGame().getActorGroups().get(ParsingHelper.parseInt(value, -1)) instanceof ActorGroup g ? g.getName() : null;
		}
	}
}
