package callera.sw.core.lib.snippet.designer.codemap;

import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.gen.CodeBuilder;
import callera.core.lib.code.gen.CodeElement;
import callera.core.lib.code.snippet.Variable;

/**
 * The setter block of a snippet attribute: assigns field 0 to the attribute, and tells the engine
 * of the change where the builder asks for that.
 */
public class AttributeSetterCodeMap implements CodeElement
{
    private final Variable variable;

    public AttributeSetterCodeMap(Variable variable)
    {
        this.variable = variable;
    }

    @Override
    public void toCode(CodeBuilder builder)
    {
        builder.append(variable.getName()).append(" = ").fillinAt(0).append(";");
        if(builder.context.shouldGeneratePropertyChanged)
        {
            builder.nl().append("propertyChanged(" + AttributeType.quote(variable.getName()) + ");");
        }
    }
}
