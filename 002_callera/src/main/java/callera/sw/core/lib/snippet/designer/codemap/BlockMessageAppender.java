package callera.sw.core.lib.snippet.designer.codemap;

import static callera.core.lib.code.gen.CodeElement.ArgumentType.STRING;

import java.util.Map;

import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.gen.CodeBuilder;
import callera.core.lib.code.gen.CodeElement;

/**
 * A code element of block definition files ({@code <block-message-appender message="..."/>}):
 * writes its message, followed by where the block is (the snippet's class and the event), as a
 * Haxe string, such as "Value is invalid [Player.Updating]".
 */
public class BlockMessageAppender implements CodeElement
{
    private final String message;

    @CodeElementConstructor
    (
        args = @Argument(name = "message", type = STRING)
    )
    public BlockMessageAppender(String message, Map<String, CodeElement> subElements)
    {
        this.message = message;
    }

    @Override
    public void toCode(CodeBuilder builder)
    {
        String where = builder.snippet.getClassName();
        if(builder.context.eventGroup != null)
        {
            where += "." + builder.context.eventGroup.event.getDisplayName();
        }
        builder.append(AttributeType.quote(message + " [" + where + "]"));
    }

    @Override
    public String getCETag()
    {
        return "block-message-appender";
    }

    @Override
    public Map<String, String> destruct()
    {
        return Map.of("message", message);
    }
}
