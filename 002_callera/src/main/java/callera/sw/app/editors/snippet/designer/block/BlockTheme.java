/*
 * Defines named four-color palettes (main, shadow and two lighter tones) for snippet designer
 * blocks and keeps their colors in step with the look-and-feel. Each palette is built from
 * hard-coded RGB constants: their values are copied into mutable DynamicColor instances, and the
 * constants are kept as originals. When FlatLaf is in use outside text mode, the static
 * initializer reflects over the class's static BlockTheme fields, and so does any later reload. A
 * palette fully defined in UIDefaults is copied in; otherwise its originals are restored and
 * tinted to one common hue with scaled saturation and lightness. THEMES lets callers look palettes
 * up by id.
 */
package callera.sw.app.editors.snippet.designer.block;

import com.formdev.flatlaf.util.HSLColor;

import java.awt.Color;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.swing.UIManager;

import callera.app.lnf.DynamicColor;
import callera.app.lnf.Lnf;
import callera.app.lnf.Theme;
import callera.core.api.IdeMode;

public class BlockTheme
{
	/**
	 * Used both as the middle segment of the UIDefaults keys such as "Block.<id>.main" and as the
	 * key in THEMES.
	 */
	public final String id;
	/**
	 * These instances are updated in place by reloadColorsFromUiDefaults, so code holding a
	 * reference sees new colors without reading the field again.
	 */
	public final DynamicColor main;
	public final DynamicColor shadow;
	public final DynamicColor light1;
	public final DynamicColor light2;

	/**
	 * Baseline colors that are never changed; each fallback reload starts from these, so repeated
	 * saturation and lightness scaling does not compound.
	 */
	private final Color mainOriginal;
	private final Color shadowOriginal;
	private final Color light1Original;
	private final Color light2Original;

	//Note: These only take precedence if UIDefaults doesn't define specific sets of colors for each specific block.
	private static final Color ORANGE_MAIN = new Color(200, 140, 55);
	private static final Color ORANGE_SHADOW = new Color(150, 100, 60);
	private static final Color ORANGE_LIGHT1 = new Color(210, 150, 65);
	private static final Color ORANGE_LIGHT2 = new Color(220, 160, 75);

	private static final Color ORANGE2_MAIN = new Color(180, 126, 50);
	private static final Color ORANGE2_SHADOW = new Color(135, 90, 54);
	private static final Color ORANGE2_LIGHT1 = new Color(189, 135, 59);
	private static final Color ORANGE2_LIGHT2 = new Color(198, 144, 68);

	private static final Color DORANGE_MAIN = new Color(212, 96, 19);
	private static final Color DORANGE_SHADOW = new Color(171, 77, 15);
	private static final Color DORANGE_LIGHT1 = new Color(237, 126, 52);
	private static final Color DORANGE_LIGHT2 = new Color(212, 108, 19); 
	
	private static final Color BLUE_MAIN = new Color(74, 108, 150);
	private static final Color BLUE_SHADOW = new Color(52, 76, 148);
	private static final Color BLUE_LIGHT1 = new Color(114, 145, 180);
	private static final Color BLUE_LIGHT2 = new Color(80, 118, 180); 
	
	private static final Color LBLUE_MAIN = new Color(4, 128, 200);
	private static final Color LBLUE_SHADOW = new Color(3, 98, 156);
	private static final Color LBLUE_LIGHT1 = new Color(38, 163, 235);
	private static final Color LBLUE_LIGHT2 = new Color(4, 138, 215);

	private static final Color GREEN_MAIN = new Color(50, 131, 90);
	private static final Color GREEN_SHADOW = new Color(50, 92, 64);
	private static final Color GREEN_LIGHT1 = new Color(54, 156, 116);
	private static final Color GREEN_LIGHT2 = new Color(50, 149, 104);

	private static final Color LIME_MAIN = new Color(116, 140, 81);
	private static final Color LIME_SHADOW = new Color(78, 100, 15);
	private static final Color LIME_LIGHT1 = new Color(116, 160, 74);
	private static final Color LIME_LIGHT2 = new Color(116, 160, 51);

	private static final Color PURPLE_MAIN = new Color(137, 74, 137);
	private static final Color PURPLE_SHADOW = new Color(95, 51, 102);
	private static final Color PURPLE_LIGHT1 = new Color(154, 114, 153);
	private static final Color PURPLE_LIGHT2 = new Color(134, 80, 145);

	private static final Color RED_MAIN = new Color(187, 74, 97);
	private static final Color RED_SHADOW = new Color(135, 51, 60);
	private static final Color RED_LIGHT1 = new Color(214, 114, 90);
	private static final Color RED_LIGHT2 = new Color(194, 80, 90);

	private static final Color GRAY_MAIN = new Color(100, 100, 100);
	private static final Color GRAY_SHADOW = new Color(81, 81, 81);
	private static final Color GRAY_LIGHT1 = new Color(120, 120, 120);
	private static final Color GRAY_LIGHT2 = new Color(130, 130, 130);

