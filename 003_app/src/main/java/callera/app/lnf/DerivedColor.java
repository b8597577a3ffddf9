package callera.app.lnf;

import java.awt.Color;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import javax.swing.UIManager;

/**
 * A colour computed from the look and feel, computed again whenever the theme's colours reload.
 */
@SuppressWarnings("serial")
public class DerivedColor extends DynamicColor
{
	private final Supplier<Color> source;

	private DerivedColor(Supplier<Color> source)
	{
		super(source.get().getRGB());
		this.source = source;
		Theme.register(() -> setTo(source.get()));
	}

	/**
	 * Lightens a dark colour and darkens a light one, for a line that stands out on it.
	 */
	public static final UnaryOperator<Color> BRIGHTER_OR_DARKER = c ->
		(c.getRed() * 299 + c.getGreen() * 587 + c.getBlue() * 114) / 1000 < 128 ? c.brighter() : c.darker();

	/**
	 * The colour computed from the base colour, again whenever the theme's colours reload.
	 */
	public static DerivedColor of(Color base, UnaryOperator<Color> derivation)
	{
		return new DerivedColor(() -> derivation.apply(new Color(base.getRGB(), true)));
	}

	/**
	 * The colour under the UIManager key, or the default while the look and feel has none.
	 */
	public static DerivedColor defaultOrProperty(Color defaultColor, String key)
	{
		return new DerivedColor(() ->
		{
			Color c = UIManager.getColor(key);
			return c != null ? c : defaultColor;
		});
	}
}
