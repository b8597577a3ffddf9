/*
 * An abstract FlatLaf icon base that holds an integer state, set before painting, which subclasses
 * read to choose their colours.
 */
package callera.app.lnf;

import com.formdev.flatlaf.icons.FlatAbstractIcon;

import java.awt.Color;

public abstract class SFlatAbstractIcon extends FlatAbstractIcon {
	/**
	 * SFlatTreeExpandedIcon reads bit 0 of this value as "row selected".
	 */
	private int iconState;

	public SFlatAbstractIcon(int width, int height, Color color) {
		super(width, height, color);
	}

	public void setIconState(int iconState) {
		this.iconState = iconState;
	}

	public int getIconState() {
		return iconState;
	}
}
