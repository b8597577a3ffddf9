package callera.sw.core.lib.snippet.designer.ast;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.design.field.FieldInputTypes;

/**
 * A field element this version can't read. It holds nothing usable, but keeps its XML so that it
 * is written back unchanged.
 */
public final class AstUnknown implements AstFieldValue
{
    private final AttributeType type;
    private final Element element;

    private AstUnknown(AttributeType type, Element element)
    {
        this.type = type;
        this.element = element;
    }

    /**
     * The element is copied without the blank text between its children, so writing it again
     * indents it the same way.
     */
    public static AstUnknown read(AttributeType type, Element e)
    {
        Element copy = (Element) e.cloneNode(true);
        stripBlankText(copy);
        return new AstUnknown(type, copy);
    }

    private static void stripBlankText(Node node)
    {
        Node child = node.getFirstChild();
        while(child != null)
        {
            Node next = child.getNextSibling();
            if(child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().isBlank())
            {
                node.removeChild(child);
            }
            else
            {
                stripBlankText(child);
            }
            child = next;
        }
    }

    /**
     * The element as it was read. Don't change it.
     */
    public Element getElement()
    {
        return element;
    }

    @Override
    public Class<? extends FieldInputTypes.FieldInputType> getInputType()
    {
        return FieldInputTypes.NullInput.class;
    }

    @Override
    public Object getInputValue()
    {
        return null;
    }

    @Override
    public AttributeType getAttributeType()
    {
        return type;
    }
}
