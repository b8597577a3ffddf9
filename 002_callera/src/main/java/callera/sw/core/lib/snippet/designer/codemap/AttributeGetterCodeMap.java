package callera.sw.core.lib.snippet.designer.codemap;

import callera.core.lib.code.gen.CodeBuilder;
import callera.core.lib.code.gen.CodeElement;
import callera.core.lib.code.snippet.Variable;

/**
 * The getter block of a snippet attribute: the attribute's field of the snippet's class.
 */
public class AttributeGetterCodeMap implements CodeElement
{
    private final Variable variable;

    public AttributeGetterCodeMap(Variable variable)
    {
        this.variable = variable;
    }

    @Override
    public void toCode(CodeBuilder builder)
    {
        builder.append(variable.getName());
    }
}
