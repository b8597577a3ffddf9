package callera.sw.app.editors.snippet.designer;

import java.util.HashMap;
import java.util.Map;

import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.code.snippet.Variable;
import callera.sw.core.lib.snippet.designer.ast.SnippetSource.SnippetSourceEditHandle;

/**
 * Brings the variables blocks of another snippet use into a snippet, for blocks pasted or dropped
 * into it. A variable of the same name and type is used as it is; any other is added to the
 * snippet through the edit handle, under a name of its own.
 */
public class VariableTransferHelper
{
	private final Map<Integer, Variable> sourceVariables;
	private final Snippet target;
	private final SnippetSourceEditHandle edit;
	private final Map<Integer, Integer> transferred = new HashMap<>();
	
	public VariableTransferHelper(Map<Integer, Variable> sourceVariables, Snippet target, SnippetSourceEditHandle edit)
	{
		this.sourceVariables = sourceVariables;
		this.target = target;
		this.edit = edit;
	}
	
	/**
	 * The ID in the target snippet of the source variable, or -1 when the source has no variable
	 * with the ID.
	 */
	public int transfer(int sourceVarID)
	{
		return transferred.computeIfAbsent(sourceVarID, id ->
		{
			Variable v = sourceVariables.get(id);
			if(v == null)
			{
				return -1;
			}
			String name = v.getName();
			for(int n = 2; ; n++)
			{
				Variable existing = null;
				for(Variable t : target.getVariables().values())
				{
					if(t.getName().equals(name))
					{
						existing = t;
					}
				}
				if(existing != null && existing.getType() == v.getType())
				{
					return existing.getID();
				}
				if(existing == null)
				{
					break;
				}
				name = v.getName() + n;
			}
			int order = 0;
			for(Variable t : target.getVariables().values())
			{
				order = Math.max(order, t.getOrder() + 1);
			}
			String displayName = name.equals(v.getName()) ? v.getDisplayName() : v.getDisplayName() + " " + name.substring(v.getName().length());
			Variable added = new Variable(target.nextVarID(), order, name, displayName, v.getDescription(), v.getType(), v.getValue(), v.isHidden(), v.getDropdownData());
			edit.addVariable(added);
			return added.getID();
		});
	}
}
