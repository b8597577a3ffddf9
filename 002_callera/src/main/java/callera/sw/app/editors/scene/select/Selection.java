package callera.sw.app.editors.scene.select;

import java.awt.Rectangle;
import java.awt.geom.Area;

import callera.sw.app.editors.scene.EditorSceneModel;

/**
 * Something the scene editor can select: an actor, a tile cell, a joint, a region or a group of
 * these. Positions and bounds are in scene pixels; calculateBounds refreshes the bounds after the
 * object changed.
 */
public abstract class Selection
{
	protected final Rectangle bounds = new Rectangle();
	private boolean selected;

	public abstract void calculateBounds();

	/**
	 * Moves the object so its position (getX, getY) becomes x, y.
	 */
	public abstract void setLocation(EditorSceneModel model, int x, int y);

	public Rectangle getBounds()
	{
		return new Rectangle(bounds);
	}

	/**
	 * The outline the object covers; its bounds unless the object is turned or round.
	 */
	public Area getArea()
	{
		return new Area(getBounds());
	}

	public int getX()
	{
		return bounds.x;
	}

	public int getY()
	{
		return bounds.y;
	}

	public int getWidth()
	{
		return bounds.width;
	}

	public int getHeight()
	{
		return bounds.height;
	}

	public float getScaleX()
	{
		return 1;
	}

	public float getScaleY()
	{
		return 1;
	}

	public float getAngle()
	{
		return 0;
	}

	/**
	 * The layer the object lies on, -1 for objects outside the layers.
	 */
	public int getLayerID()
	{
		return -1;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}
}
