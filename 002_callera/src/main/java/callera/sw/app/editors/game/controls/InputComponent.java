package callera.sw.app.editors.game.controls;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import callera.core.loc.LanguagePack;

/**
 * Edits one key of a control: it takes the focus and binds the next key pressed to the row.
 */
@SuppressWarnings("serial")
public class InputComponent extends JLabel
{
	private static final LanguagePack lang = LanguagePack.get();

	public InputComponent(ControlItem item, int row, int keyCode)
	{
		super(lang.get("input.press"));
		setFocusable(true);
		setToolTipText(keyCode == -1 ? null : KeyEvent.getKeyText(keyCode));

		addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				e.consume();
				if(e.getKeyCode() == KeyEvent.VK_UNDEFINED)
					return;

				item.setKey(row, e.getKeyCode());
				item.refreshIcon();

				if(SwingUtilities.getAncestorOfClass(JTable.class, InputComponent.this) instanceof JTable table && table.getCellEditor() != null)
					table.getCellEditor().stopCellEditing();
			}
		});
	}

	/**
	 * The table keeps the focus when it starts editing, so the key would go to the table.
	 */
	@Override
	public void addNotify()
	{
		super.addNotify();
		SwingUtilities.invokeLater(this::requestFocusInWindow);
	}
}
