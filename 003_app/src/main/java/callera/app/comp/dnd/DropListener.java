package callera.app.comp.dnd;

import java.awt.Component;

/**
 * A component that dragged components can be dropped on. Coordinates are the pointer's, in the
 * listener's own.
 */
public interface DropListener
{
	/**
	 * Whether the listener takes part in this drag at all; if not, the search for a target goes
	 * on to its parents.
	 */
	boolean acceptsDragEvents(DragSource source, Component component);

	/**
	 * Whether the component may be dropped at the point.
	 */
	boolean canAcceptComponent(DragSource source, Component component, int x, int y);

	void componentDropped(DragSource source, Component component, int x, int y);
}
