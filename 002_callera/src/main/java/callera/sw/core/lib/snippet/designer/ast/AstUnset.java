package callera.sw.core.lib.snippet.designer.ast;

import callera.core.lib.code.design.field.FieldInputTypes;

/**
 * An empty field. It isn't written; a field missing from the XML reads back as this.
 */
public final class AstUnset implements AstFieldValue
{
    public static final AstUnset instance = new AstUnset();

    private AstUnset()
    {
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
    public String toString()
    {
        return "unset";
    }
}
