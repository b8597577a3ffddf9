package callera.sw.core.lib.scene;

import java.awt.Color;

import callera.core.util.gfx.BlendMode;

/**
 * A layer that holds tiles and actors. Its tiles are kept in the scene's Terrain under the
 * layer's ID.
 */
public final class InteractiveLayer extends LayerBase
{
	private final Color handleColor;

	/**
	 * @param handleColor the colour the editor marks the layer's objects with
	 */
	public InteractiveLayer(int ID, String name, int zOrder, int opacity, BlendMode blendMode, float scrollFactorX, float scrollFactorY, boolean visible, boolean locked, Color handleColor)
	{
		super(ID, name, zOrder, opacity, blendMode, scrollFactorX, scrollFactorY, visible, locked);
		this.handleColor = handleColor;
	}

	public Color getHandleColor()
	{
		return handleColor;
	}

	@Override
	public InteractiveLayer copy()
	{
		return new InteractiveLayer(getID(), getName(), getZOrder(), getOpacity(), getBlendMode(), getScrollFactorX(), getScrollFactorY(), isVisible(), isLocked(), handleColor);
	}
}
