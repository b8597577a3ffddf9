package callera.app.comp.dg;

import java.awt.BorderLayout;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;

import callera.app.lnf.Theme;
import callera.app.main.MainWindow;

/**
 * A small undecorated window over the main window, such as the information shown while the
 * pointer rests on something. Subclasses give its contents and button bar, which are built when
 * it is first shown.
 */
@SuppressWarnings("serial")
public abstract class PopupDialog extends JDialog
{
	private boolean built;

	public PopupDialog()
	{
		super(MainWindow.get(), false);
		setUndecorated(true);
		setFocusableWindowState(false);
		setBackground(Theme.NEUTRAL_BG_COLOR);
	}

	public abstract JPanel createContents();

	public abstract JPanel createButtonBar();

	/**
	 * Builds the window on first use and shows it with its top left at the screen point.
	 */
	public void showAt(Point screenLocation)
	{
		if (!built)
		{
			built = true;
			JPanel root = new JPanel(new BorderLayout());
			root.setBackground(Theme.NEUTRAL_BG_COLOR);
			root.setBorder(BorderFactory.createLineBorder(Theme.BORDER_COLOR));
			root.add(createContents(), BorderLayout.CENTER);
			JPanel buttons = createButtonBar();
			if (buttons != null)
			{
				root.add(buttons, BorderLayout.SOUTH);
			}
			setContentPane(root);
			pack();
		}
		setLocation(screenLocation);
		setVisible(true);
	}

	/**
	 * Closes the window.
	 */
	public void cancel()
	{
		setVisible(false);
		dispose();
	}
}
