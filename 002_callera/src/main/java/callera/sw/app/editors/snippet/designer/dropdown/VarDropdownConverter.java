/*
 * Supplies the snippet's variables as dropdown choices in the variables' own order, kept to one
 * type unless the type is null. Each choice stores the variable's ID. The nested converter names a
 * stored ID by the variable's display name.
 */
package callera.sw.app.editors.snippet.designer.dropdown;

import java.util.ArrayList;
import java.util.List;

import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.code.snippet.Variable;
import callera.core.util.ParsingHelper;

/**
 * The snippet's variables of one type, or of every type when the type is null; a field stores
 * the variable's ID.
 */
public class VarDropdownConverter implements DropdownData.Source
{
	private final AttributeType type;
	
	public VarDropdownConverter(AttributeType type)
	{
		this.type = type;
	}
	
	boolean accepts(AttributeType t)
	{
		// Types are compared by identity, so only the same AttributeType instance matches.
		return type == null || type == t;
	}
	
	@Override
	public List<DropdownData.Option> getOptions(Snippet snippet)
	{
		// Copied out of the snippet's map so it can be sorted by Variable.ORDER_COMPARATOR.
		List<Variable> vars = new ArrayList<>(snippet.getVariables().values());
		vars.sort(Variable.ORDER_COMPARATOR);
		List<DropdownData.Option> options = new ArrayList<>();
		for(Variable v : vars)
		{
			if(accepts(v.getType()))
			{
				options.add(new DropdownData.Option(v.getDisplayName(), String.valueOf(v.getID())));
			}
		}
		return options;
	}
	
	@Override
	public String getId()
	{
		// A source for every type is named "var:any"; otherwise the type's tag follows the prefix.
		return "var:" + (type == null ? "any" : type.getTag());
	}
	
	/**
	 * Names a stored variable ID.
	 */
	public static class VarConverter implements DropdownData.Converter
	{
		@Override
		public String toText(DropdownData data, Snippet snippet, String value)
		{
			// Names any variable of the snippet, whatever its type. A non-numeric value parses to
			// -1 and gives null when no variable has that ID.
			return snippet.getVariables().get(ParsingHelper.parseInt(value, -1)) instanceof Variable v ? v.getDisplayName() : null;
		}
	}
}
