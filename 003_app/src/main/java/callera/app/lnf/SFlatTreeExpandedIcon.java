/*
 * An expanded tree arrow that reuses the collapsed icon's drawing, rotated a quarter turn, and
 * chooses its colour from the tree UI's selected or unselected arrow colours.
 */
package callera.app.lnf;

import java.awt.Component;
import java.awt.Graphics2D;

import javax.swing.UIManager;

public class SFlatTreeExpandedIcon extends SFlatTreeCollapsedIcon {
	public SFlatTreeExpandedIcon() {
		super( UIManager.getColor( "Tree.icon.expandedColor" ) );
	}

	@Override
	void setStyleColorFromTreeUI( Component c, Graphics2D g ) {
		setStyleColorFromTreeUI( c, g, ui -> {
			if(ui instanceof SFlatTreeUI sui) {
				// bit 0 of the icon state marks a selected row
				if (sui.arrowSelectedColor != null && sui.arrowUnselectedColor != null)
					return ((getIconState() & 1) > 0)
						? sui.arrowSelectedColor
						: sui.arrowUnselectedColor;
			}
			// This fallback applies to a UI other than SFlatTreeUI, and to an SFlatTreeUI in which
			// either arrow colour is null.
			return ui.iconExpandedColor;
		} );
	}

	@Override
	void rotate(Component c, Graphics2D g) {
		// Turns the parent's drawing 90 degrees clockwise about the icon centre, for example (8,
		// 8) for a 16x16 icon.
		g.rotate(Math.toRadians(90), width / 2.0, height / 2.0);
	}
}
