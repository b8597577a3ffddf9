/*
 * Paints a toolbar toggle button whose background appears only when it is pressed, selected or
 * hovered. Pressed or selected gives a grey gradient with a dark outline; hover gives a near-white
 * gradient with a blue outline. An optional corner image can be drawn in the lower right, and the
 * standard button painting then draws the icon and text on top.
 */
package callera.app.comp;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

import callera.app.io.IconLoader;
import callera.app.lnf.Lnf;
import callera.core.util.OS;

/**
 * A toggle button for toolbars that paints a rounded gradient background
 * when pressed, selected or hovered.
 */
@SuppressWarnings("serial")
public class ToolbarToggleButton extends JToggleButton
{
	/**
	 * Corner arc for both the clipped fill and the outline.
	 */
	private static final int ARC = 6;	
	
	/**
	 * Light gradient pair for hover; color2 is brightened before use.
	 */
	private Color color1 = new Color(0xf8f8f8);
	private Color color2 = new Color(0xf2f2f2);
	
	/**
	 * Darker gradient pair for pressed or selected.
	 */
	private Color color3 = new Color(174, 172, 172);
	private Color color4 = new Color(135, 135, 135);
	
	private Color border_color1 = new Color(0x434343);
	private Color border_color2 = new Color(30,100,180);
	
	/**
	 * Set once by makeDropdown; nothing in this class clears it.
	 */
	private boolean dropdown = false;
	
	/**
	 * The dropdown corner used to indicate that there are additional options.
	 */
	public static final ImageIcon CORNER = IconLoader.loadIcon("res/toolbox/corner.png");
	
	public ToolbarToggleButton()
	{
		setRolloverEnabled(true);
		setContentAreaFilled(false);
		setBorderPainted(false);
		
		// Wider margins only for macOS styling without FlatLaf; otherwise the margins are kept
		// tight.
		if(!Lnf.USE_FLATLAF && OS.isMacOSXForStyling())
		{
			setMargin(new Insets(3, 5, 3, 5));
		}
		
		else
		{
			setMargin(new Insets(0, 2, 0, 2));
		}
	}

	public void makeDropdown()
	{
		this.dropdown = true;
	}
	
	@Override
	public void paintComponent(Graphics g)
	{
		if (getModel().isPressed() || getModel().isSelected() || getModel().isRollover())
		{
		    Graphics2D g2d = (Graphics2D) g.create();
		    int h = getHeight();
			int w = getWidth();
			
		    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		    
		    Color borderColor;
		    GradientPaint GP;
			
			// Pressed or selected takes priority over hover.
			if (getModel().isPressed() || getModel().isSelected())
			{	
				borderColor = border_color1;
				GP = new GradientPaint(0, 0, color3, 0, h, color4);
			}

			else
			{
				borderColor = border_color2;
				GP = new GradientPaint(0, 0, color1, 0, h, color2.brighter());
			}
	
			g2d.setPaint(GP);
			
			// The fill is clipped to the rounded rectangle and the clip restored before the
			// outline, so the gradient stays inside the rounded corners. The shape is one pixel
			// short on each axis so the stroke stays inside.
			RoundRectangle2D.Float r2d = new RoundRectangle2D.Float(0, 0, w - 1, h - 1, ARC, ARC);
			Shape clip = g2d.getClip();
			g2d.clip(r2d);
			g2d.fillRect(0, 0, w, h);
			g2d.setClip(clip);
			g2d.setColor(borderColor);
		    g2d.drawRoundRect(0, 0, w - 1, h - 1, ARC, ARC);  
		    g2d.dispose();
		}
		
		// The corner is drawn before super.paintComponent, so icon and text paint over it. Its
		// top-left sits 5 pixels from the right and 3 from the bottom, at (19, 21) on a 24 by 24
		// button.
		dropdown(g);
		
		super.paintComponent(g);
		
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}
	
	private void dropdown(Graphics g)
	{
		if(dropdown)
		{
			g.drawImage(CORNER.getImage(), getWidth() - 5, getHeight() - 3, null);
		}
	}
}
