package callera.app.comp.dnd;

import java.awt.Component;

/**
 * Told, every few milliseconds, while a dragged component rests over a component (itself, or one
 * registered with DragManager.registerHoverComponent). Coordinates are the pointer's in that
 * component; time counts the milliseconds since the hover began or the drag timer was reset.
 */
public interface HoverListener
{
	boolean acceptsDragEvents(DragSource source, Component component);

	void componentHovered(DragSource source, Component component, int x, int y, long time);

	void componentHoverEnded(DragSource source, Component component);
}
