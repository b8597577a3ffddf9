package callera.sw.app.editors.snippet.designer.block;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.design.Definition;
import callera.core.lib.code.design.block.IField;
import callera.core.lib.code.design.field.FieldInputTypes;
import callera.core.lib.code.design.field.FieldInputTypes.FieldInputType;
import callera.sw.app.editors.snippet.designer.EditArea;
import callera.sw.app.editors.snippet.designer.RecordedSnippetSourceEvent;
import callera.sw.app.editors.snippet.designer.SnippetDesigner;
import callera.sw.app.editors.snippet.designer.dropdown.BlockDropdown;
import callera.sw.app.editors.snippet.designer.dropdown.DropdownData;
import callera.sw.core.lib.attribute.HaxeAttributeTypes;
import callera.sw.core.lib.snippet.designer.Definitions;
import callera.sw.core.lib.snippet.designer.ast.AstBlock;
import callera.sw.core.lib.snippet.designer.ast.AstCode;
import callera.sw.core.lib.snippet.designer.ast.AstColor;
import callera.sw.core.lib.snippet.designer.ast.AstFieldValue;
import callera.sw.core.lib.snippet.designer.ast.AstObjectChoice;
import callera.sw.core.lib.snippet.designer.ast.AstReference;
import callera.sw.core.lib.snippet.designer.ast.AstUnset;
import callera.sw.core.lib.snippet.designer.ast.AstVariable;
import callera.sw.core.lib.snippet.designer.ast.SnippetSource.SnippetSourceEditHandle;
import callera.sw.core.lib.snippet.designer.ast.event.BlockFieldModifiedEvent;

/**
 * One field of a block on screen: either a block plugged into it, or a value shown by a field
 * component. Typed code shows in a text field (a text area for the code of "-long" blocks), a
 * dropdown's choice in a dropdown, and choices, references, colours and variables in a combo
 * box. The value stays while a block is plugged in, so taking the block out brings it back.
 */
public class Field implements IField
{
	private static final Logger log = Logger.getLogger(Field.class);
	
	/**
	 * Room a plugged block needs above and below it, like the border of a block.
	 */
	private static final int BLOCK_V_PADDING = 4;
	
	private final Block parentBlock;
	private final int id;
	private AttributeType type;
	private BlockHolder container;
	
	private AstFieldValue value = AstUnset.instance;
	private Block block;
	private JComponent editor;
	
	private boolean mounted;
	private int mountedWidth;
	private int mountedHeight;
	private boolean disabled;
	
	public Field(Block parent, int id, AttributeType type)
	{
		this.parentBlock = parent;
		this.id = id;
		this.type = type;
		this.container = parent.getContainer();
		editor = createEditor(value.getInputType());
	}
	
	public int getID()
	{
		return id;
	}
	
	public Block getParentBlock()
	{
		return parentBlock;
	}
	
	public AttributeType getAttributeType()
	{
		return type;
	}
	
	/**
	 * The plugged block, or the component showing the value.
	 */
	public JComponent getComponent()
	{
		return block != null ? block : editor;
	}
	
	/**
	 * In the parent block's coordinates.
	 */
	public Rectangle getBounds()
	{
		return getComponent().getBounds();
	}
	
	public Dimension getPreferredSize()
	{
		return getComponent().getPreferredSize();
	}
	
	public int getPreferredVPadding()
	{
		return block != null ? BLOCK_V_PADDING : ((FieldComponent) editor).getPreferredVPadding();
	}
	
	@Override
	public Class<? extends FieldInputType> getInputType()
	{
		return block != null ? FieldInputTypes.BlockInput.class : value.getInputType();
	}
	
	@Override
	public Object getInputValue()
	{
		return block != null ? block : value.getInputValue();
	}
	
	/**
	 * The value kept under a plugged block, or the value itself when none is plugged.
	 */
	public AstFieldValue getHiddenInput()
	{
		return value;
	}
	
	/**
	 * Shows the value: a block (a Block, or an AstBlock to build one from) is plugged in; any
	 * other value takes out a plugged block and shows in the component for it.
	 */
	public void setValue(Class<? extends FieldInputType> inputType, Object inputValue)
	{
		if(inputType == FieldInputTypes.BlockInput.class)
		{
			plug(inputValue instanceof AstBlock ast ? Block.fromAst(ast, container) : (Block) inputValue);
		}
		else
		{
			showValue(toValue(inputType, inputValue), false);
			setComponentToDefault();
		}
	}
	
