/*
 * Builds a Swing dialog that turns one source image into animation frames or tileset tiles. An
 * image arrives through setInitialImage, a file chooser or the clipboard. Each path grows it to a
 * clean multiple of the selected import scale and stores a rescaled copy per scale in
 * sourceImages. The X1 copy drives the preview, the size label and colour picking, while
 * refreshGrid overlays cut lines from the six grid fields whenever verifyText accepts a value.
 * Pressing OK hands the dialog to a FrameImportTask; runImport slices the import-scale copy into
 * frames or tiles, and finishImport marks the document dirty and hides the dialog.
 */
package callera.sw.app.editors.animation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;
import java.io.File;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

import callera.app.ToolsetConfig;
import callera.app.actions.SAction;
import callera.app.comp.ButtonBarFactory;
import callera.app.comp.CapsuleButton;
import callera.app.comp.FlatPaintPanel;
import callera.app.comp.GroupButton;
import callera.app.comp.Prompt;
import callera.app.comp.UI;
import callera.app.comp.dg.DialogPanel;
import callera.app.comp.dg.MessageDialog;
import callera.app.comp.dg.CalleraDialog;
import callera.app.comp.text.AutoVerifyField;
import callera.app.comp.text.FieldVerifier;
import callera.app.doc.CalleraDoc;
import callera.app.lnf.Theme;
import callera.core.api.tasks.TaskManager;
import callera.core.api.tasks.TaskRunOption;
import callera.core.loc.LanguagePack;
import callera.core.util.ParsingHelper;
import callera.core.util.gfx.ImageUtil;
import callera.sw.app.editors.actor.SpriteEditorActions;
import callera.sw.app.tasks.FrameImportTask;
import callera.sw.core.lib.animation.EditableAnimation;
import callera.sw.core.lib.animation.Frame;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.tileset.EditableTile;
import callera.sw.core.lib.tileset.EditableTileset;
import callera.sw.core.util.gfx.SpriteUtil;

/**
 * Acts as its own action listener for the image chooser action and as the field verifier for all
 * seven numeric fields, so actionPerformed and verifyText receive the events from them.
 */
public final class FrameImportDialog extends CalleraDialog implements ActionListener, FieldVerifier
{
	private static final Logger log = Logger.getLogger(FrameImportDialog.class);
	private static final LanguagePack lang = LanguagePack.get();
	
	private static final int WIDTH = 800;
	private static final int HEIGHT = 500;
	private static final int PADDING = 5;
	
	/**
	 * Offers only the game's enabled project scales. The selected item is the import scale, the
	 * scale the source image is treated as being at when rescaleImage produces the other scales.
	 */
	private JComboBox<Game.Scale> scale;
	private JComboBox<String> resizeMethod;
	private AutoVerifyField durationField;
	private AutoVerifyField rowField;
	private AutoVerifyField colField;
	private AutoVerifyField xsField;
	private AutoVerifyField ysField;
	private AutoVerifyField xbField;
	private AutoVerifyField ybField;
	private SAction importImage;
	private SAction pasteImage;
	private JPanel colorPanel;
	/**
	 * Colour clicked in the X1 preview; null means no colour is made transparent on import.
	 */
	private Color pickedColor;
	private JButton okButton;
	/**
	 * Stays 0 unless cancel sets it to 2.
	 */
	private int result = 0;
	/**
	 * Set when OK starts the import task, so further OK clicks do nothing.
	 */
	private boolean importing = false;
	
	private EditableAnimation parentAnimation;
	private EditableTileset parentTileset;
	/**
	 * One copy of the current image per scale, all derived from the same cleaned original. The X1
	 * entry is shown and sampled, and the import-scale entry is what runImport slices.
	 */
	private final Map<Game.Scale, BufferedImage> sourceImages = new EnumMap<Game.Scale, BufferedImage>(Game.Scale.class);
	private JLabel imgLabel;
	private JLabel instruction;
	private JLabel size;
	private CalleraDoc doc;
	/**
	 * When set, the grid field column is not shown. The fields then keep their defaults of one
	 * row, one column and no spacing or border, so runImport cuts the whole image as a single
	 * frame.
	 */
	private final boolean singleFrame;
	/**
	 * Makes the row and column fields mean tile height and width in pixels, and sends imported
	 * cells into parentTileset instead of parentAnimation.
	 */
	private boolean isTileset = false;
	private boolean newTileset = false;
	/**
	 * Selection in the tileset, in tiles. When set, imported cells replace existing tiles starting
	 * at its corner, and its width and height cap the columns and rows taken.
	 */
	private Rectangle editingTilesetAt = null;

	/**
	 * isTileset and the parent must be set before createContentPanel, because createBar2 reads
	 * them to label and prefill the row and column fields. okButton must already exist at that
	 * point as well: verify() inside createBar2 enables or disables it, and okButton is assigned
	 * only in createButtonPanel.
	 */
	public FrameImportDialog(CalleraDoc doc, JFrame owner, EditableTileset parent, boolean newTileset, Rectangle editingTilesetAt)
	{
		super(owner, lang.get("tset.tile.add.title"), WIDTH, HEIGHT, false);
		this.newTileset = newTileset;
		this.editingTilesetAt = editingTilesetAt;
		isTileset = true;
		singleFrame = false;
		parentTileset = parent;
		add(createContentPanel(), BorderLayout.CENTER);
		// No image is loaded yet, so OK starts disabled.
		okButton.setEnabled(false);
		this.doc = doc;
	}
	
