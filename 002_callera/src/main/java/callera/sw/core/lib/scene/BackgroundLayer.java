package callera.sw.core.lib.scene;

import callera.core.util.gfx.BlendMode;
import callera.sw.core.lib.scene.background.Background;

/**
 * A layer that shows a background: a background resource, or, in the layer with ID -1, the
 * scene's colour or gradient.
 */
public final class BackgroundLayer extends LayerBase
{
	private Background background;
	private final boolean customScrollFactor;

	/**
	 * @param background null for a layer whose background is gone
	 * @param customScrollFactor whether the layer's scroll factors replace the background's own
	 */
	public BackgroundLayer(int ID, String name, int zOrder, int opacity, BlendMode blendMode, float scrollFactorX, float scrollFactorY, boolean visible, boolean locked, Background background, boolean customScrollFactor)
	{
		super(ID, name, zOrder, opacity, blendMode, scrollFactorX, scrollFactorY, visible, locked);
		this.background = background;
		this.customScrollFactor = customScrollFactor;
	}

	public Background getBackground()
	{
		return background;
	}

	public void setBackground(Background background)
	{
		this.background = background;
	}

	public boolean isCustomScrollFactor()
	{
		return customScrollFactor;
	}

	@Override
	public BackgroundLayer copy()
	{
		return new BackgroundLayer(getID(), getName(), getZOrder(), getOpacity(), getBlendMode(), getScrollFactorX(), getScrollFactorY(), isVisible(), isLocked(), background, customScrollFactor);
	}
}
