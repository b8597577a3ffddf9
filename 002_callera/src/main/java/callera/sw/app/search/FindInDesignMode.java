package callera.sw.app.search;

import java.util.Collection;

import callera.sw.app.editors.snippet.designer.InteractiveArea.ContentAnchor;
import callera.sw.app.editors.snippet.designer.block.Group;
import callera.sw.app.editors.snippet.designer.search.FindReplaceArea;
import callera.sw.core.lib.snippet.designer.ast.AstGroup;

/**
 * Reads the pattern of a find or replace in design mode out of its area.
 */
public final class FindInDesignMode
{
	private FindInDesignMode() {}
	
	/**
	 * The blocks of the area when they form one stack, or null when the area holds no stack or
	 * more than one.
	 */
	public static AstGroup getSingleRootAstGroup(FindReplaceArea area)
	{
		Collection<ContentAnchor> anchors = area.getAllAnchors();
		if(anchors.size() != 1 || !(anchors.iterator().next().getRoot() instanceof Group g) || g.isEmpty())
		{
			return null;
		}
		return AstGroup.asCopy(g);
	}
}
