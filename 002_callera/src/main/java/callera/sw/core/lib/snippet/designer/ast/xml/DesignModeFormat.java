package callera.sw.core.lib.snippet.designer.ast.xml;

import org.w3c.dom.Element;

/**
 * The versions of the .design format. A design source is a {@code <groups format="1">} root
 * holding one {@code <group eventID="E" id="A" x="X" y="Y">} per anchor, each holding its blocks:
 *
 * <pre>
 * &lt;block tag="TAG" commented="true"&gt;      (commented only when true)
 *     &lt;code id="0" val="TEXT"/&gt;              field 0: typed text or a dropdown selection
 *     &lt;block id="1" tag="TAG"&gt;...&lt;/block&gt;    field 1: a block
 *     &lt;color id="2" r="R" g="G" b="B"/&gt;      field 2: a colour
 *     &lt;choice id="3" eid="ID"/&gt;             field 3: a choice of the field's type
 *     &lt;var id="4" vid="VARIABLE"/&gt;          field 4: a variable of the snippet
 *     &lt;ref id="5" rid="ID"/&gt;                field 5: a reference
 *     &lt;group&gt;...&lt;/group&gt;                   the blocks of a wrapper or event
 * &lt;/block&gt;
 * </pre>
 *
 * An empty field is left out. Copied blocks are a bare {@code <group>}. Format 0, the older one,
 * has no eventID on its groups; they are read into edit area -1.
 */
public final class DesignModeFormat
{
    /**
     * The format written.
     */
    static final int CURRENT = 1;

    private DesignModeFormat()
    {
    }

    /**
     * The format attribute of the element, 0 when it has none.
     */
    public static int readSnippetFormat(Element e)
    {
        return e.hasAttribute("format") ? Integer.parseInt(e.getAttribute("format")) : 0;
    }
}
