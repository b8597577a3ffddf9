/*
 * Checks each BlendMode's Composite by painting one colour over another on a small RGB image and
 * reading one pixel back.
 */
package callera.core.util.gfx;

import static org.assertj.core.api.Assertions.assertThat;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class BlendModeTest
{
	private static int paint(BlendMode mode, float alpha, Color below, Color drawn)
	{
		BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(below);
		g.fillRect(0, 0, 4, 4);
		g.setComposite(mode.getComposite(alpha));
		g.setColor(drawn);
		g.fillRect(0, 0, 4, 4);
		g.dispose();
		// getRGB on an image without alpha still sets the top byte to 0xFF, so it is masked off
		// before comparing with 0xRRGGBB values.
		return img.getRGB(1, 1) & 0xFFFFFF;
	}

	@Test
	void layersBlendWithWhatIsBelowThemAtTheirOpacity()
	{
		// Multiply: 200*128/255 rounds to 100 (0x64), 100*255/255 is 100, and 50*0 is 0.
		assertThat(paint(BlendMode.Multiply, 1, new Color(200, 100, 50), new Color(128, 255, 0))).isEqualTo(0x646400);
		assertThat(paint(BlendMode.Screen, 1, new Color(0, 0, 0), new Color(10, 20, 30))).isEqualTo(0x0A141E);
		// Subtract clamps at zero: 100-30 is 70 (0x46), 100-200 gives 0, and 100-0 stays 100.
		assertThat(paint(BlendMode.Subtract, 1, new Color(100, 100, 100), new Color(30, 200, 0))).isEqualTo(0x460064);
		// White at half opacity over black lands on 127 or 128 depending on rounding, hence the
		// range.
		assertThat(paint(BlendMode.Normal, 0.5f, Color.BLACK, Color.WHITE)).isBetween(0x7F7F7F, 0x808080);
		// Difference gives 200, and half of it mixed over black is 100 (0x64).
		assertThat(paint(BlendMode.Difference, 0.5f, new Color(0, 0, 0), new Color(200, 200, 200))).isEqualTo(0x646464);
	}
}
