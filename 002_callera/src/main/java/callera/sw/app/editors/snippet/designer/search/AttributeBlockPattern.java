package callera.sw.app.editors.snippet.designer.search;

import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.code.snippet.Variable;
import callera.sw.core.lib.snippet.designer.ast.AstBlock;

/**
 * Finds the getters and setters of one variable of a snippet: those that read it, those that
 * set it, or both.
 */
public class AttributeBlockPattern implements BlockPattern
{
	private final String getterTag;
	private final String setterTag;
	private final boolean getters;
	private final boolean setters;
	
	public AttributeBlockPattern(Snippet snippet, Variable var, boolean getters, boolean setters)
	{
		this.getterTag = Snippet.getVarGetterTag(snippet, var);
		this.setterTag = Snippet.getVarSetterTag(snippet, var);
		this.getters = getters;
		this.setters = setters;
	}
	
	@Override
	public boolean matchesBlock(AstBlock block)
	{
		return (getters && block.def.tag.equals(getterTag)) || (setters && block.def.tag.equals(setterTag));
	}
}
