package callera.sw.core.lib.snippet.designer.ast;

import java.util.Arrays;

/**
 * The way from an anchor of an edit area down to a node, one index per step: 0 from the anchor to
 * its root group, a block's position from a group, a field number from a block, and -1 from a
 * block to its own group. The third block in the group of a wrapper that is first in its anchor is
 * [0, 0, -1, 2].
 */
public class BlockReference
{
    public final int eventID;
    public final int anchorID;
    public final int[] indices;

    public BlockReference(int eventID, int anchorID, int[] indices)
    {
        this.eventID = eventID;
        this.anchorID = anchorID;
        this.indices = indices;
    }

    public int lastIndex()
    {
        return indices[indices.length - 1];
    }

    public BlockReference appendIndex(int index)
    {
        int[] longer = Arrays.copyOf(indices, indices.length + 1);
        longer[indices.length] = index;
        return new BlockReference(eventID, anchorID, longer);
    }

    /**
     * The range from this block to the one count - 1 positions further in the same group.
     */
    public BlockRange toRangeOfSize(int count)
    {
        int[] last = indices.clone();
        last[last.length - 1] += count - 1;
        return new BlockRange(this, new BlockReference(eventID, anchorID, last));
    }

    public boolean sameReference(BlockReference other)
    {
        return other != null && eventID == other.eventID && anchorID == other.anchorID && Arrays.equals(indices, other.indices);
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof BlockReference other && sameReference(other);
    }

    @Override
    public int hashCode()
    {
        return 31 * (31 * eventID + anchorID) + Arrays.hashCode(indices);
    }

    /**
     * "EVENT:ANCHOR:I0,I1,...", such as "3:0:0,2,-1,1"; fromString reads it back.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder().append(eventID).append(':').append(anchorID).append(':');
        for(int i = 0; i < indices.length; i++)
        {
            if(i > 0)
            {
                sb.append(',');
            }
            sb.append(indices[i]);
        }
        return sb.toString();
    }

    /**
     * Null when the text isn't in the form toString writes.
     */
    public static BlockReference fromString(String s)
    {
        String[] parts = s.split(":", -1);
        if(parts.length != 3)
        {
            return null;
        }
        try
        {
            int[] indices = parts[2].isEmpty() ? new int[0] : Arrays.stream(parts[2].split(",")).mapToInt(Integer::parseInt).toArray();
            return new BlockReference(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), indices);
        }
        catch(NumberFormatException e)
        {
            return null;
        }
    }

    /**
     * A reference that follows a walk over the tree. descend opens a level of child indices,
     * starting at 0, next moves to the following child, and ascend closes the level. copy gives
     * the node whose children are being walked, without the open level: after anchor and three
     * descends (into the anchor, its root group and that group's first block) it is [0, 0], the
     * first block, while the open level counts its fields.
     */
    public static final class MutableBlockReference
    {
        private int eventID;
        private int anchorID;
        private int[] stack = new int[16];
        /**
         * The index of the open level, -1 when none is open.
         */
        public int depth = -1;

        public void anchor(int newEventID, int newAnchorID)
        {
            eventID = newEventID;
            anchorID = newAnchorID;
            depth = -1;
        }

        public void descend()
        {
            depth++;
            if(depth == stack.length)
            {
                stack = Arrays.copyOf(stack, stack.length * 2);
            }
            stack[depth] = 0;
        }

        public void ascend()
        {
            depth--;
        }

        public void next()
        {
            stack[depth]++;
        }

        public void setLastIndex(int index)
        {
            stack[depth] = index;
        }

        public BlockReference copy()
        {
            return new BlockReference(eventID, anchorID, Arrays.copyOf(stack, Math.max(depth, 0)));
        }

        @Override
        public String toString()
        {
            return copy().toString();
        }
    }
}
