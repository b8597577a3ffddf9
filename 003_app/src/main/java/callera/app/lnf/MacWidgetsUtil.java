/*
 * Pulls colours out of a MacWidgets source-list colour scheme so other code can match them. Pink
 * is returned whenever a colour cannot be obtained.
 */
package callera.app.lnf;

import com.explodingpixels.macwidgets.SourceListColorScheme;
import com.explodingpixels.painter.GradientWithBorderPainter;
import com.explodingpixels.painter.MacWidgetsPainter;
import com.formdev.flatlaf.util.ColorFunctions;

import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.apache.log4j.Logger;

import callera.core.util.gfx.ImageUtil;

public class MacWidgetsUtil {
	private static final Logger log = Logger.getLogger(MacWidgetsUtil.class);

	public static Color getExpandControlColor(SourceListColorScheme colorScheme, boolean selected) {
		Icon icon = selected
			? colorScheme.getSelectedExpandedIcon()
			: colorScheme.getUnselectedExpandedIcon();

		// Samples the centre pixel of the expanded-arrow image; for a 9x9 icon that is pixel (4,
		// 4).
		if (icon instanceof ImageIcon ii && ImageUtil.getBufferedImage(ii.getImage()) instanceof BufferedImage bi)
			return new Color(bi.getRGB(bi.getWidth() / 2, bi.getHeight() / 2));

		// Pink is the fallback when the icon is not an ImageIcon or yields no BufferedImage.
		return Color.PINK;
	}

	public static Color getSelectionColor(SourceListColorScheme colorScheme) {
		MacWidgetsPainter<?> highlightPainter = colorScheme.getActiveFocusedSelectedItemPainter();
		if ((Object) highlightPainter instanceof GradientWithBorderPainter gp) {
			try {
				// These private painter fields are read by reflection with forced access, so a
				// renamed field ends in the catch below.
				var top = (Color) FieldUtils.readDeclaredField(gp, "fTopGradientColor", true);
				var bottom = (Color) FieldUtils.readDeclaredField(gp, "fBottomGradientColor", true);
				// A weight of 0.5 gives the midpoint of the two gradient ends.
				return ColorFunctions.mix(top, bottom, 0.5f);
			} catch (IllegalAccessException e) {
				log.error(e.getMessage(), e);
				return Color.PINK;
			}
		} else {
			return Color.PINK;
		}
	}
}
