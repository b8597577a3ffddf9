package callera.sw.app.editors.scene.layerviews;

import java.awt.Rectangle;

import callera.core.util.gfx.BlendMode;
import callera.sw.core.lib.scene.LayerBase;

/**
 * A layer of a scene as the scene editor works on it: the layer's settings, which the editor
 * changes, and the offsets that show its scrolling against the camera. toLayer gives the layer as
 * the scene keeps it.
 */
public abstract class LayerView
{
	private final int ID;
	private String name;
	private int zOrder;
	private int opacity;
	private BlendMode blendMode;
	private float scrollFactorX, scrollFactorY;
	private boolean visible, locked;
	private int xOffset, yOffset;

	protected LayerView(LayerBase layer)
	{
		ID = layer.getID();
		name = layer.getName();
		zOrder = layer.getZOrder();
		opacity = layer.getOpacity();
		blendMode = layer.getBlendMode() == null ? BlendMode.Normal : layer.getBlendMode();
		scrollFactorX = layer.getScrollFactorX();
		scrollFactorY = layer.getScrollFactorY();
		visible = layer.isVisible();
		locked = layer.isLocked();
	}

	public abstract LayerBase toLayer();

	/**
	 * How fast the layer scrolls with the camera: 1 moves with it, 0 stays on screen.
	 */
	protected float getScrollX()
	{
		return scrollFactorX;
	}

	protected float getScrollY()
	{
		return scrollFactorY;
	}

	/**
	 * A layer that scrolls slower than the camera is seen shifted by what it lags behind: at
	 * camera x 200 a layer with factor 0.5 is drawn 100 pixels to the right.
	 */
	public void cameraUpdated(Rectangle camera)
	{
		xOffset = Math.round(camera.x * (1 - getScrollX()));
		yOffset = Math.round(camera.y * (1 - getScrollY()));
	}

	public int getXOffset()
	{
		return xOffset;
	}

	public int getYOffset()
	{
		return yOffset;
	}

	public int getID()
	{
		return ID;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getZOrder()
	{
		return zOrder;
	}

	public void setZOrder(int zOrder)
	{
		this.zOrder = zOrder;
	}

	/**
	 * In percent, 100 for fully opaque.
	 */
	public int getOpacity()
	{
		return opacity;
	}

	public void setOpacity(int opacity)
	{
		this.opacity = opacity;
	}

	public BlendMode getBlendMode()
	{
		return blendMode;
	}

	public void setBlendMode(BlendMode blendMode)
	{
		this.blendMode = blendMode;
	}

	public float getScrollFactorX()
	{
		return scrollFactorX;
	}

	public float getScrollFactorY()
	{
		return scrollFactorY;
	}

	public void setScrollFactors(float x, float y)
	{
		scrollFactorX = x;
		scrollFactorY = y;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public boolean isLocked()
	{
		return locked;
	}

	public void setLocked(boolean locked)
	{
		this.locked = locked;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
