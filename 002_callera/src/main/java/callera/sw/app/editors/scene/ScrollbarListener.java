package callera.sw.app.editors.scene;

import java.awt.Component;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * Repaints a scrolled component whenever its scroll bars move, by dragging or by the wheel, so
 * whatever it paints relative to the view follows at once.
 */
public class ScrollbarListener implements AdjustmentListener, MouseWheelListener
{
	private final Component component;

	public ScrollbarListener(Component component)
	{
		this.component = component;
	}

	@Override
	public void adjustmentValueChanged(AdjustmentEvent e)
	{
		component.repaint();
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e)
	{
		component.repaint();
	}
}
