package callera.sw.core.lib.snippet.designer.ast;

import org.w3c.dom.Element;

import callera.core.io.XmlHelper;
import callera.core.lib.code.design.field.FieldInputTypes;

/**
 * A variable of the snippet, by its ID. Written as {@code <var id="N" vid="ID"/>}.
 */
public record AstVariable(Integer varID) implements AstFieldValue
{
    public static AstVariable read(Element e)
    {
        return new AstVariable(XmlHelper.readInt(e, "vid"));
    }

    @Override
    public Class<? extends FieldInputTypes.FieldInputType> getInputType()
    {
        return FieldInputTypes.VariableInput.class;
    }

    @Override
    public Object getInputValue()
    {
        return varID;
    }
}
