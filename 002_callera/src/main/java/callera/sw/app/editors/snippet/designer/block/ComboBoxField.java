/*
 * Holds one field value and shows it in a combo box whose entries are rebuilt on each refresh from
 * the type's inputs. The user's picks go to the parent field through valueUpdated. The quiet flag,
 * set while refresh and select change the box themselves, keeps the action listener from taking
 * those changes for picks. Chooser entries carry no value: picking one waits for the chooser's
 * callback, which stores the value, rebuilds the list and reports to the field.
 */
package callera.sw.app.editors.snippet.designer.block;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.design.field.FieldInputTypes;
import callera.core.lib.code.design.field.FieldInputTypes.FieldInputType;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.code.snippet.Variable;
import callera.sw.app.editors.snippet.designer.block.chooser.BlockChooser;
import callera.sw.core.lib.snippet.designer.ast.AstColor;
import callera.sw.core.lib.snippet.designer.ast.AstFieldValue;
import callera.sw.core.lib.snippet.designer.ast.AstObjectChoice;
import callera.sw.core.lib.snippet.designer.ast.AstReference;
import callera.sw.core.lib.snippet.designer.ast.AstUnset;
import callera.sw.core.lib.snippet.designer.ast.AstVariable;

/**
 * A field showing a value picked from a list: one of the type's fixed choices, a variable of the
 * snippet, or a resource, scene object or colour picked with the type's chooser. Choosing an
 * entry of a chooser opens it.
 */
public class ComboBoxField extends BlockComboBox<ComboBoxField.Item>
{
	/**
	 * An entry: a value, or a chooser that gives one.
	 */
	public record Item(String text, AstFieldValue value, BlockChooser chooser)
	{
		@Override
		public String toString()
		{
			return text;
		}
	}
	
	private final AttributeType type;
	private AstFieldValue value = AstUnset.instance;
	
