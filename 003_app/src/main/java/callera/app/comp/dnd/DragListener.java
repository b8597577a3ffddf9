package callera.app.comp.dnd;

import java.awt.Component;

/**
 * A drop target told while a component is dragged over it. Coordinates are the pointer's, in the
 * listener's own.
 */
public interface DragListener
{
	void componentDragged(DragSource source, Component draggedComponent, int x, int y);

	/**
	 * The pointer left the listener, or the drag ended.
	 */
	void componentDraggedOut(DragSource source, Component draggedComponent);
}
