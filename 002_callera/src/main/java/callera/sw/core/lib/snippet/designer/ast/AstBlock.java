package callera.sw.core.lib.snippet.designer.ast;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import callera.core.lib.code.design.Definition;
import callera.core.lib.code.design.block.IBlock;
import callera.core.lib.code.design.field.FieldInputTypes;
import callera.sw.app.editors.snippet.designer.block.Block;

/**
 * A block: its definition, one value per field, and for wrappers and events the group of blocks
 * it holds. A block is a field value itself when it sits in a field of another block.
 */
public final class AstBlock implements AstFieldValue, IBlock
{
    public final Definition def;
    public final AstFieldValue[] fields;
    /**
     * The blocks inside a wrapper or event block; null for other blocks.
     */
    public final AstGroup group;
    private final boolean commented;

    public AstBlock(Definition def, AstFieldValue[] fields, AstGroup group, boolean commented)
    {
        this.def = def;
        this.fields = fields;
        this.group = group;
        this.commented = commented;
    }

    /**
     * A new block of the definition: each field holds the definition's default or is unset, and
     * a wrapper or event gets an empty group.
     */
    public static AstBlock fromDefinition(Definition def)
    {
        AstFieldValue[] fields = new AstFieldValue[def.fields.length];
        for(int i = 0; i < fields.length; i++)
        {
            fields[i] = defaultField(def, i);
        }
        return new AstBlock(def, fields, def.isWrapper() ? new AstGroup(List.of()) : null, false);
    }

    private static AstFieldValue defaultField(Definition def, int i)
    {
        if(def.defaultFieldValues != null && i < def.defaultFieldValues.length && def.defaultFieldValues[i] != null)
        {
            return def.defaultFieldValues[i];
        }
        return AstUnset.instance;
    }

    /**
     * The tree of a block in the designer: its fields, the blocks in them and its group.
     */
    public static AstBlock asCopy(Block block)
    {
        AstFieldValue[] fields = new AstFieldValue[block.getFields().length];
        for(int i = 0; i < fields.length; i++)
        {
            fields[i] = AstFieldValue.copyField(block.getField(i));
        }
        AstGroup group = block.getChildGroup() != null ? AstGroup.asCopy(block.getChildGroup()) : null;
        return new AstBlock(block.getDefinition(), fields, group, block.isCommented());
    }

    public AstBlock withField(int index, AstFieldValue value)
    {
        AstFieldValue[] newFields = Arrays.copyOf(fields, Math.max(fields.length, index + 1));
        for(int i = fields.length; i < newFields.length; i++)
        {
            newFields[i] = AstUnset.instance;
        }
        newFields[index] = value;
        return new AstBlock(def, newFields, group, commented);
    }

    /**
     * The field goes back to the definition's default, or is unset.
     */
    public AstBlock withDefaultField(int index)
    {
        return withField(index, defaultField(def, index));
    }

    public AstBlock withGroup(AstGroup newGroup)
    {
        return new AstBlock(def, fields, newGroup, commented);
    }

    public AstBlock withCommented(boolean newCommented)
    {
        return new AstBlock(def, fields, group, newCommented);
    }

    /**
     * Same definition tag, comment state, field values and groups, all the way down.
     */
    public boolean matches(AstBlock other)
    {
        if(!def.tag.equals(other.def.tag) || commented != other.commented || fields.length != other.fields.length)
        {
            return false;
        }
        for(int i = 0; i < fields.length; i++)
        {
            if(fields[i] instanceof AstBlock nested)
            {
                if(!(other.fields[i] instanceof AstBlock otherNested) || !nested.matches(otherNested))
                {
                    return false;
                }
            }
            else if(fields[i].getInputType() != other.fields[i].getInputType()
                || !Objects.equals(fields[i].getInputValue(), other.fields[i].getInputValue()))
            {
                return false;
            }
        }
        return group == null ? other.group == null : other.group != null && group.matches(other.group);
    }

    @Override
    public Definition getDefinition()
    {
        return def;
    }

    @Override
    public AstFieldValue[] getFields()
    {
        return fields;
    }

    @Override
    public AstFieldValue getField(int index)
    {
        return fields[index];
    }

    @Override
    public AstGroup getChildGroup()
    {
        return group;
    }

    @Override
    public boolean isCommented()
    {
        return commented;
    }

    /**
     * The definition is known and the saved fields fit it.
     */
    @Override
    public boolean isKnownAndWellFormed()
    {
        return def.known && matchesDefinitionFieldCount(fields);
    }

    @Override
    public Class<? extends FieldInputTypes.FieldInputType> getInputType()
    {
        return FieldInputTypes.BlockInput.class;
    }

    @Override
    public Object getInputValue()
    {
        return this;
    }

    @Override
    public String toString()
    {
        return "[" + def.tag + (commented ? " (commented)" : "") + "]";
    }
}
