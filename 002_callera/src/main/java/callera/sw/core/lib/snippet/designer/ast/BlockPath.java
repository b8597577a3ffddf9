package callera.sw.core.lib.snippet.designer.ast;

import java.util.Arrays;

/**
 * The nodes met along a reference: the anchor, its root group, and one node per further index.
 * node(i + 1) is reached from node(i) by index i of the reference.
 */
public class BlockPath
{
    private final int eventID;
    private final AstElement[] path;
    private final int[] indices;

    /**
     * indices may be longer than the path; only the steps the path takes are kept.
     */
    public BlockPath(int eventID, AstElement[] path, int[] indices)
    {
        this.eventID = eventID;
        this.path = path;
        this.indices = Arrays.copyOf(indices, Math.max(path.length - 1, 0));
    }

    public int getEventID()
    {
        return eventID;
    }

    public int length()
    {
        return path.length;
    }

    public AstElement node(int i)
    {
        return path[i];
    }

    public AstElement lastNode()
    {
        return path[path.length - 1];
    }

    public AstElement parentOfLastNode()
    {
        return path.length < 2 ? null : path[path.length - 2];
    }

    /**
     * The index that leads from node(i) to node(i + 1).
     */
    public int indexToNext(int i)
    {
        return indices[i];
    }

    /**
     * The index that leads to the last node.
     */
    public int lastIndex()
    {
        return indices[indices.length - 1];
    }

    public BlockReference ref()
    {
        return new BlockReference(eventID, ((AstAnchor) path[0]).id, indices.clone());
    }

    /**
     * The path one step further: into the root of an anchor (0), a block of a group, or a field
     * (or with -1 the group) of a block. A field holding a block leads to that block.
     */
    public BlockPath appendIndex(int index)
    {
        AstElement next = switch(lastNode())
        {
            case AstAnchor a -> a.root;
            case AstGroup g -> g.getBlocks().get(index);
            case AstBlock b -> index == -1 ? b.group : b.getField(index);
            default -> throw new IllegalStateException("Nothing to step into from " + lastNode());
        };
        AstElement[] longer = Arrays.copyOf(path, path.length + 1);
        longer[path.length] = next;
        int[] longerIndices = Arrays.copyOf(indices, indices.length + 1);
        longerIndices[indices.length] = index;
        return new BlockPath(eventID, longer, longerIndices);
    }

    /**
     * The path up to and including node(i).
     */
    public BlockPath getPathUntilNode(int i)
    {
        return new BlockPath(eventID, Arrays.copyOf(path, i + 1), indices);
    }

    /**
     * The last node and the count - 1 blocks after it in its group.
     */
    public BlockPathRange toRangeOfSize(int count)
    {
        return new BlockPathRange(this, count);
    }

    @Override
    public String toString()
    {
        return ref().toString();
    }
}
