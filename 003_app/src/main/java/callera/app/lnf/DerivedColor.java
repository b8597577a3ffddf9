package callera.app.lnf;

import java.awt.Color;
import java.util.function.Supplier;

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
