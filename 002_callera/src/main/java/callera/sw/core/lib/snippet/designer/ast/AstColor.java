/*
 * Holds a colour field value with the attribute type it was read for, and offers the Color itself
 * to the designer as a colour input.
 */
package callera.sw.core.lib.snippet.designer.ast;

import java.awt.Color;

import org.w3c.dom.Element;

import callera.core.io.XmlHelper;
import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.design.field.FieldInputTypes;

/**
 * A colour chosen in a field, opaque. Written as {@code <color id="N" r="R" g="G" b="B"/>}.
 */
public record AstColor(Color color, AttributeType type) implements AstFieldValue
{
    public static AstColor read(AttributeType type, Element e)
    {
        // The three-argument Color constructor gives full alpha and throws
        // IllegalArgumentException when a channel lies outside 0 to 255.
        return new AstColor(new Color(XmlHelper.readInt(e, "r"), XmlHelper.readInt(e, "g"), XmlHelper.readInt(e, "b")), type);
    }

    @Override
    public Class<? extends FieldInputTypes.FieldInputType> getInputType()
    {
        return FieldInputTypes.ColorInput.class;
    }

    @Override
    public Object getInputValue()
    {
        return color;
    }

    @Override
    public AttributeType getAttributeType()
    {
        return type;
    }
}