	public ComboBoxField(Block parent, Field parentField, AttributeType type)
	{
		super(parent, parentField);
		this.type = type;
		
		setRenderer(new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object item, int index, boolean selected, boolean focus)
			{
				Component c = super.getListCellRendererComponent(list, item, index, selected, focus);
				// Index -1 is the call for the closed box's own display, so only the shown
				// selection takes the colour as background; the rows of the open list keep the
				// default.
				if(item instanceof Item i && i.value() instanceof AstColor color && index == -1)
				{
					c.setBackground((Color) color.getInputValue());
				}
				return c;
			}
		});
		// The font comes first so that refresh, through fitWidth, measures the entries in the
		// block field font.
		lafUpdated();
		refresh();
		
		addActionListener(e ->
		{
			if(!quiet && getSelectedItem() instanceof Item item)
			{
				picked(item);
			}
		});
	}
	
	private void picked(Item item)
	{
		if(item.chooser() != null)
		{
			// Until the chooser gives a value, the old one stays selected.
			select(value);
			// Rebuilding the list in the callback gives the chosen value an entry of its own
			// through addChosen, which select can then pick.
			item.chooser().choose(parentBlock, this, chosen ->
			{
				value = chosen;
				refresh();
				parentField.valueUpdated(chosen);
			});
		}
		else if(!Objects.equals(item.value(), value))
		{
			// Picking the entry already held reports nothing, so no edit is recorded.
			value = item.value();
			parentField.valueUpdated(value);
		}
	}
	
	/**
	 * Lists the entries again, as names in the project may have changed.
	 */
	public void refresh()
	{
		List<Item> items = new ArrayList<>();
		// The blank entry exists only while the value is unset, so select has an entry to match;
		// once a value is set, the list offers no way back to unset.
		if(value == AstUnset.instance)
		{
			items.add(new Item("", AstUnset.instance, null));
		}
		Snippet snippet = parentBlock.getSnippet();
		for(FieldInputType input : type.getInputs())
		{
			switch(input)
			{
				case FieldInputTypes.ChoiceInput c -> items.add(new Item(c.label(), new AstObjectChoice(c.id(), type), null));
				case FieldInputTypes.ReferenceInput r ->
				{
					addChosen(items, FieldInputTypes.ReferenceInput.class, (BlockChooser) r.chooser());
					items.add(new Item(r.label(), null, (BlockChooser) r.chooser()));
				}
				case FieldInputTypes.ColorInput c ->
				{
					addChosen(items, FieldInputTypes.ColorInput.class, (BlockChooser) c.chooser());
					items.add(new Item(c.label(), null, (BlockChooser) c.chooser()));
				}
				case FieldInputTypes.VariableInput v ->
				{
					if(snippet != null)
					{
						// Variables are listed in their order, and only those of a type the field
						// accepts.
						List<Variable> vars = new ArrayList<>(snippet.getVariables().values());
						vars.sort(Variable.ORDER_COMPARATOR);
						for(Variable var : vars)
						{
							if(type.fieldCanAcceptType(var.getType()))
							{
								items.add(new Item(var.getDisplayName(), new AstVariable(var.getID()), null));
							}
						}
					}
				}
				default -> { }
			}
		}
		// removeAllItems, addItem and setSelectedIndex fire action events, and without quiet each
		// one would run picked.
		quiet = true;
		removeAllItems();
		items.forEach(this::addItem);
		select(value);
		quiet = false;
		fitWidth(items.stream().map(Item::text).toList());
	}
	
	/**
	 * The entry of the value picked with the chooser, when the field holds one.
	 */
	private void addChosen(List<Item> items, Class<? extends FieldInputType> input, BlockChooser chooser)
	{
		// Without a holder the chooser gets no chance to name the value, and no entry is added.
		if(value.getInputType() == input && parentBlock.getContainer() != null)
		{
			String text = chooser.getText(parentBlock, value);
			items.add(new Item(text == null ? "?" : text, value, null));
		}
	}
	
	private void select(AstFieldValue v)
	{
		// The previous flag is restored rather than cleared, so a call from refresh leaves quiet
		// set until refresh ends.
		boolean wasQuiet = quiet;
		quiet = true;
		for(int i = 0; i < getItemCount(); i++)
		{
			// Entries match on input type and input value, not on the value object; chooser
			// entries, whose value is null, never match. With no match the selection stays as it
			// was.
			if(getItemAt(i).value() != null && Objects.equals(getItemAt(i).value().getInputValue(), v.getInputValue())
				&& getItemAt(i).value().getInputType() == v.getInputType())
			{
				setSelectedIndex(i);
				break;
			}
		}
		quiet = wasQuiet;
	}
	
	@Override
	public boolean acceptsInputType(Class<? extends FieldInputType> inputType)
	{
		return inputType == FieldInputTypes.ChoiceInput.class || inputType == FieldInputTypes.ReferenceInput.class
			|| inputType == FieldInputTypes.ColorInput.class || inputType == FieldInputTypes.VariableInput.class;
	}
	
	@Override
	public void setValue(AttributeType type, Class<? extends FieldInputType> inputType, Object inputValue) throws InvalidValueException
	{
		if(inputType == FieldInputTypes.NullInput.class)
		{
			value = AstUnset.instance;
		}
		else if(acceptsInputType(inputType))
		{
			// The value comes from the field's hidden input and inputValue is not used;
			// Field.showValue stores the value there before calling this.
			value = parentField.getHiddenInput();
		}
		else
		{
			// Field.showValue catches this and logs a warning.
			throw new InvalidValueException();
		}
		refresh();
	}
	
	@Override
	public AttributeType getAttributeType()
	{
		return type;
	}
	
	@Override
	public Class<? extends FieldInputType> getInputType()
	{
		return value.getInputType();
	}
	
	@Override
	public Object getInputValue()
	{
		return value.getInputValue();
	}
}
