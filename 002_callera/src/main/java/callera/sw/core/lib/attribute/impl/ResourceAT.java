/*
 * Base for attribute types that refer to a project resource by ID, with each subclass giving the
 * resource type. Every path runs the value through verifiedValue first: saved text, MBS output,
 * the Haxe default and the editor. verifiedValue turns references, numbers or digit text into a
 * Ref, and anything else into Ref(-1). The editor is a combo box of the project's resources of
 * that type, sorted by name under a none entry with ID -1. It drops an entry when its resource is
 * deleted.
 */
package callera.sw.core.lib.attribute.impl;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import mbs.io.MbsWriter;

import callera.core.lib.IProject;
import callera.core.lib.Reference;
import callera.core.lib.ResourceType;
import callera.core.lib.code.attribute.api.AttributeEditorSheet;
import callera.core.lib.code.design.field.FieldInputTypes.FieldInputType;
import callera.core.lib.code.snippet.Variable;
import callera.core.lib.resource.Resource;
import callera.core.loc.LanguagePack;

/**
 * Values that point at a resource of one type by its ID, -1 for none. In Haxe a value is the
 * resource looked up by ID, or null.
 */
public abstract class ResourceAT extends ValueAT
{
	/**
	 * A value of the type.
	 */
	public record Ref(int id) implements Reference
	{
		@Override
		public int asInt()
		{
			return id;
		}
	}
	
	/**
	 * An entry of a choice list: an ID shown by a name.
	 */
	public record Item(int id, String name)
	{
		@Override
		public String toString()
		{
			// Combo boxes show entries by toString, so the list shows resource names.
			return name;
		}
	}
	
	/**
	 * A format pattern that getDefaultValueHx fills with the ID.
	 */
	private final String haxeLookup;
	
	/**
	 * @param haxeLookup the Haxe expression of a value, with %d for the ID
	 */
	protected ResourceAT(String tag, String haxeClass, List<? extends FieldInputType> inputs, boolean variableType, String haxeLookup)
	{
		super(tag, haxeClass, inputs, variableType);
		this.haxeLookup = haxeLookup;
	}
	
	@Override
	public abstract ResourceType getResourceType();
	
	@Override
	public Object getInitializationValue()
	{
		return new Ref(-1);
	}
	
	@Override
	public Object verifiedValue(Object value)
	{
		// Any Reference is copied into a Ref, so the casts to Ref in the methods below hold.
		if(value instanceof Reference r)
			return new Ref(r.asInt());
		if(value instanceof Number n)
			return new Ref(n.intValue());
		// Only an optional minus sign and digits pass: "12" gives Ref(12), while "abc" or "1.5"
		// gives Ref(-1).
		if(value instanceof String s && s.trim().matches("-?\\d+"))
			return new Ref(Integer.parseInt(s.trim()));
		return new Ref(-1);
	}
	
	@Override
	public String valueToString(Object value, Map<String, Object> context)
	{
		return String.valueOf(((Ref) verifiedValue(value)).id());
	}
	
	@Override
	public Object stringToValue(String s, Map<String, Object> context)
	{
		return verifiedValue(s);
	}
	
	@Override
	public Object createMbsObject(MbsWriter mbs, Object value, Map<String, Object> context)
	{
		return ((Ref) verifiedValue(value)).id();
	}
	
	@Override
	public String getDefaultValueHx(IProject project, Object value)
	{
		int id = ((Ref) verifiedValue(value)).id();
		// With a pattern such as "lookup(%d)" and ID 5 the result is lookup(5); ID -1 gives null
		// and never reaches the pattern.
		return id == -1 ? "null" : String.format(haxeLookup, id);
	}
	
	@Override
	public JComponent createVariableField(Variable v, AttributeEditorSheet sheet, String label)
	{
		// The sheet must carry the project under its "Project" property for the resource list to
		// be built.
		IProject project = (IProject) sheet.getSheetProperty("Project");
		// The names are sorted without regard to case, so "apple" comes before "Banana".
		List<Item> items = project.getResources(getResourceType()).stream()
			.map(r -> new Item(r.getID(), r.getName()))
			.sorted(Comparator.comparing(Item::name, String.CASE_INSENSITIVE_ORDER))
			.toList();
		return createChoiceField(v, sheet, label, items, ((Ref) verifiedValue(sheet.getValue(v))).id());
	}
	
	/**
	 * A choice list of the items and "none", showing the one with the selected ID.
	 */
	public static JComponent createChoiceField(Variable v, AttributeEditorSheet sheet, String label, List<Item> items, int selectedID)
	{
		JComboBox<Item> box = new JComboBox<>();
		// The none entry is added first, so it stays at index 0. It is what the box shows when no
		// item has the selected ID, and onDeleteResource falls back to it.
		box.addItem(new Item(-1, LanguagePack.get().get("globals.none")));
		for(Item item : items)
		{
			box.addItem(item);
			// If two items share the ID, the later one ends up selected.
			if(item.id() == selectedID)
				box.setSelectedItem(item);
		}
		// The listener is added only after the box is filled, so the selections made while adding
		// items do not report changes to the sheet.
		box.addActionListener(e -> sheet.valueChanged(v));
		addRow(sheet, label, v, box);
		return box;
	}
	
	@Override
	public boolean verifyEditorValue(Variable v, JComponent component)
	{
		return true;
	}
	
	@Override
	public Object getEditorValue(JComponent component)
	{
		// Every entry, none included, is an Item, so the cast holds and none reads back as
		// Ref(-1).
		return new Ref(((Item) ((JComboBox<?>) component).getSelectedItem()).id());
	}
	
	@Override
	public void onDeleteResource(Resource resource, Variable v, JComponent component, AttributeEditorSheet sheet)
	{
		// Resources of another type cannot be in this box, so they are ignored.
		if(resource.getResourceType() != getResourceType())
			return;
		JComboBox<?> box = (JComboBox<?>) component;
		for(int i = 0; i < box.getItemCount(); i++)
		{
			if(((Item) box.getItemAt(i)).id() == resource.getID())
			{
				// Moving the selection to none before removing the entry fires an action event,
				// and the listener reports the change to the sheet.
				if(box.getSelectedIndex() == i)
					box.setSelectedIndex(0);
				box.removeItemAt(i);
				// Only the first entry with that ID is removed.
				return;
			}
		}
	}
}
