package callera.sw.app.editors.scene;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

import callera.app.comp.FlatPaintPanel;
import callera.app.comp.UI;
import callera.app.lnf.Theme;
import callera.core.loc.LanguagePack;

/**
 * The bar under the scene designer: where the pointer is in the scene (pixels and tile cell), the
 * zoom scale and the zoom buttons.
 */
@SuppressWarnings("serial")
public final class BottomSceneBar extends FlatPaintPanel
{
	private static final LanguagePack lang = LanguagePack.get();

	private final JLabel position = UI.createToolbarLabel("");
	private final JLabel zoom = UI.createToolbarLabel("");

	public BottomSceneBar()
	{
		super(FlatPaintPanel.BUTTON_BAR, true);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR));
		setPreferredSize(new Dimension(1, 30));

		add(Box.createHorizontalStrut(8));
		add(position);
		add(Box.createHorizontalGlue());
		add(zoom);
		add(Box.createHorizontalStrut(8));
	}

	/**
	 * Adds the zoom buttons, which zoom the canvas.
	 */
	public void setCanvas(Designer canvas)
	{
		add(UI.createZoomToolbar(canvas));
		setZoom(canvas.getZoomScale());
	}

	public void setPosition(int x, int y, int col, int row)
	{
		position.setText(lang.get("scene.bar.position", new String[] {String.valueOf(x), String.valueOf(y), String.valueOf(col), String.valueOf(row)}));
	}

	public void setZoom(float scale)
	{
		zoom.setText(Math.round(scale * 100) + "%");
	}
}
