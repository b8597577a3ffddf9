package callera.app.comp;

import javax.swing.BorderFactory;
import javax.swing.JSplitPane;

/**
 * A split pane with a thin divider and no border of its own.
 */
@SuppressWarnings("serial")
public class MiniSplitPane extends JSplitPane
{
	public MiniSplitPane()
	{
		setDividerSize(3);
		setContinuousLayout(true);
		setBorder(BorderFactory.createEmptyBorder());
	}

	@Override
	public void updateUI()
	{
		super.updateUI();
		setBorder(BorderFactory.createEmptyBorder());
	}
}
