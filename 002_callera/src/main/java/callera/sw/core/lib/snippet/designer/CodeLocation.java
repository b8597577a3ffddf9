package callera.sw.core.lib.snippet.designer;

import callera.core.lib.code.snippet.BehaviorEvent;
import callera.core.lib.code.snippet.Snippet;
import callera.sw.core.lib.snippet.designer.ast.AstAnchor;
import callera.sw.core.lib.snippet.designer.ast.AstBlock;
import callera.sw.core.lib.snippet.designer.ast.AstGroup;
import callera.sw.core.lib.snippet.designer.ast.BlockPath;

/**
 * Where a path leads in the text form of a snippet (CodePrinter): the event, whether the blocks
 * hang under the event's own block, and the line. Lines are numbered as printSnippetWithLines
 * numbers them: from 1 in each anchor, one per block standing in a group, in printing order.
 */
public record CodeLocation(Snippet inSnippet, BehaviorEvent inEvent, boolean attached, int lineNumber)
{
    public static CodeLocation from(Snippet snippet, BlockPath path)
    {
        BehaviorEvent event = snippet.getEvents().get(path.getEventID());
        AstAnchor anchor = (AstAnchor) path.node(0);
        boolean attached = !anchor.root.isEmpty() && anchor.root.getFirst().isEvent();

        // Each block before the path's block in the same group takes its own line and those of
        // the blocks inside it. Stepping into a field stays on the line reached so far.
        int line = 0;
        for(int i = 1; i < path.length() - 1; i++)
        {
            int next = path.indexToNext(i);
            if(path.node(i) instanceof AstGroup g)
            {
                for(int j = 0; j < next; j++)
                {
                    line += countLines(g.getBlocks().get(j));
                }
                line++;
            }
            else if(next != -1)
            {
                break;
            }
        }
        return new CodeLocation(snippet, event, attached, line);
    }

    private static int countLines(AstBlock block)
    {
        int lines = 1;
        if(block.group != null)
        {
            for(AstBlock b : block.group.getBlocks())
            {
                lines += countLines(b);
            }
        }
        return lines;
    }
}
