package callera.sw.core.lib.snippet.designer.ast;

import java.awt.Color;

import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.design.block.IField;
import callera.core.lib.code.design.field.FieldInputTypes;
import callera.sw.app.editors.snippet.designer.block.Block;

/**
 * The value held by one field of a block: a nested block, typed text, a colour, a choice, a
 * variable, a reference, or nothing.
 */
public sealed interface AstFieldValue extends AstElement, IField
    permits AstBlock, AstCode, AstColor, AstObjectChoice, AstVariable, AstReference, AstUnset, AstUnknown
{
    @Override
    Class<? extends FieldInputTypes.FieldInputType> getInputType();

    @Override
    Object getInputValue();

    /**
     * The type of the field the value was read for, or null when it isn't known.
     */
    default AttributeType getAttributeType()
    {
        return null;
    }

    /**
     * An AST value holding the same input as the given field. AST values are immutable and are
     * returned as they are; a block of the designer is copied with everything below it.
     */
    static AstFieldValue copyField(IField field)
    {
        if(field instanceof AstFieldValue value)
        {
            return value;
        }

        Class<? extends FieldInputTypes.FieldInputType> type = field.getInputType();
        Object value = field.getInputValue();

        if(type == FieldInputTypes.BlockInput.class)
        {
            if(value instanceof AstBlock block)
            {
                return block;
            }
            return value instanceof Block block ? AstBlock.asCopy(block) : AstUnset.instance;
        }
        else if(type == FieldInputTypes.CodeInput.class)
        {
            return new AstCode((String) value);
        }
        else if(type == FieldInputTypes.ColorInput.class)
        {
            return new AstColor((Color) value, null);
        }
        else if(type == FieldInputTypes.ChoiceInput.class)
        {
            return new AstObjectChoice((String) value, null);
        }
        else if(type == FieldInputTypes.VariableInput.class)
        {
            return new AstVariable((Integer) value);
        }
        else if(type == FieldInputTypes.ReferenceInput.class)
        {
            return new AstReference((Integer) value);
        }
        return AstUnset.instance;
    }
}