	private AstFieldValue toValue(Class<? extends FieldInputType> inputType, Object v)
	{
		if(inputType == FieldInputTypes.CodeInput.class)
			return new AstCode(v == null ? "" : v.toString());
		if(inputType == FieldInputTypes.ChoiceInput.class)
			return new AstObjectChoice((String) v, type);
		if(inputType == FieldInputTypes.ColorInput.class)
			return new AstColor((Color) v, type);
		if(inputType == FieldInputTypes.VariableInput.class)
			return new AstVariable((Integer) v);
		if(inputType == FieldInputTypes.ReferenceInput.class)
			return new AstReference((Integer) v);
		return AstUnset.instance;
	}
	
	/**
	 * The component shows the value, replaced by one of the right kind first when needed.
	 */
	private void showValue(AstFieldValue v, boolean newEditor)
	{
		value = v;
		JComponent old = editor;
		if(newEditor || editorKind(editor) != kindFor(v.getInputType()))
		{
			editor = createEditor(v.getInputType());
		}
		try
		{
			((FieldComponent) editor).setValue(type, v.getInputType(), v.getInputValue());
		}
		catch(FieldComponent.InvalidValueException e)
		{
			log.warn("Field " + id + " of " + parentBlock + " can't show " + v);
		}
		if(old != editor && block == null)
		{
			swap(old, editor);
		}
	}
	
	private static final int TEXT = 0, DROPDOWN = 1, CHOICE = 2;
	
	private int kindFor(Class<? extends FieldInputType> inputType)
	{
		if(type.codeInput != null && type.codeInput.constraint() == FieldInputTypes.CODE_INPUT_DROPDOWN)
			return DROPDOWN;
		if(inputType == FieldInputTypes.CodeInput.class)
			return TEXT;
		if(inputType == FieldInputTypes.NullInput.class && (type.codeInput != null || !hasChoices()))
			return TEXT;
		return CHOICE;
	}
	
	private static int editorKind(JComponent c)
	{
		return c instanceof BlockDropdown ? DROPDOWN : c instanceof ComboBoxField ? CHOICE : TEXT;
	}
	
	/**
	 * Whether the type offers values to pick rather than to type.
	 */
	private boolean hasChoices()
	{
		for(FieldInputType input : type.getInputs())
		{
			if(input instanceof FieldInputTypes.ChoiceInput || input instanceof FieldInputTypes.ReferenceInput
				|| input instanceof FieldInputTypes.ColorInput)
			{
				return true;
			}
		}
		return false;
	}
	
	private JComponent createEditor(Class<? extends FieldInputType> inputType)
	{
		JComponent c = switch(kindFor(inputType))
		{
			case DROPDOWN -> new BlockDropdown(parentBlock, this, getDropdownData());
			case CHOICE -> new ComboBoxField(parentBlock, this, type);
			default -> type == HaxeAttributeTypes.CODE && parentBlock.getDefinition().tag.endsWith("-long")
				? new TextAreaField(parentBlock, this)
				: new PlainField(parentBlock, type, this, id, type.codeInput, type.blockInput != null);
		};
		((FieldComponent) c).setContainer(container);
		if(disabled)
		{
			((FieldComponent) c).disableField();
		}
		return c;
	}
	
	private DropdownData getDropdownData()
	{
		Definition d = parentBlock.getDefinition();
		if(d.dropdowns != null && id < d.dropdowns.length && d.dropdowns[id] != null)
		{
			return d.dropdowns[id];
		}
		return Definitions.blank;
	}
	
	private void plug(Block b)
	{
		JComponent old = getComponent();
		if(block != null && block != b)
		{
			block.setParentBlock(null, null);
		}
		if(b.getParentGroup() != null)
		{
			b.getParentGroup().removeBlock(b);
		}
		if(container != null && b.getParent() == container)
		{
			container.removeBlock(b);
		}
		block = b;
		b.setParentBlock(parentBlock, this);
		b.setContainer(container);
		swap(old, b);
	}
	
