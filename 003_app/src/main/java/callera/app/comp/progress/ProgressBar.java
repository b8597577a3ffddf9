package callera.app.comp.progress;

import java.awt.Dimension;

import javax.swing.JProgressBar;

/**
 * A slim progress bar from 0 to 100, for a row of a list.
 */
@SuppressWarnings("serial")
public class ProgressBar extends JProgressBar
{
	public ProgressBar()
	{
		super(0, 100);
		setStringPainted(false);
		setPreferredSize(new Dimension(100, 8));
		setMaximumSize(new Dimension(100, 8));
	}
}
