package callera.sw.core.lib.snippet.designer.ast;

import java.util.ArrayList;
import java.util.List;

import callera.core.lib.code.snippet.Snippet;

/**
 * A caret that moves over a snippet's tree, starting at the end of a path. It steps into and out
 * of nodes and between the blocks of a group. Logical blocks are those that are not commented
 * out, since only they run.
 */
public class AstTraverser
{
    private final int eventID;
    private final List<AstElement> nodes = new ArrayList<>();
    /**
     * indices.get(i) leads from nodes.get(i) to nodes.get(i + 1).
     */
    private final List<Integer> indices = new ArrayList<>();

    /**
     * The caret starts on the last node of the path, which leads through the given snippet.
     */
    public AstTraverser(Snippet snippet, BlockPath start)
    {
        this.eventID = start.getEventID();
        for(int i = 0; i < start.length(); i++)
        {
            nodes.add(start.node(i));
            if(i < start.length() - 1)
            {
                indices.add(start.indexToNext(i));
            }
        }
    }

    public BlockPath getPath()
    {
        return new BlockPath(eventID, nodes.toArray(new AstElement[0]), indices.stream().mapToInt(Integer::intValue).toArray());
    }

    public AstElement current()
    {
        return nodes.getLast();
    }

    public boolean hasParent()
    {
        return nodes.size() >= 2;
    }

    public AstElement parent()
    {
        return nodes.get(nodes.size() - 2);
    }

    public boolean hasGrandparent()
    {
        return nodes.size() >= 3;
    }

    public AstElement grandparent()
    {
        return nodes.get(nodes.size() - 3);
    }

    /**
     * The index of the current node in its parent.
     */
    public int indexOfCurrent()
    {
        return indices.getLast();
    }

    /**
     * 0 at the anchor, one more for each step down.
     */
    public int depth()
    {
        return nodes.size() - 1;
    }

    /**
     * Steps into a child of the current node: the root of an anchor, a block of a group, or a
     * field (or with -1 the group) of a block.
     */
    public void enterAt(int index)
    {
        AstElement child = switch(current())
        {
            case AstAnchor a -> a.root;
            case AstGroup g -> g.getBlocks().get(index);
            case AstBlock b -> index == -1 ? b.group : b.getField(index);
            default -> throw new IllegalStateException("Nothing to step into from " + current());
        };
        nodes.add(child);
        indices.add(index);
    }

    public void goOut()
    {
        nodes.removeLast();
        indices.removeLast();
    }

    public void goToDepth(int depth)
    {
        while(depth() > depth)
        {
            goOut();
        }
    }

    /**
     * Moves to another child of the parent.
     */
    public void goTo(int index)
    {
        goOut();
        enterAt(index);
    }

    /**
     * Moves to the nearest earlier block of the group that isn't commented out and returns it.
     * Returns null, without moving, at the start of the group or outside a group.
     */
    public AstBlock goToPreviousLogicalBlock()
    {
        return goToLogicalSibling(-1);
    }

    /**
     * Moves to the nearest later block of the group that isn't commented out and returns it.
     * Returns null, without moving, at the end of the group or outside a group.
     */
    public AstBlock goToNextLogicalBlock()
    {
        return goToLogicalSibling(1);
    }

    private AstBlock goToLogicalSibling(int step)
    {
        if(!hasParent() || !(parent() instanceof AstGroup g) || !(current() instanceof AstBlock))
        {
            return null;
        }
        List<AstBlock> blocks = g.getBlocks();
        for(int i = indexOfCurrent() + step; i >= 0 && i < blocks.size(); i += step)
        {
            if(!blocks.get(i).isCommented())
            {
                goTo(i);
                return blocks.get(i);
            }
        }
        return null;
    }

    /**
     * With the caret on a group, steps into its last block that isn't commented out and returns
     * it. If every block is commented out, steps into the last block and returns null; an empty
     * group returns null without moving.
     */
    public AstBlock goToLastLogicalBlockInCurrentGroup()
    {
        List<AstBlock> blocks = ((AstGroup) current()).getBlocks();
        if(blocks.isEmpty())
        {
            return null;
        }
        for(int i = blocks.size() - 1; i >= 0; i--)
        {
            if(!blocks.get(i).isCommented())
            {
                enterAt(i);
                return blocks.get(i);
            }
        }
        enterAt(blocks.size() - 1);
        return null;
    }
}
