package callera.sw.core.lib.scene;

import callera.core.util.gfx.BlendMode;

/**
 * What every layer of a scene has. The z-order places a layer among the others: 0 is the top
 * layer, higher values lie further down.
 */
public abstract class LayerBase
{
	private final int ID;
	private final String name;
	private final int zOrder;
	private final int opacity;
	private final BlendMode blendMode;
	private final float scrollFactorX;
	private final float scrollFactorY;
	private final boolean visible;
	private final boolean locked;

	/**
	 * @param opacity in percent, 100 for fully opaque
	 * @param blendMode null stands for BlendMode.Normal
	 */
	protected LayerBase(int ID, String name, int zOrder, int opacity, BlendMode blendMode, float scrollFactorX, float scrollFactorY, boolean visible, boolean locked)
	{
		this.ID = ID;
		this.name = name;
		this.zOrder = zOrder;
		this.opacity = opacity;
		this.blendMode = blendMode;
		this.scrollFactorX = scrollFactorX;
		this.scrollFactorY = scrollFactorY;
		this.visible = visible;
		this.locked = locked;
	}

	/**
	 * An equal layer that shares nothing mutable with this one.
	 */
	public abstract LayerBase copy();

	public int getID()
	{
		return ID;
	}

	public String getName()
	{
		return name;
	}

	public int getZOrder()
	{
		return zOrder;
	}

	public int getOpacity()
	{
		return opacity;
	}

	public BlendMode getBlendMode()
	{
		return blendMode;
	}

	public float getScrollFactorX()
	{
		return scrollFactorX;
	}

	public float getScrollFactorY()
	{
		return scrollFactorY;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public boolean isLocked()
	{
		return locked;
	}
}
