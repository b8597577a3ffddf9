/*
 * Draws the icon cell of a layer row. The panel fills itself with its background colour, then
 * paints the owning LayerPane's bgIcon or layerIcon at (5, 2). The choice follows isBackground,
 * which the ICON column renderer resets for each row before painting.
 */
package callera.sw.app.editors.scene.layers;

import java.awt.Graphics;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

class LayerIconPanel extends JPanel
{
	/**
	 * Set by the renderer on every call, so one panel can serve all rows; true selects bgIcon.
	 */
	boolean isBackground;
	
	final LayerPane layerPane;

    public LayerIconPanel(final LayerPane layerPane)
    {
    	super();
    	this.layerPane = Objects.requireNonNull(layerPane);
    	
    	setBorder(BorderFactory.createEmptyBorder());
    	setOpaque(true);
    }
    
    public void paintComponent(Graphics g)
    {
        g.setColor(getBackground());
        g.fillRect(0, 0, getSize().width, getSize().height);
        
        if(isBackground)
        {
        	g.drawImage(layerPane.bgIcon, 5, 2, null);
        }
        
        else
        {
        	g.drawImage(layerPane.layerIcon, 5, 2, null);
        }
	}
}
