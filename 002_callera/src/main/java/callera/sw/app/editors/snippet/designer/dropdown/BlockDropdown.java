package callera.sw.app.editors.snippet.designer.dropdown;

import java.awt.Color;
import java.awt.Dimension;
import java.util.List;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;

import callera.app.lnf.Fonts;
import callera.core.SWC;
import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.design.field.FieldInputTypes;
import callera.core.lib.code.snippet.Snippet;
import callera.sw.app.editors.snippet.designer.block.Block;
import callera.sw.app.editors.snippet.designer.block.BlockHolder;
import callera.sw.app.editors.snippet.designer.block.Field;
import callera.sw.app.editors.snippet.designer.block.FieldComponent;
import callera.sw.core.lib.attribute.HaxeAttributeTypes;
import callera.sw.core.lib.snippet.designer.ast.AstCode;

/**
 * The field of a dropdown: a combo box of its choices. The field stores the chosen value as
 * code: the index of a fixed choice, or the ID of a resource, group or variable.
 */
public class BlockDropdown extends JComboBox<DropdownData.Option> implements FieldComponent, FieldComponent.FieldLafUpdateListener
{
	private static final int HEIGHT = 16;
	
	private final Block parentBlock;
	private final Field parentField;
	private final DropdownData data;
	private BlockHolder container;
	private String value;
	private boolean quiet;
	
	public BlockDropdown(Block parent, Field parentField, DropdownData data)
	{
		this.parentBlock = parent;
		this.parentField = parentField;
		this.data = data;
		this.container = parent.getContainer();
		lafUpdated();
		refresh();
		
		addActionListener(e ->
		{
			if(!quiet && getSelectedItem() instanceof DropdownData.Option o && !o.value().equals(value))
			{
				value = o.value();
				parentField.valueUpdated(new AstCode(value));
			}
		});
	}
	
	/**
	 * Lists the choices again, as a source's choices follow the project.
	 */
	public void refresh()
	{
		Snippet snippet = parentBlock.getSnippet();
		List<DropdownData.Option> options = data.isDynamic() && snippet == null ? List.of() : data.getOptions(snippet);
		quiet = true;
		removeAllItems();
		int width = 30;
		for(DropdownData.Option o : options)
		{
			addItem(o);
			width = Math.max(width, getFontMetrics(getFont()).stringWidth(o.text()) + 30);
		}
		select();
		quiet = false;
		Dimension d = new Dimension(width, HEIGHT);
		setPreferredSize(d);
		setMinimumSize(d);
		setMaximumSize(d);
		parentField.refreshFieldSize();
	}
	
	private void select()
	{
		setSelectedIndex(-1);
		for(int i = 0; i < getItemCount(); i++)
		{
			if(Objects.equals(getItemAt(i).value(), value))
			{
				setSelectedIndex(i);
			}
		}
	}
	
	/**
	 * Colours for the state of the block: lighter when it's live, darker when commented out.
	 */
	public void refreshColor(Color background, Color border)
	{
		setBackground(background);
		setBorder(BorderFactory.createLineBorder(border));
		repaint();
	}
	
	@Override
	public void lafUpdated()
	{
		setFont(SWC.get(Fonts.class).getBlockFieldFont());
		setForeground(Block.blockFieldForeground);
		refreshColor(Color.LIGHT_GRAY, Color.LIGHT_GRAY.brighter());
	}
	
	@Override
	public void disableField()
	{
		setEnabled(false);
	}
	
	@Override
	public boolean acceptsInputType(Class<? extends FieldInputTypes.FieldInputType> inputType)
	{
		return inputType == FieldInputTypes.CodeInput.class;
	}
	
	@Override
	public void setValue(AttributeType type, Class<? extends FieldInputTypes.FieldInputType> inputType, Object inputValue) throws InvalidValueException
	{
		if(inputType == FieldInputTypes.CodeInput.class)
			value = (String) inputValue;
		else if(inputType == FieldInputTypes.NullInput.class)
			value = null;
		else
			throw new InvalidValueException();
		quiet = true;
		select();
		quiet = false;
	}
	
	@Override
	public AttributeType getAttributeType()
	{
		return HaxeAttributeTypes.DROPDOWN;
	}
	
	@Override
	public Class<? extends FieldInputTypes.FieldInputType> getInputType()
	{
		return value == null ? FieldInputTypes.NullInput.class : FieldInputTypes.CodeInput.class;
	}
	
	@Override
	public Object getInputValue()
	{
		return value;
	}
	
	@Override
	public void setContainer(BlockHolder container)
	{
		this.container = container;
	}
	
	@Override
	public int getPreferredVPadding()
	{
		return 2;
	}
}
