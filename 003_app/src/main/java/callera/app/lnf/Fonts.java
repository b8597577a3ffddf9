package callera.app.lnf;

import java.awt.Font;

import javax.swing.UIManager;

/**
 * The fonts of the classic look, derived from the installed look and feel's label font. Set as a
 * service (SWC) once the look and feel is installed.
 */
public class Fonts
{
	private final Font plain;
	private final Font normal;
	private final Font bold;
	private final Font smallBold;
	private final Font titleBold;
	private final Font toolbar;
	private final Font block;
	private final Font blockField;
	private final Font nevis;

	public Fonts()
	{
		Font base = UIManager.getFont("Label.font");
		if (base == null)
		{
			base = new Font(Font.DIALOG, Font.PLAIN, 12);
		}

		plain = base.deriveFont(Font.PLAIN);
		normal = plain.deriveFont(12f);
		bold = plain.deriveFont(Font.BOLD);
		smallBold = bold.deriveFont(bold.getSize2D() - 2);
		titleBold = bold.deriveFont(bold.getSize2D() + 4);
		toolbar = plain.deriveFont(plain.getSize2D() - 1);
		block = bold.deriveFont(11f);
		blockField = plain.deriveFont(11f);
		// The display face of titles; where it is not installed Java gives its logical default.
		nevis = new Font("Nevis", Font.PLAIN, 12);
	}

	/**
	 * The text on snippet blocks.
	 */
	public Font getBlockFont()
	{
		return block;
	}

	/**
	 * The text in the fields of snippet blocks.
	 */
	public Font getBlockFieldFont()
	{
		return blockField;
	}

	public Font getNevisFont()
	{
		return nevis;
	}

	public Font getPlainFont()
	{
		return plain;
	}

	public Font getNormalFont()
	{
		return normal;
	}

	public Font getBoldFont()
	{
		return bold;
	}

	public Font getSmallBoldFont()
	{
		return smallBold;
	}

	public Font getTitleBoldFont()
	{
		return titleBold;
	}

	public Font getToolbarFont()
	{
		return toolbar;
	}
}
