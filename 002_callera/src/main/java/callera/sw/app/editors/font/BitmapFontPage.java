/*
 * Implements a Swing page for editing a bitmap font, made of one image plus a map from each
 * character string to a Letter rectangle with offsets and right padding. The constructor either
 * parses the stored XML through loadDataFromText or creates blank 128-pixel images, then
 * showWindow builds the character list, the character pane with its spinners, the toolbar, the
 * zoomable canvas and the status bar. Choosing a letter in the list runs changeSelectedLetter,
 * which loads the spinners and marks the letter on the canvas. Mouse and arrow-key edits on the
 * canvas change the Letter directly and push the bounds back into the spinners, while spinner
 * edits flow through MadeChangeListener into refreshCurrentValues. save writes the XML and
 * per-scale images and configs into the EditableFont, and generateThumbnail parses the same XML on
 * its own for a static preview.
 */
package callera.sw.app.editors.font;

import com.explodingpixels.macwidgets.MacIcons;
import com.jidesoft.combobox.ColorComboBox;
import com.jidesoft.swing.JidePopupMenu;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.awt.image.RasterFormatException;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.log4j.Logger;
import org.newdawn.slick.tools.hiero.BMFontUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import callera.app.ToolsetConfig;
import callera.app.actions.EditorActions;
import callera.app.actions.SAction;
import callera.app.comp.ButtonBarFactory;
import callera.app.comp.GradientPanel;
import callera.app.comp.GroupButton;
import callera.app.comp.Prompt;
import callera.app.comp.UI;
import callera.app.comp.dg.DialogPanel;
import callera.app.comp.dg.MessageDialog;
import callera.app.comp.dg.CalleraDialog;
import callera.app.comp.text.AutoVerifyField;
import callera.app.comp.text.FieldVerifier;
import callera.app.comp.util.GuiVerificationHelper;
import callera.app.comp.util.MenuHelper;
import callera.app.comp.util.PaintUtil;
import callera.app.doc.CalleraDoc;
import callera.app.lnf.Theme;
import callera.app.main.MainWindow;
import callera.core.api.VerificationHelper;
import callera.core.io.FileHelper;
import callera.core.io.XmlHelper;
import callera.core.loc.LanguagePack;
import callera.core.util.CollectionHelper;
import callera.core.util.OS;
import callera.core.util.ParsingHelper;
import callera.core.util.gfx.ImageUtil;
import callera.sw.app.filewatcher.ExternalAppLauncher;
import callera.sw.app.main.Menu;
import callera.sw.core.lib.font.EditableFont;
import callera.sw.core.lib.game.Game;
import callera.sw.core.util.gfx.SpriteUtil;

/**
 * Page for editing and generating a bitmap font.
 */
public final class BitmapFontPage extends JPanel implements ActionListener, FieldVerifier, MouseListener
{
    /**
     * Shared by all pages and by the static generateThumbnail, so it is static.
     */
    private static final Logger log = Logger.getLogger(BitmapFontPage.class);
    private static final LanguagePack lang = LanguagePack.get();
    /**
     * Width given to a new letter when the font has no letters or all widths sum to zero, and half
     * the preview width when nothing is selected.
     */
    private static final int DEFAULT_WIDTH = 8;
    /**
     * Height given to a new letter when the font is empty, and half the preview height when
     * nothing is selected.
     */
    private static final int DEFAULT_HEIGHT = 8;
    
    /**
     * A subtle highlight color to signify that an item is selected.
     */
    private static final Color BLUE_HANDLE = new Color(0xF39C12);
    /**
     * Half-transparent source-over composite, used for the letter fills on the canvas and for the
     * ghost cursor drawn while dragging.
     */
    private static final AlphaComposite ALPHA = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
    
    //--------------------------------------------------------------------------------------------
    // Data Models
    //--------------------------------------------------------------------------------------------
    
    /**
     * The font being edited (the model).
     */
    private final EditableFont model;
    
    /**
     * The data representation of the bitmap font.
     */
    private HashMap<String, Letter> editorModel;
    
    /**
     * The character currently highlighted.
     */
    private Letter currLetter;
    
    /**
     * The overall tab which is the container for this page.
     */
    private final FontTab tab;
    
    //--------------------------------------------------------------------------------------------
    // UI Elements
    //--------------------------------------------------------------------------------------------
    
    /**
     * The left sidebar that is used to select which characters should be edited.
     */
    private CharacterList charList;
    
    /**
     * The right sidebar that is used to edit the currently selected letter.
     */
    private CharacterPane charPane;
    
    /**
     * The toolbar at the top of the canvas.
     */
    private FontToolbar toolbar;
    
    /**
     * The editor that displays the font and its rectangular bounds.
     */
    private FontCanvas canvas;
    
    /**
     * The label in the bottom bar that displays the current zoom level.
     */
    private JLabel zoomLabel;
    
    /**
     * Shows "---" after each successful preview paint, or a warning when the selected letter's
     * rectangle cannot be cut from img.
     */
    private JLabel errorLabel;
    
    //--------------------------------------------------------------------------------------------
    // State for the current character being edited.
    //--------------------------------------------------------------------------------------------
    
    private AutoVerifyField character;
    /**
     * The seven spinners x to advance mirror the fields of currLetter; refreshCurrentValues copies
     * them back into it, and FontCanvas.update writes the canvas bounds into the first four.
     */
    private JSpinner x;
    private JSpinner y;
    private JSpinner w;
    private JSpinner h;
    private JSpinner offsetX;
    private JSpinner offsetY;
    /**
     * Holds the right padding of the letter, exported as "padding" and added to the width to form
     * "xadvance" in getDataAsText.
     */
    private JSpinner advance;
    private CharacterPreviewPane preview;
    
    //--------------------------------------------------------------------------------------------
    // The following are state for the list of characters in this font.
    //--------------------------------------------------------------------------------------------
    
    private CharacterList.CharacterListModel listModel;
    /**
     * Shows the letters in listModel order; its selection drives changeSelectedLetter through
     * CharacterList.valueChanged.
     */
    private JList<Letter> list;
    /**
     * The form that holds the character rows; showEditPane and hideEditPane toggle it whenever a
     * letter is selected or deselected.
     */
    private DialogPanel d;
    /**
     * Its selection becomes backgroundColor through changeBackgroundColor.
     */
    private ColorComboBox colorPicker;
    /**
     * The one listener attached to all seven spinners; it is detached while changeSelectedLetter
     * loads a new letter so that half-loaded values are not written back.
     */
    private final MadeChangeListener changeListener;
    
    /**
     * The current color to display behind the font.
     */
    private Color backgroundColor = new Color(0x454545);
    
    /**
     * The image of the font being edited.
     */
    private BufferedImage img;
    /**
     * Per-scale images that are handed to the model; importImage fills them from the imported file
     * and save rebuilds them from img.
     */
    private final EnumMap<Game.Scale, BufferedImage> images;
    /**
     * Per-scale XML strings, cleared and rebuilt for every enabled scale in save.
     */
    private final EnumMap<Game.Scale, String> configs;
    
    //--------------------------------------------------------------------------------------------
    // The following are actions that get mounted to toolbar buttons, menus and popup menus.
    //--------------------------------------------------------------------------------------------
    
    private final SAction addCharacter;
    /**
     * These actions are copies of shared actions that report to this page, and actionPerformed
     * tells them apart by their keys.
     */
    private final SAction editImage;
    private final SAction importImage;
    private final SAction zoomIn;
    private final SAction zoomOut;
    
    //--------------------------------------------------------------------------------------------
    // Variables to maintain various UI state of the document window.
    //--------------------------------------------------------------------------------------------
    
    /**
     * The base zoom scale to start with. This can be set in one of the load methods as the user may
     * have saved the file at a zoom level other than 100%.
     */
    private float initZoom = 1.0f;
    
    /**
     * A reference to the last added letter. When the user adds a new letter, the settings in the
     * inputboxes will default to those of the most recently added letter.
     */
    private Letter lastAddedLetter = null;
    
    /**
     * Toolbar panel for the font-wide metrics; the "Edit Properties" button toggles its
     * visibility.
     */
    private ResizePanel resizePanel;
    /**
     * Font-wide metrics in 1x pixels. loadDataFromText reads them, ResizePanel edits them, and
     * getDataAsText multiplies each by the scale value and truncates it.
     */
    private int spaceWidth = 3;
    private int lineHeight = 26;
    private int letterSpacing = 0;
    private int lineSpacing = 0;
    
    /**
     * Error labels of the four ResizePanel rows; checkField picks one by the text field being
     * verified.
     */
    private JLabel errorRowSpace;
    private JLabel errorRowLine;
    private JLabel errorLetterSpacingLine;
    private JLabel errorLineSpacingLine;
    
    //----------------------------------------------------------------------------------------------------
    // Methods for creating a font preview thumbnail.
    //----------------------------------------------------------------------------------------------------
    
    /**
     * Generate a thumbnail to preview this font in the resource tray.
     *
     * @param f The model to generate a preview image for.
     * @return An image generated from the given model.
     */
    
    public static BufferedImage generateThumbnail(EditableFont f)
    {
        // read data from the XML of the font
        HashMap<String, Letter> editorModel = new HashMap<String, Letter>();
        // White unless an "info" element supplies a "bg" value; the colour is only used when at
        // least one letter is found.
        Color backgroundColor = new Color(0xffffff);
        // With no XML the method skips parsing and returns the blank transparent 120x90 image at
        // the end.
        String xml = f.getXML();
        if (xml != null)
        {
            try
            {
                Document doc = FileHelper.readXMLFromString(xml);
                Element e = doc.getDocumentElement();
                NodeList fieldList = e.getChildNodes();
                // Only direct children of the root element are examined; text and other
                // non-element nodes are skipped.
                for (int j = 0; j < fieldList.getLength(); j++)
                {
                    if (!(fieldList.item(j) instanceof Element))
                        continue;
                    
                    Element field = (Element) fieldList.item(j);
                    String type = field.getTagName();
                    
                    if (type.equals("info"))
                    {
                        // ParsingHelper.parseInt is given a fallback here, unlike the letter
                        // attributes below, which use Integer.parseInt directly.
                        int rgb = ParsingHelper.parseInt(field.getAttribute("bg"), 0x454545);
                        backgroundColor = new Color(rgb);
                    }
                    
                    if (type.equals("chars"))
                    {
                        NodeList fieldList2 = field.getChildNodes();
                        for (int i = 0; i < fieldList2.getLength(); i++)
                        {
                            if (!(fieldList2.item(i) instanceof Element))
                                continue;
                            
                            // The space entry written by getDataAsText has no "character"
                            // attribute, so the DOM returns an empty string for it; its zero width
                            // and height make the drawing loops below skip it.
                            Element item = (Element) fieldList2.item(i);
                            
                            String character = item.getAttribute("character");
                            // Each of these attributes must be present and numeric, because
                            // Integer.parseInt throws NumberFormatException otherwise and only
                            // IOException is caught below.
                            int x = Integer.parseInt(item.getAttribute("x"));
                            int y = Integer.parseInt(item.getAttribute("y"));
                            int w = Integer.parseInt(item.getAttribute("width"));
                            int h = Integer.parseInt(item.getAttribute("height"));
                            int xOffset = Integer.parseInt(item.getAttribute("xoffset"));
                            int yOffset = Integer.parseInt(item.getAttribute("yoffset"));
                            // The thumbnail keeps xadvance as the letter's advance;
                            // loadDataFromText reads "padding" instead. Only the rectangle is used
                            // for drawing.
                            int advance = Integer.parseInt(item.getAttribute("xadvance"));
                            
                            Letter letter = new Letter();
                            letter.character = character;
                            letter.x = x;
                            letter.y = y;
                            letter.w = w;
                            letter.h = h;
                            letter.offsetX = xOffset;
                            letter.offsetY = yOffset;
                            letter.advance = advance;
                            // Keyed by character, so a repeated character keeps only its last
                            // entry.
                            editorModel.put(letter.character, letter);
                        }
                    }
                }
            }
            catch (IOException e)
            {
                // Parsing stops at the failure, but any letters already collected are still drawn
                // below.
                log.error("Failed to read XML-file of font: " + f + ".", e);
            }
            
            // now that we have the XML data we can actually display something
            Collection<Letter> values = CollectionHelper.sortBackward(editorModel.values());

            // The order of the letters comes from CollectionHelper.sortBackward combined with
            // Letter.compareTo, which compares in reverse and ignores case.
            if (!values.isEmpty())
            {
                // we have letters, we can display the first three to get the feeling of the font
                BufferedImage img = new BufferedImage(120,90, BufferedImage.TYPE_INT_ARGB);
                // The whole image is filled with the background before any glyph is drawn.
                Graphics2D g = (Graphics2D) img.getGraphics();
                g.setColor(backgroundColor);
                g.fillRect(0, 0, 120, 90);
    
                // The first pass sums the widths and heights of the first three letters with a
                // positive size, so the row can be centred.
                int counter = 0;
                int x = 0;
                int y = 0;
                int xOffset = 0;
                for(Letter l : values)
                {
                    // ignore letters that are currently invalid
                    if ((l.w <= 0) || (l.h <= 0))
                        continue;
                    
                    y += l.h;
                    xOffset += l.w;
                    if (++counter == 3)
                        break;
                }
                // The total width becomes a left margin that centres the row, and the total height
                // becomes an average. For widths 10, 12 and 8 and heights 14, 16 and 12, xOffset
                // is 60 - 15 = 45 and y is 42 / 3 = 14.
                xOffset = (img.getWidth() / 2 - xOffset / 2);
                // Math.max guards against dividing by zero when no letter had a positive size.
                y /= Math.max(counter, 1);
    
                counter = 0;
                // The second pass also skips rectangles that reach past the font image, because
                // getSubimage cannot cut them.
                for(Letter l : values)
                {
                    if ((l.w <= 0) || (l.h <= 0) || (l.x + l.w > f.getImage().getWidth()) || (l.y + l.h > f.getImage().getHeight()))
                        continue;
                    
                    Image subImage = f.getImage().getSubimage(l.x, l.y, l.w, l.h);
                    // Glyphs are placed side by side from the centred margin, and each top edge
                    // sits half the average height above the vertical centre; with y = 14 that is
                    // 45 - 7 = 38.
                    g.drawImage(subImage, x + xOffset, img.getHeight() / 2 - y / 2, null);
    
                    counter++;
                    x += l.w;
    
                    if (counter == 3)
                        break;
                }
                
                // Releases the graphics context before the image is returned.
                g.dispose();
                
                return img;
            }
        }
    
        // Returned for null XML and for fonts with no letters, so callers always receive an image.
        return new BufferedImage(120,90, BufferedImage.TYPE_INT_ARGB);
    }
    
