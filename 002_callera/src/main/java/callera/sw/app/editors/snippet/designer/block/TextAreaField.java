/*
 * A fixed 250x60 multi-line code editor for a block: a word-wrapping text area in a scroll pane
 * inside a transparent panel. Each edit is reported to the parent Field as an AstCode unless the
 * quiet flag is set by setValue. Presses, releases and drags on the panel are re-sent to a
 * component container (a drag falls back to starting a copy drag of the block). Wheel events are
 * passed up the component tree, so the surrounding view scrolls instead of the text.
 */
package callera.sw.app.editors.snippet.designer.block;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import callera.app.comp.UI;
import callera.app.lnf.Fonts;
import callera.core.SWC;
import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.design.field.FieldInputTypes;
import callera.sw.core.lib.attribute.HaxeAttributeTypes;
import callera.sw.core.lib.snippet.designer.ast.AstCode;

public class TextAreaField extends JPanel implements MouseListener, MouseMotionListener, DocumentListener, FieldComponent
{
	private static final int WIDTH = 250;
	private static final int HEIGHT = 60;
	
	private static final AlphaComposite ALPHA = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.33f);

	private BlockHolder container;
	private final Block parentBlock;
	private final Field parentField;

	private final JTextArea textField;
	
	private boolean quiet;

	public TextAreaField(Block parent, Field parentField)
	{
		container = parent.getContainer();
		parentBlock = parent;
		this.parentField = parentField;
		
		// The arguments are rows and then columns; the panel's fixed size, not these values, sets
		// the visible area, and long lines wrap at word boundaries.
		textField = new JTextArea(10, 3);
		textField.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		textField.setLineWrap(true);
		textField.setWrapStyleWord(true);
		
		final JScrollPane scroll = UI.createScrollPane(textField);
		// With no vertical scroll bar and wheel scrolling off, the text area itself never scrolls
		// by wheel.
		scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		scroll.setMinimumSize(new Dimension(WIDTH, HEIGHT));
		scroll.setWheelScrollingEnabled(false);
		// Converts each wheel event into the scroll pane's parent coordinates (this panel once
		// added) and dispatches it there.
		scroll.addMouseWheelListener(e -> {
			// Convert the mouse wheel event to the scroll pane's parent
			// and re-dispatch it there
			final Component c = scroll.getParent();
			e = (MouseWheelEvent) SwingUtilities.convertMouseEvent(scroll, e, c);
			c.dispatchEvent(e);
		});

		setLayout(new BorderLayout());
		add(scroll, BorderLayout.CENTER);
		
		setBackground(Block.blockFieldBackground);
		setOpaque(false);
		setBorder(null);
		setFont(SWC.get(Fonts.class).getBlockFieldFont());
		setForeground(Block.blockFieldForeground);
		
		// Preferred, minimum and maximum are all 250x60, so layouts cannot resize the panel as
		// text grows.
		final Dimension d = new Dimension(WIDTH, HEIGHT);
		setPreferredSize(d);
		setMinimumSize(d);
		setMaximumSize(d);

		textField.setFont(SWC.get(Fonts.class).getBlockFieldFont());
		
		textField.getDocument().addDocumentListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);

		setAutoscrolls(false);
	}

	@Override
	public AttributeType getAttributeType()
	{
		// Always CODE, whatever attribute the parent field holds.
		return HaxeAttributeTypes.CODE;
	}

	@Override
	public Class<? extends FieldInputTypes.FieldInputType> getInputType()
	{
		return FieldInputTypes.CodeInput.class;
	}

	@Override
	public Object getInputValue()
	{
		return textField.getText();
	}

	@Override
	public void paintComponent(final Graphics g)
	{
		final Composite composite = ((Graphics2D) g).getComposite();

		// Modify composite with alpha if the block is supposed to be commented.
		// Assume that all objects are supposed to disappear if commented
		if(parentBlock.isCommented())
			((Graphics2D) g).setComposite(ALPHA);

		super.paintComponent(g);

		// Restore graphics composite
		((Graphics2D) g).setComposite(composite);
	}
	
	@Override
	public void mouseMoved(MouseEvent e)
	{
	}

	@Override
	public void mouseDragged(MouseEvent e)
	{
		// A component container receives the drag in its own coordinates; any other container
		// leads to a copy drag of the parent block.
		if(container instanceof JComponent)
		{
			((JComponent) container).dispatchEvent(SwingUtilities.convertMouseEvent(this, e, (JComponent) container));
		}
		else
		{
			parentBlock.maybeBeginCopyDrag(SwingUtilities.convertMouseEvent(this, e, parentBlock));
		}
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		if(container instanceof JComponent)
		{
			((JComponent) container).dispatchEvent(SwingUtilities.convertMouseEvent(this, e, (JComponent) container));
		}
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		if(container instanceof JComponent)
		{
			((JComponent) container).dispatchEvent(SwingUtilities.convertMouseEvent(this, e, (JComponent) container));
		}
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
	}

	@Override
	public void disableField()
	{
		// Both disabled and non-editable, so the text can no longer be changed.
		textField.setEnabled(false);
		textField.setEditable(false);
	}

	@Override
	public boolean acceptsInputType(Class<? extends FieldInputTypes.FieldInputType> inputType)
	{
		return inputType == FieldInputTypes.CodeInput.class;
	}

	@Override
	public void setValue(AttributeType type, Class<? extends FieldInputTypes.FieldInputType> inputType, Object inputValue) throws InvalidValueException
	{
		// Unlike PlainField there is no code-input guard here: CodeInput values must be Strings,
		// NullInput clears the text, and other types are rejected.
		if(inputType == FieldInputTypes.CodeInput.class)
			setTextNoAction((String) inputValue);
		else if(inputType == FieldInputTypes.NullInput.class)
			setTextNoAction("");
		else
			throw new InvalidValueException();
	}
	
	private void setTextNoAction(String value)
	{
		// Suppresses reporting of the remove and insert events that setText fires.
		quiet = true;
		textField.setText(value);
		quiet = false;
	}

	@Override
	public void setContainer(BlockHolder container)
	{
		this.container = container;
	}

	@Override
	public int getPreferredVPadding()
	{
		// Extra vertical space asked of the layout around this taller field; PlainField asks for
		// none.
		return 20;
	}
	
	@Override
	public void insertUpdate(DocumentEvent e)
	{
		// Only reports the value; no resize is needed because the size is fixed.
		if(!quiet)
		{
			parentField.valueUpdated(new AstCode(textField.getText()));
		}
	}

	@Override
	public void removeUpdate(DocumentEvent e)
	{
		if(!quiet)
		{
			parentField.valueUpdated(new AstCode(textField.getText()));
		}
	}

	@Override
	public void changedUpdate(DocumentEvent e)
	{
	}
}
