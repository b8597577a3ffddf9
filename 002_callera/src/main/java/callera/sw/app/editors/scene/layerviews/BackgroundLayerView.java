/*
 * Adds the layer's background and a custom-scroll flag to the base layer view. It overrides the
 * scroll factors that cameraUpdated uses for the offsets. With the flag set, or with a background
 * that is not an EditableBackground, the layer's own factors apply; otherwise the background's
 * parallax factors do.
 */
package callera.sw.app.editors.scene.layerviews;

import callera.sw.core.lib.background.EditableBackground;
import callera.sw.core.lib.scene.BackgroundLayer;
import callera.sw.core.lib.scene.background.Background;

/**
 * A layer showing a background. Unless the layer sets its own scroll factors, it scrolls by its
 * background's parallax factors.
 */
public class BackgroundLayerView extends LayerView
{
	private Background background;
	private boolean customScrollFactor;

	public BackgroundLayerView(BackgroundLayer layer)
	{
		super(layer);
		background = layer.getBackground();
		customScrollFactor = layer.isCustomScrollFactor();
	}

	public Background getBackground()
	{
		return background;
	}

	public boolean isCustomScrollFactor()
	{
		return customScrollFactor;
	}

	public void setCustomScrollFactor(boolean customScrollFactor)
	{
		this.customScrollFactor = customScrollFactor;
	}

	@Override
	protected float getScrollX()
	{
		// The pattern binding b is only read on the branch where the instanceof test passed and
		// the flag is clear.
		return customScrollFactor || !(background instanceof EditableBackground b) ? getScrollFactorX() : (float) b.getXParallaxFactor();
	}

	@Override
	protected float getScrollY()
	{
		return customScrollFactor || !(background instanceof EditableBackground b) ? getScrollFactorY() : (float) b.getYParallaxFactor();
	}

	@Override
	public BackgroundLayer toLayer()
	{
		// The saved layer keeps its own stored factors, not the parallax. A background with
		// parallax 0.5 and a stored factor of 1 scrolls at 0.5 in the editor but saves 1.
		return new BackgroundLayer(getID(), getName(), getZOrder(), getOpacity(), getBlendMode(), getScrollFactorX(), getScrollFactorY(),
			isVisible(), isLocked(), background, customScrollFactor);
	}
}
