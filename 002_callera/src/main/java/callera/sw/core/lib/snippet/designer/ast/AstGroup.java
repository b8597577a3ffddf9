package callera.sw.core.lib.snippet.designer.ast;

import java.util.ArrayList;
import java.util.List;

import callera.sw.app.editors.snippet.designer.block.Block;
import callera.sw.app.editors.snippet.designer.block.Group;

/**
 * A stack of blocks run one after another: the root of an anchor or the inside of a wrapper.
 * Changes give a new group.
 */
public final class AstGroup implements AstElement
{
    private final List<AstBlock> blocks;

    public AstGroup(List<AstBlock> blocks)
    {
        this.blocks = List.copyOf(blocks);
    }

    /**
     * The tree of a group of blocks in the designer.
     */
    public static AstGroup asCopy(Group group)
    {
        List<AstBlock> copies = new ArrayList<>();
        for(Block b : group.getBlocks())
        {
            copies.add(AstBlock.asCopy(b));
        }
        return new AstGroup(copies);
    }

    public List<AstBlock> getBlocks()
    {
        return blocks;
    }

    public int getNumBlocks()
    {
        return blocks.size();
    }

    public boolean isEmpty()
    {
        return blocks.isEmpty();
    }

    /**
     * Null for an empty group.
     */
    public AstBlock getFirst()
    {
        return blocks.isEmpty() ? null : blocks.getFirst();
    }

    public AstGroup insertBlocks(int index, List<AstBlock> toInsert)
    {
        return replaceRange(index, index, toInsert);
    }

    /**
     * Without the blocks from index from up to, not including, index to.
     */
    public AstGroup removeBlocks(int from, int to)
    {
        return replaceRange(from, to, List.of());
    }

    public AstGroup replaceBlock(int index, AstBlock block)
    {
        return replaceRange(index, index + 1, List.of(block));
    }

    /**
     * The blocks from index from up to, not including, index to are replaced by the given ones.
     */
    public AstGroup replaceRange(int from, int to, List<AstBlock> replacement)
    {
        List<AstBlock> result = new ArrayList<>(blocks.subList(0, from));
        result.addAll(replacement);
        result.addAll(blocks.subList(to, blocks.size()));
        return new AstGroup(result);
    }

    /**
     * The same number of blocks, each matching its counterpart.
     */
    public boolean matches(AstGroup other)
    {
        if(blocks.size() != other.blocks.size())
        {
            return false;
        }
        for(int i = 0; i < blocks.size(); i++)
        {
            if(!blocks.get(i).matches(other.blocks.get(i)))
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString()
    {
        return blocks.toString();
    }
}
