package callera.sw.core.lib.snippet.designer.ast;

/**
 * Consecutive blocks of one group, from the first reference to the last, both included; or a
 * single block, which may also be one held in a field.
 */
public class BlockRange
{
    private final BlockReference first;
    private final BlockReference last;

    public BlockRange(BlockReference single)
    {
        this(single, single);
    }

    public BlockRange(BlockReference first, BlockReference last)
    {
        this.first = first;
        this.last = last;
    }

    public BlockReference getFirst()
    {
        return first;
    }

    public BlockReference getLast()
    {
        return last;
    }

    public boolean isSingleBlock()
    {
        return first.lastIndex() == last.lastIndex();
    }

    @Override
    public String toString()
    {
        return first + ".." + last.lastIndex();
    }
}
