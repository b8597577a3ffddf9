package callera.app.comp.dnd;

import java.awt.Component;

/**
 * Where a component is dragged from (see DragManager.beginDrag). Told how the drag ended.
 */
public interface DragSource
{
	/**
	 * The drag ended with no target taking the component; the source gets it back.
	 */
	void dragCancelled(Component draggedComponent);

	/**
	 * The target took the component.
	 */
	default void dragCompleted(Component draggedComponent, DropListener dragTarget)
	{
	}
}