	private static final Color DGRAY_MAIN = new Color(77, 77, 77);
	private static final Color DGRAY_SHADOW = new Color(62, 62, 62);
	private static final Color DGRAY_LIGHT1 = new Color(92, 92, 92);
	private static final Color DGRAY_LIGHT2 = new Color(100, 100, 100);

	private static final Color LGRAY_MAIN = new Color(130, 130, 130);
	private static final Color LGRAY_SHADOW = new Color(100, 100, 100);
	private static final Color LGRAY_LIGHT1 = new Color(135, 132, 122);
	private static final Color LGRAY_LIGHT2 = new Color(145, 142, 132);
	
	/**
	 * A theme's id need not match its field name, since UIDefaults keys and THEMES lookups go
	 * through the id.
	 */
	public static final BlockTheme ORANGE = new BlockTheme("yellow", ORANGE_MAIN, ORANGE_SHADOW, ORANGE_LIGHT1, ORANGE_LIGHT2);
	public static final BlockTheme ORANGE2 = new BlockTheme("yellow-alt", ORANGE2_MAIN, ORANGE2_SHADOW, ORANGE2_LIGHT1, ORANGE2_LIGHT2);
	public static final BlockTheme DEEP_ORANGE = new BlockTheme("orange", DORANGE_MAIN, DORANGE_SHADOW, DORANGE_LIGHT1, DORANGE_LIGHT2);

	public static final BlockTheme BLUE = new BlockTheme("blue", BLUE_MAIN, BLUE_SHADOW, BLUE_LIGHT1, BLUE_LIGHT2);
	public static final BlockTheme LBLUE = new BlockTheme("cyan", LBLUE_MAIN, LBLUE_SHADOW, LBLUE_LIGHT1, LBLUE_LIGHT2);
	
	public static final BlockTheme GREEN = new BlockTheme("green", GREEN_MAIN, GREEN_SHADOW, GREEN_LIGHT1, GREEN_LIGHT2);
	public static final BlockTheme LIME = new BlockTheme("lime", LIME_MAIN, LIME_SHADOW, LIME_LIGHT1, LIME_LIGHT2);
	
	public static final BlockTheme PURPLE = new BlockTheme("purple", PURPLE_MAIN, PURPLE_SHADOW, PURPLE_LIGHT1, PURPLE_LIGHT2);
	
	public static final BlockTheme GRAY = new BlockTheme("gray", GRAY_MAIN, GRAY_SHADOW, GRAY_LIGHT1, GRAY_LIGHT2);
	public static final BlockTheme DARK_GRAY = new BlockTheme("charcoal", DGRAY_MAIN, DGRAY_SHADOW, DGRAY_LIGHT1, DGRAY_LIGHT2);
	public static final BlockTheme LGRAY = new BlockTheme("dust", LGRAY_MAIN, LGRAY_SHADOW, LGRAY_LIGHT1, LGRAY_LIGHT2);

	
	public static final BlockTheme RED = new BlockTheme("red", RED_MAIN, RED_SHADOW, RED_LIGHT1, RED_LIGHT2);

	/**
	 * A plain HashMap filled once in the static block below, holding ten of the palettes keyed by
	 * their ids.
	 */
	public static final Map<String, BlockTheme> THEMES = new HashMap<>();
	
	static
	{
		THEMES.put("blue", BlockTheme.BLUE);
		THEMES.put("cyan", BlockTheme.LBLUE);
		THEMES.put("green", BlockTheme.GREEN);
		THEMES.put("lime", BlockTheme.LIME);
		THEMES.put("purple", BlockTheme.PURPLE);
		THEMES.put("red", BlockTheme.RED);
		THEMES.put("gray", BlockTheme.GRAY);
		THEMES.put("charcoal", BlockTheme.DARK_GRAY);
		THEMES.put("dust", BlockTheme.LGRAY);
		THEMES.put("yellow", BlockTheme.ORANGE);

		// Java runs static initializers in textual order, so every BlockTheme constant above is
		// already set when this reload reflects over them. A constant declared below this block
		// would read as null here and be skipped by the instanceof check.
		if(Lnf.USE_FLATLAF && !IdeMode.isTextMode())
		{
			reloadColorsFromUiDefaults();

			Theme.registerColorLoader(BlockTheme::reloadColorsFromUiDefaults);
		}
	}

	public BlockTheme(String id, Color main, Color shadow, Color light1, Color light2)
	{
		this.id = id;

		// getRGB keeps the alpha channel, so each DynamicColor starts out equal to the color
		// passed in.
		this.main = new DynamicColor(main.getRGB());
		this.shadow = new DynamicColor(shadow.getRGB());
		this.light1 = new DynamicColor(light1.getRGB());
		this.light2 = new DynamicColor(light2.getRGB());

		mainOriginal = main;
		shadowOriginal = shadow;
		light1Original = light1;
		light2Original = light2;
	}

