/*
 * A text field drawn as part of a block: it paints its own rounded box (or a hexagonal shape for
 * boolean attributes), an optional dropdown arrow that opens a block picker, and a warning icon
 * when its text fails validation. Each user edit reaches the document listeners, which report the
 * text to the parent Field as an AstCode, recompute the width through updateDimensions and
 * setDimensions, and ask the parent Field to refresh its size. Values pushed in through setValue
 * are written with the quiet flag set, so they resize the field without being reported back. A
 * second listener re-runs verify on each edit, and the error flag it sets is read by both paint
 * paths.
 */
package callera.sw.app.editors.snippet.designer.block;

import com.jidesoft.swing.OverlayableUtils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Comparator;
import java.util.Locale;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import callera.app.comp.menus.DelayedPopupMenu;
import callera.app.comp.util.SwingUtilities4;
import callera.app.lnf.Fonts;
import callera.core.SWC;
import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.design.field.FieldInputTypes;
import callera.core.util.OS;
import callera.core.util.gfx.GraphicsUtilities;
import callera.core.util.gfx.ImageUtil;
import callera.sw.app.editors.snippet.designer.EditArea;
import callera.sw.app.editors.snippet.designer.InteractiveArea;
import callera.sw.app.editors.snippet.designer.NormalBlockPicker;
import callera.sw.core.lib.attribute.HaxeAttributeTypes;
import callera.sw.core.lib.snippet.designer.Definitions;
import callera.sw.core.lib.snippet.designer.ast.AstCode;

public class PlainField extends JTextField implements FocusListener, MouseListener, MouseMotionListener, DocumentListener, FieldComponent
{
	public static final int HEIGHT = 14;
	
	private static final int ARC_SIZE = 6;
	private static final int X_DRAW_OFFSET = 4;
	
	/**
	 * Starting width of boolean fields; setContainer does not recompute it for booleans, while
	 * text fields grow from the minimum width below.
	 */
	private static final int BOOLEAN_BASE_WIDTH = 25;
	
	/**
	 * Width rule used by updateDimensions: padding + text width (at least MIN_CHARS_WIDTH px) +
	 * arrow padding when an arrow is drawn, floored at MIN_TOTAL_WIDTH; for example, empty text
	 * without an arrow gives 10+3=13, which is raised to 18.
	 */
	private static final int BASE_PADDING = 10;
	private static final int ARROW_PADDING = 10;
	private static final int MIN_CHARS_WIDTH = 3;
	private static final int MIN_TOTAL_WIDTH = 18;

	private static final Font FONT = SWC.get(Fonts.class).getBlockFieldFont();
	/**
	 * Drawn at the top-right of the field while error is set.
	 */
	private static final Image WARNING_ICON = GraphicsUtilities.toCompatibleImage(ImageUtil.getBufferedImage(((ImageIcon) OverlayableUtils
			.getPredefinedOverlayIcon("icons/overlay_error.png")).getImage()));

	// Sorts block tags by their *displayed* text, ignoring case.
	public static final class BlockSorter implements Comparator<String>
	{
		private final Definitions definitions;

		public BlockSorter(Definitions definitions)
		{
			this.definitions = definitions;
		}

		@Override
		public int compare(String o1, String o2)
		{
			// Each tag is looked up in the definitions and compared by its parsed display text,
			// lowercased with a fixed locale so the order does not depend on the user's default
			// locale.
			final String s1 = definitions.get(o1).parseForText();
			final String s2 = definitions.get(o2).parseForText();
			return s1.toLowerCase(Locale.ENGLISH).compareTo(s2.toLowerCase(Locale.ENGLISH));
		}
	}

	/**
	 * Set by verify and read by paintNormal and paintBool to choose the error shading and draw the
	 * warning icon.
	 */
	private boolean error = false;
	
