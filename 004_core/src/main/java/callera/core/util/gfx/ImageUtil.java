package callera.core.util.gfx;

import com.kitfox.svg.app.beans.SVGIcon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.imgscalr.Scalr;

/**
 * Simple utility class for image-related tasks.
 */
public final class ImageUtil
{
    private ImageUtil()
    {
    } // Prevents instantiation.

    private static final Logger log = Logger.getLogger(ImageUtil.class);

    private static final String PNG = "png";
    private static final String METADATA_KEY = "METADATA";

    /**
     * Checks the validity of an image file.
     *
     * @param file A file to check.
     * @return {@code true} if the file is a valid image.
     */
    public static boolean isImage(File file)
    {
        try
        {
            // The whole image is decoded and then discarded just to test validity. Only
            // IOException is turned into false.
            readImage(file);
            return true;
        }

        catch (IOException e)
        {
            return false;
        }
    }


    /**
     * Checks the validity of an image file and assesses its dimensions.
     *
     * @param file   A file to check.
     * @param width  The desired width.
     * @param height The desired height.
     * @return {@code true} if the file is a valid image and it has the
     * desired dimensions.
     */
    public static boolean isImageWithExactSize(File file, int width, int height)
    {
        try
        {
            BufferedImage img = readImage(file);
            return img.getWidth() == width && img.getHeight() == height;
        }

        catch (IOException e)
        {
            return false;
        }
    }


    /**
     * Compares two images pixel-by-pixel.
     *
     * @param a A first image.
     * @param b A second image.
     * @return {@code true} if the two images have the same dimensions and color.
     */
    public static boolean isSameImage(BufferedImage a, BufferedImage b)
    {
        if (a.getWidth() != b.getWidth() || a.getHeight() != b.getHeight())
            return false;

        for (int x = 0; x < a.getWidth(); ++x)
        {
            for (int y = 0; y < a.getHeight(); ++y)
            {
                // getRGB returns default sRGB ARGB ints, so images of different types with equal
                // colors compare as the same.
                if (a.getRGB(x, y) != b.getRGB(x, y))
                    // Aborts as soon as an unmatching pixel is found.
                    return false;
            }
        }

        return true;
    }


    /**
     * Gets a BufferedImage object from an Image. If the source is {@code null}
     * it returns {@code null}; if the conversion fails, it returns a
     * placeholder image.
     *
     * @param img The source image.
     * @return A buffered image.
     */
    public static BufferedImage getBufferedImage(Image img)
    {
        try
        {
            return getBufferedImageNoFallback(img);
        }

        catch (IOException e)
        {
            log.debug(e.getMessage(), e);
            // A conversion failure yields a blank transparent 16x16 image instead of an exception.
            // A null input still returns null.
            return new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        }
    }


    /**
     * Gets a BufferedImage object from an Image, with no convertion fallback.
     *
     * @param img The source image.
     * @return A buffered image.
     * @throws IOException If the image cannot be converted into a BufferedImage.
     */
    public static BufferedImage getBufferedImageNoFallback(Image img)
            throws IOException
    {
        if (img == null)
            return null;

        // A BufferedImage is returned as the same instance, not a copy, so changes to the result
        // affect the caller's image.
        if (img instanceof BufferedImage)
            return (BufferedImage) img;

        // Creates a buffered image with transparency.
        int w = img.getWidth(null);
        int h = img.getHeight(null);
        // With a null observer, -1 means the size is not known yet, for example while the image is
        // still loading.
        if (w == -1 || h == -1)
            throw new IOException("Could not determine the size of the image: " + img + ".");

        BufferedImage bufimg = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = bufimg.createGraphics();

        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

        g2.drawImage(img, 0, 0, w, h, null);
        g2.dispose();
        return bufimg;
    }

    public static BufferedImage copyBufferedImage(BufferedImage source)
    {
        // The copy is always TYPE_INT_ARGB with its own pixels, whatever the source type is.
        BufferedImage b = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);

        Graphics g = b.getGraphics();
        g.drawImage(source, 0, 0, null);
        g.dispose();

