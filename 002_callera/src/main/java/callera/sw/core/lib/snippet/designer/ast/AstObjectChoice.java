package callera.sw.core.lib.snippet.designer.ast;

import org.w3c.dom.Element;

import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.design.field.FieldInputTypes;

/**
 * One of the fixed choices of a field's type, by its id. Written as
 * {@code <choice id="N" eid="ID"/>}.
 */
public record AstObjectChoice(String choice, AttributeType type) implements AstFieldValue
{
    public static AstObjectChoice read(AttributeType type, Element e)
    {
        return new AstObjectChoice(e.getAttribute("eid"), type);
    }

    @Override
    public Class<? extends FieldInputTypes.FieldInputType> getInputType()
    {
        return FieldInputTypes.ChoiceInput.class;
    }

    @Override
    public Object getInputValue()
    {
        return choice;
    }

    @Override
    public AttributeType getAttributeType()
    {
        return type;
    }
}