	/**
	 * The title reflects whether a single frame or a strip is being imported. singleFrame is set
	 * before createContentPanel, which uses it to decide whether the grid fields are shown.
	 */
	public FrameImportDialog(CalleraDoc doc, JFrame owner, EditableAnimation parent, boolean singleFrame)
	{
		super(owner, singleFrame ? lang.get("sprite.frame.title.add") : lang.get("sprite.strip.title"), WIDTH, HEIGHT, false);
		this.singleFrame = singleFrame;
		parentAnimation = parent;
		add(createContentPanel(), BorderLayout.CENTER);
		okButton.setEnabled(false);
		this.doc = doc;
	}
	
	/**
	 * Cleans the image against the current import scale, showing the size warning if it had to
	 * grow. It then fills sourceImages for every Game.Scale value, not just the enabled ones,
	 * before refreshing the preview. The scale combo must already exist, so this works only after
	 * construction.
	 */
	public void setInitialImage(BufferedImage img)
	{
		img = ensureCleanImageScaling(img, getImportScale(), true);
		
        for (Game.Scale scale : Game.Scale.values()) {
    		BufferedImage scaledImage = SpriteUtil.rescaleImage(img, scale, getImportScale());
    		sourceImages.put(scale, scaledImage);
        }
		
		refreshImage();
	}
	
	//==========================================================
	// CONFIG
	//==========================================================
	
	public int getResult()
	{
		return result;
	}