        return b;
    }

    public static boolean hasAlphaChannel(File file) throws IOException
    {
        BufferedImage img = ImageIO.read(file);
        // A format with no registered reader makes ImageIO.read return null. That case gives false
        // rather than an exception.
        return img != null && img.getColorModel().hasAlpha();
    }

    public static BufferedImage stripTransparency(BufferedImage source, Color background)
    {
        BufferedImage b = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_RGB);

        Graphics2D g2d = b.createGraphics();
        g2d.setColor(background);
        // The background must be filled before drawing, so that translucent pixels blend onto it.
        // The result has no alpha channel.
        g2d.fillRect(0, 0, b.getWidth(), b.getHeight());
        g2d.drawImage(source, 0, 0, null);
        g2d.dispose();

        return b;
    }

    /**
     * Reads an image from file
     *
     * @return the image
     * @throws IOException when it could not be loaded
     */


    public static BufferedImage readImage(File file) throws IOException
    {
        String ext = FilenameUtils.getExtension(file.getName());

        // The extension check ignores case. Everything that is not svg or svgz goes to the raster
        // readers.
        if (ext.equalsIgnoreCase("svg") || ext.equalsIgnoreCase("svgz"))
        {
            return readSVGImage(file);
        }

        return readRasterImage(file);
    }


    public static BufferedImage readImage(InputStream inputStream) throws IOException
    {
        // Streams carry no file name, so this always takes the raster path.
        return readRasterImage(inputStream);
    }


    /**
     * Reads an image from a file using the registered {@link
     * javax.imageio.ImageReader ImageReaders}. This is a wrapper method for
     * {@link javax.imageio.ImageIO#read(File)} raising a checked exception in
     * case of failure, instead of returning {@code null}.
     *
     * @param file An image file.
     * @return The image.
     * @throws IOException If there is no registered reader for the specified
     *                     file or in case of unexpected IO exceptions.
     * @see javax.imageio.ImageIO#read(File)
     */
    public static BufferedImage readRasterImage(File file) throws IOException
    {
        try
        {
            BufferedImage img = ImageIO.read(file);

            if (img == null)
                throw new IOException("No registered ImageReader available for " +
                        "file " + file);
            else
                return img;
        }

        catch (IndexOutOfBoundsException e)
        {
            throw new IOException("Could not read image file " + file, e);
        }
    }


    /**
     * Reads an image from an input stream using the registered {@link
     * javax.imageio.ImageReader ImageReader}.
     * This is a wrapper method for {@link javax.imageio.ImageIO#read(InputStream)}
     * raising a checked exception in case of failure, instead of returning {@code
     * null}.
     *
     * @return the image
     * @throws IOException If there is no registered reader for the specified
     *                     input stream or in case of unexpected IO exceptions.
     */
    public static BufferedImage readRasterImage(InputStream inputStream) throws IOException
    {
        try
        {
            BufferedImage img = ImageIO.read(inputStream);

            if (img == null)
                throw new IOException("No registered ImageReader available for input stream");
            else
                return img;
        }

        catch (IndexOutOfBoundsException e)
        {
            throw new IOException("Could not read image input stream", e);
        }
    }


    /**
     * @param file   the location of the image
     * @param width  a fallback width to be used for an empty image when the source
     *               file isn't valid
     * @param height a fallback height to be used for an empty image when the source
     *               file isn't valid
     * @return the image or an empty of specified size when the source image couldn't
     * be read
     */
    public static BufferedImage readRasterImageWithFallback(File file, int width, int height)
    {
        try
        {
            return readRasterImage(file);
        }

        catch (IOException e)
        {
            // The error is logged, and callers get a blank transparent image of the requested
            // size.
            log.error(e.getMessage() + " for file " + file.getAbsolutePath());
            return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        }
    }


    /**
     * Reads an SVG image from a file.
     *
     * @return A BufferedImage representing the SVG image.
     */
    public static BufferedImage readSVGImage(File file)
    {
        SVGIcon icon = new SVGIcon();

        icon.setSvgURI(file.toURI());
        icon.setAntiAlias(true);
        icon.setInterpolation(1);

        // The buffer size comes from the SVG's own icon width and height.
        BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();

        icon.paintIcon(null, g, 0, 0);

        g.dispose();

        return image;
    }

    /**
     * Reads only the width and height information from a png. This is very efficient and doesn't load the whole image file
     */
    public static Dimension readPNGImageSize(File file)
    {
        try
        {
            try (RandomAccessFile raf = new RandomAccessFile(file, "r"))
            {
                int header = 0;
                header = raf.readUnsignedShort();
                // A PNG file starts with the bytes 0x89 'P', so the first unsigned short is
                // 0x8950. Only these two bytes are checked.
                if (header == 0x8950)// is png
                {
                    // Offset 16 is the 8-byte signature, plus the 4-byte IHDR length, plus the
                    // 4-byte "IHDR" type. The big-endian width and height ints follow at that
                    // point.
                    raf.seek(16);
                    return new Dimension(raf.readInt(), raf.readInt());
                }
            }
        } catch (IOException e)
        {
        }
        // This line is reached when the file is not a PNG and also on any IOException, for example
        // a file shorter than 24 bytes. Both cases return 0x0.
        log.error(file.getAbsolutePath() + " isn't a png image");
        return new Dimension(0, 0);
    }

    public static Image imageFromCacheOrFile(Image image, File file)
    {
        // A non-null cached image always wins over the file. A missing or unreadable file gives
        // null.
        if (image != null)
            return image;
        else if (file.exists())
        {
            try
            {
                return ImageUtil.readImage(file);
            }

            catch (IOException e)
            {
                return null;
            }
        }

        return null;
    }

    /**
     * Gets the scaled-down version of an image.
     *
     * @param img  A source image.
     * @param size The maximum size for the two dimensions.
     * @return A scaled-down image.
     */
    public static BufferedImage resize(Image img, int size)
    {
        return Scalr.resize(getBufferedImage(img), Scalr.Method.QUALITY, Scalr.Mode.AUTOMATIC, size, Scalr.OP_ANTIALIAS);
    }


    /**
     * Gets a scaled-down version of an image with given width and height.
     *
     * @param img    Source image.
     * @param width  Destination width of the image.
     * @param height Destination height of the image.
     * @return A scaled-down image with exact given width and height.
     */
    public static BufferedImage resize(Image img, int width, int height)
    {
        return Scalr.resize(getBufferedImage(img), Scalr.Method.QUALITY, Scalr.Mode.AUTOMATIC, width, height, Scalr.OP_ANTIALIAS);
    }

    /**
     * This is the advanced version of resize, which allows you to choose how to
     * resize your image.
     *
     * @param img        An image reference.
     * @param width      The new width of the image.
     * @param height     The new height of the image.
     * @param resizeMode An integer argument to define the resize method.
     *                   <ul>
     *                   <li>{@code 2} for scalr API Method.QUALITY
     *                   <li>{@code 1} for scalr API Method.BALANCED
     *                   <li>{@code 0} for scalr API Method.SPEED
     *                   <li>any other value for scalr API Method.AUTOMATIC
     *                   </ul>
     * @return A rescaled buffered image of the passed image with new dimension.
     */
    public static BufferedImage resizePrecise(Image img, int width,
                                              int height, int resizeMode)
    {
        Scalr.Method resizeHint;

        switch (resizeMode)
        {
            case 0:
                resizeHint = Scalr.Method.SPEED;
                break;

            case 1:
                resizeHint = Scalr.Method.BALANCED;
                break;

            case 2:
                resizeHint = Scalr.Method.QUALITY;
                break;

            default:
                // automatic
                resizeHint = Scalr.Method.AUTOMATIC;
                break;
        }

        return Scalr.resize(getBufferedImage(img), resizeHint, Scalr.Mode.AUTOMATIC, width, height);
    }


    /**
     * Returns a scaled-down buffered version of an image, if {@code img}'s
     * dimensions are greater than the specified ones.
     *
     * @param img  The image to downsize.
     * @param size The maximum size for the two dimensions.
     * @return A downscaled image in case {@code img} is larger than {@code size}.
     */
    public static BufferedImage downsize(Image img, int size)
    {
        // An image that already fits is only converted, not scaled.
        if (img.getWidth(null) <= size && img.getHeight(null) <= size)
            return getBufferedImage(img);

        return resize(img, size);
    }


    /**
     * Returns a scaled-down buffered version of an image, if {@code img}'s
     * dimensions are greater than the specified ones.
     *
     * @param img    The image to downsize.
     * @param width  The maximum width for the image.
     * @param height The maximum height for the image.
     * @return A downscaled image in case {@code img} is larger than the
     * given bounds.
     */
    public static BufferedImage downsize(Image img, int width, int height)
    {
        if (img.getWidth(null) <= width && img.getHeight(null) <= height)
            return getBufferedImage(img);

        return resize(img, width, height);
    }


    public static BufferedImage scale(BufferedImage src, int w, int h, int resizeMode)
    {
        // The resizePrecise path runs only for modes above 0 when both dimensions shrink.
        // Enlarging, mode 0, or any negative mode goes through scaleManually. Negative modes get
        // bicubic.
        if (resizeMode > 0 && w < src.getWidth() && h < src.getHeight())
            return ImageUtil.resizePrecise(src, w, h, resizeMode);

        else if (resizeMode == 0)
            return scaleManually(src, w, h, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);

        else if (resizeMode == 1)
            return scaleManually(src, w, h, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

        else
            return scaleManually(src, w, h, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
    }


    /**
     * Scales an image to the given size by drawing it through an affine
     * transform with the given interpolation hint.
     *
     * @param src               The source image.
     * @param w                 The new width.
     * @param h                 The new height.
     * @param interpolateMethod A {@link RenderingHints} interpolation value.
     * @return The scaled image.
     */
    private static BufferedImage scaleManually(BufferedImage src, int w, int h, Object interpolateMethod)
    {
        BufferedImage toReturn = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);

        // Controls the shape scaling in any direction, including mirroring.
        AffineTransform at = new AffineTransform();
        // The scale factors map the source onto exactly w x h. For example, a 64x64 source scaled
        // to 32x16 gives factors 0.5 and 0.25.
        at.scale((double) (w) / src.getWidth(), (double) (h) / src.getHeight());

        Graphics2D g2 = toReturn.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interpolateMethod);
        g2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.drawRenderedImage(src, at);

        g2.dispose();

        return toReturn;
    }


    /**
     * Method to expand a buffered image with given width and height.
     *
     * @param src The source image.
     * @param w   The new width.
     * @param h   The new height.
     * @return An expanded version of the image passed.
     */
    public static BufferedImage grow(BufferedImage src, int w, int h)
    {
        BufferedImage toReturn = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);

        Graphics2D g2 = toReturn.createGraphics();
        // The source sits at the top-left corner, and any added area stays transparent. A smaller
        // target crops the source.
        g2.drawImage(src, 0, 0, null);
        g2.dispose();

        return toReturn;
    }


    /**
     * Scales the image if the sizes don't match. It uses the quality resize mode.
     *
     * @param image The source image.
     * @param w     The desired width.
     * @param h     The desired height.
     * @return The image with the desired size.
     */
    public static BufferedImage ensureSize(Image image, int w, int h)
    {
        BufferedImage scaledImage = ImageUtil.getBufferedImage(image);
        // The original image's size is compared, not the converted one. Mode 2 means Scalr only
        // when both dimensions shrink, and bicubic drawing otherwise.
        if (image.getWidth(null) != w || image.getHeight(null) != h)
            scaledImage = scale(scaledImage, w, h, 2);

        return scaledImage;
    }

    /**
     * Scales the image if the sizes don't match using high quality method.
     * -Given dimensions can and will be the exact size of the image.
     */
    public static BufferedImage ensureSizeExact(Image image, int w, int h)
    {
        BufferedImage scaledImage = ImageUtil.getBufferedImage(image);
        if (image.getWidth(null) != w || image.getHeight(null) != h)
            scaledImage = Scalr.resize(ImageUtil.getBufferedImage(image), Scalr.Method.QUALITY, Scalr.Mode.FIT_EXACT, w, h, Scalr.OP_ANTIALIAS);

        return scaledImage;
    }

    public static BufferedImage generateSpriteSheet(BufferedImage[] frames)
    {
        BufferedImage dest = null;

        if (frames.length > 0)
        {
            int numFrames = frames.length;

            // Frames are laid out in a near-square grid. For example, 5 frames give across =
            // ceil(sqrt 5) = 3 and down = ceil(5 / 3) = 2, so 6 cells are made and the last one
            // stays transparent.
            int across = (int) Math.ceil(Math.sqrt(numFrames));
            int down = (int) Math.ceil(((float) (numFrames)) / across);

            // Every cell takes the size of frames[0]. Larger frames are clipped to that size, and
            // smaller ones leave transparent margins.
            int width = frames[0].getWidth();
            int height = frames[0].getHeight();

            dest = new BufferedImage(width * across, height * down, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = dest.createGraphics();

            int i = 0;
            for (int r = 0; r < down; r++)
            {
                for (int s = 0; s < across; s++)
                {
                    if (i < numFrames)
                    {
                        g.drawImage(frames[i], s * width, r * height, null);
                        ++i;
                    }
                }
            }

            g.dispose();
        }

        else
            dest = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

        return dest;
    }

    public static void splitSheetIntoFrames(BufferedImage source, BufferedImage[] frames)
    {
        if (frames.length > 0)
        {
            int numFrames = frames.length;

            // This uses the same grid formula as generateSpriteSheet, so a sheet made there splits
            // back into the same frame order.
            int across = (int) Math.ceil(Math.sqrt(numFrames));
            int down = (int) Math.ceil(((float) (numFrames)) / across);

            // frames[0] must already hold an image, because its size defines the cell size. Every
            // slot is then replaced with a new image cut from the sheet.
            int width = frames[0].getWidth();
            int height = frames[0].getHeight();

            int i = 0;
            BufferedImage dest;
            Graphics2D g;

            for (int r = 0; r < down; r++)
            {
                for (int s = 0; s < across; s++)
                {
                    if (i < numFrames)
                    {
                        dest = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                        g = dest.createGraphics();
                        g.drawImage(source, 0, 0, width, height, s * width, r * height, (s + 1) * width, (r + 1) * height, null);

                        frames[i] = dest;
                        ++i;

                        g.dispose();
                    }
                }
            }
        }
    }

    public static BufferedImage[] readSpriteSheet(BufferedImage source, int cols, int rows, int numFrames)
    {
        // A single frame returns the source itself rather than a copy.
        if (numFrames == 1)
            return new BufferedImage[]{source};

        BufferedImage output[] = new BufferedImage[numFrames];

        int width = source.getWidth();
        int height = source.getHeight();
        // Integer division drops the leftover pixels. For example, a sheet 100 wide with 3 columns
        // gives 33-pixel cells, and the last pixel column is ignored. A zero cols or rows throws
        // ArithmeticException.
        int cellWidth = width / cols;
        int cellHeight = height / rows;

        BufferedImage img;
        Graphics2D g;
        int i = 0;

        for (int y = 0; y < rows; ++y)
        {
            for (int x = 0; x < cols; ++x)
            {
                img = new BufferedImage(cellWidth, cellHeight, BufferedImage.TYPE_INT_ARGB);
                g = img.createGraphics();
                g.drawImage(source, 0, 0, cellWidth, cellHeight,
                        x * cellWidth, y * cellHeight, x * cellWidth + cellWidth,
                        y * cellHeight + cellHeight, null);

                g.dispose();

                output[i] = img;
                ++i;

                // The method stops early once numFrames cells are cut. If numFrames is larger than
                // cols * rows, the trailing slots stay null.
                if (i >= numFrames)
                    return output;
            }
        }

        return output;
    }

    /**
     * Horizontally flips a buffered image.
     *
     * @param img BufferedImage src
     * @return Buffered Image flipped horizontally.
     */
    public static BufferedImage horizontalflip(BufferedImage img)
    {
        return Scalr.rotate(img, Scalr.Rotation.FLIP_HORZ);
    }

    /**
     * Vertically flips a buffered image.
     *
     * @param img BufferedImage src
     * @return Buffered Image flipped vertically.
     */
    public static BufferedImage verticalflip(BufferedImage img)
    {
        return Scalr.rotate(img, Scalr.Rotation.FLIP_VERT);
    }

    public static BufferedImage rotateCW90(BufferedImage img)
    {
        return Scalr.rotate(img, Scalr.Rotation.CW_90);
    }

    public static BufferedImage rotateCCW90(BufferedImage img)
    {
        // A 270 degree clockwise turn is the same as 90 degrees counter-clockwise.
        return Scalr.rotate(img, Scalr.Rotation.CW_270);
    }

    /**
     * Sets the color of an image, preserving its alpha/transparency mask.
     *
     * @param img  The original image.
     * @param newColor The color to set.
     * @return A colored version of {@code img}.
     */
    public static Image setColorPreservingAlpha(Image img, final Color newColor)
    {
        RGBImageFilter filter = new RGBImageFilter()
        {
            public int newRGB = newColor.getRGB();
            public int filterRGB(int x, int y, int rgb)
            {
                // Keeps the source alpha byte and takes the RGB bits from newColor. For example,
                // source 0x80123456 with red 0xFFFF0000 gives 0x80FF0000.
                return (rgb & 0xff000000) | (0xffffff & newRGB);
            }
        };

        ImageProducer ip = new FilteredImageSource(img.getSource(), filter);
        return Toolkit.getDefaultToolkit().createImage(ip);
    }

    public static void main(String[] args)
    {
        {
            BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.gray);
            g.fillRect(0, 0, 32, 32);
            g.dispose();

            try
            {
                // Writes out.png to the working directory and reads the text back as a round-trip
                // check.
                writePNGWithMetadata(img, "out.png", "<html>testing this data out</html>");
                System.out.println(readMetadataFromPNG("out.png"));
            }

            catch (IOException e)
            {
                System.err.println(e.getMessage());
            }
        }
    }

    public static void writePNGWithMetadata(BufferedImage img, String file, String data) throws IOException
    {
        writePNGWithMetadata(img, new File(file), data);
    }

    public static void writePNGWithMetadata(BufferedImage img, File file, String data)
            throws IOException
    {
        try
        {
            try (ImageOutputStream out = ImageIO.createImageOutputStream(file))
            {
                Iterator<ImageWriter> iterator = ImageIO.getImageWritersBySuffix(PNG);
                if (!iterator.hasNext())
                    throw new IOException("No image writer for PNG.");
                // Keywords and texts are parallel lists in PNGMetadata. Entry i of one pairs with
                // entry i of the other, so each add below must stay matched with its partner.
                Class<?> metadataClass = Class.forName("com.sun.imageio.plugins.png.PNGMetadata");
                IIOMetadata metadata = (IIOMetadata) metadataClass.getConstructor().newInstance();
                @SuppressWarnings("unchecked") List<String> keyword = (List<String>) metadataClass.getField("tEXt_keyword").get(metadata);
                keyword.add(METADATA_KEY);
                @SuppressWarnings("unchecked") List<String> text = (List<String>) metadataClass.getField("tEXt_text").get(metadata);
                text.add(data);
                metadataClass = Class.forName("javax.imageio.IIOImage");
                // The null thumbnail list means no thumbnails are written. The metadata object
                // carries the single tEXt entry.
                IIOImage iioImage = (IIOImage) metadataClass.getConstructor(RenderedImage.class, List.class, IIOMetadata.class)
                        .newInstance(img, null, metadata);
                ImageWriter writer = iterator.next();
                writer.setOutput(out);
                writer.write(iioImage);
            }
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException | NoSuchMethodException | SecurityException | NoSuchFieldException e)
        {
            // Every reflective failure is rethrown as an IOException, so callers handle a single
            // checked exception type.
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Reading metadata from .png file. File must be in the same format as the writing one.
     *
     * @param in The input stream for the image
     * @return the String read from the metadata
     * @throws IOException If the metadata cannot be read.
     */
    public static String readMetadataFromPNG(InputStream in) throws IOException
    {
        // The cast to Object selects the private overload. Without it, this call would resolve to
        // this same method and recurse until the stack overflows.
        return readMetadataFromPNG((Object)in);
    }

    public static String readMetadataFromPNG(File in) throws IOException
    {
        // The cast to Object selects the private overload. Without it, overload resolution picks
        // this method again and recurses.
        return readMetadataFromPNG((Object)in);
    }

    public static String readMetadataFromPNG(String fileLoc) throws IOException
    {
        return readMetadataFromPNG(new File(fileLoc));
    }

    /**
     * Accepts whatever ImageIO.createImageInputStream accepts, such as a File or an InputStream.
     * It returns the first tEXt text entry whatever its keyword is, so it only reads back files
     * laid out the way writePNGWithMetadata writes them.
     */
    private static String readMetadataFromPNG(Object in) throws IOException
    {
        try
        {
            try (ImageInputStream iis = ImageIO.createImageInputStream(in))
            {
                // The reader is chosen by the "png" suffix, not by sniffing the content. A non-PNG
                // input therefore reaches the PNG reader and fails there.
                Iterator<ImageReader> iterator = ImageIO.getImageReadersBySuffix(PNG);
                if (!iterator.hasNext())
                    throw new IOException("No image reader for PNG.");
                ImageReader reader = iterator.next();
                reader.setInput(iis);

                // Only the metadata of the first image (index 0) is read.
                IIOMetadata metadata = reader.getImageMetadata(0);
                Class<?> metadataClass = Class.forName("com.sun.imageio.plugins.png.PNGMetadata");
                // PNGMetadata is reached through reflection, so a missing class or field surfaces
                // as the IOException thrown below.
                @SuppressWarnings("unchecked") List<String> metadataList = (List<String>) metadataClass.getField("tEXt_text").get(metadata);

                // assumption is that it has only one tEXt: METADATA.
                if (metadataList.isEmpty())
                {
                    log.warn("PNG metadata is empty.");
                    // An image without tEXt entries gives an empty string, not an exception.
                    return "";
                }

                return metadataList.get(0);
            }
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException e)
        {
            throw new IOException(e.getMessage(), e);
        }
    }
}
