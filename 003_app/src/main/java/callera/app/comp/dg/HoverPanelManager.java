package callera.app.comp.dg;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;


/**
 * Shows a popup panel when the pointer rests on a part of a registered component. The supplier
 * names the part under the pointer by an id (null for none); after the initial delay on one id,
 * its panel shows, and it closes once the pointer has left both the part and the panel.
 */
public final class HoverPanelManager
{
	/**
	 * Describes the hoverable parts of one component. Points and bounds are in its coordinates.
	 */
	public interface HoverPanelSupplier
	{
		/**
		 * @return the id of the part under the pointer, or null
		 */
		Object getPanelId(MouseEvent e);

		Point getPanelLocation(MouseEvent e);

		Rectangle getHoverBounds(Object panelId);

		PopupDialog createPanel(Object panelId);
	}

	private static final int CLOSE_CHECK_MS = 200;
	private static HoverPanelManager instance;

	private final Timer showTimer;
	private final Timer closeTimer;

	private JComponent pendingComponent;
	private HoverPanelSupplier pendingSupplier;
	private MouseEvent pendingEvent;
	private Object pendingId;

	private JComponent shownComponent;
	private HoverPanelSupplier shownSupplier;
	private Object shownId;
	private PopupDialog shown;

	private HoverPanelManager()
	{
		showTimer = new Timer(750, e -> showPending());
		showTimer.setRepeats(false);
		closeTimer = new Timer(CLOSE_CHECK_MS, e -> closeIfLeft());
	}

	public static synchronized HoverPanelManager sharedInstance()
	{
		if (instance == null)
		{
			instance = new HoverPanelManager();
		}
		return instance;
	}

	/**
	 * Milliseconds the pointer must rest on a part before its panel shows.
	 */
	public void setInitialDelay(int delay)
	{
		showTimer.setInitialDelay(delay);
	}

	public void registerComponent(JComponent component, HoverPanelSupplier supplier)
	{
		MouseAdapter listener = new MouseAdapter()
		{
			@Override
			public void mouseMoved(MouseEvent e)
			{
				hovered(component, supplier, e);
			}

			@Override
			public void mouseExited(MouseEvent e)
			{
				if (pendingComponent == component)
				{
					showTimer.stop();
					pendingId = null;
				}
			}
		};
		component.addMouseMotionListener(listener);
		component.addMouseListener(listener);
	}

	private void hovered(JComponent component, HoverPanelSupplier supplier, MouseEvent e)
	{
		Object id = supplier.getPanelId(e);
		if (shown != null && shownComponent == component && Objects.equals(shownId, id))
		{
			return;
		}
		if (id == null)
		{
			showTimer.stop();
			pendingId = null;
			return;
		}
		if (!Objects.equals(id, pendingId) || pendingComponent != component)
		{
			pendingComponent = component;
			pendingSupplier = supplier;
			pendingId = id;
			showTimer.restart();
		}
		pendingEvent = e;
	}

	private void showPending()
	{
		if (pendingId == null || !pendingComponent.isShowing())
		{
			return;
		}
		close();
		Point p = pendingSupplier.getPanelLocation(pendingEvent);
		SwingUtilities.convertPointToScreen(p, pendingComponent);

		shownComponent = pendingComponent;
		shownSupplier = pendingSupplier;
		shownId = pendingId;
		shown = pendingSupplier.createPanel(pendingId);
		pendingId = null;
		shown.showAt(p);
		closeTimer.start();
	}

	private void closeIfLeft()
	{
		if (shown == null || !shown.isVisible())
		{
			close();
			return;
		}
		PointerInfo info = MouseInfo.getPointerInfo();
		if (info == null)
		{
			return;
		}
		Point pointer = info.getLocation();
		Rectangle panel = new Rectangle(shown.getLocationOnScreen(), shown.getSize());
		Rectangle part = shownSupplier.getHoverBounds(shownId);
		Point partOrigin = part.getLocation();
		SwingUtilities.convertPointToScreen(partOrigin, shownComponent);
		part.setLocation(partOrigin);
		if (!panel.contains(pointer) && !part.contains(pointer))
		{
			close();
		}
	}

	private void close()
	{
		closeTimer.stop();
		if (shown != null)
		{
			shown.cancel();
		}
		shown = null;
		shownId = null;
		shownComponent = null;
		shownSupplier = null;
	}
}
