/*
 * Walks a snippet's design source depth first and calls preVisitBlock once for each block. One
 * VisitorContext serves the whole walk: each step pushes an index and a node and pops them on the
 * way back, so at every call its lists spell the path to the visited block. Edit areas are copied
 * into a TreeMap so they are taken in ascending event ID.
 */
package callera.sw.core.lib.snippet.designer.ast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import callera.core.lib.code.snippet.Snippet;

/**
 * Walks every block of a snippet's design source: edit areas and anchors by ID, the blocks of a
 * group in order, and each block before the blocks in its fields and then those in its group.
 */
public final class SnippetSourceVisitor
{
    private SnippetSourceVisitor()
    {
    }

    public enum VisitResult
    {
        CONTINUE
    }

    public interface SnippetSourceVisitorImpl
    {
        /**
         * The walk ignores the returned value.
         */
        VisitResult preVisitBlock(VisitorContext ctx, AstBlock block);
    }

    /**
     * Where the walk is. Valid only during the call it is passed to.
     */
    public static final class VisitorContext
    {
        private int eventID;
        private final List<AstElement> nodes = new ArrayList<>();
        private final List<Integer> indices = new ArrayList<>();

        public BlockPath getPath()
        {
            // Holds one index fewer than nodes, because the anchor is added without one, which is
            // the shape BlockPath expects.
            return new BlockPath(eventID, nodes.toArray(new AstElement[0]), indices.stream().mapToInt(Integer::intValue).toArray());
        }

        public BlockReference getReference()
        {
            return getPath().ref();
        }

        private void push(int index, AstElement node)
        {
            indices.add(index);
            nodes.add(node);
        }

        private void pop()
        {
            indices.removeLast();
            nodes.removeLast();
        }
    }

    public static void visit(Snippet snippet, SnippetSourceVisitorImpl visitor)
    {
        VisitorContext ctx = new VisitorContext();
        Map<Integer, AstEditArea> areas = new TreeMap<>(snippet.getDesignSource().getEvents());
        for(AstEditArea area : areas.values())
        {
            ctx.eventID = area.eventID;
            for(AstAnchor anchor : area.getAllAnchors())
            {
                ctx.nodes.add(anchor);
                ctx.push(0, anchor.root);
                visitGroup(ctx, anchor.root, visitor);
                ctx.pop();
                // Clearing removes the anchor, so the next anchor starts an empty path.
                ctx.nodes.clear();
            }
        }
    }

    private static void visitGroup(VisitorContext ctx, AstGroup group, SnippetSourceVisitorImpl visitor)
    {
        for(int i = 0; i < group.getNumBlocks(); i++)
        {
            ctx.push(i, group.getBlocks().get(i));
            visitBlock(ctx, group.getBlocks().get(i), visitor);
            ctx.pop();
        }
    }

    private static void visitBlock(VisitorContext ctx, AstBlock block, SnippetSourceVisitorImpl visitor)
    {
        visitor.preVisitBlock(ctx, block);
        for(int i = 0; i < block.fields.length; i++)
        {
            // Fields holding other values are skipped, but i stays the field number, matching
            // getField(i).
            if(block.fields[i] instanceof AstBlock nested)
            {
                ctx.push(i, nested);
                visitBlock(ctx, nested, visitor);
                ctx.pop();
            }
        }
        if(block.group != null)
        {
            // -1 is the step to a block's own group: the first block inside the group of an
            // anchor's first block is reached by [0, 0, -1, 0].
            ctx.push(-1, block.group);
            visitGroup(ctx, block.group, visitor);
            ctx.pop();
        }
    }
}
