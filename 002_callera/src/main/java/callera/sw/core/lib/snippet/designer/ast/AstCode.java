package callera.sw.core.lib.snippet.designer.ast;

import org.w3c.dom.Element;

import callera.core.lib.code.design.field.FieldInputTypes;

/**
 * Text typed into a field, also used for the selection of a dropdown. Written as
 * {@code <code id="N" val="TEXT"/>}.
 */
public final class AstCode implements AstFieldValue
{
    public final String val;

    public AstCode(String val)
    {
        this.val = val;
    }

    public static AstCode read(Element e)
    {
        return new AstCode(e.getAttribute("val"));
    }

    @Override
    public Class<? extends FieldInputTypes.FieldInputType> getInputType()
    {
        return FieldInputTypes.CodeInput.class;
    }

    @Override
    public Object getInputValue()
    {
        return val;
    }

    @Override
    public String toString()
    {
        return "code:" + val;
    }
}