	//invoke this when UIDefaults change during runtime
	public static void reloadColorsFromUiDefaults()
	{
		try
		{
			// UIManager.getInt yields 0 when the key is absent or not an Integer, and the checks
			// below map that to a factor of 1; a value of 80 becomes 0.8 and 150 becomes 1.5.
			final int satMultInt = UIManager.getInt("Block.saturationMultiplier");
			final int lightMultInt = UIManager.getInt("Block.lightnessMultiplier");
			float satMult = satMultInt > 0 ? satMultInt / 100f : 1f;
			float lightMult = lightMultInt > 0 ? lightMultInt / 100f : 1f;

			// Scans all declared fields, but only static ones whose value is a BlockTheme pass the
			// test, so the Color constants and THEMES are skipped.
			for(Field f : BlockTheme.class.getDeclaredFields())
			{
				if(Modifier.isStatic(f.getModifiers()) && f.get(null) instanceof BlockTheme blockTheme)
				{
					Color main = UIManager.getColor("Block." + blockTheme.id + ".main");
					Color shadow = UIManager.getColor("Block." + blockTheme.id + ".shadow");
					Color light1 = UIManager.getColor("Block." + blockTheme.id + ".light1");
					Color light2 = UIManager.getColor("Block." + blockTheme.id + ".light2");

					// A single missing key discards all four UIDefaults colors for this theme.
					if(main == null || shadow == null || light1 == null || light2 == null)
					{
						// The reset must come before adjustColor because adjustColor reads the
						// current DynamicColor values. Without it, a second reload would scale
						// colors that were already scaled.
						blockTheme.main.setTo(blockTheme.mainOriginal);
						blockTheme.shadow.setTo(blockTheme.shadowOriginal);
						blockTheme.light1.setTo(blockTheme.light1Original);
						blockTheme.light2.setTo(blockTheme.light2Original);

						adjustColor(blockTheme, satMult, lightMult);
					}
					else
					{
						// Colors given explicitly in UIDefaults are used as they are, with no
						// multiplier applied.
						blockTheme.main.setTo(main);
						blockTheme.shadow.setTo(shadow);
						blockTheme.light1.setTo(light1);
						blockTheme.light2.setTo(light2);
					}
				}
			}
		}
		catch(IllegalAccessException e)
		{
			// A reflective access failure is rethrown unchecked, so callers of the reload need not
			// handle it.
			throw new RuntimeException(e);
		}
	}

	private static void adjustColor(BlockTheme theme, float satMult, float lightMult)
	{
		// FlatLaf's HSLColor gives hue in degrees from 0 to 360, and saturation and lightness as
		// percentages from 0 to 100, the ranges the clamps below assume.
		final float[] mainHsl = com.formdev.flatlaf.util.HSLColor.fromRGB(theme.main);
		final float[] shadowHsl = com.formdev.flatlaf.util.HSLColor.fromRGB(theme.shadow);
		final float[] light1Hsl = com.formdev.flatlaf.util.HSLColor.fromRGB(theme.light1);
		final float[] light2Hsl = com.formdev.flatlaf.util.HSLColor.fromRGB(theme.light2);

		//shift hues below 180deg up by 360deg so hues around the 0/360 wrap average together
		final float[] hues = new float[]{mainHsl[0], shadowHsl[0], light1Hsl[0], light2Hsl[0]};
		// With hues 350, 10, 20 and 0, the shifted values are 350, 370, 380 and 360. They average
		// 365, which the modulo turns into 5 rather than the 95 a plain average would give.
		for(int i = 0; i < hues.length; i++)
			if(hues[i] < 180) hues[i] += 360;

		//get average hue
		final float averageHue = ((hues[0]+hues[1]+hues[2]+hues[3]) / 4 ) % 360 ;

		// Every color of the theme gets the same averaged hue. Saturation is scaled and clamped to
		// 0..100 and lightness to 1..100, so with satMult 1.5 a saturation of 60 becomes 90 while
		// 80 caps at 100.
		Function<float[], float[]> change = hsl -> new float[]{averageHue, Math.clamp(hsl[1] * satMult, 0, 100), Math.clamp(hsl[2] * lightMult, 1, 100)};

		// Each adjusted color is written back into the theme's own DynamicColor, replacing the
		// original restored just before.
		float[] newMainHsl = change.apply(mainHsl);
		theme.main.setTo(HSLColor.toRGB(newMainHsl));

		float[] newShadowHsl = change.apply(shadowHsl);
		theme.shadow.setTo(HSLColor.toRGB(newShadowHsl));

		float[] newLight1Hsl = change.apply(light1Hsl);
		theme.light1.setTo(HSLColor.toRGB(newLight1Hsl));

		float[] newLight2Hsl = change.apply(light2Hsl);
		theme.light2.setTo(HSLColor.toRGB(newLight2Hsl));
	}
}
