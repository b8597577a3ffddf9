package callera.app.comp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * Holds a component in a scroll pane's viewport while keeping it to the viewport's size along
 * the restricted axes, so only the others scroll.
 */
@SuppressWarnings("serial")
public class RestrictedScrollablePanel extends JPanel implements Scrollable
{
	/**
	 * The width follows the viewport's.
	 */
	public static final int RESTRICT_WIDTH = 1;
	/**
	 * The height follows the viewport's.
	 */
	public static final int RESTRICT_HEIGHT = 2;

	private static final int UNIT = 16;

	private final int restriction;

	/**
	 * @param restriction RESTRICT_WIDTH, RESTRICT_HEIGHT or both or-ed together
	 */
	public RestrictedScrollablePanel(int restriction, JComponent content)
	{
		super(new BorderLayout());
		this.restriction = restriction;
		setOpaque(false);
		add(content, BorderLayout.CENTER);
	}

	@Override
	public Dimension getPreferredScrollableViewportSize()
	{
		return getPreferredSize();
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
	{
		return UNIT;
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
	{
		return orientation == SwingConstants.VERTICAL ? visibleRect.height - UNIT : visibleRect.width - UNIT;
	}

	@Override
	public boolean getScrollableTracksViewportWidth()
	{
		return (restriction & RESTRICT_WIDTH) != 0;
	}

	@Override
	public boolean getScrollableTracksViewportHeight()
	{
		return (restriction & RESTRICT_HEIGHT) != 0;
	}
}
