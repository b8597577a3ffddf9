/*
 * Paints the icon and text of a toolbar button into rectangles computed by the caller. The icon
 * goes at full opacity, at 70% while pressed or selected, and at 40% while disabled. The text
 * colour comes from the button's foreground or, when disabled, from Button.disabledText.
 */
package callera.app.lnf;

import com.formdev.flatlaf.ui.FlatButtonUI;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * Paints a toolbar button in the manner of a unified macOS toolbar: no background, the icon
 * dimmed while pressed or disabled, the text below it.
 */
final class SUnifiedToolbarButton
{
	private SUnifiedToolbarButton() {}

	static void paintIconForUnifiedToolbarButton(Graphics g, JComponent c, Rectangle iconRect)
	{
		AbstractButton b = (AbstractButton) c;
		ButtonModel model = b.getModel();
		// If the chosen icon is null, the method returns and nothing is painted for the icon.
		Icon icon = model.isEnabled() ? b.getIcon() : b.getDisabledIcon();
		if (icon == null)
		{
			return;
		}

		// The composite is set on a copy so the alpha does not carry into the text painted
		// afterwards with the same Graphics.
		Graphics2D g2 = (Graphics2D) g.create();
		if (!model.isEnabled())
		{
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
		}
		else if (model.isPressed() || model.isSelected())
		{
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f));
		}
		icon.paintIcon(c, g2, iconRect.x, iconRect.y);
		g2.dispose();
	}

	static void paintTextForUnifiedToolbarButton(Graphics g, JComponent c, Rectangle textRect, String text)
	{
		AbstractButton b = (AbstractButton) c;
		Color fg = b.isEnabled() ? b.getForeground() : UIManager.getColor("Button.disabledText");
		FlatButtonUI.paintText(g, b, textRect, text, fg);
	}
}
