/*
 * Draws a combo-box-like button. Each paint shows the current selection as text over a rounded
 * gradient, with an arrow icon near the right edge. A press opens or closes a popup menu placed
 * just below the button. The selection is only stored by setSelectedItem and is turned into text
 * by String.valueOf at the next paint. A popup listener records the event time when the menu
 * hides, and mousePressed compares that time with the press so that a click which just closed the
 * menu does not reopen it.
 */
package callera.app.comp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.CellRendererPane;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import callera.app.io.IconLoader;

/**
 * A button that paints the selected item, more or less like a JLabel, and
 * toggles a popup menu when pressed.
 */
@SuppressWarnings("serial")
public class CalleraMenuButton<T> extends JButton implements MenuButton, MouseListener
{
	/**
	 * Corner arc width and height, in pixels, for both the gradient fill and the outline.
	 */
	private static final int ARC_SIZE = 6;
		
	/**
	 * Never added as a child. It is only stamped onto the button through currentValuePane while
	 * painting.
	 */
	private final JLabel label;
	
	/**
	 * Top and bottom colours of the vertical background gradient; cb is the outline colour.
	 */
	private final Color c1 = new Color(0xfdfdfd);
	private final Color c2 = new Color(0xb9b9b9);
	private final Color cb = new Color(0x4e4e4e);
	
	private JPopupMenu menu;
	private Object selectedItem;
	protected CellRendererPane currentValuePane;
	
	/**
	 * Event time captured when the popup starts to hide. It stays zero until the first hide.
	 */
	private long menuHiddenAt;
	private final PopupMenuListener hideListener = new PopupMenuListener()
		{
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) { menuHiddenAt = EventQueue.getMostRecentEventTime(); }
			public void popupMenuCanceled(PopupMenuEvent e) {}
		};
	
	public CalleraMenuButton()
	{
		currentValuePane = new CellRendererPane();
		label = new JLabel();
		label.setOpaque(false);
		label.setBorder(BorderFactory.createEmptyBorder(0, 7, 0, 0));
		label.setBackground(java.awt.Color.WHITE);
		label.setForeground(java.awt.Color.BLACK);
		
		setBorder(BorderFactory.createEmptyBorder());
		setMargin(new Insets(0, 0, 0, 0));
		setOpaque(false);
		setContentAreaFilled(false);
		super.setBorderPainted(false);
		setIcon(IconLoader.loadIcon("res/common/up_down_arrows_small3.png"));
		setHorizontalAlignment(SwingConstants.RIGHT);

		addMouseListener(this);
		
		// Default popup whose preferred width follows the button's current width, so the menu
		// opens exactly as wide as the button while its height stays what its items ask for.
		this.menu = new JPopupMenu()
			{
				@Override
				public Dimension getPreferredSize() 
				{
					final Dimension preferredSize = super.getPreferredSize();
					return new Dimension(CalleraMenuButton.this.getWidth(), preferredSize.height); 
				}
			};
		this.menu.addPopupMenuListener(hideListener);
	}

	public JComponent getComponent() 
	{
		return this;
	}
	
	/**
	 * Replaces the popup and registers the hide listener on it, so the toggle check in
	 * mousePressed keeps working. A menu passed here keeps its own preferred width rather than the
	 * button's.
	 */
	public void setMenu(JPopupMenu menu)
	{
		this.menu = menu;
		if(menu != null)
			menu.addPopupMenuListener(hideListener);
	}
	
	public JPopupMenu getMenu()
	{
		return menu;
	}
	
	@Override
	public void setSelectedItem(Object selectedItem) 
	{
		this.selectedItem = selectedItem;
	}
	
	@Override
	public Object getSelectedItem() 
	{
		return selectedItem;
	}
    
    /**
     * Replaces normal button painting. It forces non-opaque and black text, then refreshes the
     * label from the selection, using an empty string for null. It paints the background and the
     * label, then draws the icon 12 pixels from the right edge, centred vertically. For a
     * 24-pixel-high button and an 8-pixel icon, y = 12 - 4 = 8.
     */
    @Override
    public void paint(Graphics g) 
    {        
        setOpaque(false);
        setForeground(Color.BLACK);
        
		label.setText(selectedItem == null ? "" : String.valueOf(selectedItem));
					       
        Rectangle r = rectangleForCurrentValue();
        paintCurrentValueBackground(g, r);
        paintCurrentValue(g, r);
        
		getIcon().paintIcon(this, g, getWidth() - 12, (getHeight() / 2 - getIcon().getIconHeight() / 2));
    }
    
    /**
     * With the empty border set in the constructor the insets are zero, so this rectangle is the
     * whole button area.
     */
    private Rectangle rectangleForCurrentValue()
    {                    	
    	Insets insets = getInsets();

        return new Rectangle(
        		insets.left, 
        		insets.top, 
        		getWidth(), 
        		getHeight());
    }
    
    /**
     * Fills the rounded rectangle with the gradient and outlines it in cb. Width and height are
     * one pixel short so the stroke stays inside the component. Antialiasing is on only for these
     * shapes and is turned off again afterwards.
     */
    public void paintCurrentValueBackground(Graphics g, Rectangle bounds)
    {
        GradientPaint grad = new GradientPaint(0, 0, c1, 0, bounds.height - 1, c2);  
        
        Graphics2D g2 = (Graphics2D)g;         
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);	
        g.setColor(Color.LIGHT_GRAY.brighter());
		g2.setPaint(grad);
        g.fillRoundRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1, ARC_SIZE, ARC_SIZE);    
 
		g.setColor(cb);		
        g.drawRoundRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1, ARC_SIZE, ARC_SIZE);     
        
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }
    
    /**
     * Paints the same gradient and outline as paintCurrentValueBackground. It then renders the
     * label over them through the renderer pane, which lends the label to this button just for
     * this call.
     */
    public void paintCurrentValue(Graphics g, Rectangle bounds)
    { 
        GradientPaint grad = new GradientPaint(0, 0, c1, 0, bounds.height - 1, c2);  
                
        Graphics2D g2 = (Graphics2D)g;        
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);	
        g.setColor(Color.LIGHT_GRAY.brighter());
		g2.setPaint(grad);
        g.fillRoundRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1, ARC_SIZE, ARC_SIZE);    
 
		g.setColor(cb);		
        g.drawRoundRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1, ARC_SIZE, ARC_SIZE);    
        
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
      
        currentValuePane.paintComponent(g, label, this, bounds);
    }

	@Override
	public void mouseClicked(MouseEvent e) 
	{
	}

	@Override
	public void mousePressed(MouseEvent e) 
	{
		// An open popup is closed by the press. Otherwise the popup opens below the button's lower
		// edge, unless its recorded hide time equals this press's time, meaning this same press
		// already closed it. Without that check the click would reopen the menu at once.
		if(menu.isVisible())
		{
			menu.setVisible(false);
		}
		
		else if(e.getWhen() != menuHiddenAt)
		{
			menu.show(this, 0, getHeight());
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) 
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
}
