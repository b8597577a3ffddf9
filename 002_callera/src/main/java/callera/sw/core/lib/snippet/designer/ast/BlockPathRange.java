package callera.sw.core.lib.snippet.designer.ast;

import java.util.List;

/**
 * Consecutive blocks of one group as found at one moment: the path to the first and their count.
 */
public class BlockPathRange
{
    private final BlockPath first;
    private final int numBlocks;

    public BlockPathRange(BlockPath first, int numBlocks)
    {
        this.first = first;
        this.numBlocks = numBlocks;
    }

    public BlockPath getFirst()
    {
        return first;
    }

    public int getNumBlocks()
    {
        return numBlocks;
    }

    public boolean isSingleBlock()
    {
        return numBlocks == 1;
    }

    public BlockRange ref()
    {
        return first.ref().toRangeOfSize(numBlocks);
    }

    /**
     * The blocks of the range as they were when the path was taken.
     */
    public AstGroup getBlocksInPath()
    {
        if(first.parentOfLastNode() instanceof AstGroup g)
        {
            int start = first.lastIndex();
            return new AstGroup(g.getBlocks().subList(start, start + numBlocks));
        }
        return new AstGroup(List.of((AstBlock) first.lastNode()));
    }
}
