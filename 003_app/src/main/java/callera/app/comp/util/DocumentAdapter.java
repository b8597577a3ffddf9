package callera.app.comp.util;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Turns every text change of a document into one call of {@link #update()}.
 */
public abstract class DocumentAdapter implements DocumentListener
{
	private final boolean withAttributeChanges;

	/**
	 * @param withAttributeChanges whether changes of style attributes alone also count
	 */
	public DocumentAdapter(boolean withAttributeChanges)
	{
		this.withAttributeChanges = withAttributeChanges;
	}

	protected abstract void update();

	@Override
	public void insertUpdate(DocumentEvent e)
	{
		update();
	}

	@Override
	public void removeUpdate(DocumentEvent e)
	{
		update();
	}

	@Override
	public void changedUpdate(DocumentEvent e)
	{
		if (withAttributeChanges)
		{
			update();
		}
	}
}