	public JComponent createContentPanel()
	{
		// Created first because the image label's mouse handler and createInstructionBar both use
		// it.
		instruction = UI.createLabel(lang.get("sprite.strip.inst1"));
	
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setBackground(Theme.LIGHT_BG_COLOR);

		//================================================
		//WEST PANEL
		//================================================

		durationField = new AutoVerifyField(this, lang.get("sprite.warning.duration"));
		// Default frame duration, parsed into every Frame that runImport creates.
		durationField.setText("100");

		//================================================
		//Strip Panel
		//================================================

		JPanel imagePanel = new JPanel();
		imagePanel.setBackground(Theme.EDITOR_BG_COLOR);
		imagePanel.setLayout(new BorderLayout());
		imagePanel.setOpaque(true);
		
		imgLabel = new JLabel();
		imgLabel.setHorizontalAlignment(JLabel.CENTER);
		imgLabel.setOpaque(true);
		imgLabel.setBackground(Theme.EDITOR_BG_COLOR);
		imgLabel.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				BufferedImage sourceImage = getSourceImage();
				
				if(e.getButton() == MouseEvent.BUTTON1 && imgLabel != null && sourceImage != null)
				{
					// Converts label coordinates to image pixels, assuming the image is centred in
					// the label. For example, a 400-wide label showing a 100-wide image maps a
					// click at x=200 to pixel 200 - 200 + 50 = 50.
					int x = e.getX() - imgLabel.getSize().width/2 + sourceImage.getWidth()/2;
					int y = e.getY() - imgLabel.getSize().height/2 + sourceImage.getHeight()/2;

					// The instruction highlight is cleared on any left click while an image is
					// loaded, even a click outside the image.
					instruction.setOpaque(false);
					instruction.setBorder(BorderFactory.createEmptyBorder());

					try
					{
						// Out-of-range coordinates make getRGB throw
						// ArrayIndexOutOfBoundsException. The catch below swallows it, so clicks
						// beside the image change nothing.
						pickedColor = new Color(sourceImage.getRGB(x, y));
						colorPanel.setBackground(pickedColor);
						setInstructionText(); 
					}

					catch(ArrayIndexOutOfBoundsException ex)
					{
						log.debug("Ignoring click since it's out of bounds: " + x + " : " + y);
					}
				}
			}
		});

		imagePanel.add(createBar(), BorderLayout.NORTH);

		// Built even when hidden, because it creates the six grid fields that verify, refreshGrid
		// and runImport read; for a single frame it is just not added.
		JPanel bar2 = createBar2();

		if(!singleFrame)
		{
		    imagePanel.add(bar2, BorderLayout.WEST);
		}

		imagePanel.add(createInstructionBar(), BorderLayout.SOUTH);

		JScrollPane scroller = UI.createScrollPane(imgLabel);
		scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		imagePanel.add(scroller, BorderLayout.CENTER);
		
		panel.add(imagePanel, BorderLayout.CENTER);
		
		return panel;
	}
	
	/**
	 * Places the shared instruction label on the left and creates the size label, which
	 * refreshImage fills with the X1 image dimensions.
	 */
	private JPanel createInstructionBar()
    {
        JPanel panel = UI.createGradientPanel(true, FlatPaintPanel.COMMAND_BAR, null);
        panel.setBorder
        (
            BorderFactory.createCompoundBorder
            (
                BorderFactory.createMatteBorder(1, 1, 0, 1, Theme.BORDER_COLOR),
                BorderFactory.createEmptyBorder(8, 8, 8, 8)
            )
        );
        panel.add(instruction);
        panel.add(Box.createHorizontalGlue());
        panel.add(size = UI.createLabel(""));
        return panel;
    }
	
	/**
	 * Only one of the two parents is set, depending on which constructor was used.
	 */
	private Game getGame() {
	    return parentAnimation != null ? parentAnimation.getGame() : parentTileset.getGame(); 
	}
	
	/**
	 * Builds the top bar: the choose-image button routed to this dialog's actionPerformed, the
	 * paste button with its own listener, and the scale and resize-method combos.
	 */
	private JPanel createBar()
	{
		JPanel panel = UI.createGradientPanel(true, FlatPaintPanel.COMMAND_BAR, null);
		panel.setBorder(BorderFactory.createCompoundBorder
		(
			BorderFactory.createMatteBorder(0, 1, 1, 1, Theme.BORDER_COLOR),
			BorderFactory.createEmptyBorder(PADDING, PADDING-2, PADDING-2, PADDING-2)
		));

		// Listens through a copy of the shared change-image action; dispose removes this dialog as
		// its listener again.
		importImage = SpriteEditorActions.get().changeImage.getCopy();
		importImage.setListener(this);
		
		CapsuleButton button = new CapsuleButton();
		button.setAction(importImage);
		button.setIcon(null);
		button.setAlignmentY(0.5f);
		
		button.setMaximumSize(new Dimension(200, 22));
		button.setText(lang.get("sprite.strip.choose"));
		
		panel.add(Box.createHorizontalStrut(5));
		panel.add(button);
		
		pasteImage = SpriteEditorActions.get().pasteImage.getCopy();
		button = new CapsuleButton();
		button.setAction(pasteImage);
		button.setIcon(null);
		// Paste follows the same steps as setInitialImage: store the resize choice, convert to
		// BufferedImage, clean against the import scale and fill every scale. Nothing happens when
		// the clipboard holds no image.
		button.addActionListener(e ->
		{
			Image img = UI.getImageFromClipboard();
			
			if(img != null)
			{
				saveResizeMethod();
				BufferedImage bimg = ImageUtil.getBufferedImage(img);
				bimg = ensureCleanImageScaling(bimg, getImportScale(), true);
				
		        for (Game.Scale scale : Game.Scale.values()) {
		    		BufferedImage scaledImage = SpriteUtil.rescaleImage(bimg, scale, getImportScale());
		    		sourceImages.put(scale, scaledImage);
		        }
				
				refreshImage();
			}
		});
		
		panel.add(Box.createHorizontalStrut(5));
		panel.add(button);
		panel.add(Box.createHorizontalGlue());
        panel.add(Box.createHorizontalGlue());
        
        Game game = getGame();
		// Only enabled scales are offered, with the game's default project scale preselected.
		scale = new JComboBox<Game.Scale>(game.projectScales.getEnabledScales().toArray(new Game.Scale[0]));
		scale.setSelectedItem(game.defaultProjectScale);
		resizeMethod = new JComboBox<String>(new String[]
		{
			lang.get("prefs.gen.asset.resize1"),
			lang.get("prefs.gen.asset.resize2"),
			lang.get("prefs.gen.asset.resize3")
		});
		// Preselects the stored resize method index; saveResizeMethod writes the current index
		// back before each rescale path runs.
		resizeMethod.setSelectedIndex(ToolsetConfig.RESIZE_METHOD.get());
		
		panel.add(Box.createHorizontalStrut(5));
		JLabel l;
		panel.add(l = UI.createBoldLabel(lang.get("prefs.gen.asset.scale")));
		
		l.setAlignmentX(Component.LEFT_ALIGNMENT);
		l.setAlignmentY(0.5f);
		panel.add(Box.createHorizontalStrut(5));
		panel.add(scale);
		
		panel.add(Box.createHorizontalGlue());
    
		panel.add(l = UI.createBoldLabel(lang.get("prefs.gen.asset.resize")));
		l.setAlignmentX(Component.LEFT_ALIGNMENT);
		l.setAlignmentY(0.5f);
		
		panel.add(Box.createHorizontalStrut(5));
        panel.add(resizeMethod);
        panel.add(Box.createHorizontalStrut(5));
		
		button.setAlignmentY(0.5f);
		
        return panel;
	}
	
	/**
	 * For tilesets the column and row fields hold the tile width and height in pixels, prefilled
	 * from the tileset, rather than frame counts.
	 */
	private JPanel createBar2()
	{
		DialogPanel p = new DialogPanel(Theme.BG_COLOR);
        p.enableCompactMode();
		p.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, Theme.BORDER_COLOR));
				
		rowField = new AutoVerifyField(4, this, "");
		
		if(isTileset)
		{
			rowField.setText(String.valueOf(parentTileset.getTileHeight()));
		}
		
		else
		{
			rowField.setText("1");
		}
		
		colField = new AutoVerifyField(4, this, "");
		
		if(isTileset)
		{
			colField.setText(String.valueOf(parentTileset.getTileWidth()));
		}
		
		else
		{
			colField.setText("1");
		}

		if(isTileset)
		{
			p.addTextField(lang.get("tset.tile.resize.w"), colField);
		}
		
		else
		{
			p.addTextField(lang.get("sprite.strip.cols"), colField);
		}
		
		if(isTileset)
		{
			p.addTextField(lang.get("tset.tile.resize.h"), rowField);
		}
		
		else
		{
			p.addTextField(lang.get("sprite.strip.rows"), rowField);
		}

		xsField = new AutoVerifyField(4, this, "");
		xsField.setText("0");		

		ysField = new AutoVerifyField(4, this, "");
		ysField.setText("0");
		
		p.addTextField(lang.get("sprite.strip.xs"), xsField);
		p.addTextField(lang.get("sprite.strip.ys"), ysField);
		
		// -------------------------		
		
		xbField = new AutoVerifyField(4, this, "");
		xbField.setText("0");		

		ybField = new AutoVerifyField(4, this, "");
		ybField.setText("0");		

		p.addTextField(lang.get("sprite.strip.xb"), xbField);
		p.addTextField(lang.get("sprite.strip.yb"), ybField);
		
		// -------------------------
		
		Dimension d = new Dimension(60, 22);
		colorPanel = new JPanel();
		colorPanel.setOpaque(true);
		colorPanel.setBorder(BorderFactory.createLineBorder(Theme.LIGHT_BG_COLOR, 1));
		colorPanel.setMinimumSize(d);
		colorPanel.setPreferredSize(d);
		colorPanel.setMaximumSize(d);
		
		p.addGenericRow(lang.get("sprite.strip.trans"), colorPanel);
		p.finishBlock();
		
		p.addFinalRow(new JLabel());

		// No image is loaded yet, so this leaves OK disabled.
		verify();
        return p;
	}

	/**
	 * Handles only the choose-image action. Animated GIFs go straight into the animation, while
	 * other images replace sourceImages and update the preview.
	 */
	public void actionPerformed(ActionEvent e)
	{
		String msg = e.getActionCommand();

		if(msg.equals(importImage.getKey()))
		{
			File file = Prompt.showOpenImageChooser(lang.get("sprite.frame.filechooser.select"));
			
			if(file != null)
			{
				saveResizeMethod();
				
				try
				{
					Game game = getGame();
					String filename = file.getName();
					
					// Multi-frame reading applies only to animations. Tilesets, and GIFs holding a
					// single image, fall through to ImageUtil.readImage below.
					if(filename.toLowerCase(Locale.ENGLISH).endsWith("gif") && !isTileset)
					{
						// Check for animation

						ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
						ImageInputStream iis = ImageIO.createImageInputStream(file); 
						try
						{
						reader.setInput(iis, false);

						// Passing true lets the reader scan the whole stream, so the count is
						// exact.
						int numImages = reader.getNumImages(true);

						if(numImages > 1)
						{
						    boolean displayedMessage = false;
						    
							// Each GIF frame is cleaned, rescaled into every enabled scale and
							// appended to parentAnimation directly. This skips the preview, grid
							// fields, duration field and transparent colour.
							for(int i=0; i<numImages; i++)
							{
								BufferedImage img = reader.read(i);
								// The size warning is shown only until one frame has been grown.
								// ensureCleanImageScaling returns the same instance when no growth
								// is needed, so a different instance means the warning was
								// displayed.
								BufferedImage img2 = ensureCleanImageScaling(img, getImportScale(), !displayedMessage);				
								
								if(img2 != img) {
								    displayedMessage = true;
								}
								
								for (Game.Scale scale : game.projectScales.getEnabledScales()) {
								    BufferedImage scaledImage = SpriteUtil.rescaleImage(img2, scale, getImportScale());
									Frame newFrame = new Frame(scaledImage);									
									parentAnimation.addFrame(newFrame, scale);
								}
							}

							// The frames are already added, so the dialog closes without running
							// the import task.
							finishImport();
							return;
						}
						}
						finally
						{
							// Reader and stream are released whether reading succeeds or throws.
							reader.dispose();
							if(iis != null)
							{
								iis.close();
							}
						}
					}
					
					BufferedImage img = ImageUtil.readImage(file);
					
					img = ensureCleanImageScaling(img, getImportScale(), true);
					
					// Unlike the paste and initial-image paths, only enabled scales are filled
					// here.
					for (Game.Scale scale : game.projectScales.getEnabledScales()) {
					    BufferedImage scaledImage = SpriteUtil.rescaleImage(img, scale, getImportScale());
						sourceImages.put(scale, scaledImage);
		            }								
					
					refreshImage();
				}
				
				catch(ArrayIndexOutOfBoundsException ex)
				{
					log.error(ex.getMessage(), ex);
				}
				
				catch(IOException ex)
				{
					log.error(ex.getMessage(), ex);
				}
			}
		}
	}
	
	/**
	 * Grows width and height separately to the next value that is both whole and a multiple of the
	 * scale value. At scale value 2, a 33x40 image becomes 34x40 (33 + 2 - 1). At a value such as
	 * 1.5, a width of 10 first reaches 10.5, which is not whole, and then 12. An image that
	 * already fits is returned as the same instance.
	 */
	public static BufferedImage ensureCleanImageScaling(BufferedImage img, Game.Scale usingImportScale, boolean showWarning)
	{
		float importScale = usingImportScale.value;
		// Grow width and height separately to the next whole multiple of the import scale
		if(img.getWidth() % importScale != 0 || img.getHeight() % importScale != 0)
		{
			float newWidthF = img.getWidth(); 
			float newHeightF = img.getHeight();
			
			if (img.getWidth() % importScale != 0)
			{
			    newWidthF = img.getWidth() + importScale - (img.getWidth() % importScale);
			    // Keeps adding the scale value while the result is fractional or not a multiple,
			    // which matters only for fractional scale values.
			    while (newWidthF % importScale != 0 || newWidthF != (int)newWidthF)
			    {
			        newWidthF += importScale;
			    }
			}
			
			if (img.getHeight() % importScale != 0)
			{
			    newHeightF = img.getHeight() + importScale - (img.getHeight() % importScale);
			    while (newHeightF % importScale != 0 || newHeightF != (int)newHeightF)
                {
			        newHeightF += importScale;
                }
			}
			
			// Callers pass false to suppress the dialog, as the GIF path does after the first
			// grown frame. The message reports the old size, the scale name and the new size.
			if (showWarning) {
	            MessageDialog.showWarningDialog(lang.get("sprite.warning.uncleanscale"), lang.get("sprite.warning.uncleanscale.info", new String[]{img.getWidth() + " x " + img.getHeight(), usingImportScale.name, ((int)newWidthF) + " x " + ((int) newHeightF)}));			    
			}
			
			img = ImageUtil.grow(img, (int)newWidthF, (int)newHeightF);
		}
		
		return img;
	}
	
	/** Updates the GUI to reflect a new image being placed in the editor */
	private void refreshImage()
	{
		BufferedImage sourceImage = getSourceImage();
		setInstructionText();
		
		if(sourceImage != null)
		{
			size.setText(lang.get("sprite.strip.size", new String[]{String.valueOf(sourceImage.getWidth()), String.valueOf(sourceImage.getHeight())}));
		}
		
		// verify enables OK once an image is present; refreshGrid then redraws the preview with
		// grid lines.
		verify();
		refreshGrid();
		repaint();
	}
	
	/** Updates the GUI to reflect the configuration of the image, based on the current input */
	private void refreshGrid()
	{
		BufferedImage sourceImage = getSourceImage();
		
		if(sourceImage != null)
		{
			int width = sourceImage.getWidth();
			int height = sourceImage.getHeight();
			// Rows and columns are clamped to at least 1 so the divisions below never divide by
			// zero.
			int rows = Math.max(ParsingHelper.parseInt(rowField.getText(), 1), 1);
			int cols = Math.max(ParsingHelper.parseInt(colField.getText(), 1), 1);
			int xSpace = ParsingHelper.parseInt(xsField.getText(), 0);
			int ySpace = ParsingHelper.parseInt(ysField.getText(), 0);
			int xBorder = ParsingHelper.parseInt(xbField.getText(), 0);
			int yBorder = ParsingHelper.parseInt(ybField.getText(), 0);
			
			// Frame size is what remains after the gaps between cells and the border on both
			// sides, split evenly. A 100-pixel width with 4 columns, spacing 2 and border 3 gives
			// (100 - 6 - 6) / 4 = 22.
			int frameWidth = (width - (xSpace * (cols - 1)) - (2 * xBorder)) / cols;
			int frameHeight = (height - (ySpace * (rows - 1)) - (2 * yBorder)) / rows;

			//For tilesets, the entered values are the tile size in pixels

			if(isTileset)
			{
				// Here the entered values are the tile size at 1x, matching the X1 preview image,
				// and the counts become how many whole tiles fit.
				frameWidth = cols;
				frameHeight = rows;

				//recompute in tiles
				cols = width / frameWidth;
				rows = height / frameHeight;
			}

			BufferedImage dest = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = dest.createGraphics();
			g.drawImage(sourceImage, 0, 0, null);
			g.setColor(Color.BLACK);

			// Each boundary is one line at the first gap row plus one line per gap row, shading
			// the whole gap. With no spacing, a single line marks the first row of the next cell.
			for(int y = 1; y < rows; y++)
			{
				int startY = (y * (frameHeight + ySpace)) + yBorder - ySpace;

				g.drawLine(0, startY, width, startY);

				for(int i = 0; i < ySpace; i++)
				{
					int yLoc = startY + i;
					g.drawLine(0, yLoc, width, yLoc);
				}
			}

			for(int x = 1; x < cols; x++)
			{
				// With the example above, the first vertical boundary is 1 * (22 + 2) + 3 - 2 =
				// 25. Cell 0 covers x 3..24, the gap is 25..26, and cell 1 starts at 27.
				int startX = (x * (frameWidth + xSpace)) + xBorder - xSpace;

				g.drawLine(startX, 0, startX, height);

				for(int i = 0; i < xSpace; i++)
				{
					int xLoc = startX + i;
					g.drawLine(xLoc, 0, xLoc, height);
				}
			}

			g.dispose();

			imgLabel.setIcon(new ImagePanelIcon(Color.GRAY, dest, width, height));
		}
	}

	public JPanel createButtonPanel()
	{
		okButton = new GroupButton(0);
		JButton cancelButton = new GroupButton(0);

		String okText = lang.get("globals.add");
		
		// A new tileset gets an OK label instead of Add.
		if(newTileset)
		{
			okText = lang.get("globals.ok");
		}
		
		final FrameImportDialog self = this;
		okButton.setAction(new AbstractAction(okText)
		{
			public void actionPerformed(ActionEvent e)
			{
				// The import runs as a background task; importing and the disabled button keep a
				// second click from starting another.
				if(verify() && !importing)
				{
					importing = true;
					okButton.setEnabled(false);
					instruction.setText(lang.get("msg.importing"));
					TaskManager.runTask(new FrameImportTask(self), new TaskRunOption[0]);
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

		return ButtonBarFactory.createCurvedButtonBar(this, new AbstractButton[]{ okButton, cancelButton }, SwingConstants.HORIZONTAL);
	}
	
	/**
	 * Slices the import-scale copy of the image into cells and adds them. Integer.parseInt has no
	 * fallback here, so a non-numeric field throws NumberFormatException; OK starts the task only
	 * after verify passes.
	 */
	public void runImport()
	{
		saveResizeMethod();
		Game.Scale importScale = getImportScale();
		
		int duration = Integer.parseInt(durationField.getText());
		
		// Slicing uses the import-scale copy, while the preview and the picked colour come from
		// the X1 copy.
		BufferedImage sourceImage = sourceImages.get(importScale);
		Image toDraw;
		
		if(pickedColor != null)
		{
			toDraw = makeColorTransparent(sourceImage, pickedColor);
		}
		
		else
		{
			toDraw = sourceImage;
		}

		int width = sourceImage.getWidth();
		int height = sourceImage.getHeight();
		int rows = Math.max(Integer.parseInt(rowField.getText()), 1);
		int cols = Math.max(Integer.parseInt(colField.getText()), 1);
		int xSpace = Integer.parseInt(xsField.getText());
		int ySpace = Integer.parseInt(ysField.getText());
		int xBorder = Integer.parseInt(xbField.getText());
		int yBorder = Integer.parseInt(ybField.getText());
		int frameWidth = (width - (xSpace * (cols - 1)) - (2 * xBorder)) / cols;
		int frameHeight = (height - (ySpace * (rows - 1)) - (2 * yBorder)) / rows;
		// Clamped to 1 so the BufferedImage below can still be created when spacing and borders
		// use up the whole image.
		frameWidth = Math.max(1, frameWidth);
		frameHeight = Math.max(1, frameHeight);
		
		//For tilesets, amounts are measured in tiles, not pixels
		if(isTileset)
		{
			// Tile size is entered at 1x, so convert it to the import scale
			frameWidth = (int) (cols * importScale.value);
			frameHeight = (int) (rows * importScale.value);
			// For example, a 16-pixel tile at scale value 2 gives 32-pixel frames, so a
			// 256-pixel-wide source yields 8 columns.
			cols = width / frameWidth;
			rows = height / frameHeight;
			
			//If the selection is smaller than the image, don't import the whole thing.
			if(editingTilesetAt != null)
			{
				cols = Math.min(cols, editingTilesetAt.width);
				rows = Math.min(rows, editingTilesetAt.height);
			}
			
			//Don't remove old tiles
			int numToAdd = cols - parentTileset.getFramesAcross();

			//Add new column needed for added tiles
			if(newTileset || numToAdd > 0)
			{
				// Columns are appended only when the image is wider in tiles than the tileset.
				// When it is narrower, numToAdd is negative and the loop adds nothing.
				for (int i = 0; i < numToAdd; ++i)
				{
					parentTileset.appendColumnAtEnd();
				}
			}
		}
		
		// Counts the tiles placed in the current row, so the end of each row can grow or pad the
		// tileset.
		int counter = 0;

		for(int y = 0; y < rows; y++)
		{
			for(int x = 0; x < cols; x++)
			{
				BufferedImage img = new BufferedImage(frameWidth, frameHeight, BufferedImage.TYPE_INT_ARGB);
				Graphics2D g = img.createGraphics();
				
				// The cell origin steps by one frame plus one gap. With the earlier numbers, cell
				// 1 starts at 1 * (22 + 2) + 3 = 27.
				int startX = (x * (frameWidth + xSpace)) + xBorder;
				int startY = (y * (frameHeight + ySpace)) + yBorder;
				
				// Copies one frame-sized region without scaling, since the source and destination
				// rectangles are the same size.
				g.drawImage(toDraw, 0, 0, frameWidth, frameHeight, startX, startY, startX + frameWidth, startY + frameHeight, null);
				g.dispose();
				
				Frame newFrame = new Frame(img, duration);

				//Import to Tileset
				//=========================================================
				
				if(isTileset)
				{
					int insertX = x;
					int insertY = y;
					
					//Offset into the selected area of the tileset
					if(editingTilesetAt != null)
					{
						insertX = editingTilesetAt.x + x;
						insertY = editingTilesetAt.y + y;
					}

					// Row-major tile index. With 8 tiles across, cell (2, 1) in a selection
					// starting at (3, 0) lands at 1 * 8 + 5 = 13.
					int curTile = (insertY * parentTileset.getFramesAcross()) + insertX;
					
					EditableAnimation workingModel;
					
					// Replacing, rather than adding?
					boolean replaceTile = (editingTilesetAt != null);
					if(replaceTile)
					{
						// Only the import-scale frame of the existing tile is overwritten here;
						// the other scales follow in the loop below.
						workingModel = parentTileset.getTiles().get(curTile).getAnimation();
						workingModel.getFrame(0, importScale).setImage(newFrame.getImage());
					}
					else
					{
						workingModel = new EditableAnimation(parentTileset, 0);
						workingModel.addFrame(newFrame, importScale);
					}
					
					// Re-generate the other scales
					for (Game.Scale scale : parentTileset.getGame().projectScales.getEnabledScales())
					{
						if (scale == importScale) {
							continue;
						}

						BufferedImage scaledImage = SpriteUtil.rescaleImage(img, scale, importScale);

						if (replaceTile)
						{
						    // If this scale shares the very same Frame object as the import scale,
						    // setImage would overwrite both. So that scale gets its own new frame
						    // instead.
						    if (workingModel.getFrame(0, scale) == workingModel.getFrame(0, importScale))
						    {
						        // if for this scale the frame wasn't previously imported, we add instead of replace
						        workingModel.removeFrame(0, scale);
						        workingModel.addFrame(new Frame(scaledImage, duration), scale);
						    }
						    else
						    {
						        workingModel.getFrame(0, scale).setImage(scaledImage);
						    }
						}
						else
						{
						    newFrame = new Frame(scaledImage, duration);
						    workingModel.addFrame(newFrame, scale);						    
						}
					}
					
					if(!replaceTile)
					{
						// New tiles get the tileset's next ID and collision ID 0 before being
						// added.
						EditableTile tile = new EditableTile(parentTileset, parentTileset.getNextID(), workingModel);
						tile.setCollisionID(0);

						//Force generation of first shape

						tile.getShape(); 
						parentTileset.addTile(tile);
					}

					counter++;
					
					//End of this row?

					if(counter == cols)
					{
						//Grow the tileset by a row if the tiles exceed its area
						if(editingTilesetAt != null)
						{
							// Adds one row only when the tile count exceeds the tiles across times
							// the tiles down.
							if(parentTileset.getTiles().size() > parentTileset.getFramesAcross() * parentTileset.getFramesDown())
							{
								parentTileset.setFramesDown(parentTileset.getFramesDown() + 1);
							}
						}

						else
						{
							//Fill up the rest of the row with blank tiles.

							while(counter++ != parentTileset.getFramesAcross())
							{
								// The test compares before incrementing. With 5 columns imported
								// into a tileset 8 across, blanks are added at counts 5, 6 and 7,
								// so three blanks fill the row.
								parentTileset.addTile(EditableTile.createBlankTile(parentTileset));
							}

							// Each completed imported row adds one row to the tileset height.
							parentTileset.setFramesDown(parentTileset.getFramesDown() + 1);
						}

						// Reset so the next row's cells are counted from zero.
						counter = 0;
					}
				}
				
				//Import to Animation Editor
				//=========================================================
				
				else
				{
					// Each cell is rescaled into every enabled scale and appended, so frames
					// arrive row by row, left to right.
					for (Game.Scale scale : parentAnimation.getGame().projectScales.getEnabledScales()) {
		                BufferedImage scaledImage = SpriteUtil.rescaleImage(img, scale, importScale);
		                newFrame = new Frame(scaledImage, duration);
		                parentAnimation.addFrame(newFrame, scale);
                    }
				}
			}
		}
	}

	/**
	 * For a new tileset, stores the entered 1x tile size, with the column field as width and the
	 * row field as height. It then marks the document dirty and hides, but does not dispose, the
	 * dialog.
	 */
	public void finishImport()
	{
		//Store the chosen tile size on a new tileset.
		if(newTileset)
		{
			int rows = Math.max(Integer.parseInt(rowField.getText()), 1);
			int cols = Math.max(Integer.parseInt(colField.getText()), 1);
			
			parentTileset.setTileWidth(cols);
			parentTileset.setTileHeight(rows);
		}
		
		doc.markAsDirty();
		getParent().repaint();
		setVisible(false);
	}

	/**
	 * Filters through the AWT image pipeline. Any pixel whose RGB equals the picked colour,
	 * ignoring alpha, keeps its RGB but gets alpha 0; other pixels pass unchanged. The result is a
	 * Toolkit Image rather than a BufferedImage, and runImport only draws it.
	 */
	private static Image makeColorTransparent(BufferedImage im, final Color color)
	{
		RGBImageFilter filter = new RGBImageFilter()
		{
			// the color we are looking for... Alpha bits are set to opaque
			public int markerRGB = color.getRGB() | 0xFF000000;

			public final int filterRGB(int x, int y, int rgb)
			{
				if((rgb | 0xFF000000) == markerRGB)
				{
					// Mark the alpha bits as zero - transparent
					return 0x00FFFFFF & rgb;
				}
				
				return rgb;
			}
		};

		ImageProducer ip = new FilteredImageSource(im.getSource(), filter);
		return Toolkit.getDefaultToolkit().createImage(ip);
	}
	
	/**
	 * Sets the result to 2, then hides the dialog; dispose below releases its listeners and
	 * fields.
	 */
	public void cancel()
	{
		result = 2;
		setVisible(false);
		dispose();
	}
	
	//==========================================================
	// INPUT VERIFICATION
	//==========================================================

	private boolean verify()
	{
	    // OK is enabled only when the duration is valid, an X1 image is loaded and all six grid
	    // fields verify. The same boolean is returned to the OK action.
	    if (durationField.verify() && getSourceImage() != null)
	    {
	        boolean ok = rowField.verify() && colField.verify() && xsField.verify() && ysField.verify() && xbField.verify() && ybField.verify();
	        okButton.setEnabled(ok);
	        return ok;
	    }
	    
	    okButton.setEnabled(false);
	    return false;
	}
	
	private void setInstructionText()
	{
		// Checks run in the order the user works: load an image, pick a transparent colour, then a
		// hint that depends on the kind of import.
		if(getSourceImage() == null)
		{
			instruction.setText(lang.get("sprite.strip.inst1"));
		}
		
		else if(pickedColor == null)
		{
			instruction.setText(lang.get("sprite.strip.inst2"));
		}
		
		else if(singleFrame)
		{
			instruction.setText(lang.get("sprite.strip.inst4"));
		}
		
		else if(isTileset)
		{
			instruction.setText(lang.get("tset.inst2"));
		}
		
		else
		{
			instruction.setText(lang.get("sprite.strip.inst3"));	
		}
	}
	
	/**
	 * Validates the edited field and records the result on whichever grid field it belongs to. It
	 * then redraws the grid when the value is valid and updates OK.
	 */
	public boolean verifyText(JTextField field, String text)
	{
		BufferedImage sourceImage = getSourceImage();
		boolean result = false;
		boolean enableButton = false;

		// Returns true while createBar2 is still creating the grid fields, so verification during
		// construction, such as for the duration field, never touches missing fields.
		if(rowField == null || colField == null || xsField == null || ysField == null || xbField == null || ybField == null)
		{
			return true;
		}

		setInstructionText();
		
		try
		{
			int width = sourceImage != null ? sourceImage.getWidth() : 0;
			int height = sourceImage != null ? sourceImage.getHeight() : 0;
			// All six grid fields and the edited text are parsed here, so invalid text in any of
			// them makes this field fail too.
			int rows = Integer.parseInt(rowField.getText());
			int cols = Integer.parseInt(colField.getText());

			if(rows <= 0 || cols <= 0)
			{
				result = false;
			}
			
			int xSpace = Integer.parseInt(xsField.getText());
			int ySpace = Integer.parseInt(ysField.getText());
			int xBorder = Integer.parseInt(xbField.getText());
			int yBorder = Integer.parseInt(ybField.getText());
			int input = Integer.parseInt(text.trim());
			
			//Check against tileset size
			if(isTileset && sourceImage != null && rows > 0 && cols > 0)
			{
				boolean isMultiple = true;
				
				if (rowField.getTextField() == field)
				{
					isMultiple = ((height - (ySpace * (rows - 1)) - (2 * yBorder)) % rows) == 0 && ((width - (xSpace * (cols - 1)) - (2 * xBorder)) % cols) == 0;
				}

				else if (colField.getTextField() == field)
				{
					isMultiple = ((height - (ySpace * (rows - 1)) - (2 * yBorder)) % rows) == 0 && ((width - (xSpace * (cols - 1)) - (2 * xBorder)) % cols) == 0;
				}
				
				if (!isMultiple)
				{
					instruction.setText(lang.get("tset.error.size"));
				}
				
				result = true;
			}
			else
			{
				//Check that the numbers make sense.
				if(xbField.getTextField() == field || xsField.getTextField() == field)
				{
					if(input >= 0 && (sourceImage == null || input <= width))
					{
						result = true;
					}
				}
				
				else if(ybField.getTextField() == field || ysField.getTextField() == field)
				{
					if(input >= 0 && (sourceImage == null || input <= height))
					{
						result = true;
					}
				}
				
				else
				{
					if(input > 0)
					{
						result = true;
					}
				}
			}	
		}
		
		catch(NumberFormatException e)
		{
			result = false;
		}
		
		// The duration field is not in this chain, so only the six grid fields have their state
		// set here.
		if(xsField.getTextField() == field)
		{
			xsField.setState(result);
		}
		
		else if(ysField.getTextField() == field)
		{
			ysField.setState(result);
		}
		
		else if(rowField.getTextField() == field)
		{
			rowField.setState(result);
		}
		
		else if(colField.getTextField() == field)
		{
			colField.setState(result);
		}
		
		else if(xbField.getTextField() == field)
		{
			xbField.setState(result);
		}
		
		else if(ybField.getTextField() == field)
		{
			ybField.setState(result);
		}
		
		if(result)
		{
			refreshGrid();
		}
		
		// OK also needs a loaded image and no grid field marked as bad input.
		enableButton = result && sourceImage != null && !xsField.isBadInput()
				&& !ysField.isBadInput() && !rowField.isBadInput() && !colField.isBadInput()
				&& !xbField.isBadInput() && !ybField.isBadInput();
		
		okButton.setEnabled(enableButton);
		return result;
	}
	
	private BufferedImage getSourceImage()
	{
		// Returns null until an image has been loaded.
		return sourceImages.get(Game.Scale.X1);
	}
	
	private Game.Scale getImportScale()
	{
		return (Game.Scale) scale.getSelectedItem();
	}
	
	private void saveResizeMethod()
	{
	    // Stores the resize combo's index in ToolsetConfig; this runs before each rescale path and
	    // at the start of runImport.
	    ToolsetConfig.RESIZE_METHOD.set(resizeMethod.getSelectedIndex());
	}
	
	public void dispose()
	{
		// Detaches this dialog from both shared actions, disposes the seven fields and clears the
		// parent and document references. After this, runImport and finishImport can no longer be
		// used.
		removeAll();
		importImage.removeListener(this);
		pasteImage.removeListener(this);
		
		durationField.dispose();
		xsField.dispose();
		ysField.dispose();
		rowField.dispose();
		colField.dispose();
		xbField.dispose();
		ybField.dispose();

		parentAnimation = null;
		parentTileset = null;
		doc = null;
		
		okButton = null;
		
		super.dispose();
	}
}
