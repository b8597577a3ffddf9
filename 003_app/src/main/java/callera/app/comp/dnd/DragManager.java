package callera.app.comp.dnd;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import callera.app.comp.util.ModifierTracker;
import callera.app.comp.util.TemporaryAWTListener;

/**
 * Drags components within one window. The dragged component rides on the window's glass pane,
 * held at the point where it was grabbed (the anchor). Drop targets are the DropListeners under
 * the pointer (the deepest one that accepts the drag); while dragging they are told as
 * DragListeners, and HoverListeners are told every HOVER_TICK milliseconds while the pointer
 * rests. Releasing the mouse drops, Escape cancels.
 */
public final class DragManager
{
	/**
	 * How a dragged component is put on the glass pane and moved with the pointer. The plain
	 * dragger moves the component itself.
	 */
	public interface Dragger
	{
		default void startDrag(GlassPane pane, Component dragged)
		{
			pane.add(dragged);
			dragged.setSize(dragged.getPreferredSize());
		}

		/**
		 * @param x the new left of the component, in the glass pane
		 * @param y the new top
		 */
		default void dragTo(GlassPane pane, Component dragged, int x, int y)
		{
			dragged.setLocation(x, y);
		}

		default void endDrag(GlassPane pane, Component dragged)
		{
			pane.remove(dragged);
		}
	}

	/**
	 * The glass pane the dragged component rides on. Its clip, when set, is the visible part of
	 * the target under the pointer.
	 */
	@SuppressWarnings("serial")
	public static final class GlassPane extends JComponent
	{
		private Rectangle clip;

		GlassPane()
		{
			setLayout(null);
			setOpaque(false);
		}

		/**
		 * @return the area the dragged component should be painted in, or null for all of it
		 */
		public Rectangle getClip()
		{
			return clip;
		}
	}

	private static final int HOVER_TICK = 10;
	private static Point lastPress;

	static
	{
		ModifierTracker.install();
		Toolkit.getDefaultToolkit().addAWTEventListener(e ->
		{
			if (e.getID() == MouseEvent.MOUSE_PRESSED)
			{
				lastPress = ((MouseEvent) e).getLocationOnScreen();
			}
		}, AWTEvent.MOUSE_EVENT_MASK);
	}

	private final JRootPane rootPane;
	private final GlassPane glassPane = new GlassPane();
	private final Map<Component, HoverListener> hoverComponents = new WeakHashMap<>();
	private final Timer hoverTimer = new Timer(HOVER_TICK, e -> hoverTick());
	private final TemporaryAWTListener mouseListener;

	private DragSource source;
	private Component dragged;
	private Dragger dragger;
	private Point anchor;

	private DropListener target;
	private Component hoverComponent;
	private HoverListener hoverListener;
	private Point hoverPoint;
	private long hoverTime;

	private DragManager(JRootPane rootPane)
	{
		this.rootPane = rootPane;
		rootPane.setGlassPane(glassPane);
		mouseListener = new TemporaryAWTListener(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.KEY_EVENT_MASK)
		{
			@Override
			public void eventDispatched(AWTEvent event)
			{
				if (event instanceof MouseEvent me && dragged != null)
				{
					if (me.getID() == MouseEvent.MOUSE_DRAGGED)
					{
						dragTo(me.getLocationOnScreen());
						me.consume();
					}
					else if (me.getID() == MouseEvent.MOUSE_RELEASED)
					{
						me.consume();
						drop(me.getLocationOnScreen());
					}
				}
				else if (event instanceof KeyEvent ke && ke.getID() == KeyEvent.KEY_PRESSED && ke.getKeyCode() == KeyEvent.VK_ESCAPE && dragged != null)
				{
					ke.consume();
					cancel();
				}
			}
		};
	}

	/**
	 * The manager of the window, made on first use.
	 */
	public static synchronized DragManager get(Window window)
	{
		JRootPane root = ((RootPaneContainer) window).getRootPane();
		if (root.getClientProperty(DragManager.class) instanceof DragManager existing)
		{
			return existing;
		}
		DragManager manager = new DragManager(root);
		root.putClientProperty(DragManager.class, manager);
		return manager;
	}

	/**
	 * Whether the mouse event may start a drag: the left button, and for a drag event a pointer
	 * moved past the system's drag threshold since the press.
	 */
	public static boolean shouldBeginDrag(MouseEvent e)
	{
		if (!SwingUtilities.isLeftMouseButton(e) || e.isPopupTrigger())
		{
			return false;
		}
		if (e.getID() != MouseEvent.MOUSE_DRAGGED || lastPress == null)
		{
			return true;
		}
		Point p = e.getLocationOnScreen();
		int threshold = java.awt.dnd.DragSource.getDragThreshold();
		return Math.abs(p.x - lastPress.x) > threshold || Math.abs(p.y - lastPress.y) > threshold;
	}

	public boolean isDragging()
	{
		return dragged != null;
	}

	/**
	 * Where the dragged component was grabbed, in its own coordinates, while it is dragged and
	 * while a target takes it.
	 */
	public Point getDragAnchor()
	{
		return anchor == null ? null : new Point(anchor);
	}

	/**
	 * Starts the hover time of the current hover again from zero.
	 */
	public void resetDragTimer()
	{
		hoverTime = 0;
	}

	/**
	 * Hovers over the component are told to the listener; null takes the component's listener away.
	 */
	public void registerHoverComponent(Component component, HoverListener listener)
	{
		if (listener == null)
		{
			hoverComponents.remove(component);
		}
		else
		{
			hoverComponents.put(component, listener);
		}
	}

