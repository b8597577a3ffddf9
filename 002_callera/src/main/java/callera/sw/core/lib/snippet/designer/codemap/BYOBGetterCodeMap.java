package callera.sw.core.lib.snippet.designer.codemap;

import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.gen.CodeBuilder;
import callera.core.lib.code.gen.CodeElement;

/**
 * The getter block of a parameter of a custom block, inside its receiver: the parameter of the
 * function BYOBCodeMap writes.
 */
public class BYOBGetterCodeMap implements CodeElement
{
    private final String name;

    /**
     * type is the parameter's, which the getter block returns.
     */
    public BYOBGetterCodeMap(String name, AttributeType type)
    {
        this.name = name;
    }

    /**
     * The Haxe name of a parameter: "__" and the letters, digits and underscores of its name
     * ("null" for none, as a language key without a code name gives).
     */
    static String parameterName(String name)
    {
        return "__" + String.valueOf(name).replaceAll("[^A-Za-z0-9_]", "");
    }

    @Override
    public void toCode(CodeBuilder builder)
    {
        builder.append(parameterName(name));
    }
}