	/**
	 * Applied to the whole field while the parent block is commented out.
	 */
	private static final AlphaComposite ALPHA = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.33f);

	private BlockHolder container;
	private final AttributeType type;
	private final Block parentBlock;
	private final Field parentField;

	private boolean rollover = false;

	private FieldInputTypes.CodeInput codeInput;
	
	/**
	 * hasDropdown records whether block input is allowed; drawsDropdown also requires an
	 * InteractiveArea container and is only ever switched from false to true after construction,
	 * in setContainer.
	 */
	private boolean hasDropdown = true;
	private boolean drawsDropdown = true;

	/**
	 * True while setTextNoAction runs, so the document events caused by a programmatic setText are
	 * not reported to the parent field.
	 */
	private boolean quiet;

	public PlainField(Block parent, AttributeType type, Field parentField, int ID, FieldInputTypes.CodeInput codeInput, boolean allowsBlockInput)
	{
		this.parentField = parentField;
		
		container = parent.getContainer();
		parentBlock = parent;
		this.type = type;
		this.codeInput = codeInput;
		this.hasDropdown = allowsBlockInput;

		if(!(container instanceof InteractiveArea) || !hasDropdown)
			drawsDropdown = false;
		
		// Without a usable code constraint the field is read-only and disabled;
		// setDisabledTextColor below keeps its text in the normal colour.
		if(codeInput == null || codeInput.constraint() == FieldInputTypes.CODE_INPUT_NONE)
		{
			setEditable(false);
			setEnabled(false);
		}

		// Message name fields of these blocks may not contain whitespace
		switch(parent.getDefinition().tag)
		{
			// The tag selects which field index (ID) holds a message name; only that field gets
			// the trimming document.
			case "scene-shout":
			case "say-this":
			case "event-custom":
				if(ID == 0)
				{
					// The document is replaced before the listeners are added below, so they
					// attach to the document actually used.
					setDocument(new NoWhitespace());
				}
				break;
			case "shout":
			case "scene-say":
			case "sceneshout":
				if(ID == 1)
				{
					setDocument(new NoWhitespace());
				}
				break;
			case "receive-message":
				if(ID == 0)
				{
					setDocument(new NoWhitespace());
				}
				break;
			case "say":
				if(ID == 2)
				{
					setDocument(new NoWhitespace());
				}
				break;
		}
		
		// A fully transparent, non-opaque background lets the rounded box from paintNormal show
		// through the text that super.paintComponent draws.
		setBackground(new Color(0, 0, 0, 0));
		setOpaque(false);
		setBorder(null);
		setFont(FONT);
		setForeground(Block.blockFieldForeground);
		setDisabledTextColor(Block.blockFieldForeground);

		// Initial width: 25 for booleans, otherwise max(18, 10+3+arrow), which is 23 with an arrow
		// and 18 without.
		final int width = type == HaxeAttributeTypes.BOOLEAN ? BOOLEAN_BASE_WIDTH : Math.max(MIN_TOTAL_WIDTH,
				BASE_PADDING + MIN_CHARS_WIDTH + (this.drawsDropdown ? ARROW_PADDING : 0));
		setDimensions(width, HEIGHT);
		
		getDocument().addDocumentListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
		
		// Re-validates and repaints on every insert and remove, so the error look follows typing
		// and not only focus loss.
		getDocument().addDocumentListener(new DocumentListener()
		{
			@Override
			public void removeUpdate(DocumentEvent e)
			{
				verify();
				repaint();
			}

			@Override
			public void insertUpdate(DocumentEvent e)
			{
				verify();
				repaint();
			}

			@Override
			public void changedUpdate(DocumentEvent e)
			{
			}
		});
		
		addFocusListener(this);

		setAutoscrolls(false);
		
		if(OS.isWindows())
		{
			// Single line field: make "select-line" select the whole text.
			Action selectAllAction = getActionMap().get("select-all");
			getActionMap().put("select-line", selectAllAction);
		}
	}

	@Override
	public void disableField()
	{
		setEnabled(false);
	}

	@Override
	public boolean acceptsInputType(Class<? extends FieldInputTypes.FieldInputType> inputType)
	{
		return inputType == FieldInputTypes.CodeInput.class;
	}

	@Override
	public void setValue(AttributeType type, Class<? extends FieldInputTypes.FieldInputType> inputType, Object inputValue) throws InvalidValueException
	{
		// With no code input, every value is ignored, even one of an unsupported input type.
		if(codeInput == null)
			return;
		
		if(inputType == FieldInputTypes.CodeInput.class)
			setTextNoAction((String) inputValue);
		else if(inputType == FieldInputTypes.NullInput.class)
			setTextNoAction("");
		else
			throw new InvalidValueException();
	}
	
	private void setTextNoAction(String value)
	{
		// JTextField.setText removes and then inserts, and both document events fire while quiet
		// is true.
		quiet = true;
		setText(value);
		quiet = false;
	}

	@Override
	public AttributeType getAttributeType()
	{
		return type;
	}

	@Override
	public Class<? extends FieldInputTypes.FieldInputType> getInputType()
	{
		return FieldInputTypes.CodeInput.class;
	}

	@Override
	public Object getInputValue()
	{
		return getText();
	}

	@Override
	public void setContainer(BlockHolder container)
	{
		this.container = container;
		
		// The arrow appears once the field is moved into an InteractiveArea; the width is
		// recomputed to make room for it, except for booleans.
		if(this.container instanceof InteractiveArea && hasDropdown && !drawsDropdown)
		{
			drawsDropdown = true;

			if(type != HaxeAttributeTypes.BOOLEAN)
				updateDimensions();
		}
	}
	
	@Override
	public int getPreferredVPadding()
	{
		return 0;
	}
	
	/**
	 * Trims whitespace from both ends of each inserted string and ignores null; a typed single
	 * space becomes an empty insert, and pasted "a b " becomes "a b", keeping inner spaces.
	 */
	private static final class NoWhitespace extends PlainDocument
	{
		@Override
		public void insertString(int offs, String str, AttributeSet attributes) throws BadLocationException
		{
			if(str == null)
			{
				return;
			}

			str = str.trim();
			super.insertString(offs, str, attributes);
		}
	}
	
	public boolean verify()
	{
		error = !verifyText(getText());
		return !error;
	}
	
	public boolean verifyText(String text)
	{
		// A missing code input or a dropdown constraint always counts as invalid; outside an
		// EditArea anything passes; otherwise the constraint itself decides.
		if(codeInput == null || codeInput.constraint() == FieldInputTypes.CODE_INPUT_DROPDOWN)
		{
			return false;
		}
		else if(!(container instanceof EditArea))
		{
			// Only allow verification if we are in an editarea
			return true;
		}
		else
		{
			return codeInput.constraint().verify(text);
		}
	}

	@Override
	public void focusGained(FocusEvent e) {}

	@Override
	public void focusLost(FocusEvent e)
	{
		verify();
	}

	@Override
	public void paintComponent(final Graphics g)
	{
		final Graphics2D g2 = (Graphics2D) g;

		// Modify composite with alpha if the block is supposed to be commented.
		// Assume that all objects are supposed to disappear if commented
		final Composite composite = g2.getComposite();
		// The composite is saved first and restored at the end, so the alpha does not leak into
		// later painting of the block.
		if(parentBlock.isCommented())
			g2.setComposite(ALPHA);

		if(type == HaxeAttributeTypes.BOOLEAN)
		{
			paintBool(g2);
			
			// Boolean fields use the slot arrow colour shifted 1 px up and left; text fields use
			// the field arrow colour with no shift.
			if(this.drawsDropdown)
				paintDropdown(g2, Block.blockSlotArrowColor, 1);
		}
		else
		{
			paintNormal(g2);
			
			if(this.drawsDropdown)
				paintDropdown(g2, Block.blockFieldArrowColor, 0);
		}

		// Restore graphics composite
		g2.setComposite(composite);
	}
	
	private void paintDropdown(Graphics2D g, Color color, int extraPadding)
	{
		if(rollover)
			g.setColor(Block.blockHoverArrowColor);
		else
			g.setColor(color);
		
		final Polygon p = new Polygon();
		
		// A 6x4 triangle pointing down; for example, a 23x14 field puts its top edge at (13,6) to
		// (19,6) with the tip at (16,10).
		final int x = getWidth() - ARROW_PADDING - extraPadding;
		final int y = getHeight() / 2 - 1 - extraPadding;
		
		p.addPoint(x, y);
		p.addPoint(x + 6, y);
		p.addPoint(x + 3, y + 4);

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.fillPolygon(p);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}
	
	private void paintNormal(Graphics2D g)
	{
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// Get same x position for both fields
		final int dx = 0;
		// Center
		final int dy = getSize().height / 2 - HEIGHT / 2;

		// Uses the preferred width rather than the actual width and centres the fixed HEIGHT
		// vertically, so a 20 px tall field gives dy=3.
		final Rectangle rect = new Rectangle(dx, dy, getPreferredSize().width, HEIGHT);

		int x = rect.x;
		int y = rect.y;
		int w = rect.width - 1;
		final int h = HEIGHT;
		
		if(error)
			g.setColor(Block.blockFieldInnerShadowError);
		else
			g.setColor(Block.blockFieldInnerShadow);
		
		final Rectangle originalClip = g.getClipBounds();
		
		// Background shadow
		g.clipRect(0, 0, w, h - 3);
		// The shadow is clipped to exclude the bottom 3 rows, and the background is then filled 1
		// px inset, leaving a thin shadow rim at the top and sides.
		g.fillRoundRect(x, y, w, h, ARC_SIZE, ARC_SIZE);
		g.setClip(originalClip);
		
		final int border = 1;
		g.setColor(Block.blockFieldBackground);
		g.fillRoundRect(x + border, y + border, w - border * 2, h - border * 2, ARC_SIZE, ARC_SIZE);
		
		// Text slightly offset. May be better than precise centering.
		g.setClip(originalClip);
		// The text is drawn 4 px to the right, and the shift is undone afterwards so the warning
		// icon uses untranslated coordinates.
		g.translate(X_DRAW_OFFSET, 0);
		
		g.setColor(getBackground());
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		super.paintComponent(g);
		
		g.translate(-X_DRAW_OFFSET, 0);
		
		if(error)
		{
			// The icon sits partly outside the field (y=-2), so the clip is widened to the parent
			// block's clip, converted into this field's coordinates, or removed when the block has
			// none; the original clip is then restored.
			final Rectangle clip = parentBlock.getClip();
			if(clip == null)
				g.setClip(null);
			else
				g.setClip(SwingUtilities.convertRectangle(parentBlock, clip, PlainField.this));
			
			g.drawImage(WARNING_ICON, w - 6, -2, null);
			g.setClip(originalClip);
		}
	}
	
	private void paintBool(Graphics2D g)
	{
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		
		// Get same x position for both fields
		final int dx = getSize().width - getPreferredSize().width;
		
		// Center
		final int dy = getSize().height - getPreferredSize().height;
		// Centres the preferred size inside the actual size; for example, an actual size of 30x20
		// with a preferred size of 25x14 gives dx=5, dy=6 and a rectangle at (2,3).
		final Rectangle rect = new Rectangle(dx / 2, dy / 2, getPreferredSize().width, getPreferredSize().height);

		int x = rect.x;
		int y = rect.y;
		int w = rect.width - 1;
		y += 1;

		// Column fills build a hexagon about 24 px wide: a shadow-coloured body, a darker
		// upper-left and top edge, and a light lower edge.
		g.setColor(parentBlock.getTheme().shadow);
		g.fillRect(x + 1, y + 6, 1, 1);
		g.fillRect(x + 2, y + 5, 1, 3);
		g.fillRect(x + 3, y + 4, 1, 5);
		g.fillRect(x + 4, y + 3, 1, 7);
		g.fillRect(x + 5, y + 2, 1, 9);
		g.fillRect(x + 6, y + 1, 13, 11);
		g.fillRect(x + 19, y + 2, 1, 9);
		g.fillRect(x + 20, y + 3, 1, 7);
		g.fillRect(x + 21, y + 4, 1, 5);
		g.fillRect(x + 22, y + 5, 1, 3);

		// Left downward
		g.setColor(parentBlock.getTheme().shadow.darker());
		g.drawLine(x + 1, y + 5, x + 6, y);
		g.drawLine(x + 2, y + 5, x + 7, y);
		g.fillRect(x + 6, y, 13, 2);
		g.drawLine(x + 19, y + 1, x + 23, y + 5);

		g.setColor(parentBlock.getTheme().light1);
		g.drawLine(x, y + 6, x + 6, y + 12);
		g.fillRect(x + 6, y + 11, 13, 2);
		g.drawLine(x + 18, y + 11, x + 23, y + 6);
		g.drawLine(x + 19, y + 11, x + 24, y + 6);
		
		if(error)
		{
			final Rectangle originalClip = g.getClipBounds();
			final Rectangle clip = parentBlock.getClip();
			if(clip == null)
				g.setClip(null);
			else
				g.setClip(SwingUtilities.convertRectangle(parentBlock, clip, PlainField.this));
			
			g.drawImage(WARNING_ICON, w - 8, -2, null);
			g.setClip(originalClip);
		}
	}

	@Override
	public void mouseMoved(MouseEvent e)
	{
		// Hover applies only when an arrow is drawn: the whole field for booleans, otherwise the
		// rightmost 10 px; for example, a 33 px wide field reacts when x>23.
		if(!drawsDropdown)
		{
			return;
		}
		else if(type == HaxeAttributeTypes.BOOLEAN)
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			rollover = true;
			repaint();
		}
		else if(e.getX() > getWidth() - 10)
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			rollover = true;
			repaint();
		}
		else
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
			rollover = false;
			repaint();
		}
	}

	@Override
	public void mouseDragged(MouseEvent e)
	{
		// Dragging the field can start a copy drag of its block, with the event converted into
		// block coordinates.
		if(container instanceof InteractiveArea)
			parentBlock.maybeBeginCopyDrag(SwingUtilities.convertMouseEvent(this, e, parentBlock));
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		// The block picker is only offered inside an interactive area.
		if(!this.drawsDropdown || !(this.container instanceof InteractiveArea))
			return;

		// A left press opens the picker only in the arrow zone, while a right button, a platform
		// popup trigger or any press on a boolean opens it anywhere.
		final boolean leftMouseTrigger = e.getButton() == MouseEvent.BUTTON1 && e.getX() > getWidth() - 10;
		if(e.getButton() == MouseEvent.BUTTON3 || e.isPopupTrigger() || leftMouseTrigger
				|| type == HaxeAttributeTypes.BOOLEAN)
		{
			// The menu is shown first and then moved to the location returned by
			// getIdealPopupLocation, converted to screen coordinates; the event is then marked
			// consumed.
			final DelayedPopupMenu popupMenu = new DelayedPopupMenu(60, 360.0, 20.0);
			new NormalBlockPicker((InteractiveArea) container, popupMenu,
					null, parentField, 0, 0);
			popupMenu.setLightWeightPopupEnabled(false);
			popupMenu.show(this, e.getX(), e.getY());
			Point p = SwingUtilities4.getIdealPopupLocation(this, e.getX(), e.getY(), popupMenu);
			SwingUtilities.convertPointToScreen(p, this);
			popupMenu.setLocation(p);
			e.consume();
		}
	}
	
	@Override
	public void mouseReleased(MouseEvent e)
	{
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
		// Clears the arrow highlight that mouseMoved may have left on.
		rollover = false;
		repaint();
	}

	@Override
	public void setText(String t)
	{
		super.setText(t);
		// Programmatic text changes resize the field as well, quiet or not.
		updateDimensions();
	}

	private void updateDimensions()
	{
		// For example, 40 px of text with an arrow gives 10+40+10=60; the current preferred height
		// is kept.
		final FontMetrics fm = getFontMetrics(getFont());
		final int stringWidth = Math.max(fm.stringWidth(getText()), MIN_CHARS_WIDTH);
		int newWidth = BASE_PADDING + stringWidth + (this.drawsDropdown ? ARROW_PADDING : 0);
		newWidth = Math.max(newWidth, MIN_TOTAL_WIDTH);

		setDimensions(newWidth, getPreferredSize().height);
	}

	private void setDimensions(final int width, final int height)
	{
		final Dimension d = new Dimension(width, height);
		// Preferred, minimum and maximum are set to the same size, so layouts cannot stretch the
		// field, and the parent field then recomputes its own size.
		setPreferredSize(d);
		setMinimumSize(d);
		setMaximumSize(d);

		// Update parent object size
		parentField.refreshFieldSize();
	}

	@Override
	public void insertUpdate(DocumentEvent de)
	{
		// The width is recomputed even when quiet, and an interactive container is repainted
		// because the block may have changed size.
		if(!quiet)
		{
			parentField.valueUpdated(new AstCode(getText()));
		}
		
		updateDimensions();
		
		if(container instanceof InteractiveArea)
		{
			InteractiveArea editArea = (InteractiveArea) container;
			editArea.repaint();
		}
	}

	@Override
	public void removeUpdate(DocumentEvent de)
	{
		if(!quiet)
		{
			parentField.valueUpdated(new AstCode(getText()));
		}
		
		updateDimensions();
		
		if(container instanceof InteractiveArea)
		{
			InteractiveArea editArea = (InteractiveArea) container;
			editArea.repaint();
		}
	}

	@Override
	public void changedUpdate(DocumentEvent e)
	{
	}
}
