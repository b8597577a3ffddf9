package callera.sw.app.editors.scene.undo.layer;

import callera.core.util.gfx.BlendMode;
import callera.sw.app.editors.scene.layers.LayerPane;
import callera.sw.app.editors.scene.layerviews.BackgroundLayerView;
import callera.sw.app.editors.scene.layerviews.LayerView;

/**
 * New settings of a layer: opacity, blend mode and scroll factors (for a background layer, whether
 * they replace the background's own).
 */
public class EditLayerProperties extends LayerEdit
{
	/** The settings of a layer that the properties popup edits. */
	public record Settings(int opacity, BlendMode blendMode, float scrollX, float scrollY, boolean customScroll)
	{
		public static Settings of(LayerView l)
		{
			return new Settings(l.getOpacity(), l.getBlendMode(), l.getScrollFactorX(), l.getScrollFactorY(),
				l instanceof BackgroundLayerView b && b.isCustomScrollFactor());
		}
	}

	private final LayerPane pane;
	private final LayerView layer;
	private final Settings before, after;

	public EditLayerProperties(LayerPane pane, LayerView layer, Settings after)
	{
		super("scene.undo.layer.properties");
		this.pane = pane;
		this.layer = layer;
		this.before = Settings.of(layer);
		this.after = after;
	}

	@Override
	protected void apply(boolean forward)
	{
		Settings s = forward ? after : before;
		layer.setOpacity(s.opacity());
		layer.setBlendMode(s.blendMode());
		layer.setScrollFactors(s.scrollX(), s.scrollY());
		if(layer instanceof BackgroundLayerView b)
		{
			b.setCustomScrollFactor(s.customScroll());
		}
		// Renaming to the same name refreshes the layer's row and reports the change to the scene.
		pane.selectLayer(layer.getID());
		pane.renameLayer(layer, layer.getName());
	}
}