	/**
	 * Takes out the plugged block, if any; the value it covered shows again.
	 */
	public void setComponentToDefault()
	{
		if(block != null)
		{
			Block b = block;
			block = null;
			b.setParentBlock(null, null);
			swap(b, editor);
		}
	}
	
	private void swap(JComponent old, JComponent now)
	{
		if(!mounted || old == now)
		{
			return;
		}
		Component[] children = parentBlock.getComponents();
		for(int i = 0; i < children.length; i++)
		{
			if(children[i] == old)
			{
				parentBlock.remove(i);
				parentBlock.add(now, i);
				break;
			}
		}
		refreshFieldSize();
		parentBlock.revalidate();
		parentBlock.repaint();
	}
	
	/**
	 * The user changed the value in the component. In an edit area the change goes into the
	 * snippet's design source, undoably.
	 */
	public void valueUpdated(AstFieldValue newValue)
	{
		value = newValue;
		if(container instanceof EditArea area && area.getParentPanel() instanceof SnippetDesigner designer)
		{
			try(SnippetSourceEditHandle edit = area.getSnippet().getDesignSource().startEdit(designer))
			{
				if(edit.setField(area.fieldReference(this), newValue) instanceof BlockFieldModifiedEvent e)
				{
					designer.getUndoManager().commitEdit(new RecordedSnippetSourceEvent(designer, e, false));
				}
			}
			area.markDirty();
		}
	}
	
	/**
	 * The component changed its size; the block grows or shrinks with it.
	 */
	public void refreshFieldSize()
	{
		if(!mounted || editor == null)
		{
			return;
		}
		Dimension size = getPreferredSize();
		int dw = size.width - mountedWidth;
		if(dw == 0 && size.height == mountedHeight)
		{
			return;
		}
		mountedWidth = size.width;
		mountedHeight = size.height;
		parentBlock.expand(dw);
	}
	
	public void fieldMounted()
	{
		mounted = true;
		mountedWidth = getPreferredSize().width;
		mountedHeight = getPreferredSize().height;
	}
	
	public void fieldUnmounted()
	{
		mounted = false;
	}
	
	/**
	 * Once the value is set: a field that has a block attached by the definition (a parameter of
	 * a custom block's receiver) holds that block.
	 */
	public void fieldInitializationFinished()
	{
		Definition[] attached = parentBlock.getDefinition().attachedDefs;
		if(id < attached.length && attached[id] != null && container != null)
		{
			if(!(getInputValue() instanceof Block))
			{
				plug(Block.fromDefinition(attached[id], container));
			}
			block.setAttached(true);
		}
	}
	
	/**
	 * Shows the value a palette block has: the definition's default, or the type's default text.
	 */
	public void setDefaultValueForTemplate()
	{
		Definition d = parentBlock.getDefinition();
		if(d.defaultFieldValues != null && id < d.defaultFieldValues.length && d.defaultFieldValues[id] != null)
		{
			AstFieldValue v = d.defaultFieldValues[id];
			setValue(v.getInputType(), v.getInputValue());
		}
		else if(type.codeInput != null)
		{
			setValue(FieldInputTypes.CodeInput.class, type.codeInput.defaultText());
		}
	}
	
	/**
	 * The definition gave the field another type; the component follows it.
	 */
	public void setTemplateType(AttributeType newType)
	{
		if(newType != type)
		{
			type = newType;
			showValue(value, true);
		}
	}
	
	public void disableField()
	{
		disabled = true;
		((FieldComponent) editor).disableField();
		if(block != null)
		{
			block.disableFields();
		}
	}
	
	public void setContainer(BlockHolder container)
	{
		this.container = container;
		((FieldComponent) editor).setContainer(container);
		if(block != null)
		{
			block.setContainer(container);
		}
	}
	
	/**
	 * What the value shows depends on the project (a dropdown of resources, a reference's name),
	 * which changed.
	 */
	public void refreshExternalData()
	{
		if(editor instanceof BlockDropdown dropdown)
		{
			dropdown.refresh();
		}
		else if(editor instanceof ComboBoxField combo)
		{
			combo.refresh();
		}
	}
	
	@Override
	public String toString()
	{
		return "field " + id + " of " + parentBlock;
	}
}
