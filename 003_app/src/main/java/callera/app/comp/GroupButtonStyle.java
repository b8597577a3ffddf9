/*
 * Holds an immutable set of eight colours for one look of a grouped button, picked by state at
 * paint time. All fields are public and final. Accessor methods return six of them;
 * hoverBackground and focusedBorderColor are read only as fields. apply sets only the button's
 * text colour.
 */
package callera.app.comp;

import java.awt.Color;

import javax.swing.AbstractButton;

/**
 * The colours a grouped button paints with, by state.
 */
public final class GroupButtonStyle
{
	public final Color plainBackground;
	public final Color hoverBackground;
	public final Color selectedBackground;
	public final Color plainBorderColor;
	public final Color hoveredBorderColor;
	public final Color focusedBorderColor;
	public final Color textColor;
	public final Color selectedTextColor;

	public GroupButtonStyle(Color plainBackground, Color hoverBackground, Color selectedBackground,
		Color plainBorderColor, Color hoveredBorderColor, Color focusedBorderColor,
		Color textColor, Color selectedTextColor)
	{
		this.plainBackground = plainBackground;
		this.hoverBackground = hoverBackground;
		this.selectedBackground = selectedBackground;
		this.plainBorderColor = plainBorderColor;
		this.hoveredBorderColor = hoveredBorderColor;
		this.focusedBorderColor = focusedBorderColor;
		this.textColor = textColor;
		this.selectedTextColor = selectedTextColor;
	}

	public Color plainBackground()
	{
		return plainBackground;
	}

	public Color selectedBackground()
	{
		return selectedBackground;
	}

	public Color plainBorderColor()
	{
		return plainBorderColor;
	}

	public Color hoveredBorderColor()
	{
		return hoveredBorderColor;
	}

	public Color textColor()
	{
		return textColor;
	}

	public Color selectedTextColor()
	{
		return selectedTextColor;
	}

	/**
	 * Gives the button this style's text colour.
	 *
	 * @return this style
	 */
	public GroupButtonStyle apply(AbstractButton button)
	{
		// The selection is read once, at the time of the call. A later toggle does not change the
		// text colour unless apply is called again.
		button.setForeground(button.isSelected() ? selectedTextColor : textColor);
		return this;
	}
}
