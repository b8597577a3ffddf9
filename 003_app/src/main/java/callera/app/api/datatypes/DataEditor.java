package callera.app.api.datatypes;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JComponent;

/**
 * Edits one value of a property sheet through the components it hands out.
 */
public abstract class DataEditor<T>
{
	private final List<Consumer<T>> listeners = new ArrayList<>();

	public abstract void set(T value);

	public abstract T getValue();

	public abstract JComponent[] getComponents();

	/**
	 * The listener receives the value each time the user changes it.
	 */
	public void addListener(Consumer<T> listener)
	{
		listeners.add(listener);
	}

	/**
	 * Called by the editor when the user has changed the value.
	 */
	protected void updated()
	{
		T value = getValue();
		for (Consumer<T> listener : listeners)
		{
			listener.accept(value);
		}
	}
}