	/**
	 * Starts dragging the component; the mouse button must be down. Does nothing while a drag is
	 * running.
	 *
	 * @param anchorX where the component is grabbed, in its own coordinates
	 */
	public void beginDrag(DragSource source, Component component, Dragger dragger, int anchorX, int anchorY)
	{
		if (dragged != null)
		{
			return;
		}
		this.source = source;
		this.dragged = component;
		this.dragger = dragger != null ? dragger : new Dragger() {};
		this.anchor = new Point(anchorX, anchorY);

		glassPane.setVisible(true);
		this.dragger.startDrag(glassPane, component);
		mouseListener.start();
		hoverTimer.start();

		PointerInfo pointer = MouseInfo.getPointerInfo();
		if (pointer != null)
		{
			dragTo(pointer.getLocation());
		}
	}

	private void dragTo(Point screen)
	{
		Point p = new Point(screen);
		SwingUtilities.convertPointFromScreen(p, glassPane);
		dragger.dragTo(glassPane, dragged, p.x - anchor.x, p.y - anchor.y);
		glassPane.repaint();

		DropListener newTarget = findTarget(screen);
		if (target != newTarget && target instanceof DragListener old)
		{
			old.componentDraggedOut(source, dragged);
		}
		target = newTarget;
		glassPane.clip = null;
		if (target != null)
		{
			Component c = (Component) target;
			Rectangle visible = c instanceof JComponent jc ? jc.getVisibleRect() : new Rectangle(c.getSize());
			glassPane.clip = SwingUtilities.convertRectangle(c, visible, glassPane);
			if (target instanceof DragListener listener)
			{
				Point local = local(screen, c);
				listener.componentDragged(source, dragged, local.x, local.y);
			}
		}

		updateHover(screen);
	}

	private void updateHover(Point screen)
	{
		Component newComponent = null;
		HoverListener newListener = null;
		for (Component c = componentAt(screen); c != null; c = c.getParent())
		{
			HoverListener l = hoverComponents.get(c);
			if (l == null && c instanceof HoverListener own)
			{
				l = own;
			}
			if (l != null && l.acceptsDragEvents(source, dragged))
			{
				newComponent = c;
				newListener = l;
				break;
			}
		}

		if (newListener != hoverListener || newComponent != hoverComponent)
		{
			endHover();
			hoverComponent = newComponent;
			hoverListener = newListener;
			hoverTime = 0;
		}
		hoverPoint = newComponent != null ? local(screen, newComponent) : null;
	}

	private void hoverTick()
	{
		if (hoverListener != null && hoverPoint != null)
		{
			hoverTime += HOVER_TICK;
			hoverListener.componentHovered(source, dragged, hoverPoint.x, hoverPoint.y, hoverTime);
		}
	}

	private void endHover()
	{
		if (hoverListener != null)
		{
			hoverListener.componentHoverEnded(source, dragged);
		}
		hoverListener = null;
		hoverComponent = null;
		hoverPoint = null;
	}

	private void drop(Point screen)
	{
		DropListener dropTarget = findTarget(screen);
		Point local = dropTarget != null ? local(screen, (Component) dropTarget) : null;
		boolean accepted = dropTarget != null && dropTarget.canAcceptComponent(source, dragged, local.x, local.y);

		DragSource dragSource = source;
		Component component = dragged;
		Point grabbed = anchor;
		if (accepted && target == dropTarget)
		{
			// The target drops the component where its last drag left it (its highlights), so it
			// is not told the drag went out.
			target = null;
		}
		finish();

		if (accepted)
		{
			// The target places the component by where it was grabbed (getDragAnchor).
			anchor = grabbed;
			try
			{
				dropTarget.componentDropped(dragSource, component, local.x, local.y);
			}
			finally
			{
				anchor = null;
			}
			dragSource.dragCompleted(component, dropTarget);
		}
		else
		{
			dragSource.dragCancelled(component);
		}
	}

	/**
	 * Ends the drag with no target taking the component.
	 */
	public void cancel()
	{
		if (dragged != null)
		{
			DragSource dragSource = source;
			Component component = dragged;
			finish();
			dragSource.dragCancelled(component);
		}
	}

	private void finish()
	{
		hoverTimer.stop();
		mouseListener.stop();
		endHover();
		if (target instanceof DragListener listener)
		{
			listener.componentDraggedOut(source, dragged);
		}
		target = null;
		dragger.endDrag(glassPane, dragged);
		glassPane.clip = null;
		glassPane.setVisible(false);
		glassPane.repaint();

		source = null;
		dragged = null;
		dragger = null;
		anchor = null;
	}

	private DropListener findTarget(Point screen)
	{
		for (Component c = componentAt(screen); c != null; c = c.getParent())
		{
			if (c instanceof DropListener listener && listener.acceptsDragEvents(source, dragged))
			{
				return listener;
			}
		}
		return null;
	}

	private Component componentAt(Point screen)
	{
		Container layered = rootPane.getLayeredPane();
		Point p = new Point(screen);
		SwingUtilities.convertPointFromScreen(p, layered);
		return SwingUtilities.getDeepestComponentAt(layered, p.x, p.y);
	}

	private static Point local(Point screen, Component c)
	{
		Point p = new Point(screen);
		SwingUtilities.convertPointFromScreen(p, c);
		return p;
	}
}
