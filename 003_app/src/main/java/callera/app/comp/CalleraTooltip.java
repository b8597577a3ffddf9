/*
 * Builds an HTML tooltip. Text given to setTipText is shown in a styled JTextPane inside a
 * 10-pixel empty border, over a dark background with a one-pixel outline. createTooltip makes one
 * for a given component. It also changes the shared ToolTipManager, which affects every tooltip in
 * the application.
 */
package callera.app.comp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.JToolTip;
import javax.swing.ToolTipManager;

import callera.app.lnf.Theme;

@SuppressWarnings("serial")
public class CalleraTooltip extends JToolTip
{
	private static final Color BORDER_COLOR = Color.BLACK.brighter();
	private static final Color BG_COLOR = Color.DARK_GRAY;
	private static final int BORDER_SIZE = 10;
	private static final float FONT_SIZE = 14;

	private final JTextPane contents;

    /**
     * Creates a tooltip for the given JComponent.
     * 
     * The dismiss delay is set so that it is not dismissed automatically.
     */
    public static JToolTip createTooltip(JComponent c)
    {
    	// These settings go on the shared manager, so they apply to all tooltips, not just this
    	// one.
    	ToolTipManager.sharedInstance().setDismissDelay(Integer.MAX_VALUE);
		ToolTipManager.sharedInstance().setLightWeightPopupEnabled(true);
    	
    	JToolTip t = new CalleraTooltip();
    	t.setComponent(c);
    	// The component's tip text is copied once, at creation.
    	t.setTipText(c.getToolTipText());
    	return t;
    }
 
    public CalleraTooltip()
    {
    	setOpaque(true);
        setBorder(BorderFactory.createEmptyBorder(BORDER_SIZE, BORDER_SIZE, BORDER_SIZE, BORDER_SIZE));
        setLayout(new BorderLayout());
        
        contents = new JTextPane();
        contents.setContentType("text/html");
        contents.setOpaque(true);
        contents.setBackground(BG_COLOR);
        contents.setForeground(Theme.TEXT_COLOR);
        // Derives a 14-point plain font from the tooltip's current font.
        contents.setFont(getFont().deriveFont(FONT_SIZE).deriveFont(Font.PLAIN));
        contents.setMaximumSize(new Dimension(350, Integer.MAX_VALUE));
        
        setMaximumSize(new Dimension(350, Integer.MAX_VALUE));
        add(contents, BorderLayout.CENTER);
    }
    
    /**
     * Width is always 350 pixels. Height is the layout's preferred height times 1.4, truncated, so
     * 100 becomes 140.
     */
    @Override
    public Dimension getPreferredSize() 
    {    
    	Dimension size = super.getPreferredSize();
    	return new Dimension(350, (int) (size.height * 1.40f));
    }
    
    @Override
    public void setTipText(String tipText) 
    {
    	// Keeps the tooltip's own tip text in step, then shows the same text as HTML in the pane
    	// and refreshes its layout.
    	super.setTipText(tipText); 
    	
    	contents.setText(tipText);
        contents.revalidate();
        contents.repaint();
    }
    
	/**
	 * Fills the whole area with the border colour, then the background one pixel in, leaving a
	 * one-pixel outline. The text pane is painted on top.
	 */
	@Override
	public void paintComponent(Graphics g) 
	{	
		// Makes the popup container non-opaque so it does not fill its own background around this
		// component.
		Container parent = getParent();
		
		if (parent instanceof JComponent) 
		{
			((JComponent) parent).setOpaque(false);
		}
		
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(BORDER_COLOR);
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.setColor(BG_COLOR);
		g2.fillRect(1, 1, getWidth() - 2, getHeight() - 2);
		
		super.paintChildren(g2);
		
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}
}
