/*
 * Builds a popup with two spinners and a colour box, each seeded from the designer canvas's
 * current grid. Every change is pushed straight back to the canvas through one shared apply step.
 * There is no confirm or cancel, so closing the popup keeps whatever was last applied. The popup
 * opens at the given screen point with the canvas as its invoker.
 */
package callera.sw.app.editors.scene.dialogs;

import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeListener;

import com.jidesoft.combobox.ColorComboBox;

import callera.app.comp.dg.DialogPanel;
import callera.app.lnf.Theme;
import callera.core.loc.LanguagePack;
import callera.sw.app.editors.scene.Designer;
import callera.sw.app.editors.scene.EditorSceneModel;

/**
 * The popup that sets the designer's grid: cell width, cell height and line colour, applied as
 * they change.
 */
public final class GridProperties
{
	private static final LanguagePack lang = LanguagePack.get();

	private GridProperties()
	{
	}

	/**
	 * @param screen where the popup opens, in screen coordinates
	 */
	public static void show(EditorSceneModel model, Point screen)
	{
		Designer canvas = model.getCanvas();
		// Cell sizes run from 1 to 4096 in steps of 1, and the spinner model throws if the
		// canvas's current size lies outside that range.
		JSpinner width = new JSpinner(new SpinnerNumberModel(canvas.getGridWidth(), 1, 4096, 1));
		JSpinner height = new JSpinner(new SpinnerNumberModel(canvas.getGridHeight(), 1, 4096, 1));
		ColorComboBox color = new ColorComboBox();
		color.setSelectedColor(canvas.getGridColor());

		// Both spinners and the colour box feed this same step, which always sends all three
		// values; a cleared colour (null) falls back to the canvas's current colour instead of
		// passing null on.
		Runnable apply = () -> canvas.setGrid((Integer) width.getValue(), (Integer) height.getValue(),
			color.getSelectedColor() == null ? canvas.getGridColor() : color.getSelectedColor());
		ChangeListener changed = e -> apply.run();
		width.addChangeListener(changed);
		height.addChangeListener(changed);
		color.addActionListener(e -> apply.run());

		DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR);
		panel.addHeader(lang.get("grid.title"));
		panel.addGenericRow(lang.get("grid.width"), width);
		panel.addGenericRow(lang.get("grid.height"), height);
		panel.addColorPicker(lang.get("grid.color"), color);
		panel.finishBlock();

		JPopupMenu popup = new JPopupMenu();
		popup.setBorder(BorderFactory.createLineBorder(Theme.BORDER_COLOR));
		popup.add(panel);
		popup.setLocation(screen);
		popup.setInvoker(canvas);
		popup.setVisible(true);
	}
}
