/*
 * Rebuilds a dragged group as a new tree: transferGroup maps each block through transferBlock,
 * which recurses into nested field blocks and the block's own group. A single
 * VariableTransferHelper, made once with the edit handle, serves every block of the transfer, so
 * all blocks use the same variable mapping.
 */
package callera.sw.app.editors.snippet.designer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import callera.core.lib.code.design.Definition;
import callera.core.lib.code.snippet.Snippet;
import callera.sw.core.lib.attribute.HaxeAttributeTypes;
import callera.sw.core.lib.snippet.designer.ast.AstBlock;
import callera.sw.core.lib.snippet.designer.ast.AstCode;
import callera.sw.core.lib.snippet.designer.ast.AstFieldValue;
import callera.sw.core.lib.snippet.designer.ast.AstGroup;
import callera.sw.core.lib.snippet.designer.ast.AstVariable;
import callera.sw.core.lib.snippet.designer.ast.SnippetSource.SnippetSourceEditHandle;

/**
 * Makes blocks dragged out of another snippet fit the snippet of an edit area: the variables
 * they use are brought over (see VariableTransferHelper), and their variable getters, setters,
 * variable fields and variable dropdowns name the variables of this snippet.
 */
public class SnippetTransferHelper
{
	/**
	 * Group 1 is the getter or setter prefix, group 2 the snippet ID and group 3 the variable ID;
	 * "get-val-5-2" gives "get-val-", 5 and 2.
	 */
	private static final Pattern VAR_TAG = Pattern.compile("(get-val-|set-val-)(\\d+)-(\\d+)");
	
	private final Snippet source;
	private final Snippet target;
	private final VariableTransferHelper vars;
	
	/**
	 * @param source the snippet the blocks come from, or null when they come from none
	 */
	public SnippetTransferHelper(Snippet source, EditArea target, SnippetSourceEditHandle edit)
	{
		this.source = source;
		this.target = target.getSnippet();
		// With no source snippet, the helper gets an empty variable map.
		this.vars = new VariableTransferHelper(source == null ? Map.of() : source.getVariables(), this.target, edit);
	}
	
	public AstGroup transferGroup(AstGroup group)
	{
		List<AstBlock> blocks = new ArrayList<>();
		for(AstBlock b : group.getBlocks())
		{
			blocks.add(transferBlock(b));
		}
		return new AstGroup(blocks);
	}
	
	private AstBlock transferBlock(AstBlock b)
	{
		Definition def = b.def;
		Matcher m = VAR_TAG.matcher(def.tag);
		// Only tags naming the source snippet are rewritten. With source 5, target 9 and variable
		// 2 transferred as 7, "set-val-5-2" takes the definition "set-val-9-7".
		if(source != null && m.matches() && Integer.parseInt(m.group(2)) == source.getID())
		{
			int newVar = vars.transfer(Integer.parseInt(m.group(3)));
			// A result of -1 keeps the old definition.
			if(newVar != -1)
			{
				def = target.getGame().getDefinitions().get(m.group(1) + target.getID() + "-" + newVar);
			}
		}
		// The array is cloned so the original block's fields stay as they were.
		AstFieldValue[] fields = b.fields.clone();
		for(int i = 0; i < fields.length; i++)
		{
			if(fields[i] instanceof AstBlock nested)
			{
				fields[i] = transferBlock(nested);
			}
			else if(fields[i] instanceof AstVariable v && vars.transfer(v.varID()) != -1)
			{
				fields[i] = new AstVariable(vars.transfer(v.varID()));
			}
			else if(fields[i] instanceof AstCode code && isVariableDropdown(b.def, i) && code.val.matches("\\d+")
				&& vars.transfer(Integer.parseInt(code.val)) != -1)
			{
				// Only all-digit values of a variable dropdown count as variable IDs; a result of
				// -1 leaves the field unchanged.
				fields[i] = new AstCode(String.valueOf(vars.transfer(Integer.parseInt(code.val))));
			}
		}
		// The nested group is transferred too, and the commented state is kept.
		AstGroup group = b.group == null ? null : transferGroup(b.group);
		return new AstBlock(def, fields, group, b.isCommented());
	}
	
	private static boolean isVariableDropdown(Definition def, int field)
	{
		// Unknown definitions never count, and the index checks keep both array lookups in range.
		return def.known && field < def.fields.length && def.fields[field] == HaxeAttributeTypes.DROPDOWN && def.dropdowns != null
			&& field < def.dropdowns.length && def.dropdowns[field] != null && def.dropdowns[field].containsVariable();
	}
}
