/*
 * Checks that ImageUtil.resize keeps the aspect ratio within a bound, and that PNG text metadata
 * written with an image reads back unchanged with the pixels intact.
 */
package callera.core.util.gfx;

import static org.assertj.core.api.Assertions.assertThat;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageUtilTest
{
	@Test
	void resizesWithinTheGivenSize()
	{
		// For 100x50 bounded by 20, the longer side becomes 20 and the height scales by the same
		// factor: 50*20/100 = 10.
		BufferedImage resized = ImageUtil.resize(new BufferedImage(100, 50, BufferedImage.TYPE_INT_ARGB), 20);
		assertThat(resized.getWidth()).isEqualTo(20);
		assertThat(resized.getHeight()).isEqualTo(10);
	}

	@Test
	void pngTextMetadataRoundTrips(@TempDir Path dir) throws Exception
	{
		BufferedImage img = new BufferedImage(8, 4, BufferedImage.TYPE_INT_ARGB);
		img.setRGB(1, 1, 0xFF336699);
		File file = dir.resolve("res.png").toFile();

		// The text holds quotes, angle brackets and a non-ASCII letter, so the round trip also
		// covers their encoding.
		ImageUtil.writePNGWithMetadata(img, file, "<data id=\"3\">é</data>");

		assertThat(ImageUtil.readMetadataFromPNG(file)).isEqualTo("<data id=\"3\">é</data>");
		assertThat(ImageUtil.isSameImage(ImageUtil.readImage(file), img)).isTrue();
	}
}
