package callera.app.comp;

import java.util.Collection;
import java.util.function.Supplier;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A combo box that, given a source, takes its items again from it each time its list opens,
 * keeping the selection.
 */
@SuppressWarnings("serial")
public class UpdatingCombo<T> extends JComboBox<T>
{
	private final DefaultComboBoxModel<T> model = new DefaultComboBoxModel<>();

	/**
	 * @param source the items offered when the list opens, or null to keep the first ones
	 */
	public UpdatingCombo(Collection<T> items, Supplier<? extends Collection<T>> source)
	{
		setModel(model);
		model.addAll(items);

		if (source != null)
		{
			addPopupMenuListener(new PopupMenuListener()
			{
				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e)
				{
					Object selected = getSelectedItem();
					model.removeAllElements();
					model.addAll(source.get());
					model.setSelectedItem(selected);
				}

				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
				{
				}

				@Override
				public void popupMenuCanceled(PopupMenuEvent e)
				{
				}
			});
		}
	}

	@SuppressWarnings("unchecked")
	public T getSelected()
	{
		return (T) getSelectedItem();
	}
}
