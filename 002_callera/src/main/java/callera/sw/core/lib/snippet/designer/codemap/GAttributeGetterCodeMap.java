package callera.sw.core.lib.snippet.designer.codemap;

import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.gen.CodeBuilder;
import callera.core.lib.code.gen.CodeElement;
import callera.sw.core.lib.game.GameAttribute;

/**
 * The getter block of a game attribute, by the attribute's name at the time the code is written.
 */
public class GAttributeGetterCodeMap implements CodeElement
{
    private final GameAttribute attribute;

    public GAttributeGetterCodeMap(GameAttribute attribute)
    {
        this.attribute = attribute;
    }

    @Override
    public void toCode(CodeBuilder builder)
    {
        builder.append("getGameAttribute(" + AttributeType.quote(attribute.getName()) + ")");
    }
}
