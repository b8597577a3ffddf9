/*
 * Emits the code of a game attribute setter: a setGameAttribute call with the attribute's quoted
 * name and then the block's value.
 */
package callera.sw.core.lib.snippet.designer.codemap;

import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.gen.CodeBuilder;
import callera.core.lib.code.gen.CodeElement;
import callera.sw.core.lib.game.GameAttribute;

/**
 * The setter block of a game attribute: sets it, by name, to field 0.
 */
public class GAttributeSetterCodeMap implements CodeElement
{
    private final GameAttribute attribute;

    public GAttributeSetterCodeMap(GameAttribute attribute)
    {
        this.attribute = attribute;
    }

    @Override
    public void toCode(CodeBuilder builder)
    {
        // The name is read on each toCode call, not kept from construction, so a rename shows in
        // later output; fillinAt(0) puts field 0 between the comma and the closing parenthesis.
        builder.append("setGameAttribute(" + AttributeType.quote(attribute.getName()) + ", ").fillinAt(0).append(");");
    }
}
