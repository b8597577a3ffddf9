package callera.app.comp.propsheet;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import callera.app.api.datatypes.DataEditor;
import callera.app.api.datatypes.DataEditorBuilder;

/**
 * A property sheet over a map of values, one field per key. An edit goes straight into the map,
 * or, after useProxy(), into a proxy until applyChanges(); either way the sheet's listeners hear
 * of it as a property change named by the field's key.
 */
public class PropertiesSheetSupport
{
	private final DialogPanelWrapper wrapper;
	private final PropertiesSheetStyle style;
	private final Map<String, Object> values;
	private final Map<String, Field> fields = new LinkedHashMap<>();
	private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

	private Map<String, Object> proxy;
	private boolean refreshing;

	private final class Field
	{
		final String id;
		final DataEditor<Object> editor;
		final JCheckBox enabled;

		Field(String id, DataEditor<Object> editor, JCheckBox enabled)
		{
			this.id = id;
			this.editor = editor;
			this.enabled = enabled;
		}
	}

	@SuppressWarnings("unchecked")
	public PropertiesSheetSupport(DialogPanelWrapper wrapper, PropertiesSheetStyle style, Map<String, ?> values)
	{
		this.wrapper = wrapper;
		this.style = style;
		this.values = (Map<String, Object>) values;
	}

	/**
	 * Edits are held apart from the map until applyChanges().
	 */
	public void useProxy()
	{
		proxy = new HashMap<>();
	}

	public PropertiesSheetBuilder build()
	{
		return new PropertiesSheetBuilder(this);
	}

	void addHeader(String title)
	{
		wrapper.addHeader(title);
	}

	@SuppressWarnings("unchecked")
	void addField(String id, String label, String hint, boolean optional, DataEditorBuilder builder)
	{
		DataEditor<Object> editor = (DataEditor<Object>) builder.createEditor(wrapper);
		JCheckBox enabled = optional ? new JCheckBox() : null;
		Field field = new Field(id, editor, enabled);
		fields.put(id, field);

		load(field);

		JComponent[] editorComponents = editor.getComponents();
		for (JComponent c : editorComponents)
		{
			style.applyTo(c);
		}
		Component[] row = editorComponents;
		if (enabled != null)
		{
			enabled.setOpaque(false);
			row = new Component[editorComponents.length + 1];
			row[0] = enabled;
			System.arraycopy(editorComponents, 0, row, 1, editorComponents.length);
			enabled.addActionListener(e ->
			{
				setEditorEnabled(field);
				edited(id, enabled.isSelected() ? editor.getValue() : null);
			});
		}
		wrapper.addRow(label, row, hint);

		editor.addListener(value ->
		{
			if (enabled == null || enabled.isSelected())
			{
				edited(id, value);
			}
		});
	}

	void finish()
	{
		wrapper.finishBlock();
	}

	/**
	 * The value the sheet shows for the key: a held edit, else the map's.
	 */
	private Object current(String id)
	{
		return proxy != null && proxy.containsKey(id) ? proxy.get(id) : values.get(id);
	}

	private void edited(String id, Object value)
	{
		if (refreshing)
		{
			return;
		}
		Object old = current(id);
		if (proxy != null)
		{
			proxy.put(id, value);
		}
		else
		{
			put(values, id, value);
		}
		if (!Objects.equals(old, value))
		{
			changes.firePropertyChange(id, old, value);
		}
	}

	private static void put(Map<String, Object> map, String id, Object value)
	{
		if (value == null)
		{
			map.remove(id);
		}
		else
		{
			map.put(id, value);
		}
	}

	private void load(Field field)
	{
		refreshing = true;
		try
		{
			Object value = current(field.id);
			if (field.enabled != null)
			{
				field.enabled.setSelected(value != null);
				setEditorEnabled(field);
			}
			if (value != null || field.enabled == null)
			{
				field.editor.set(value);
			}
		}
		finally
		{
			refreshing = false;
		}
	}

	private static void setEditorEnabled(Field field)
	{
		for (JComponent c : field.editor.getComponents())
		{
			c.setEnabled(field.enabled.isSelected());
		}
	}

	/**
	 * Writes the held edits into the map.
	 */
	public void applyChanges()
	{
		if (proxy != null)
		{
			proxy.forEach((id, value) -> put(values, id, value));
			proxy.clear();
		}
	}

	/**
	 * Drops the held edits and shows the map's values again.
	 */
	public void refreshAllFields()
	{
		if (proxy != null)
		{
			proxy.clear();
		}
		fields.values().forEach(this::load);
	}

	/**
	 * Shows the map's value of the key again, as after the map was changed elsewhere.
	 */
	public void refreshField(String id)
	{
		Field field = fields.get(id);
		if (field != null)
		{
			if (proxy != null)
			{
				proxy.remove(id);
			}
			load(field);
		}
	}

	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		changes.addPropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(String id, PropertyChangeListener listener)
	{
		changes.addPropertyChangeListener(id, listener);
	}
}
