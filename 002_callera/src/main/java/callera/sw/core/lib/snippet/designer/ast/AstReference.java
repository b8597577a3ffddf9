package callera.sw.core.lib.snippet.designer.ast;

import org.w3c.dom.Element;

import callera.core.io.XmlHelper;
import callera.core.lib.code.design.field.FieldInputTypes;

/**
 * A reference to an element of the game (a resource, an attribute, ...) by its ID; the field's
 * type tells what kind of element. Written as {@code <ref id="N" rid="ID"/>}.
 */
public record AstReference(Integer refID) implements AstFieldValue
{
    public static AstReference read(Element e)
    {
        return new AstReference(XmlHelper.readInt(e, "rid"));
    }

    @Override
    public Class<? extends FieldInputTypes.FieldInputType> getInputType()
    {
        return FieldInputTypes.ReferenceInput.class;
    }

    @Override
    public Object getInputValue()
    {
        return refID;
    }
}