    //----------------------------------------------------------------------------------------------------
    // Line height
    //----------------------------------------------------------------------------------------------------
    
    public void adjustLineHeight()
    {
    	// Starts at zero, so an empty font gives a line height of 0.
    	int minHeight = 0;
    	
    	for(Letter letter : editorModel.values())
    	{
    		// Each letter reaches down h + offsetY pixels from the top of the line. A letter with
    		// h 12 and offsetY 4 needs 16, and the largest such value becomes lineHeight.
    		int thisHeight = (letter.h + letter.offsetY);
    		minHeight = Math.max(minHeight, thisHeight);
    	}
    	
    	lineHeight = minHeight;
    }
    
    /**
     * The actions must exist before showWindow, because the toolbar and the gear popup mount them
     * while the window is built.
     */
    public BitmapFontPage(FontTab tab, EditableFont font)
    {
        // Each action is a copy with this page as its listener, so several open pages do not share
        // handlers.
        FontEditorActions fontEditorActions = FontEditorActions.get();
        EditorActions editorActions = EditorActions.get();
        
        addCharacter = fontEditorActions.addChar.getCopy();
        addCharacter.setListener(this);
        
        editImage = fontEditorActions.editImg.getCopy();
        editImage.setListener(this);
        
        importImage = fontEditorActions.importImg.getCopy();
        importImage.setListener(this);
        
        zoomIn = editorActions.toolsZoomIn.getCopy();
        // The copied zoom actions are given plain names for menus and tooltips.
        zoomIn.putValue(SAction.NAME, "Zoom In");
        zoomIn.setListener(this);
        
        zoomOut = editorActions.toolsZoomOut.getCopy();
        zoomOut.putValue(SAction.NAME, "Zoom Out");
        zoomOut.setListener(this);
        
        // tab and model have to be set before loading, because later steps read model.getImage and
        // model.getGame.
        this.tab = tab;
        this.model = font;
        // The collections are created before loadDataFromText replaces editorModel and before
        // showWindow reads it.
        editorModel = new HashMap<String, Letter>();
        images = new EnumMap<Game.Scale, BufferedImage>(Game.Scale.class);
        configs = new EnumMap<Game.Scale, String>(Game.Scale.class);
        changeListener = new MadeChangeListener();
        
        String s = font.getXML();
        if(s != null)
        {
        	// loadDataFromText also sets backgroundColor, the spacing metrics and initZoom, which
        	// showWindow uses when it builds the canvas and the zoom label.
        	loadDataFromText(s);
        	img = model.getImage();
        	
        	// When the model has no scaled images yet, it is given this page's map, which
        	// importImage and save fill later.
        	if(model.getScaledImages() == null)
        	{
        		model.setScaledImages(images);
        	}
        }
        else
        {
        	// A new font starts as a blank transparent 128x128 image.
        	img = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);
        	
        	for(Game.Scale scale : model.getGame().projectScales.getEnabledScales())
        	{
        		// Each enabled scale receives a blank image of 128 times its value, so a scale
        		// value of 2 gives 256x256.
        		images.put(scale, new BufferedImage((int) (128 * scale.value), (int) (128 * scale.value), BufferedImage.TYPE_INT_ARGB));
        	}
        }
        
