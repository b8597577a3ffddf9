/*
 * A toggle button for one subcategory, drawn by hand as a rounded shape that depends on its
 * position in a group. Pressing the mouse tells its SubcategoryListing to select it, repaint the
 * buttons and refresh the parent page. Colours come from a GroupButtonStyle that is applied again
 * whenever the look and feel updates; paintComponent paints the background itself and then lets
 * the toggle button draw its text and icon.
 */
package callera.sw.app.editors.snippet.designer.palette;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

import callera.app.comp.GroupButton;
import callera.app.comp.GroupButtonStyle;
import callera.app.comp.GroupButtonStyles;
import callera.core.util.OS;

public class SubcategoryButton extends JToggleButton implements MouseListener
{
	/**
	 * Position within a row of grouped buttons, passed to GroupButton.paintShapedBackground.
	 */
	public static final int GROUP_SINGLE = 0;
	public static final int GROUP_LEFT = 1;
	public static final int GROUP_CENTER = 2;
	public static final int GROUP_RIGHT = 3;
    
    private final SubcategoryListing categoryPanel;
    private final String name;
	private final int grouping;
    private GroupButtonStyle style;

    /**
     * Arc size in pixels for the shaped background's rounded corners.
     */
    private static final int ARC = 10;
    
    /**
     * JToggleButton's constructor calls updateUI before style is assigned, hence the null check;
     * later look-and-feel changes apply the stored style again.
     */
    @Override
	public void updateUI()
	{
        super.updateUI();
		if(style != null)
			style.apply(this);
	}

    public SubcategoryButton(int grouping, SubcategoryListing categoryPanel, String name, ImageIcon icon)
    {
        super(name);
        
        this.name = name;        
        this.categoryPanel = categoryPanel;
		this.grouping = grouping;

        // apply returns the style, which is kept so updateUI and paintComponent can reuse it.
        style = GroupButtonStyles.scDefaultStyle.apply(this);

        if(icon != null)
        {
            setIcon(icon);
        }
        
        // Both platforms use the same empty border; only the margin differs.
        if(OS.isMacOSXForStyling())
        {        
            setMargin(new Insets(4,0,4,0));
            setBorder(BorderFactory.createEmptyBorder(5, 8, 5, 8));
        }
        
        else
        {
            setMargin(new Insets(3,7,3,7));
            setBorder(BorderFactory.createEmptyBorder(5, 8, 5, 8));
        }
                
        // Keeps the natural width but fixes the height at 25 px.
        setPreferredSize(new Dimension(getPreferredSize().width, 25));

        addMouseListener(this);            
        setRolloverEnabled(true);
        
        // Default fill, border and focus painting are off because paintComponent paints the
        // background itself.
        setContentAreaFilled(false);
        setBorderPainted(false);
        setFocusPainted(false);
    }
    
    /**
     * Returns the label given at construction, which SubPaletteContainer.refresh(String) matches
     * against.
     */
    public String getName()
    {
    	return name;
    }
    
    public void switchToTheme(GroupButtonStyle style)
    {
    	this.style = style.apply(this);
    }
    
    /**
     * Selection happens on press, not on release or click; a button with no listing does nothing
     * here.
     */
    public void mousePressed(MouseEvent e)
    {
        if(categoryPanel != null)
        {
            categoryPanel.selectButton(this);
            categoryPanel.repaintButtons();
            categoryPanel.refreshParent(this);
        }
    }
    
    public void mouseReleased(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}    
    public void mouseClicked(MouseEvent e) {}
    
    
    
    /**
     * Shows the selected look when pressed, or, with a listing, when it is the listing's
     * selectedButton; without a listing the model's selected state decides. Hover changes only the
     * border and only when not selected, and a full border is drawn only when the border colour
     * differs from the plain one.
     */
    public void paintComponent(Graphics g)
    {
        Color backgroundColor = style.plainBackground();
        Color borderColor = style.plainBorderColor();
        Color foregroundColor = style.textColor();

        if (getModel().isPressed() ||
        		(categoryPanel == null && getModel().isSelected()) ||
        		(categoryPanel != null && this.equals(categoryPanel.selectedButton))) {
            backgroundColor = style.selectedBackground();
            foregroundColor = style.selectedTextColor();
        }

        if (getModel().isRollover() && !getModel().isSelected()) {
            borderColor = style.hoveredBorderColor();
        }

        boolean fullBorder = !borderColor.equals(style.plainBorderColor());

        // Painting uses a copy of the Graphics so the antialiasing hint does not carry over into
        // super.paintComponent.
        Graphics2D g2d = (Graphics2D)g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        GroupButton.paintShapedBackground(g2d, this,
        		grouping,
            style.plainBackground(),
        	backgroundColor,
        	borderColor,
            fullBorder,
            ARC);

        g2d.dispose();
        // The foreground is set before the superclass paints, so the text uses the chosen colour.
        setForeground(foregroundColor);
        super.paintComponent(g);
    }
}
