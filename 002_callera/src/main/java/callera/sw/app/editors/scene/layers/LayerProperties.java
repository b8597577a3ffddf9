/*
 * Snapshots a layer's settings and seeds the popup's controls from that snapshot. The controls
 * change nothing while the popup is open. When the popup is about to hide, a second snapshot is
 * built from the controls and compared with the first. Only if they differ does the pane commit
 * one EditLayerProperties edit.
 */
package callera.sw.app.editors.scene.layers;

import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import callera.app.comp.dg.DialogPanel;
import callera.app.lnf.Theme;
import callera.core.loc.LanguagePack;
import callera.core.util.gfx.BlendMode;
import callera.sw.app.editors.scene.layerviews.BackgroundLayerView;
import callera.sw.app.editors.scene.layerviews.LayerView;
import callera.sw.app.editors.scene.undo.layer.EditLayerProperties;

/**
 * The popup that edits a layer's opacity, blend mode and scroll factors; when it closes, changed
 * settings become one undoable edit.
 */
public final class LayerProperties
{
	private static final LanguagePack lang = LanguagePack.get();

	private LayerProperties()
	{
	}

	/**
	 * @param screen where the popup opens, in screen coordinates
	 */
	public static void show(LayerView layer, LayerPane pane, Point screen)
	{
		EditLayerProperties.Settings now = EditLayerProperties.Settings.of(layer);

		// Opacity is a percentage from 0 to 100 in steps of 5, and the scroll factors run from
		// -100 to 100 in steps of 0.1. A snapshot value outside either range makes the spinner
		// model throw.
		JSpinner opacity = new JSpinner(new SpinnerNumberModel(now.opacity(), 0, 100, 5));
		JComboBox<BlendMode> blend = new JComboBox<>(BlendMode.values());
		blend.setSelectedItem(now.blendMode());
		JSpinner scrollX = new JSpinner(new SpinnerNumberModel(now.scrollX(), -100.0, 100.0, 0.1));
		JSpinner scrollY = new JSpinner(new SpinnerNumberModel(now.scrollY(), -100.0, 100.0, 0.1));
		// The custom-scroll box is always built but only shown for background layers, so for other
		// layers it keeps the snapshot's value and never makes the settings differ.
		JCheckBox custom = new JCheckBox();
		custom.setSelected(now.customScroll());

		DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR);
		panel.addHeader(layer.getName());
		panel.addGenericRow(lang.get("layer.opacity"), opacity);
		panel.addGenericRow(lang.get("layer.blend"), blend);
		if(layer instanceof BackgroundLayerView)
		{
			panel.addCheckbox(lang.get("layer.customscroll"), custom);
		}
		panel.addGenericRow(lang.get("layer.scrollx"), scrollX);
		panel.addGenericRow(lang.get("layer.scrolly"), scrollY);
		panel.finishBlock();

		JPopupMenu popup = new JPopupMenu();
		popup.setBorder(BorderFactory.createLineBorder(Theme.BORDER_COLOR));
		popup.add(panel);
		popup.addPopupMenuListener(new PopupMenuListener()
		{
			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
			{
				EditLayerProperties.Settings edited = new EditLayerProperties.Settings(((Number) opacity.getValue()).intValue(),
					(BlendMode) blend.getSelectedItem(), ((Number) scrollX.getValue()).floatValue(), ((Number) scrollY.getValue()).floatValue(),
					custom.isSelected());
				// Closing without changes, for example with opacity left at 80 and nothing else
				// touched, gives equal settings and adds no undo step.
				if(!edited.equals(now))
				{
					pane.commitEdits(new EditLayerProperties(pane, layer, edited));
				}
			}

			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e)
			{
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e)
			{
			}
		});

		// popup.show takes coordinates relative to the invoker, so the screen point is copied and
		// converted into the pane's space, which leaves the caller's point unchanged.
		Point p = new Point(screen);
		SwingUtilities.convertPointFromScreen(p, pane);
		popup.show(pane, p.x, p.y);
	}
}