        // Runs last, because the layout needs img, editorModel and initZoom to be ready.
        showWindow();
    }
    
    //----------------------------------------------------------------------------------------------------
    // Methods for retrieving and getting state for the current document state.
    //----------------------------------------------------------------------------------------------------
    
    public void setDirty()
    {
    	// Marks the containing document as changed so it can be saved.
    	tab.getDocument().markAsDirty();
    }
    
    /**
     * @return The model of the font to edit.
     */
    public EditableFont getWorkingModel()
    {
    	return model;
    }
    
    public CalleraDoc getDocument()
    {
    	return tab.getDocument();
    }
    
    /**
     * Returns the data stored in the editor.  This does not represent
     * the data in the model, as it may have unsaved changes.
     * @return The data stored in the editor.
     */
    public HashMap<String, Letter> getData()
    {
        // Returns the live map, so changes a caller makes to it change the editor's letters.
        return editorModel;
    }
    
    /**
     * If the image dimensions are not a power of two, this generates a new equivalent image with powers of two dimensions.
     *
     * @param img The basic image.
     * @return returns the new image that uses image dimensions as power of two numbers
     */
    
    public static BufferedImage getImagePowerOfTwo(BufferedImage img)
    {
        // Pads the image rather than scaling it. Each dimension comes from
        // BMFontUtil.nextPowerOfTwo, and the source is drawn at the origin onto a transparent
        // image, so any extra area stays transparent.
        int w = BMFontUtil.nextPowerOfTwo(img.getWidth());
        int h = BMFontUtil.nextPowerOfTwo(img.getHeight());
        BufferedImage bufimg = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        
        Graphics2D g2 = bufimg.createGraphics();
        // Bicubic interpolation is requested, but the image is drawn at its original size at 0,0.
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2.drawImage(img, 0, 0, null);
        g2.dispose();
        return bufimg;
    }
    
    /**
     * Get the font data as text in XML format.
     *
     * @param scale The scale to write the sizes and positions for.
     * @return An XML block with detailed information about the set of characters in this font.
     */
    
    public String getDataAsText(Game.Scale scale)
    {
        // scaleW and scaleH are derived from the padded 1x image size multiplied by the scale
        // value, which matches the image that save stores through getImagePowerOfTwo.
        int imgWidth = BMFontUtil.nextPowerOfTwo(img.getWidth());
        int imgHeight = BMFontUtil.nextPowerOfTwo(img.getHeight());
        // A null background is written as "none", which loadDataFromText turns back into null.
        // Otherwise the ARGB value from getRGB is written in decimal, which is negative for opaque
        // colours.
        String bg = backgroundColor == null ? "none" : String.valueOf(backgroundColor.getRGB());
        
        // The "info" element carries the editor's zoom and background alongside fixed header
        // values. spacing holds "letter,line", each multiplied by the scale value and truncated,
        // so at a scale value of 2 with letterSpacing 1 and lineSpacing 3 it reads "2,6". The
        // count is one more than the number of letters because the space entry is written
        // separately.
        StringBuilder s = 
            new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n") // XML version
                .append("<font>\n").append("<info zoom=\"").append(canvas.scale).append("\" bg=\"").append(bg).append("\" face=\"0\" size=\"16\" " +
                            "bold=\"0\" italic=\"0\" charset=\"\" unicode=\"0\" stretchH=\"100\" smooth=\"1\" aa=\"1\" padding=\"0,0,0,0\" ")
                                .append("spacing=\"").append((int) (scale.value * letterSpacing)).append(",").append((int) (scale.value * lineSpacing)).append("\"/>\n")
                .append("<common lineHeight=\"").append((int) (scale.value * lineHeight)).append("\" base=\"26\" scaleW=\"").append((int) (scale.value * imgWidth)).append("\" scaleH=\"").append((int) (scale.value * imgHeight)).append("\" pages=\"1\" packed=\"0\"/>\n")
                .append("<pages>\n")
                .append("<page id=\"0\" file=\"font-" + model.getID()).append(".png\"/>\n")
                .append("</pages>\n")
                .append("<chars count=\"").append(editorModel.size() + 1).append("\">\n");
        
        // write value for space
        s.append("<char id=\"32\" x=\"0\" y=\"0\" width=\"0\" height=\"0\" xoffset=\"0\" yoffset=\"0\" xadvance=\"").append((int) (scale.value * spaceWidth)).append("\" page=\"0\" chnl=\"0\"/>\n");
        
        // HashMap iteration order decides the order of the char entries, so they are not sorted.
        for (Letter l : editorModel.values())
        {
            // The id is the numeric value of the first UTF-16 unit of the character string.
            char c = l.character.charAt(0);
            int ch = (int) c;
            // The character is escaped for XML so that quotes, ampersands and angle brackets stay
            // valid inside the attribute; loadDataFromText unescapes it.
            String character = StringEscapeUtils.escapeXml10(l.character);
            
            // "padding" stores the advance alone so the editor can read it back, and "xadvance"
            // stores advance + w. With w 7 and advance 2 at scale value 1 they are 2 and 9; at
            // scale value 2 they are 4 and 18.
            s.append("<char character=\"").append(character)
                .append("\" id=\"").append(ch)
                .append("\" x=\"").append((int) (scale.value * l.x))
                .append("\" y=\"").append((int) (scale.value * l.y))
                .append("\" width=\"").append((int) (scale.value * l.w))
                .append("\" height=\"").append((int) (scale.value * l.h))
                .append("\" xoffset=\"").append((int) (scale.value * l.offsetX))
                .append("\" yoffset=\"").append((int) (scale.value * l.offsetY))
                .append("\" padding=\"").append((int) (scale.value * l.advance))
                .append("\" xadvance=\"").append((int) (scale.value * (l.advance + l.w)))
                .append("\" page=\"0\" chnl=\"0\"/>\n");
        }
        
        // Closes the chars and font elements opened in the header.
        s.append("</chars>\n").append("</font>\n");
        
        return s.toString();
    }
    
    /**
     * Load data from the XML data generated by {@link #getDataAsText(Game.Scale)}.
     *
     * @param xml The XML of the font as generated by {@link #getDataAsText(Game.Scale)}.
     */
    
    public void loadDataFromText(String xml)
    {
        // Parses XML in the layout written by getDataAsText, and also accepts an older layout with
        // separate lspace, line and space attributes.
        try
        {
            // Replaces the letter map before parsing, so an IOException leaves it empty or partly
            // filled. The list and canvas are not refreshed here; the constructor calls this
            // before showWindow builds them.
            editorModel = new HashMap<String, Letter>();
            
            
            Document doc = FileHelper.readXMLFromString(xml);
            Element e = doc.getDocumentElement();
            NodeList fieldList = e.getChildNodes();
            
            // Zero marks line height as unset, so the "common" element below fills it only when
            // the older "line" attribute did not.
            lineHeight = 0;
            
            for (int j = 0; j < fieldList.getLength(); j++)
            {
                if (!(fieldList.item(j) instanceof Element))
                    continue;
                
                Element field = (Element) fieldList.item(j);
                String type = field.getTagName();
                
                if (type.equals("info"))
                {
                	// A "none" value from getDataAsText becomes null.
                	if(field.getAttribute("bg").equals("none"))
                	{
                		backgroundColor = null;
                	}
                	else
                	{
                		// Any other value is parsed as an integer colour, with a fallback for a
                		// missing or invalid attribute.
                		backgroundColor = XmlHelper.readIntColor(field, "bg", new Color(0x454545));
                	}
                    
                	//This is our "backwards compatibility" measure
                	//Currently, spacing is a string like "<letter>,<line>"
                	//Otherwise, the values are read from lspace="...", line="..." and space="...".
                	if(field.hasAttribute("lspace") || field.hasAttribute("line") || field.hasAttribute("space"))
                	{
                		// The older layout has no line spacing, so it is reset to 0.
                		letterSpacing = XmlHelper.readInt(field, "lspace", 0);
                		lineHeight = XmlHelper.readInt(field, "line", 26);
                		spaceWidth = XmlHelper.readInt(field, "space", 3);
                		lineSpacing = 0;
                	}
                	else
                	{
                		// In the current layout the spacing attribute must hold at least two
                		// integers. Space width comes from the id 32 char and line height from the
                		// "common" element.
                		int[] spacing = XmlHelper.readIntArray(field, "spacing");
                		letterSpacing = spacing[0];
                		lineSpacing = spacing[1];
                	}
                	
                	// initZoom sets the canvas's starting scale and the first text of the zoom
                	// label, so it must be loaded before showWindow.
                	initZoom = XmlHelper.readFloat(field, "zoom", 1.0f);
                }
                
                // In the written XML the "info" element comes before "common", so a height taken
                // from the older "line" attribute is kept.
                if(type.equals("common") && lineHeight == 0)
                {
                	// This value is the scaled line height of whatever XML is loaded; save stores
                	// the 1x text, so for that text it equals the editor value.
                	lineHeight = XmlHelper.readInt(field, "lineHeight", 26);
                }
                
                if (type.equals("chars"))
                {
                    NodeList fieldList2 = field.getChildNodes();
                    for (int i = 0; i < fieldList2.getLength(); i++)
                    {
                        if (!(fieldList2.item(i) instanceof Element))
                            continue;
                        
                        Element item = (Element) fieldList2.item(i);
                        
                        // The id is read first to tell the space entry apart from real letters.
                        int id = XmlHelper.readInt(item, "id");
                        if(id == 32)
                        {
                        	// The space is kept only as spaceWidth, taken from its xadvance, and
                        	// never becomes a Letter, so it is absent from the list and the
                        	// canvas.
                        	spaceWidth = XmlHelper.readInt(item, "xadvance", 0);
                        }
                        else
                        {
							// get the actual character and resolve escaped unicode characters
							String character = XmlHelper.readString(item, "character", String.valueOf(Character.toChars(id)));
							// The default is built from the id, so a char without a "character"
							// attribute still gets a key.
							character = StringEscapeUtils.unescapeXml(character);
							
                            int x = XmlHelper.readInt(item, "x");
                            int y = XmlHelper.readInt(item, "y");
                            int w = XmlHelper.readInt(item, "width");
                            int h = XmlHelper.readInt(item, "height");
                            int xOffset = XmlHelper.readInt(item, "xoffset");
                            int yOffset = XmlHelper.readInt(item, "yoffset");
                            // The advance comes from "padding" and defaults to 0; "xadvance" is
                            // not read because it is derived from advance plus width.
                            int advance = XmlHelper.readInt(item, "padding", 0);
                            
                            Letter letter = new Letter();
                            letter.character = character;
                            letter.x = x;
                            letter.y = y;
                            letter.w = w;
                            letter.h = h;
                            letter.offsetX = xOffset;
                            letter.offsetY = yOffset;
                            letter.advance = advance;
                            // Keyed by character, so a duplicate entry replaces the earlier one.
                            editorModel.put(letter.character, letter);
                        }
                    }
                }
            }
        }
        catch (IOException e)
        {
            // The failure is only logged, and the editor opens with whatever letters were parsed.
            log.error(e.getMessage(), e);
        }
    }
    
    //----------------------------------------------------------------------------------------------------
    // Creates the main layout of the bitmap font editor.
    //----------------------------------------------------------------------------------------------------
    
    private void showWindow()
    {
        // The build order matters. createSidebars creates the list, spinners and preview;
        // createCanvas creates the canvas; createBottomBar creates zoomLabel, which the canvas
        // writes when zooming.
        setLayout(new BorderLayout());
        createSidebars();
        createCanvas();
        add(createBottomBar(), BorderLayout.SOUTH);
        
        // setup things after initializing components
        canvas.resetSize(img.getWidth(), img.getHeight());
        
        // Each letter needs a Selection so the canvas can paint and hit-test it.
        for (Letter l : editorModel.values())
        {
            canvas.addSelection(l);
        }
        
        // Selecting the first row fires valueChanged, which loads that letter into the spinners
        // and the canvas; an empty font leaves the edit pane as it is.
        if (list.getModel().getSize() > 0)
        {
            list.setSelectedIndex(0);
        }
    }
    
    private void showEditPane()
    {
        // Shows the character form once a letter is selected.
        d.setVisible(true);
    }
    
    private void hideEditPane()
    {
        d.setVisible(false);
    }
    
    //----------------------------------------------------------------------------------------------------
    // Creates the status bar at the bottom of the document window.
    //----------------------------------------------------------------------------------------------------
    
    /**
     * @return The status bar at the bottom of the document window.
     */
    
    public JComponent createBottomBar()
    {
        // The bar holds the zoom label, the error label and a gear button that opens a popup with
        // the same actions as the menus.
        JPanel bottomBar = UI.createBlankBottomBar();
        zoomLabel = new RoundLabel();
        bottomBar.add(Box.createHorizontalStrut(10));
        bottomBar.add(zoomLabel);
        // Shows the loaded zoom as a whole percentage, so an initZoom of 1.5 reads "150%".
        zoomLabel.setText(((int) (initZoom * 100)) + "%");
        
        errorLabel = new RoundLabel();
        bottomBar.add(Box.createHorizontalStrut(30));
        bottomBar.add(errorLabel);
        // Reset again on each successful preview paint.
        errorLabel.setText("---");
        
        // The gear button is fixed at 30x23 through its minimum, preferred and maximum sizes.
        Dimension d = new Dimension(30, 23);
        GroupButton act = new GroupButton(0);
        act.setIcon(MacIcons.GEAR);
        act.setTargetHeight(23);
        act.setMargin(new Insets(0, 0, 0, 0));
        act.setMinimumSize(d);
        act.setPreferredSize(d);
        act.setMaximumSize(d);
        JPopupMenu popup = new JPopupMenu();
        // A JPopupMenu is a JComponent and not a JMenu, so the JComponent overload of mountMenu is
        // chosen.
        mountMenu(popup);
        
        // Opens the popup on every mouse press, without checking the platform popup trigger.
        class PopupListener extends MouseAdapter
        {
            public void mousePressed(MouseEvent e)
            {
                maybeShowPopup(e);
            }
            
            private void maybeShowPopup(MouseEvent e)
            {
                // Opens the popup directly below the gear button, using the button's height as the
                // y offset.
                popup.show(e.getComponent(), 0, act.getSize().height);
            }
        }
        
        act.addMouseListener(new PopupListener());
        bottomBar.add(Box.createHorizontalGlue());
        bottomBar.add(act);
        bottomBar.add(Box.createHorizontalStrut(20));
        return bottomBar;
    }
    
    //----------------------------------------------------------------------------------------------------
    // Create the sidebars with the list of characters and the character value modifiers. The sidebars
    // contain the character list on the left and the x, y, width, height, etc. modifiers on the right.
    //----------------------------------------------------------------------------------------------------
    
    private void createSidebars()
    {
        // The character list is placed on the west side and the character editor on the east side
        // of the page's BorderLayout.
        JPanel left = new JPanel(new BorderLayout());
        add(left, BorderLayout.WEST);
        JPanel right = new JPanel(new BorderLayout());
        add(right, BorderLayout.EAST);
        // Draws a one-pixel line on the left edge of the editor sidebar.
        right.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Theme.BORDER_COLOR));
        right.setBackground(Theme.LIGHT_BG_COLOR3);
        
        // character list 
        charList = new CharacterList();
        // CharacterList's constructor also assigns listModel and list, filled from the already
        // loaded editorModel.
        left.add(charList, BorderLayout.CENTER);
        
        // character editor
        charPane = new CharacterPane();
        // CharacterPane's constructor assigns preview, d, character and the seven spinners, so it
        // must run before anything uses them.
        right.add(charPane, BorderLayout.NORTH);
    }
    
    //----------------------------------------------------------------------------------------------------
    // Create the canvas which allows users to interact with the font objects. This includes the
    // toolbar at the top and the scroll pane containing the canvas.
    //----------------------------------------------------------------------------------------------------
    
    private void createCanvas()
    {
        // The toolbar is placed above the scrollable canvas in the centre region.
        JPanel p = new JPanel(new BorderLayout());
        add(p, BorderLayout.CENTER);
        toolbar = new FontToolbar();
        p.add(toolbar, BorderLayout.NORTH);
        canvas = new FontCanvas();
        // Uses the colour loaded from XML, which is null when the file stored "none".
        canvas.setBackground(backgroundColor); // set the default background color
        JScrollPane scroller = UI.createScrollPane(canvas);
        // Both scroll bars are always shown, whether or not the image fits.
        scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        scroller.setBackground(Theme.LIGHT_BG_COLOR);
        p.add(scroller, BorderLayout.CENTER);
    }
    
    private void removeListeners()
    {
        // Detaching all seven spinners lets changeSelectedLetter set their values without any
        // change event.
        if(changeListener != null)
        {
            x.removeChangeListener(changeListener);
            y.removeChangeListener(changeListener);
            w.removeChangeListener(changeListener);
            h.removeChangeListener(changeListener);
            offsetX.removeChangeListener(changeListener);
            offsetY.removeChangeListener(changeListener);
            advance.removeChangeListener(changeListener);
        }
    }
    
    private void addListeners()
    {
        if(changeListener != null)
        {
            // Re-attaches the same listener instance removed in removeListeners.
            x.addChangeListener(changeListener);
            y.addChangeListener(changeListener);
            w.addChangeListener(changeListener);
            h.addChangeListener(changeListener);
            offsetX.addChangeListener(changeListener);
            offsetY.addChangeListener(changeListener);
            advance.addChangeListener(changeListener);
        }
    }
    
    /**
     * Expects a non-null letter. The caller in CharacterList calls it only when a row is selected.
     */
    public void changeSelectedLetter(Letter l)
    {
        // currLetter is set first, so every later step, including the preview, refers to the new
        // letter.
        currLetter = l;
        // Without this, setting x would fire refreshCurrentValues, which would copy the previous
        // letter's y, width and other values into the new letter and mark the document dirty.
        removeListeners();
        // The character field is read-only, so setting its text is only for display.
        character.setText(currLetter.character);
        x.setValue(currLetter.x);
        y.setValue(currLetter.y);
        w.setValue(currLetter.w);
        h.setValue(currLetter.h);
        offsetX.setValue(currLetter.offsetX);
        offsetY.setValue(currLetter.offsetY);
        advance.setValue(currLetter.advance);
        addListeners();
        showEditPane();
        // The preview is updated after the spinners so it is sized for the new letter's width,
        // height and offsets.
        preview.update();
        // Looks up the canvas Selection for this letter and makes it current, which also keeps the
        // list selection in step.
        canvas.setSelection(canvas.selections.get(l));
    }
    
    //--------------------------------------------------------------------------------------------
    // CHARACTER LIST
    //--------------------------------------------------------------------------------------------
    
    /**
     * View to display a list of the letters being edited.
     */
    
    public final class CharacterList extends JPanel implements ListSelectionListener
    {
        /**
         * Creates listModel and list, which are fields of the page, so other parts of the page use
         * them after this constructor runs.
         */
        public CharacterList()
        {
            super(new BorderLayout());
            
            // Fixes the width at 165; the height of 1 is stretched by the BorderLayout.
            setPreferredSize(new Dimension(165, 1));
            JPanel title = new GradientPanel("Characters");
            title.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, Theme.BORDER_COLOR));
            add(title, BorderLayout.NORTH);
            
            listModel = new CharacterListModel();
            list = new JList<Letter>(listModel);
            list.setCellRenderer(new CharacterListRenderer());
            list.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
            list.setBackground(Theme.EDITOR_BG_COLOR);
            list.setForeground(Theme.TEXT_COLOR);
            // The list allows a single interval, but only the selected index and value are ever
            // read.
            list.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
            list.setLayoutOrientation(JList.VERTICAL);
            list.setVisibleRowCount(-1);
            list.addListSelectionListener(this);
            // The page handles mouse presses on the list to show the "remove" popup menu.
            list.addMouseListener(BitmapFontPage.this);
            JScrollPane scroller = UI.createScrollPane(list);
            scroller.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Theme.BORDER_COLOR));
            add(scroller, BorderLayout.CENTER);
        }
        
        /**
         * When the selection in the character list changes, get the selected value. If it is not null,
         * then show the character and its values in the right sidebar.
         *
         * @param e the value changed event
         */
        
        public void valueChanged(ListSelectionEvent e)
        {
            // Events fired while the selection is still changing are skipped, so work happens once
            // per final selection.
            if (!e.getValueIsAdjusting())
            {
                if (list.getSelectedIndex() != -1)
                {
                	changeSelectedLetter(list.getSelectedValue());
                }
                else
                {
                    // With no selection the current letter is cleared, the form is hidden, and the
                    // preview shrinks to its default size.
                    currLetter = null;
                    hideEditPane();
                    preview.update();
                    repaint();
                }
            }
        }
        
        /**
         * A model for holding the characters represented by the <code>BitmapFont</code>.
         */
        
        public final class CharacterListModel extends DefaultListModel<Letter>
        {
            public CharacterListModel()
            {
                // Fills the model at creation from the already loaded editorModel.
                refresh();
            }
            
            /**
             * Properly set the <code>elements</code> data of this model.
             */
            
            public void refresh()
            {
                // Clears and rebuilds the model each time, so the list always follows the current
                // map in sorted order.
                this.removeAllElements();
                
                Collection<Letter> values = CollectionHelper.sortBackward(editorModel.values());
                for (Letter l : values)
                {
                    addElement(l);
                }
            }
        }
        
        /**
         * A list renderer for the character list. Each entry shows the character as its text and
         * tooltip, with a gray background when selected.
         */
        
        private final class CharacterListRenderer extends JLabel implements ListCellRenderer<Letter>
        {
            public CharacterListRenderer()
            {
                setOpaque(true);
                setHorizontalAlignment(LEFT);
                setVerticalAlignment(CENTER);
                setHorizontalTextPosition(RIGHT);
                setVerticalTextPosition(CENTER);
                setIconTextGap(5);
            }
            
            @Override
            public Component getListCellRendererComponent(JList<? extends Letter> list, Letter value, int index, boolean isSelected, boolean cellHasFocus)
            {
                // Selected rows are drawn gray, and all other rows use the editor background.
                if (isSelected)
                {
                    setBackground(Color.GRAY);
                }
                else
                {
                    setBackground(Theme.EDITOR_BG_COLOR);
                }
                
                // Every row shows only the character string, as both its text and its tooltip.
                setForeground(list.getForeground());
                setText(value.character);
                setToolTipText(value.character);
                return this;
            }
        }
    }
    
    /**
     * The panel holding a preview for the character being edited.
     */
    
    private final class CharacterPreviewPane extends JPanel
    {
        /**
         * Draws the selected letter's glyph at the canvas zoom, offset by offsetX and offsetY
         * within the panel.
         */
        private final JPanel preview = new JPanel()
        {
            @Override
            public void paintComponent(Graphics g)
            {
                // Returns before painting anything when no letter is selected.
                if (currLetter == null)
                {
                    return;
                }
                
                float scale = canvas.scale;
                
                // The super call clears the background before the scaled drawing.
                super.paintComponent(g);
                Graphics2D g2 = (Graphics2D) g;
                // Scaling here lets the code below draw in image pixels while it appears at the
                // canvas zoom.
                g2.scale(scale, scale);
                g2.setColor(backgroundColor);
                g2.fillRect(0, 0, getWidth(), getHeight());
                
                try
                {
                    // getSubimage throws RasterFormatException when the rectangle does not fit
                    // inside img. The catch turns that into a warning on the status bar instead of
                    // failing the paint.
                    Image subImage = img.getSubimage(currLetter.x, currLetter.y, currLetter.w, currLetter.h);
                    g2.drawImage(subImage, currLetter.offsetX, currLetter.offsetY, null);
                    // The label is reset on every successful paint, so it always shows the result
                    // of the latest one.
                    errorLabel.setText("---");
                }
                catch(RasterFormatException e)
                {
                	errorLabel.setText("Warning: " + currLetter.character + " has invalid bounds.");
                }
                
                // Undoes the scale so the border and later painting in this Graphics use normal
                // coordinates.
                g2.scale(1.0f / scale, 1.0f / scale);
            }
        };
        
        /**
         * Resizes the preview to its content and repaints it. This is called after any change to
         * the selection, the zoom or a letter's values.
         */
        public void update()
        {
            float scale = canvas.scale;
            if (currLetter == null)
            {
                // With no letter selected the size is twice the default at the current zoom plus
                // one, which is 17x17 at a scale of 1.
                preview.setPreferredSize(new Dimension((int) (DEFAULT_WIDTH * 2 * scale) + 1, (int) (DEFAULT_HEIGHT * 2 * scale) + 1));
            }
            else
            {
                // The size covers the glyph plus its offset at the zoom, plus one. With scale 2, w
                // 7 and offsetX 1 the width is 2 * 8 + 1 = 17.
                preview.setPreferredSize(new Dimension((int) (scale * (currLetter.w + currLetter.offsetX)) + 1, (int) (scale * (currLetter.h + currLetter.offsetY)) + 1));
            }
            
            preview.repaint();
            preview.revalidate();
            // The outer pane is revalidated too, so the scroll pane notices the new preferred
            // size.
            revalidate();
            repaint();
        }
        
        public CharacterPreviewPane()
        {
            super(new BorderLayout());
            
            preview.setBorder(BorderFactory.createLineBorder(Theme.BORDER_COLOR, 1));
            setPreferredSize(new Dimension(170, 170));
            setBackground(Theme.APP_COLOR);
            
            // GridBagLayout centres the preview inside the wrapper, and the wrapper adds 10 pixels
            // of padding.
            JPanel wrapper = new JPanel();
            wrapper.setBackground(Theme.APP_COLOR);
            wrapper.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            wrapper.setLayout(new GridBagLayout());
            wrapper.add(preview);
            
            // Scroll bars appear only when a zoomed glyph is larger than the 170x170 pane.
            JScrollPane scroller = UI.createScrollPane(wrapper);
            scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            scroller.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.BORDER_COLOR));
            add(scroller, BorderLayout.CENTER);
        }
    }
    
    //--------------------------------------------------------------------------------------------
    // CHARACTER PANE
    //--------------------------------------------------------------------------------------------
    
    /**
     * Sidebar panel to edit the selected character.
     */
    
    private final class CharacterPane extends JPanel
    {
        /**
         * Assigns several fields of the page. preview and d must exist before
         * changeSelectedLetter, showEditPane or refreshCurrentValues run.
         */
        public CharacterPane()
        {
            super(new BorderLayout());
            
            setBackground(Theme.LIGHT_BG_COLOR3);
            JPanel title = new GradientPanel("Current Character");
            title.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.BORDER_COLOR));
            add(title, BorderLayout.NORTH);
            
            JPanel p = new JPanel(new BorderLayout());
            // The form is given a fixed preferred size of 200x250.
            p.setPreferredSize(new Dimension(200, 250));
            p.setBackground(Theme.LIGHT_BG_COLOR3);
            p.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 0, Theme.BORDER_COLOR));
            add(p, BorderLayout.SOUTH);
            
            preview = new CharacterPreviewPane();
            add(preview, BorderLayout.CENTER);
            
            d = new DialogPanel(Theme.LIGHT_BG_COLOR3);
            p.add(d, BorderLayout.CENTER);
            
            character = new AutoVerifyField(16, BitmapFontPage.this, "");
            character.disableErrorIcon();
            // The character cannot be edited; a letter keeps the character it was added with, and
            // this page's verifyText accepts anything.
            character.getTextField().setEditable(false);
            
            // All seven spinners are created by the same FontPage helper with the same arguments.
            x = FontPage.createSpinner(Integer.MAX_VALUE, 0);
            y = FontPage.createSpinner(Integer.MAX_VALUE, 0);
            w = FontPage.createSpinner(Integer.MAX_VALUE, 0);
            h = FontPage.createSpinner(Integer.MAX_VALUE, 0);
            
            offsetX = FontPage.createSpinner(Integer.MAX_VALUE, 0);
            offsetY = FontPage.createSpinner(Integer.MAX_VALUE, 0);
            advance = FontPage.createSpinner(Integer.MAX_VALUE, 0);
            
            d.addTextFieldRestrictedWidth("Character", character, 30);
            // Each spinner is wrapped by FontPage.wrapSpinner with an empty suffix before it is
            // added as a row.
            d.addGenericRow("X", FontPage.wrapSpinner(BitmapFontPage.this.x, ""));
            d.addGenericRow("Y", FontPage.wrapSpinner(BitmapFontPage.this.y, ""));
            d.addGenericRow("Width", FontPage.wrapSpinner(BitmapFontPage.this.w, ""));
            d.addGenericRow("Height", FontPage.wrapSpinner(BitmapFontPage.this.h, ""));
            d.addGenericRow("Offset X", FontPage.wrapSpinner(BitmapFontPage.this.offsetX, ""));
            d.addGenericRow("Offset Y", FontPage.wrapSpinner(BitmapFontPage.this.offsetY, ""));
            d.addGenericRow("Right Padding", FontPage.wrapSpinner(BitmapFontPage.this.advance, ""));
            // Ends the block of rows in the DialogPanel after the last row is added.
            d.finishBlock();
            
            // Attaches the shared listener for the first time; after this, addListeners and
            // removeListeners toggle it.
            BitmapFontPage.this.x.addChangeListener(changeListener);
            BitmapFontPage.this.y.addChangeListener(changeListener);
            BitmapFontPage.this.w.addChangeListener(changeListener);
            BitmapFontPage.this.h.addChangeListener(changeListener);
            BitmapFontPage.this.offsetX.addChangeListener(changeListener);
            BitmapFontPage.this.offsetY.addChangeListener(changeListener);
            BitmapFontPage.this.advance.addChangeListener(changeListener);
        }
    }
    
    /**
     * Spinner changes arrive here. The listener marks the document dirty and copies the spinner
     * values into the current letter.
     */
    private final class MadeChangeListener implements ActionListener, ChangeListener
    {
        public void actionPerformed(ActionEvent e)
        {
            tab.getDocument().markAsDirty();
            refreshCurrentValues();
        }
        
        public void stateChanged(ChangeEvent e)
        {
            tab.getDocument().markAsDirty();
            refreshCurrentValues();
        }
    }
    
    /**
     * Copies all seven spinner values into currLetter at once. When no letter is selected nothing
     * is copied.
     */
    public void refreshCurrentValues()
    {
        if(currLetter != null)
        {
	        // The value is converted with toString and parseInt, so the spinner model must hold
	        // integer values.
	        currLetter.x = Integer.parseInt(x.getValue().toString());
	        currLetter.y = Integer.parseInt(y.getValue().toString());
	        currLetter.w = Integer.parseInt(w.getValue().toString());
	        currLetter.h = Integer.parseInt(h.getValue().toString());
	        currLetter.offsetX = Integer.parseInt(offsetX.getValue().toString());
	        currLetter.offsetY = Integer.parseInt(offsetY.getValue().toString());
	        currLetter.advance = Integer.parseInt(advance.getValue().toString());
	        // Repaints both the preview and the page, so the canvas shows the changed rectangle.
	        preview.update();
	        repaint();
        }
    }
    
    //--------------------------------------------------------------------------------------------
    // TOOLBAR
    //--------------------------------------------------------------------------------------------
    
    /**
     * The toolbar at the top of the main canvas.
     */
    
    private final class FontToolbar extends JPanel
    {
        /**
         * Builds the button row and, below it, the hidden ResizePanel for the font-wide metrics.
         */
        public FontToolbar()
        {
            super(new BorderLayout());
            
            JPanel b = UI.createButtonPanel(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.BORDER_COLOR), BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.TEXT_COLOR)));
            b.setPreferredSize(new Dimension(1, 35));
            add(b, BorderLayout.CENTER);
            // resizePanel is assigned here, so the props button's toggle below refers to it.
            add(resizePanel = new ResizePanel(), BorderLayout.SOUTH);
            resizePanel.setVisible(false);
            
            JLabel colorLabel = UI.createToolbarLabel("Background");
            colorPicker = new ColorComboBox();
            colorPicker.setBorder(BorderFactory.createLineBorder(Theme.BORDER_COLOR, 1));
            colorPicker.setColorValueVisible(false);
            colorPicker.setButtonVisible(false);
            // Starts from the loaded background colour.
            colorPicker.setSelectedColor(backgroundColor);
            Dimension d = new Dimension(35, 25);
            colorPicker.setPreferredSize(d);
            colorPicker.setMaximumSize(d);
            // Choosing a colour updates the page right away and marks the document dirty.
            colorPicker.addActionListener((e) -> changeBackgroundColor());
            
            GroupButton add = new GroupButton(0);
            add.setAction(addCharacter);
            
            GroupButton replace = new GroupButton(1);
            replace.setAction(importImage);
            
            GroupButton edit = new GroupButton(2);
            edit.setAction(editImage);
            
            GroupButton props = new GroupButton(3);
            props.setText("Edit Properties");
            // "Edit Properties" only shows or hides the metrics panel; changes take effect through
            // that panel's save button.
            props.addActionListener((e) -> resizePanel.setVisible(!resizePanel.isVisible()));
            
            GroupButton zoomUp = new GroupButton(1);
            zoomUp.setAction(zoomIn);
            // The zoom buttons keep their action but show no text.
            zoomUp.setText("");
            
            GroupButton zoomDown = new GroupButton(3);
            zoomDown.setAction(zoomOut);
            zoomDown.setText("");
            
            // Narrower empty borders are applied to the zoom buttons only when
            // OS.isMacOSXForStyling is true.
            if(OS.isMacOSXForStyling())
            {
            	zoomUp.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
            	zoomDown.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
            }

            b.add(Box.createHorizontalStrut(10));
            b.add(add);
            b.add(Box.createHorizontalStrut(30));
            b.add(zoomUp);
            b.add(zoomDown);
            b.add(Box.createHorizontalGlue());
            b.add(colorLabel);
            b.add(Box.createHorizontalStrut(5));
            b.add(colorPicker);
            b.add(Box.createHorizontalStrut(30));
            b.add(replace);
            b.add(edit);
            b.add(props);
            b.add(Box.createHorizontalStrut(10));
        }
    }
    
    /**
     * Show a dialog asking for one or more characters and add each one that is not yet in the font,
     * then mark the document as dirty.
     */
    
    private void addCharacter()
    {
        // The dialog is shown in its constructor, and its result is read as soon as the
        // constructor returns.
        CharacterDialog dg = new CharacterDialog(MainWindow.get());
        
        if (dg.canceled())
        {
            return;
        }
        
        // The raw text is kept as typed, and the spaces in it are skipped below.
        String input = dg.getResult();
        
        // Every character typed except the space is added on its own, e.g. "abc" adds a, b and c.
        for (int i = 0; i < input.length(); i++)
        {
            char c = input.charAt(i);
            if (c == ' ')
            {
                continue;
            }
            // Characters already in the font are skipped, so typing "ab" when "a" exists adds only
            // "b".
            boolean duplicate = false;
            
            for (Letter l : editorModel.values())
            {
                if (l.character.equals(String.valueOf(c)))
                {
                    // input character is already in list
                    duplicate = true;
                    break;
                }
            }
            
            if (!duplicate)
            {
                // input character is not in the list; create a new data set
                Letter l = new Letter();
                l.character = String.valueOf(c);
                // A new letter starts to the right of the last added letter, at the same y. For a
                // last letter at x 10, y 4 with w 6 and h 9, and current widths 6 and 8, the new
                // letter is 7x9 at (16,4).
                l.x = getLastX();
                l.y = getLastY();
                l.w = getAverageWidth();
                l.h = getLastHeight();
                l.offsetX = 0;
                l.offsetY = 0;
                l.advance = 0;
                
                // add the new letter and refresh the display
                
                editorModel.put(l.character, l);
                // The canvas needs its own Selection to paint and hit-test the new letter.
                canvas.addSelection(l);
                
                // update the canvas and repaint
                lastAddedLetter = l;
                
                // refresh and select this item
                // technically it will not be new if the user entered multiple characters
                listModel.refresh();
                // lastAddedLetter moves on with each character, so "abc" places the letters side
                // by side. Selecting the value fires valueChanged, which loads it into the form.
                list.setSelectedValue(lastAddedLetter, true);
            }
        }
        
        // update the view and mark the document as dirty
        preview.update();
        repaint();
        tab.getDocument().markAsDirty();
        // Gives the canvas focus so arrow keys move the new letter at once.
        canvas.requestFocusInWindow();
    }
    
    /**
     * When there has been a change in the current background color, save it in the field, update GUI
     * elements, and mark the document as dirty.
     */
    
    private void changeBackgroundColor()
    {
        // If the picker returns null, getDataAsText writes bg="none".
        backgroundColor = colorPicker.getSelectedColor();
        canvas.setBackground(backgroundColor);
        preview.repaint();
        // The canvas and the preview both read backgroundColor when they paint.
        canvas.repaint();
        tab.getDocument().markAsDirty();
    }
    
    /**
     * Show a dialog to allow the user to select an image with the characters to represent in the font.
     */
    
    private void importImage()
    {
        // The dialog preselects the game's default project scale.
        ImportImageDialog dg = new ImportImageDialog(MainWindow.get(), model.getGame().defaultProjectScale);
        
        if (dg.canceled())
        {
            return;
        }
        
    	// The index of the resize method is passed straight to SpriteUtil.rescaleImage.
    	int resizeMethod = dg.resizeMethod.getSelectedIndex();
    	// The scale the file was drawn at, used as the source scale of every rescale below.
    	Game.Scale realScale = (Game.Scale) dg.scale.getSelectedItem();
        
        try
        {
        	// The file is read before any field changes, so a read failure leaves img and images
        	// as they were.
        	BufferedImage temp = ImageUtil.readRasterImage(new File(dg.path.getText()));
        	
        	// The limit applies to the size at 1x. A 2048-pixel image imported at a scale value of
        	// 2 is 1024 at 1x and is accepted.
        	if(((temp.getWidth() / realScale.value) > 1024) || ((temp.getHeight() / realScale.value) > 1024))
        	{
                MessageDialog.showErrorDialog("Image is too big", "Images cannot exceed 1024 in either dimension.");
        		return;
        	}
        	
            // Sets the editing image even when X1 is not an enabled scale; otherwise the loop
            // replaces it with the same X1 result.
            img = getImagePowerOfTwo(SpriteUtil.rescaleImage(temp, Game.Scale.X1, realScale, resizeMethod));
            for(Game.Scale scale : model.getGame().projectScales.getEnabledScales())
            {
            	// Every scale is rescaled from the original file rather than from img, so errors
            	// from repeated rescaling do not add up.
            	BufferedImage scaled = SpriteUtil.rescaleImage(temp, scale, realScale, resizeMethod);
                scaled = getImagePowerOfTwo(scaled);
            	images.put(scale, scaled);
            	
            	// The editing image always holds the 1x rescale of the file. Letter rectangles
            	// are never changed by an import.
            	if(scale == Game.Scale.X1)
            	{
            		img = scaled;
            	}
            }
        	
            // The canvas is resized to the new image; letter rectangles stay where they were.
            canvas.resetSize(img.getWidth(), img.getHeight());
        }
        catch (IOException ex)
        {
            log.error(ex.getMessage(), ex);
            // Read failures are logged and reported in a dialog, and the rest of the update is
            // skipped.
            MessageDialog.showErrorDialog("Invalid Image", "The specified file does not exist or is not an image.");
            return;
        }
        
        preview.update();
        revalidate();
        repaint();
        canvas.revalidate();
        tab.getDocument().markAsDirty();
        // Asks the model to write its image on the next save.
        model.markAsMustWrite();
    }
    
    private void editImage()
    {
        // Sends the current image to an external editor, passing this page along with the model.
        ExternalAppLauncher.sendToImageEditor(img, model, this);
        tab.getDocument().markAsDirty();
    }
    
    private void zoomIn()
    {
        // The canvas clamps the new zoom and resizes itself; this method only revalidates and
        // repaints.
        canvas.zoomIn();
        canvas.revalidate();
        canvas.repaint();
    }
    
    private void zoomOut()
    {
        // Halves the zoom through the canvas, which stops at 0.25.
        canvas.zoomOut();
        canvas.revalidate();
        canvas.repaint();
    }
    
    /**
     * Updates the source image using an external image editor.
     *
     * @param externalPath the external path
     */
    
    public void updateImage(String externalPath)
    {
        try
        {
            // Replaces img without power-of-two padding and without rebuilding the per-scale
            // images; save pads and rescales it later. Letter rectangles and the dirty flag are
            // left unchanged.
            img = ImageUtil.readRasterImage(new File(externalPath));
            canvas.resetSize(img.getWidth(), img.getHeight());
            preview.update();
            revalidate();
            repaint();
            canvas.revalidate();
        }
        catch (IOException ex)
        {
            // A read failure keeps the previous image and is only logged.
            log.error(ex.getMessage(), ex);
        }
    }
    
    //--------------------------------------------------------------------------------------------
    // FONT CANVAS - allows users to move letters around and resize
    //--------------------------------------------------------------------------------------------
    
    /**
     * A selection of a single letter on the canvas.
     */
    
    private static final class Selection
    {
        /**
         * The wrapped letter. Every bound comes from it live, and translate and resize change it
         * directly, so canvas edits change editorModel at once.
         */
        private final Letter letter;
        /**
         * A scratch rectangle reused by getBounds, so every caller gets the same instance.
         * Changing it moves nothing, and the next getBounds call resets it.
         */
        private final Rectangle readOnlyBounds = new Rectangle(0, 0, 1, 1);
        /**
         * A copy handed out by getGhost, so callers cannot move the real ghost rectangle.
         */
        private final Rectangle ghostGetter = new Rectangle(0, 0, 1, 1);
        /**
         * The drag preview rectangle, in image coordinates.
         */
        private final Rectangle ghost = new Rectangle(0, 0, 1, 1);
        /**
         * True while a drag is in progress. Painting, mouse release and delete all check it.
         */
        private boolean drawGhost = false;
        
        public Selection(Letter shape)
        {
            letter = shape;
        }
        
        @Override
        public boolean equals(Object object)
        {
            if (object == null)
            {
                return false;
            }
            if (object == this)
            {
                return true;
            }
            if (object.getClass() != getClass())
            {
                return false;
            }
            
            Selection other = (Selection) object;
            // Letter does not override equals, so two selections are equal only when they wrap the
            // same Letter instance.
            return new EqualsBuilder().append(letter, other.letter).isEquals();
        }
        
        @Override
        public int hashCode()
        {
            // Matches equals by hashing the same letter reference.
            return new HashCodeBuilder().append(letter).toHashCode();
        }
        
        public int getNumObjects()
        {
            // A Selection always holds exactly one letter.
            return 1;
        }
        
        @Override
        public String toString()
        {
            return "[X,Y: " + getX() + ", " + getY() + " ]";
        }
        
        /**
         * If the selection contains this object. In the case of single, it is only true if the object
         * being evaluated is the same object.
         *
         * @param s The object to test for in this selection.
         * @return True if this object is contained in the selection.
         */
        
        public boolean contains(Selection s)
        {
            // True only when s wraps the same letter as this selection.
            return s.equals(this);
        }
        
        /**
         * @return Bounds of the selection.
         */
        
        public Rectangle getBounds()
        {
            // Refreshes the shared rectangle from the letter on every call.
            readOnlyBounds.setBounds(getX(), getY(), getWidth(), getHeight());
            return readOnlyBounds;
        }
        
        public int getX()
        {
            return letter.x;
        }
        
        public int getY()
        {
            return letter.y;
        }
        
        public int getWidth()
        {
            return letter.w;
        }
        
        public int getHeight()
        {
            return letter.h;
        }
        
        /**
         * Translate the letter by the given amounts in image coordinates.
         *
         * @param dx Amount to nudge the object on the X axis.
         * @param dy Amount to nudge the object on the Y axis.
         */
        
        public void translate(int dx, int dy)
        {
            // Moves the rectangle within the font image. The offsets and advance are not touched.
            letter.x += dx;
            letter.y += dy;
        }
        
        /**
         * Resize the letter by the given amounts in image coordinates.
         *
         * @param dx Amount to change the width by.
         * @param dy Amount to change the height by.
         */
        
        public void resize(int dx, int dy)
        {
            // Keeps the top-left corner in place and changes only the width and height.
            letter.w += dx;
            letter.h += dy;
        }
        
        public Rectangle getGhost()
        {
            // Copies the ghost into the returned rectangle so it reflects the latest drag
            // position.
            ghostGetter.setBounds(ghost);
            return ghostGetter;
        }
        
        public void setGhostLocation(int x, int y)
        {
            // Called on every drag event with the mouse position minus the grab offset.
            ghost.setLocation(x, y);
        }
        
        public void resetGhostSize()
        {
            // The ghost always has the size of the letter being dragged.
            ghost.setSize(getWidth(), getHeight());
        }
        
        public void drawingGhost(boolean drawGhost)
        {
            this.drawGhost = drawGhost;
        }
        
        public boolean isDrawingGhost()
        {
            return drawGhost;
        }
    }
    
    /**
     * The main canvas that supports interaction with the bitmap font. It displays the bitmap font,
     * selection and resize boxes, and is scrollable.
     */
    
    private final class FontCanvas extends JPanel implements MouseListener, MouseMotionListener, KeyListener
    {
        /**
         * Maps each Letter instance to its Selection for painting and hit-testing. The keys are
         * compared by identity because Letter does not override equals.
         */
        private final HashMap<Letter, Selection> selections;
        /**
         * The zoom factor. Every mouse position is divided by it, and every drawing call is scaled
         * by it.
         */
        private float scale = 1.0f;
        /**
         * The image size at 1x, kept so zooming can recompute the preferred size.
         */
        private int currWidth;
        private int currHeight;

        /**
         * The grab offset between the pressed point and the letter's top-left corner, in image
         * pixels, which keeps the letter under the cursor while dragging.
         */
        private int relativeX;
        private int relativeY;
        
        private Selection currentSelection;
        /**
         * A scratch rectangle that holds the bounds before a move.
         */
        private final Rectangle dirtyOld = new Rectangle(0, 0, 1, 1);
        
        public FontCanvas()
        {
            super(new BorderLayout());
            // Starts at the zoom saved in the XML, or 1.0 for a new font.
            scale = initZoom;
            selections = new HashMap<Letter, Selection>();
            addKeyListener(this);
            addMouseListener(this);
            addMouseMotionListener(this);
        }
        
        public void addSelection(Letter l)
        {
            // Replaces any earlier Selection for the same letter instance.
            selections.put(l, new Selection(l));
            revalidate();
            repaint();
        }
        
        public void removeSelection(Letter l)
        {
            selections.remove(l);
            revalidate();
            repaint();
        }
        
        //--------------------------------------------------------------------------------------------
        // RESIZE & ZOOM
        //--------------------------------------------------------------------------------------------
        
        /**
         * This is called in various places in mouse stroke handling where we need to refresh the
         * sidebar information for the current character.
         */
        
        public void update()
        {
            // Nothing happens when no letter is selected on the canvas.
            if (currentSelection != null)
            {
                int xVal = currentSelection.getBounds().x;
                int yVal = currentSelection.getBounds().y;
                int wVal = currentSelection.getBounds().width;
                int hVal = currentSelection.getBounds().height;
                // Each setValue can fire the spinner listener, which copies the spinners back into
                // the current letter, so canvas and form stay in step.
                x.setValue(xVal);
                y.setValue(yVal);
                w.setValue(wVal);
                h.setValue(hVal);
                preview.update();
                revalidate();
                repaint();
            }
        }
        
        public void setSelection(Selection s)
        {
            // Stores the selection before the list is updated, so handlers triggered by the list
            // already see it.
            currentSelection = s;
            
            if (s == null)
            {
                // Clearing the list selection fires valueChanged, which hides the form and clears
                // currLetter.
                list.clearSelection();
            }
            else
            {
                // Selecting the letter in the list, and scrolling to it, loads it into the form
                // through valueChanged.
                list.setSelectedValue(s.letter, true);
            }
            
            preview.update();
            revalidate();
            repaint();
        }
        
        /**
         * Find the letter selection whose bounds contain the given point.
         *
         * @return The object at the selected point.
         */
        
        public Selection getObjectAtPoint(int x, int y)
        {
            // When rectangles overlap, the first match in HashMap order wins, so which letter is
            // hit is not fixed.
            Point p = new Point(x, y);
            
            for (Selection s : selections.values())
            {
                if (s.getBounds().contains(p))
                {
                    return s;
                }
            }
            
            return null;
        }
        
        public void markDirty()
        {
            tab.getDocument().markAsDirty();
        }
        
        public void resetSize(int w, int h)
        {
            currWidth = w;
            currHeight = h;
            // The preferred size is the image size times the zoom, truncated. A 128x128 image at
            // scale 2 gives 256x256, and the scroll pane follows it.
            Dimension d = new Dimension((int) (w * scale), (int) (h * scale));
            setMinimumSize(d);
            setPreferredSize(d);
            preview.update();
        }
        
        public void zoomIn()
        {
            // Doubles the zoom, so from 1.0 it goes 2, 4, 8 and then stays at 8.
            setZoomScale(scale * 2);
            resetSize(currWidth, currHeight);
            revalidate();
            repaint();
            preview.revalidate();
            preview.repaint();
        }
        
        public void zoomOut()
        {
            // Halves the zoom, so from 1.0 it goes 0.5, 0.25 and then stays at 0.25.
            setZoomScale(scale / 2);
            resetSize(currWidth, currHeight);
            revalidate();
            repaint();
            preview.revalidate();
            preview.repaint();
        }
        
        private void setZoomScale(float scale)
        {
            // The zoom is clamped to the range 0.25 to 8. A loaded zoom of 1.5 zooms in to 3, 6
            // and then 8.
            if (scale > 8.0f)
            {
                scale = 8.0f;
            }
            else if (scale < 0.25f)
            {
                scale = 0.25f;
            }
            
            this.scale = scale;
            // The label shows the whole percentage, for example "25%" at 0.25.
            zoomLabel.setText((int) (scale * 100) + "%");
        }
        
        /**
         * Redraws the canvas.
         *
         * @param g the graphics context
         */
        @Override
        protected void paintComponent(Graphics g)
        {
            super.paintComponent(g);
            Graphics2D g2 = (Graphics2D) g;
            
            // From here on, drawing is in image pixels, so the image and the letter rectangles
            // line up at any zoom.
            g2.scale(scale, scale);
            g.setColor(backgroundColor);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.drawImage(img, 0, 0, null);
            
            Composite composite = g2.getComposite();
            // Letter fills are half transparent so the glyphs stay visible underneath.
            g2.setComposite(ALPHA);
            
            for (Selection s : selections.values())
            {
                Letter l = s.letter;
                
                // The current letter gets one fill colour and every other letter gets another.
                if (l == currLetter)
                {
                    g.setColor(new Color(0x27AE60));
                }
                else
                {
                    g.setColor(new Color(0xF39C12));
                }
                
                g.fillRect(l.x, l.y, l.w, l.h);
            }
            
            // The composite is restored so the selection marks are drawn fully opaque.
            g2.setComposite(composite);
            paintSelection(g2);
            // Undoes the zoom transform before the Graphics object is used again.
            g2.scale(1.0f / scale, 1.0f / scale);
        }
        
        public int translateToLocalX(MouseEvent e)
        {
            // Converts to image pixels by truncating division; a click at 37 at scale 4 lands on
            // pixel 9.
            return (int) (e.getX() / scale);
        }
        
        public int translateToLocalY(MouseEvent e)
        {
            return (int) (e.getY() / scale);
        }
        
        public void mouseMoved(MouseEvent e)
        {
            // Taking focus on hover lets the arrow and delete keys reach this canvas without a
            // click.
            requestFocusInWindow();
        }
        
        public void mouseClicked(MouseEvent e)
        {
        }
        
        public void mouseEntered(MouseEvent e)
        {
            requestFocusInWindow();
        }
        
        public void mouseExited(MouseEvent e)
        {
        }
        
        public void keyPressed(KeyEvent e)
        {
            // Delete and Backspace remove the current letter. Arrow keys switch the letter with
            // Alt, resize it by one pixel with Shift, and move it by one pixel otherwise.
            if (e.getKeyCode() == KeyEvent.VK_DELETE || e.getKeyCode() == KeyEvent.VK_BACK_SPACE)
            {
                deleteSelection();
            }
            else if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_LEFT || e.getKeyCode() == KeyEvent.VK_RIGHT)
            {
                if (e.isAltDown())
                {
                    if (e.getKeyCode() == KeyEvent.VK_UP)
                    {
                        // Alt+Up moves the list selection one row up, and does nothing on the
                        // first row.
                        int index = list.getSelectedIndex();
                        
                        if (index > 0)
                        {
                            list.setSelectedIndex(index - 1);
                        }
                    }
                    
                    if (e.getKeyCode() == KeyEvent.VK_DOWN)
                    {
                        int index = list.getSelectedIndex();
                        
                        if (index < list.getModel().getSize())
                        {
                            list.setSelectedIndex(index + 1);
                        }
                    }
                }
                else if (e.isShiftDown())
                {
                    if (e.getKeyCode() == KeyEvent.VK_UP)
                    {
                        // Shift+Up shrinks the height by one, and Shift+Down grows it by one.
                        alterSize(0, -1);
                    }
                    
                    if (e.getKeyCode() == KeyEvent.VK_DOWN)
                    {
                        alterSize(0, 1);
                    }
                    
                    if (e.getKeyCode() == KeyEvent.VK_LEFT)
                    {
                        alterSize(-1, 0);
                    }
                    
                    if (e.getKeyCode() == KeyEvent.VK_RIGHT)
                    {
                        alterSize(1, 0);
                    }
                    
                    // Pushes the new size into the spinners.
                    update();
                }
                else
                {
                    // Plain arrows move the letter by one pixel, and update then syncs the
                    // spinners.
                    nudge(e);
                    update();
                }
            }
        }
        
        public void keyReleased(KeyEvent e)
        {
        }
        
        public void keyTyped(KeyEvent e)
        {
        }
        
        private void selectObjectAtPoint(int x, int y)
        {
            // The hit letter may be null. setSelectionPoint ignores null, and select then clears
            // the list selection.
            currentSelection = getObjectAtPoint(x, y);
            setSelectionPoint(x, y);
            select();
        }
        
        /**
         * Listener for when the mouse has been released.
         *
         * @param e the mouse released event
         */
        
        public void mouseReleased(MouseEvent e)
        {
            int x = translateToLocalX(e);
            int y = translateToLocalY(e);
            
            // A release either completes a drag or deselects when it lands on empty canvas.
            handleMouseRelease(x, y);
            update();
        }
        
        /**
         * Finish a drag of the current selection when the mouse is released, and deselect if the
         * release hit nothing.
         *
         * @param x the X mouse position
         * @param y the Y mouse position
         */
        
        private void handleMouseRelease(int x, int y)
        {
            // A release with no current selection does nothing.
            if (checkNoItemsSelected())
            {
                return;
            }
            
            // The flag is read before endMoveObject clears it, so the deselect check below still
            // knows that a drag took place.
            boolean wasDrawingGhost = currentSelection.isDrawingGhost();
            
            if (wasDrawingGhost)
            {
                endMoveObject();
            }
            
            deselectIfHitNothing(wasDrawingGhost, x, y);
            
        }
        
        /**
         * End moving an object by setting it to its final destination.
         */
        
        private void endMoveObject()
        {
            // The ghost and the current bounds are taken together, so their difference is the
            // distance to move.
            Rectangle ghost = currentSelection.getGhost();
            dirtyOld.setBounds(currentSelection.getBounds());
            
            // A drop that leaves the image is ignored, and the letter stays put. A letter at
            // (10,5) dropped at (14,9) moves by (4,4).
            if (withinBounds(ghost))
            {
                moveSelection(ghost.x - dirtyOld.x, ghost.y - dirtyOld.y);
            }
            
            repaint();
            // Clearing the flag stops the ghost painting and allows deletion again.
            currentSelection.drawingGhost(false);
            log.debug("End Move Object.");
        }
        
        /**
         * If a selection is inside the image's bounds.
         *
         * @param r The bounding box of the selection.
         * @return True if the selection does not go outside the canvas.
         */
        
        private boolean withinBounds(Rectangle r)
        {
            // True only when r lies completely inside the 1x image, so for a 128-pixel-wide image
            // a letter at x 120 can be at most 8 pixels wide.
            return new Rectangle(0, 0, img.getWidth(), img.getHeight()).contains(r);
        }
        
        private boolean hitNothing(int x, int y)
        {
            return  getObjectAtPoint(x, y) == null;
        }
        
        /**
         * Deselect current selection if user released the mouse and it hit nothing
         *
         * @param wasDrawingGhost If the ghost was being drawn in the previous state.
         * @param x The X position of the mouse.
         * @param y The Y Position of the mouse.
         */
        
        private void deselectIfHitNothing(boolean wasDrawingGhost, int x, int y)
        {
            // A click on empty canvas clears the selection, but a drag released over empty canvas
            // keeps it.
            boolean hitNothing = hitNothing(x, y); 
            
            // handle case if user released mouse button and hit nothing
            if (hitNothing && !wasDrawingGhost)
            {
                deselect();
                log.debug("Deselect (Hit Nothing).");
                return;
            }
            
        }
        
        /**
         * Check if items in a selection were discovered through {@link #getSelectionAtPoint(int, int)},
         * {@link #getObjectAtPoint(int, int)} and the like, using the <code>currentSelection</code> field.
         *
         * @return True if there is no current selection or it holds no objects.
         */
        
        private boolean checkNoItemsSelected()
        {
        	log.debug("Checking if no items: " + currentSelection);
            // getNumObjects always returns 1, so in practice this tests only for null.
            return currentSelection == null || currentSelection.getNumObjects() == 0;
        }
        
        /**
         * Select the current object by highlighting it and marking it ready for the moving state.
         */
        
        private void select()
        {
            if (currentSelection != null)
            {
                log.debug("Selected: " + currentSelection);
                repaint();
            }
            
            // Runs even for a null selection, so a click on empty canvas also clears the list.
            setSelection(currentSelection);
        }
        
        /**
         * Called by mouseReleased. This is a method that can be called by other methods, too, for
         * example mousePressed.
         */
        
        public void deselect()
        {
            if (currentSelection != null)
            {
                // Clears the drag flag before clearing, so no ghost is left behind.
                currentSelection.drawingGhost(false);
                log.debug("Deselect");
                clearSelection();
            }
        }
        
        /**
         * Clear out the current selection by unselecting it.
         */
        
        private void clearSelection()
        {
            log.debug("Clear Selection");
            repaint();
            
            // The field is cleared before setSelection(null) runs, so the list handlers see no
            // canvas selection.
            currentSelection = null;
            setSelection(null);
        }
        
        /**
         * Listener for when the mouse is dragged; moves the ghost of the current selection.
         *
         * @param e the mouse dragged event
         */
        
        public void mouseDragged(MouseEvent e)
        {
            // Moves only the ghost; the letter changes when the mouse is released.
            int x = translateToLocalX(e);
            int y = translateToLocalY(e);
            
            setGhostPos(x, y);
            update();
        }
        
        /**
         * Set the ghost location and size.
         *
         * @param x The x position of the mouse.
         * @param y The y position of the mouse.
         */
        
        private void setGhostPos(int x, int y)
        {
            if (currentSelection != null)
            {
                // Removing the grab offset keeps the same point of the letter under the cursor.
                // Pressing at (15,8) on a letter at (10,5) gives an offset of (5,3), so dragging
                // to (30,20) puts the ghost at (25,17).
                x -= relativeX;
                y -= relativeY;
                
                dirtyOld.setBounds(currentSelection.getGhost());
                currentSelection.setGhostLocation(x, y);
                // The ghost takes the letter's current size in case the letter was resized since
                // the last drag.
                currentSelection.resetGhostSize();
                // Marks the drag as active, which makes painting show the ghost and lets mouse
                // release commit the move.
                currentSelection.drawingGhost(true);
                repaint();
                
                log.debug("Normal Dragging.");
            }
        }
        
        /**
         * Listener for when the mouse has been pressed.
         *
         * @param e the mouse pressed event
         */
        
        public void mousePressed(MouseEvent e)
        {
            // Mouse positions are converted to image pixels before hit-testing.
            int x = translateToLocalX(e);
            int y = translateToLocalY(e);
            
            handleMousePress(x, y);
            update();
        }
        
        /**
         * Get the current selection at the specified point.
         *
         * @param x The mouse point on the X axis.
         * @param y The mouse point on the Y axis.
         */
        
        private Selection getSelectionAtPoint(int x, int y)
        {
            return getObjectAtPoint(x, y);
        }
        
        /**
         * Updates the selection for a mouse press at the given point.
         *
         * @param x The X position of the mouse.
         * @param y The Y Position of the mouse.
         */
        
        private void handleMousePress(int x, int y)
        {
            // The hit letter is found before the current selection is checked, so both cases below
            // compare against the same letter.
            Selection newSelection = getSelectionAtPoint(x, y);
            
            if (checkNoItemsSelected())
            {
                // With nothing selected, the letter under the point is selected, or nothing if the
                // point is empty.
                selectObjectAtPoint(x, y);
                log.debug("Case 1: Select New Object (Nothing Previously Selected).");
                return;
            }
            
            if (newSelection == null)
            {
                // A press on empty canvas clears the current selection.
                deselect();
                log.debug("Case 2A: Nothing selected.");
                return;
            }
            
            // if the item we are selecting is not a part of the current selection,
            // deselect the current selection and select a new one
            
            if (!currentSelection.contains(newSelection))
            {
                // Switching letters clears the old selection first, then makes the hit letter
                // current.
                deselect();
                currentSelection = newSelection;
                log.debug("Case 2C: Select Different Object (Something Previously Selected).");
            }
            
            // Records the grab offset for a drag that may follow, and selects the letter, which
            // also updates the list.
            setSelectionPoint(x, y);
            select();
        }
        
        private void setSelectionPoint(int x, int y)
        {
            if (currentSelection != null)
            {
                // The offset is stored in image pixels, so drags at any zoom keep the same point
                // under the cursor.
                relativeX = x - currentSelection.getX();
                relativeY = y - currentSelection.getY();
            }
        }
        
        //--------------------------------------------------------------------------------------------
        // TRANSFORM FUNCTIONS
        //--------------------------------------------------------------------------------------------
        
        /**
         * Delete the current selection from the canvas and list.
         */
        
        public void deleteSelection()
        {
            // A letter cannot be deleted while it is being dragged.
            if (currentSelection == null || currentSelection.isDrawingGhost())
            {
                return;
            }
            
            // The Selection is removed from the canvas first. removeCurrentLetter then removes
            // currLetter, which the list keeps equal to this selection, from the map and the list.
            removeSelection(currentSelection.letter);
            removeCurrentLetter();
            clearSelection();
            // Deletion marks the document dirty here, while the list popup's remove item does not.
            markDirty();
        }
        
        private void alterSize(int dw, int dh)
        {
            if (currentSelection == null || currentSelection.getNumObjects() <= 0)
                return;
            
            dirtyOld.setBounds(currentSelection.getBounds());
            
            // Tests the new size with the top-left corner fixed. Growing a letter at x 120 to
            // width 9 on a 128-wide image is refused.
            Rectangle check = new Rectangle(currentSelection.getX(), currentSelection.getY(), currentSelection.getWidth() + dw, currentSelection.getHeight() + dh);
            boolean inBounds = withinBounds(check);
            
            if (inBounds)
            {
                // The document is marked dirty only when the change is applied.
                markDirty();
                currentSelection.resize(dw, dh);
                repaint();
                return;
            }
            
            log.debug("Out of Bounds");
        }
        
        /**
         * Give the letter a new location based on the keyboard input to the canvas.
         *
         * @param e The KeyEvent of the arrow key being pressed.
         */
        
        private void nudge(KeyEvent e)
        {
            // The key event is consumed so other handlers do not act on the same arrow key.
            e.consume();
            
            int dx = 0;
            int dy = 0;
            
            if (e.getKeyCode() == KeyEvent.VK_UP)
            {
                dy = -1;
            }
            else if (e.getKeyCode() == KeyEvent.VK_DOWN)
            {
                dy = 1;
            }
            
            // Up and down set dy, and left and right set dx, each by one pixel.
            if (e.getKeyCode() == KeyEvent.VK_LEFT)
            {
                dx = -1;
            }
            else if (e.getKeyCode() == KeyEvent.VK_RIGHT)
            {
                dx = 1;
            }
            
            // Nothing moves without a current selection or without an arrow key.
            if (currentSelection != null && (dx != 0 || dy != 0))
            {
                moveSelection(dx, dy);
            }
            
        }
        
        private void moveSelection(int dx, int dy)
        {
            if (currentSelection.getNumObjects() <= 0)
                return;
            
            log.debug("Translating selection: " + currentSelection + " by (" + dx + "," + dy + ")");
            // Saves the bounds before the move into the scratch rectangle.
            dirtyOld.setBounds(currentSelection.getBounds());
            
            // check is the Selection's shared scratch rectangle. Translating it only tests the
            // target position; the letter is moved after the test passes.
            Rectangle check = currentSelection.getBounds();
            check.translate(dx, dy);
            boolean inBounds = withinBounds(check);
            
            if (inBounds)
            {
                // A move outside the image is refused and only logged, and the document stays
                // clean.
                markDirty();
                currentSelection.translate(dx, dy);
                repaint();
                return;
            }
            
            log.debug("Out of Bounds");
        }
        
        /**
         * Paints the current selection.
         *
         * @param g Graphics2D object.
         */
        
        public void paintSelection(Graphics2D g)
        {
            // Antialiasing and quality rendering hints are set before the selection marks are
            // drawn.
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            
            Selection s = currentSelection;
            
            if (s != null)
            {
                // Only the current selection gets a mark on top of the letter fills.
                paintSingle(g, s);
            }
        }
        
        /**
         * Paint a single selection.
         *
         * @param g Graphics2D object.
         * @param s Selection to paint.
         */
        
        private void paintSingle(Graphics2D g, Selection s)
        {
            // During a drag the ghost is drawn; otherwise a small cross marks the letter's bounds
            // in the colour the graphics context currently holds.
            if (s.isDrawingGhost())
            {
                paintGhost(g, BLUE_HANDLE, s.getGhost());
            }
            else
            {
                PaintUtil.drawSmallCross(g, g.getColor(), s.getBounds());
            }
        }
        
        /**
         * Draw the ghost image representing the object being dragged.
         *
         * @param g Graphics2D object.
         * @param handleColor The color used when the ghost is within bounds; red is used otherwise.
         * @param ghost The Ghost object to draw on the screen.
         */
        
        private void paintGhost(Graphics2D g, Color handleColor, Rectangle ghost)
        {
            // A ghost that leaves the image turns red, which matches endMoveObject, where a drop
            // outside the image is not applied.
            if (withinBounds(ghost))
            {
                g.setColor(handleColor);
            }
            else
            {
                g.setColor(Color.RED);
            }
            
            // The ghost is drawn half transparent with a cross in the chosen colour.
            PaintUtil.drawCursor(g, ghost, ALPHA);
            PaintUtil.drawCross(g, g.getColor(), ghost);
        }
    }
    
    //--------------------------------------------------------------------------------------------
    // MISC INTERNAL CLASSES
    //--------------------------------------------------------------------------------------------
    
    /**
     * The internal representation of a letter. This is a very simple struct that holds the character
     * and its bounds, offsets and padding within the font image.
     */
    
    private static final class Letter implements Comparable<Letter>
    {
        /**
         * Used as the key in editorModel and as the text in the list.
         */
        private String character;
        private int x;
        private int y;
        /**
         * The rectangle x, y, w, h is in 1x image pixels; getDataAsText multiplies it per scale.
         */
        private int w;
        private int h;
        private int offsetX;
        private int offsetY;
        /**
         * The right padding. xadvance is exported as advance + w.
         */
        private int advance;
        
        /**
         * @return The simple toString method simply returns the character.
         */
        @Override
        public String toString()
        {
            // The list and the thumbnail ordering both rely on this returning the character.
            return character;
        }
        
        /**
         * Compares objects by backwards String representation.
         *
         * @param o Other object to be compared.
         */
        
        @Override
        public int compareTo(Letter o)
        {
            // Any letter sorts before null.
            if (o == null)
            {
                return -1;
            }
            
            // The arguments are swapped, so the order is reversed and case is ignored; "b" comes
            // before "a", and "A" and "a" compare equal.
            return o.toString().compareToIgnoreCase(toString());
        }
    }
    
    /**
     * The integer average of all current widths, used as the width of a new letter. Widths 7, 8
     * and 10 give 25 / 3 = 8.
     */
    private int getAverageWidth()
    {
        if (editorModel.isEmpty())
        {
            return DEFAULT_WIDTH;
        }
        
        int sum = 0;
        
        for (Letter l : editorModel.values())
        {
            sum += l.w;
        }
        
        // A sum of zero gives the default width instead of 0.
        if (sum == 0)
        {
            return DEFAULT_WIDTH;
        }
        
        // Letters with zero width still count toward the divisor.
        return sum / editorModel.size();
    }
    
    /**
     * Gives the height for a new letter: the last added letter's height, otherwise the height of
     * some existing letter, or the default for an empty font.
     */
    private int getLastHeight()
    {
        if (editorModel.isEmpty())
        {
            return DEFAULT_HEIGHT;
        }
        
        if (lastAddedLetter == null)
        {
            // With no last added letter, an arbitrary letter from HashMap order provides the
            // height.
            return editorModel.values().iterator().next().h;
        }
        
        return lastAddedLetter.h;
    }
    
    /**
     * Returns the right edge of the last added letter, so new letters line up to its right, or 0
     * when there is none.
     */
    private int getLastX()
    {
        if (editorModel.isEmpty() || lastAddedLetter == null)
        {
            return 0;
        }
        
        return lastAddedLetter.x + lastAddedLetter.w;
    }
    
    /**
     * Keeps new letters on the same row as the last added letter, or at 0 when there is none.
     */
    private int getLastY()
    {
        if (editorModel.isEmpty() || lastAddedLetter == null)
        {
            return 0;
        }
        
        return lastAddedLetter.y;
    }
    
    /**
     * The dialog used for adding one or more characters to this particular font.
     */
    
    private final class CharacterDialog extends CalleraDialog implements FieldVerifier
    {
        /**
         * Fixed size of the dialog in pixels.
         */
        private static final int WIDTH = 330;
        private static final int HEIGHT = 135;
        
        private AbstractButton verifyOkButton;
        private AutoVerifyField nameField;
        /**
         * Set only by cancel, so closing through OK leaves it false.
         */
        private boolean canceled = false;
        
        public CharacterDialog(JFrame owner)
        {
            // The content panel is added before the dialog is shown by setVisible(true).
            super(owner, "Add Character(s)", WIDTH, HEIGHT, false);
            add(createContentPanel(), BorderLayout.CENTER);
            setVisible(true);
        }
        
        public boolean canceled()
        {
            return canceled;
        }
        
        public String getResult()
        {
            // Returns the field text as typed; addCharacter skips spaces and characters that
            // already exist.
            return nameField.getText();
        }
        
        public JComponent createContentPanel()
        {
            DialogPanel panel = new DialogPanel(Theme.EDITOR_BG_COLOR);
            
            nameField = new AutoVerifyField(this, "");
            panel.addTextField("Character(s)", nameField);
            panel.addDescriptionNoSpace("Specify the character(s) to add to this font.");
            
            panel.finishBlock();
            panel.addVerticalGlue();
            
            // Verifies the empty field once, so the OK button starts in the matching state.
            verify();
            
            return panel;
        }
        
        public JPanel createButtonPanel()
        {
            verifyOkButton = new GroupButton(0);
            JButton cancelButton = new GroupButton(0);
            
            verifyOkButton.setAction(new AbstractAction(lang.get("globals.ok"))
            {
                public void actionPerformed(ActionEvent e)
                {
                    // The dialog closes on OK only when the field verifies.
                    if (verify())
                    {
                        setVisible(false);
                    }
                }
            });
            
            cancelButton.setAction(new AbstractAction(lang.get("globals.cancel"))
            {
                public void actionPerformed(ActionEvent e)
                {
                    cancel();
                }
            });
            
            return ButtonBarFactory.createButtonBar(this, new AbstractButton[] { verifyOkButton, cancelButton }, 0);
        }
        
        public void cancel()
        {
            // The flag is set before the dialog is hidden, so addCharacter sees it when it reads
            // the result.
            canceled = true;
            setVisible(false);
        }
        
        protected boolean verify()
        {
            if (!nameField.verify())
            {
                return false;
            }
            
            return true;
        }
        
        public boolean verifyText(JTextField field, String text)
        {
            if (text != null)
            {
                // The text is trimmed only for this check; getResult returns it as typed.
                text = text.trim();
            }
            
            boolean result = !VerificationHelper.isNullOrEmpty(text);

            for (Letter l : BitmapFontPage.this.editorModel.values())
            {
                // Rejects input that equals one existing character, such as "a" when "a" exists,
                // while "ab" passes and addCharacter then skips the "a".
                if (l.character.equals(text))
                {
                    return false;
                }
            }
            
            // On the accepting path the OK button follows the empty-text check.
            verifyOkButton.setEnabled(result);
            return result;
        }
    }
    
    /**
     * A dialog to figure out the options for importing an image.
     */
    
    private static final class ImportImageDialog extends CalleraDialog implements FieldVerifier
    {
        private static final int WIDTH = 350;
        private static final int HEIGHT = 265;
        /**
         * Stored before createContentPanel runs, because that method preselects it in the scale
         * box.
         */
        private Game.Scale defaultScale;
        
        private AbstractButton importOkButton;
        private AutoVerifyField path;
        private JComboBox<Game.Scale> scale;
        private JComboBox<String> resizeMethod;
        private boolean canceled = false;
        
        public ImportImageDialog(JFrame owner, Game.Scale defaultScale)
        {
            super(owner, "Import Image for Font", WIDTH, HEIGHT, false);
        	// Must come before the content panel is built on the next line, or the preselection
        	// would use null.
        	this.defaultScale = defaultScale;
            add(createContentPanel(), BorderLayout.CENTER);
            setVisible(true);
        }
        
        public boolean canceled()
        {
            return canceled;
        }
        
        public JComponent createContentPanel()
        {
            DialogPanel panel = new DialogPanel(Theme.EDITOR_BG_COLOR);
            
            GroupButton button = new GroupButton(0);
            button.setText(lang.get("globals.choose2"));
            // The file chooser writes the chosen path into the field and verifies it again, which
            // enables OK.
            button.addActionListener((e) ->
            {
                File file = Prompt.showOpenFileChooser(lang.get("globals.choose2"));
                
                if (file != null)
                {
                    path.setText(file.getAbsolutePath());
                    verify();
                }
            });
            
            path = new AutoVerifyField(16, this, "");
            path.disableErrorIcon();
            panel.addExpandableTextFieldButtonCombo("Font's Image", path, button);
            
    		// Offers every Game.Scale value, not only the scales enabled in the project.
    		scale = new JComboBox<Game.Scale>(Game.Scale.values());
            scale.setSelectedItem(defaultScale);
    		// The position in this list is the resize method index that importImage passes on; it
    		// starts at the configured default.
    		resizeMethod = new JComboBox<String>(new String[] {lang.get("prefs.gen.asset.resize1"), lang.get("prefs.gen.asset.resize2"), lang.get("prefs.gen.asset.resize3")});
            resizeMethod.setSelectedIndex(ToolsetConfig.RESIZE_METHOD.get());
            
            panel.addDropdown(lang.get("prefs.gen.asset.scale"), scale);
            panel.addDescriptionNoSpace("The scale of the image which you are importing.");
            
            panel.addDropdown(lang.get("prefs.gen.asset.resize"), resizeMethod);
            panel.addDescriptionNoSpace("What kind of smoothing to apply when rescaling the image.");
            
            panel.finishBlock();
            panel.addVerticalGlue();
            
            // Sets the initial state of the OK button for the empty path.
            verify();            
            return panel;
        }
        
        public JPanel createButtonPanel()
        {
            importOkButton = new GroupButton(0);
            JButton cancelButton = new GroupButton(0);
            
            importOkButton.setAction(new AbstractAction(lang.get("globals.ok"))
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Closes only when a path is present; whether the file can be read is found
                    // out later in importImage.
                    if (verify())
                    {
                        setVisible(false);
                    }
                }
            });
            
            cancelButton.setAction(new AbstractAction(lang.get("globals.cancel"))
            {
                public void actionPerformed(ActionEvent e)
                {
                    cancel();
                }
            });
            
            return ButtonBarFactory.createButtonBar(this, new AbstractButton[] { importOkButton, cancelButton }, 0);
        }
        
        public void cancel()
        {
            // importImage checks canceled before reading any dialog fields.
            canceled = true;
            setVisible(false);
        }
        
        
        protected boolean verify()
        {
        	if (!path.verify())
        	{
        		return false;
        	}
        	
        	return true;
        }
        
        public boolean verifyText(JTextField field, String text)
        {
            // Only checks that the path is not empty.
            boolean result = !VerificationHelper.isNullOrEmpty(text);
            importOkButton.setEnabled(result);
            return result;
        }
    }
    
    /**
     * Verifier for the read-only character field on the page; it accepts any text.
     */
    public boolean verifyText(JTextField field, String text)
    {
    	return true;
    }
    
    //--------------------------------------------------------------------------------------------
    // Action Implementation Listener for Various Buttons
    //--------------------------------------------------------------------------------------------
    
    /**
     * Common action event listener for many buttons in the code.
     */
    
    public void actionPerformed(ActionEvent e)
    {
        // Tells the actions apart by comparing the action command with each SAction key. Commands
        // that match none are ignored.
        String msg = e.getActionCommand();
        
        if (msg.equals(addCharacter.getKey()))
        {
            addCharacter();
        }
        else if (msg.equals(importImage.getKey()))
        {
            importImage();
        }
        else if (msg.equals(editImage.getKey()))
        {
            editImage();
        }
        else if (msg.equals(zoomIn.getKey()))
        {
            zoomIn();
        }
        else if (msg.equals(zoomOut.getKey()))
        {
            zoomOut();
        }
    }
    
    //--------------------------------------------------------------------------------------------
    // LOADING & SAVING
    //--------------------------------------------------------------------------------------------
    
    public void save()
    {
        // The model's own XML is always written at 1x, which is the form loadDataFromText reads
        // back.
        String s = getDataAsText(Game.Scale.X1);
        model.setXML(s);
        // The stored image is the editing image padded to powers of two.
        model.setImage(getImagePowerOfTwo(img));
        
        // Every enabled scale is rebuilt from the 1x img with the configured resize method,
        // replacing any images from an earlier import.
        for(Game.Scale scale : model.getGame().projectScales.getEnabledScales())
        {
            BufferedImage scaledImage = SpriteUtil.rescaleImage(img, scale, Game.Scale.X1, ToolsetConfig.RESIZE_METHOD.get());
            images.put(scale, scaledImage);
        }
        
        // The model receives the whole map at once, and its memory use is then updated.
        model.setScaledImages(images);
        model.memoryUsageUpdated();
        
        configs.clear();
        
        // Each enabled scale gets its own XML with coordinates multiplied by the scale value, so a
        // scale value of 2 doubles x, y, width and height.
        for(Game.Scale scale : model.getGame().projectScales.getEnabledScales())
        {
        	s = getDataAsText(scale);
        	configs.put(scale, s);
        }
        
        model.setScaledConfigs(configs);
        // Asks the model to write its XML on the next save.
        model.markAsMustWriteXML();
    }
    
    //--------------------------------------------------------------------------------------------
    // Listeners for Mouse Events (this is for the Character List)
    //--------------------------------------------------------------------------------------------
    
    public void mousePressed(MouseEvent e)
    {
        // Only popup-trigger presses are handled; mouseReleased calls this method too, because
        // platforms raise the trigger on either press or release.
        if (!e.isPopupTrigger())
        {
            return;
        }
        
        // With no letter selected there is nothing to remove, so no menu is shown.
        if (currLetter == null)
        {
            return;
        }
        
        JPopupMenu popupMenu = new JidePopupMenu();
        JMenuItem menuItem = new JMenuItem();
        menuItem.setText(lang.get("globals.remove.item", new String[] { currLetter.character }));
        // Removes the selected letter, not the row under the mouse. It removes the canvas
        // Selection first, then the letter from the map and the list.
        menuItem.addActionListener((evt) ->
        {
            canvas.removeSelection(currLetter);
            removeCurrentLetter();
        });
        
        popupMenu.add(menuItem);
        list.add(popupMenu);
        // The menu is built anew on each trigger and shown at the click position.
        popupMenu.show(list, e.getX(), e.getY());
    }
    
    private void removeCurrentLetter()
    {
        // currLetter must be non-null. It is removed from the map by its character and from the
        // list model.
        editorModel.remove(currLetter.character);
        listModel.removeElement(currLetter);
        // currLetter is cleared before the canvas clears the list selection, so the handlers see
        // no letter.
        currLetter = null;
        canvas.setSelection(null);
        // The form is hidden and the preview shrinks to its default size.
        hideEditPane();
        preview.update();
        repaint();
    }
    
    //--------------------------------------------------------------------------------------------
    // Menus
    //--------------------------------------------------------------------------------------------
    
    /**
     * Mounts the font actions onto a menu or popup menu.
     */
    public void mountMenu(JComponent editMenu)
    {
        // Adds the five font actions with accelerators A, E, P, "=" and "-", and a separator
        // before the zoom items.
        JMenuItem item;
        
        editMenu.add(item = MenuHelper.createMenuItem(addCharacter));
        Menu.setAccelerator(item, KeyEvent.VK_A, false);
        
        editMenu.add(item = MenuHelper.createMenuItem(editImage));
        Menu.setAccelerator(item, KeyEvent.VK_E, false);
        
        editMenu.add(item = MenuHelper.createMenuItem(importImage));
        Menu.setAccelerator(item, KeyEvent.VK_P, false);
        
        // A separator needs a method of the concrete menu type, so the component is cast; any
        // component that is neither a JPopupMenu nor a JMenu fails that cast.
        if (editMenu instanceof JPopupMenu)
        {
            ((JPopupMenu) editMenu).addSeparator();
        }
        else
        {
            ((JMenu) editMenu).addSeparator();
        }
        
        editMenu.add(item = MenuHelper.createMenuItem(zoomIn));
        Menu.setAccelerator(item, KeyEvent.VK_EQUALS, false);
        
        editMenu.add(item = MenuHelper.createMenuItem(zoomOut));
        Menu.setAccelerator(item, KeyEvent.VK_MINUS, false);
    }
    
    /**
     * Mounts the font actions onto a menu.
     */
    public void mountMenu(JMenu editMenu)
    {
        // Chosen at compile time when the argument is declared as a JMenu, so no cast is needed.
        JMenuItem item;
        
        editMenu.add(item = MenuHelper.createMenuItem(addCharacter));
        Menu.setAccelerator(item, KeyEvent.VK_A, false);
        
        editMenu.add(item = MenuHelper.createMenuItem(editImage));
        Menu.setAccelerator(item, KeyEvent.VK_E, false);
        
        editMenu.add(item = MenuHelper.createMenuItem(importImage));
        Menu.setAccelerator(item, KeyEvent.VK_P, false);
        
        editMenu.addSeparator();
        
        editMenu.add(item = MenuHelper.createMenuItem(zoomIn));
        Menu.setAccelerator(item, KeyEvent.VK_EQUALS, false);
        
        editMenu.add(item = MenuHelper.createMenuItem(zoomOut));
        Menu.setAccelerator(item, KeyEvent.VK_MINUS, false);
    }
    
    public void mouseReleased(MouseEvent e)
    {
        // Lets popup triggers that arrive on mouse release open the list menu as well.
        mousePressed(e);
    }
    
    public void mouseEntered(MouseEvent e)
    {
    }
    
    public void mouseExited(MouseEvent e)
    {
    }
    
    public void mouseClicked(MouseEvent e)
    {
    }
    
    /**
     * A label painted on a rounded background.
     */
    
    private static final class RoundLabel extends JLabel
    {
        /**
         * Draws the status bar labels as rounded pills on a light background.
         */
        public RoundLabel()
        {
            setForeground(Theme.TEXT_COLOR);
            setBackground(Theme.LIGHT_BG_COLOR);
            // The border adds padding so the text sits inside the rounded shape.
            setBorder(BorderFactory.createEmptyBorder(3, 10, 3, 10));
        }
        
        public void paintComponent(Graphics g)
        {
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            // The rounded background is drawn first; the label is not opaque, so
            // super.paintComponent draws the text over it without filling a rectangle.
            g.setColor(getBackground());
            g.fillRoundRect(0, 0, getSize().width, getSize().height, 15, 15);
            super.paintComponent(g);
        }
    }
    
    /**
     * The panel displayed within the toolbar that is displayed when the user requests an edit to the
     * metadata of the font. This includes the space width, line height and spacing.
     */
    
    private final class ResizePanel extends JPanel implements FieldVerifier
    {
        /**
         * The fields hold the space width, line height, letter spacing and line spacing as text
         * until the save button parses them.
         */
        private AutoVerifyField wField;
        private AutoVerifyField hField;
        private AutoVerifyField letterSpacingField;
        private AutoVerifyField lineSpacingField;
        private JButton okButton;
        
        public ResizePanel()
        {
            setLayout(new BorderLayout());
            setBackground(Theme.LIGHT_BG_COLOR);
            setPreferredSize(new Dimension(1, 170));
            setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.BORDER_COLOR));
            // The button panel is built first so okButton exists when createContentPanel calls
            // verify and verifyText enables or disables it.
            add(createButtonPanel(), BorderLayout.SOUTH);
            add(createContentPanel(), BorderLayout.CENTER);
        }
        
        public JComponent createContentPanel()
        {
            DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR);
            Dimension d = new Dimension(80, 22);
            
            // The four error labels are created before any field, because checkField writes into
            // them during verification.
            errorRowSpace = panel.createErrorLabel();
            errorRowLine = panel.createErrorLabel();
            errorLetterSpacingLine = panel.createErrorLabel();
            errorLineSpacingLine = panel.createErrorLabel();
            
            wField = new AutoVerifyField(this, "");
            wField.disableErrorIcon();
            // The fields start from the current metrics, which come from the loaded XML or the
            // field defaults.
            wField.setText(String.valueOf(spaceWidth));
            wField.requestFocusInWindow();
            wField.setPreferredSize(d);
            wField.setMinimumSize(d);
            wField.setMaximumSize(d);
            
            JPanel p = new JPanel();
            p.setOpaque(false);
            p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
            p.add(wField);
            p.add(Box.createHorizontalGlue());
            
            // The row label, the field and its error label are added to the panel with a width of
            // 200.
            panel.addTextField("Space (Width)", wField, errorRowSpace, 200);
            
            hField = new AutoVerifyField(this, "");
            hField.disableErrorIcon();
            hField.setText(String.valueOf(lineHeight));
            hField.setPreferredSize(d);
            hField.setMinimumSize(d);
            hField.setMaximumSize(d);
            
            p = new JPanel();
            p.setOpaque(false);
            p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
            p.add(hField);
            p.add(Box.createHorizontalGlue());
            
            panel.addTextField("Line Height", hField, errorRowLine, 200);
            
            letterSpacingField = new AutoVerifyField(this, "");
            letterSpacingField.disableErrorIcon();
            letterSpacingField.setText(String.valueOf(letterSpacing));
            letterSpacingField.setPreferredSize(d);
            letterSpacingField.setMinimumSize(d);
            letterSpacingField.setMaximumSize(d);
            
            p = new JPanel();
            p.setOpaque(false);
            p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
            p.add(letterSpacingField);
            p.add(Box.createHorizontalGlue());
            
            panel.addTextField("Letter Spacing", letterSpacingField, errorLetterSpacingLine, 200);
            
            lineSpacingField = new AutoVerifyField(this, "");
            lineSpacingField.disableErrorIcon();
            lineSpacingField.setText(String.valueOf(lineSpacing));
            lineSpacingField.setPreferredSize(d);
            lineSpacingField.setMinimumSize(d);
            lineSpacingField.setMaximumSize(d);
            
            p = new JPanel();
            p.setOpaque(false);
            p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
            p.add(lineSpacingField);
            p.add(Box.createHorizontalGlue());
            
            panel.addTextField("Line Spacing", lineSpacingField, errorLineSpacingLine, 200);
            
            panel.finishBlock();
            panel.addVerticalGlue();
            
            // Runs once all four fields exist, so the save button starts in the right state.
            verify();
            
            return panel;
        }
        
        public JPanel createButtonPanel()
        {
            okButton = new GroupButton(0);
            okButton.setAction(new AbstractAction(lang.get("globals.savechanges"))
            {
                public void actionPerformed(ActionEvent e)
                {
                    // The four values are parsed and applied together and the document is marked
                    // dirty. Letters are not changed; getDataAsText uses the new values the next
                    // time it runs.
                    spaceWidth = Integer.parseInt(wField.getText());
                    lineHeight = Integer.parseInt(hField.getText());
                    letterSpacing = Integer.parseInt(letterSpacingField.getText());
                    lineSpacing = Integer.parseInt(lineSpacingField.getText());
                    setDirty();
                    setVisible(false);
                }
            });
            
            GroupButton cancelButton = new GroupButton(0);
            cancelButton.setAction(new AbstractAction(lang.get("globals.cancel"))
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Cancel restores the field texts from the current metrics, so the next time
                    // the panel opens it shows the stored values.
                    wField.setText(String.valueOf(spaceWidth));
                    hField.setText(String.valueOf(lineHeight));
                    letterSpacingField.setText(String.valueOf(letterSpacing));
                    lineSpacingField.setText(String.valueOf(lineSpacing));
                    
                    setVisible(false);
                }
            });
            
            // Only the right-hand group receives buttons; the left group is empty.
            return ButtonBarFactory.createButtonBar(null, new JButton[0], new JButton[] { okButton, cancelButton }, 0);
        }
        
        private boolean verify()
        {
            // Verifies the fields in turn and stops at the first failure.
            if (!wField.verify())
                return false;
            if (!hField.verify())
                return false;
            if (!letterSpacingField.verify())
            	return false;
            
            return true;
        }
        
        public boolean verifyText(JTextField field, String text)
        {
        	//There are different fields, and so we need to partition them by which one we're editing.
        	if(wField == null || hField == null || letterSpacingField == null || lineSpacingField == null)
        	{
        		// Returns false until all four fields exist, because verification can run while
        		// createContentPanel is still creating them one after another.
        		return false;
        	}
        	
            // The save button is enabled only when all four texts pass. Each call passes the
            // edited field, so all of them write into that field's error label.
            boolean result = (checkField(field, wField.getText()) && checkField(field, hField.getText()) && checkField(field, letterSpacingField.getText()) && checkField(field, lineSpacingField.getText()));
            okButton.setEnabled(result);
            // This last call checks the edited text itself, so its result is what the edited
            // field's error label finally shows and what the method returns.
            return checkField(field, text);
        }
        
        private boolean checkField(JTextField field, String text)
        {
        	JLabel errorRow;
        	
        	// The error label is picked by which text field is being verified.
        	if(wField.getTextField() == field)
        	{
        		errorRow = errorRowSpace;
        	}
        	else if(letterSpacingField.getTextField() == field)
        	{
        		errorRow = errorLetterSpacingLine;
        	}
        	else if(lineSpacingField.getTextField() == field)
        	{
        		errorRow = errorLineSpacingLine;
        	}
        	else
        	{
        		// Any field not matched above, including the line height field, uses the line
        		// height error label.
        		errorRow = errorRowLine;
        	}
        	
            // An empty value is shown as required and is rejected.
            if (VerificationHelper.isNullOrEmpty(text))
            {
                GuiVerificationHelper.refreshErrorLabel(errorRow, lang.get("bg.error.size"), GuiVerificationHelper.LabelType.REQUIRED);
                return false;
            }
            
            // Only whole numbers of zero or more are accepted, so "5" passes.
            if (VerificationHelper.isNonNegativeInteger(text))
            {
                GuiVerificationHelper.refreshErrorLabel(errorRow, lang.get("globals.ok"), GuiVerificationHelper.LabelType.OK);
                return true;
            }
            
            // A negative integer such as "-2" and non-numeric text such as "abc" both end up with
            // the same size error message.
            if (VerificationHelper.isInteger(text))
            {
                GuiVerificationHelper.refreshErrorLabel(errorRow, lang.get("bg.error.size"), GuiVerificationHelper.LabelType.ERROR);
                return false;
            }
            
            GuiVerificationHelper.refreshErrorLabel(errorRow, lang.get("bg.error.size"), GuiVerificationHelper.LabelType.ERROR);
            return false;
        }
    }
}
