package callera.app.lnf;

import java.awt.Color;

import javax.swing.UIManager;

/**
 * A colour the active theme may set through a UIManager key. Without that key it keeps its own
 * value.
 */
@SuppressWarnings("serial")
public class ThemeColor extends DynamicColor
{
	private final Color defaultColor;
	private final String key;

	public ThemeColor(int rgb, String key)
	{
		super(rgb | 0xFF000000);
		this.defaultColor = new Color(rgb);
		this.key = key;
		Theme.register(this::reload);
	}

	public ThemeColor(int r, int g, int b, String key)
	{
		this(new Color(r, g, b).getRGB(), key);
	}

	void reload()
	{
		Color c = Lnf.USE_FLATLAF ? UIManager.getColor(key) : null;
		setTo(c != null ? c : defaultColor);
	}
}
