package callera.app.main;

import javax.swing.JFrame;

/**
 * The application's main frame. The one made last is the one dialogs and pages take as owner.
 */
@SuppressWarnings("serial")
public class MainWindow extends JFrame
{
	private static MainWindow instance;

	public MainWindow(String title)
	{
		super(title);
		instance = this;
	}

	/**
	 * @return the main window, or null before it is made
	 */
	public static MainWindow get()
	{
		return instance;
	}
}
