package callera.sw.app.editors.snippet.designer.search;

import java.util.ArrayList;
import java.util.List;

import callera.core.api.search.CodeFindResult;
import callera.core.api.search.DefaultCodeFindResult;
import callera.core.lib.code.design.Definition;
import callera.core.lib.code.snippet.Snippet;
import callera.sw.app.dg.FindAllDialog;
import callera.sw.app.search.FindCodeResultsPanel;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.snippet.designer.ast.BlockReference;
import callera.sw.core.lib.snippet.designer.ast.SnippetSourceVisitor;

/**
 * Finds blocks in the design sources of snippets.
 */
public final class BlockFinder
{
	private BlockFinder() {}
	
	/**
	 * Adds the references of the snippet's blocks the pattern matches, in the order the visitor
	 * walks them.
	 */
	public static void findPattern(BlockPattern pattern, Snippet snippet, List<BlockReference> results)
	{
		SnippetSourceVisitor.visit(snippet, (ctx, block) ->
		{
			if(pattern.matchesBlock(block))
			{
				results.add(ctx.getReference());
			}
			return SnippetSourceVisitor.VisitResult.CONTINUE;
		});
	}
	
	/**
	 * Lists the blocks of the definition in every design-mode snippet of the game in a tab of the
	 * find dialog.
	 */
	public static void findAllBlocks(Game game, Definition def)
	{
		BlockPattern pattern = new BlockDefinitionPattern(def.tag);
		List<CodeFindResult> results = new ArrayList<>();
		for(Snippet s : game.getResources(Snippet.class))
		{
			if(!s.isDesignMode())
			{
				continue;
			}
			SnippetSourceVisitor.visit(s, (ctx, block) ->
			{
				if(pattern.matchesBlock(block))
				{
					results.add(new DefaultCodeFindResult(s, ctx.getPath()));
				}
				return SnippetSourceVisitor.VisitResult.CONTINUE;
			});
		}
		FindCodeResultsPanel panel = new FindCodeResultsPanel(game);
		panel.setResults(results);
		FindAllDialog.get().addTab(def.parseForText(), panel);
		FindAllDialog.get().toFront();
	}
}
