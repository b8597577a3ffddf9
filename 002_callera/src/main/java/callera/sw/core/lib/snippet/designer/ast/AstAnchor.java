package callera.sw.core.lib.snippet.designer.ast;

/**
 * A group of blocks placed at a position of an edit area, with an ID unique in that area.
 */
public final class AstAnchor implements AstElement
{
    public final AstGroup root;
    public final int id;
    public final int x;
    public final int y;

    public AstAnchor(AstGroup root, int id, int x, int y)
    {
        this.root = root;
        this.id = id;
        this.x = x;
        this.y = y;
    }

    public AstAnchor withRoot(AstGroup newRoot)
    {
        return new AstAnchor(newRoot, id, x, y);
    }

    public AstAnchor withPosition(int newX, int newY)
    {
        return new AstAnchor(root, id, newX, newY);
    }

    @Override
    public String toString()
    {
        return "anchor " + id + " at (" + x + "," + y + "): " + root;
    }
}
