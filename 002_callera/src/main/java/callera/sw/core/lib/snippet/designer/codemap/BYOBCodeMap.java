package callera.sw.core.lib.snippet.designer.codemap;

import callera.core.lib.code.customblock.CustomBlock;
import callera.core.lib.code.design.Definition;
import callera.core.lib.code.gen.CodeBuilder;
import callera.core.lib.code.gen.CodeElement;
import callera.core.lib.code.snippet.Snippet;
import callera.sw.core.lib.attribute.HaxeAttributeTypes;
import callera.sw.core.lib.snippet.designer.Definitions;

/**
 * The receiver block of a custom block: the function that runs when the custom block is used,
 *
 * <pre>
 * public function _customBlock_FUNCTIONNAME(__PARAM:TYPE, ...):RETURNTYPE
 * {
 *     BLOCKS
 * }
 * </pre>
 *
 * with one parameter per field of the custom block (code-block fields have none) and the
 * receiver's blocks as its body. A global custom block's function is static.
 */
public class BYOBCodeMap implements CodeElement
{
    private final CustomBlock customBlock;

    /**
     * snippet is the one the receiver is in.
     */
    public BYOBCodeMap(CustomBlock customBlock, Snippet snippet)
    {
        this.customBlock = customBlock;
    }

    /**
     * The function name of a custom block: "_customBlock_" and the letters, digits and
     * underscores of its Function name.
     */
    public static String functionName(CustomBlock cb)
    {
        return "_customBlock_" + cb.getMessageName().replaceAll("[^A-Za-z0-9_]", "");
    }

    @Override
    public void toCode(CodeBuilder builder)
    {
        Definition receiver = builder.peekBlock().getDefinition();
        // The last field is the receiver's own body; the fields before it are the custom
        // block's.
        int body = receiver.fields.length - 1;

        builder.append("public ").appendIf(customBlock.isGlobal(), "static ").append("function " + functionName(customBlock) + "(");
        boolean first = true;
        for(int i = 0; i < body; i++)
        {
            if(receiver.fields[i] == HaxeAttributeTypes.CODE_BLOCK)
            {
                continue;
            }
            if(!first)
            {
                builder.append(", ");
            }
            first = false;
            builder.append(BYOBGetterCodeMap.parameterName(codeName(receiver.fieldNames[i])) + ":" + receiver.fields[i].getFullHaxeClassname());
        }
        builder.append("):" + customBlock.getSpec().getReturnType().getFullHaxeClassname())
               .nl().append("{").nl()
               .fillinAt(body)
               .nl().append("}");
    }

    /**
     * A name starting with '@' stands for a language key, whose code name Definitions gives, as
     * for the parameter's getter.
     */
    private static String codeName(String name)
    {
        if(name.startsWith("@"))
        {
            return Definitions.fetchCodeString(name.substring(1));
        }
        return name;
    }
}
