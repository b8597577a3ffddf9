package callera.app.comp.dg;

import com.formdev.flatlaf.FlatClientProperties;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

import callera.app.comp.UI;

/**
 * Base of the editor's modal dialogs: content in the centre, a button bar at the foot. Closing
 * the window, or Escape, calls cancel(). Subclasses show the dialog themselves once built.
 */
@SuppressWarnings("serial")
public abstract class CalleraDialog extends JDialog
{
	protected JPanel buttonPanel;
	private boolean placed;

	/**
	 * Builds the button bar at once, so it exists before any content; the content only when
	 * initContent is true (else the subclass adds it once its own fields are set).
	 */
	public CalleraDialog(JFrame owner, String title, int width, int height, boolean initContent)
	{
		this(owner, title, initContent, true);
		setSize(width, height);
		setLocationRelativeTo(owner);
		placed = true;
	}

	/**
	 * Builds neither size nor what the flags leave out; the subclass adds it and packs.
	 */
	public CalleraDialog(JFrame owner, String title, boolean initContent, boolean initButtons)
	{
		super(owner, title, true);
		setLayout(new BorderLayout());
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				cancel();
			}
		});
		UI.configureRootPane(this);
		UI.bindEscapeToWindowClose(this);

		if (initButtons)
		{
			add(buttonPanel = createButtonPanel(), BorderLayout.SOUTH);
		}
		if (initContent)
		{
			add(createContentPanel(), BorderLayout.CENTER);
		}
	}

	public abstract JComponent createContentPanel();

	public abstract JPanel createButtonPanel();

	/**
	 * What closing the dialog does.
	 */
	public abstract void cancel();

	/**
	 * Lets the user resize the dialog, down to the size it has now.
	 */
	public void makeResizable()
	{
		setResizable(true);
		setMinimumSize(getSize());
	}

	/**
	 * Takes the close button off the title bar where the look and feel draws it.
	 */
	public void hideCloseButton()
	{
		getRootPane().putClientProperty(FlatClientProperties.TITLE_BAR_SHOW_CLOSE, false);
	}

	/**
	 * A dialog not sized by its constructor is centred on its owner when first shown.
	 */
	@Override
	public void setVisible(boolean visible)
	{
		if (visible && !placed)
		{
			setLocationRelativeTo(getOwner());
			placed = true;
		}
		super.setVisible(visible);
	}
}
