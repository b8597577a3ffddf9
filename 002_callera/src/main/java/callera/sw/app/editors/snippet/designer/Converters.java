package callera.sw.app.editors.snippet.designer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import callera.core.lib.code.design.Definition;
import callera.sw.core.lib.snippet.designer.Definitions;
import callera.sw.core.lib.snippet.designer.ast.event.DefinitionUpdatesListener;

/**
 * Registers the conversions of deprecated blocks with the game's definitions as the definitions
 * arrive. A deprecated tag is converted into its newest numbered successor ("play-sound" or
 * "play-sound2" into "play-sound4") when that block is known, not deprecated, of the same kind,
 * and takes the old block's fields, index by index.
 */
public class Converters implements DefinitionUpdatesListener
{
	private final Definitions defs;
	private final BlockConverter byIndex = new BlockConverter();
	
	public Converters(Definitions defs)
	{
		this.defs = defs;
		defs.addDefinitionUpdatesListener(this);
		definitionsUpdated(Set.of());
	}
	
	@Override
	public void definitionsUpdated(Set<String> changedTags)
	{
		List<Definition> all = new ArrayList<>(defs.values());
		for(Definition old : all)
		{
			if(!old.known || !old.deprecated || defs.hasConverter(old.tag))
			{
				continue;
			}
			Definition successor = null;
			for(Definition d : all)
			{
				if(d.known && !d.deprecated && isSuccessor(old, d) && (successor == null || number(d.tag) > number(successor.tag)))
				{
					successor = d;
				}
			}
			if(successor != null)
			{
				defs.addBlockConverter(byIndex, old.tag, successor.tag, null);
			}
		}
	}
	
	private static boolean isSuccessor(Definition old, Definition d)
	{
		if(!base(d.tag).equals(base(old.tag)) || number(d.tag) <= number(old.tag) || d.blockType != old.blockType
			|| d.fields.length < old.fields.length)
		{
			return false;
		}
		for(int i = 0; i < old.fields.length; i++)
		{
			if(d.fields[i] != old.fields[i])
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * The tag without its trailing number.
	 */
	private static String base(String tag)
	{
		return tag.replaceFirst("\\d+$", "");
	}
	
	/**
	 * The trailing number of the tag, 1 when it has none.
	 */
	private static double number(String tag)
	{
		String digits = tag.substring(base(tag).length());
		return digits.isEmpty() ? 1 : Double.parseDouble(digits);
	}
}
