/*
 * A FlatLaf toolbar UI whose update fills an opaque toolbar with a gradient when its background
 * colour implements IGradient, and otherwise with a flat colour, before normal painting.
 */
package callera.app.lnf;

import com.formdev.flatlaf.ui.FlatToolBarUI;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class SFlatToolBarUI extends FlatToolBarUI {
	public static ComponentUI createUI( JComponent c ) {
		return new SFlatToolBarUI();
	}

	@Override
	public void update( Graphics g, JComponent c ) {
		if( c.isOpaque() ) {
			if (c.getBackground() instanceof IGradient gradient) {
				// A 400x30 bar counts as horizontal and gets a vertical gradient from y 0 to 30; a
				// taller-than-wide bar gets a horizontal one across its width.
				var horizontalBar = c.getWidth() > c.getHeight();
				((Graphics2D) g).setPaint(horizontalBar
					? gradient.createVerticalGradient(0, c.getHeight())
					: gradient.createHorizontalGradient(0, c.getWidth()));
			} else {
				g.setColor( c.getBackground() );
			}

			g.fillRect( 0, 0, c.getWidth(), c.getHeight() );
		}
		paint( g, c );
	}
}
