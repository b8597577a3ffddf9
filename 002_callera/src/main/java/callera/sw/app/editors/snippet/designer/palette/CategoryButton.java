package callera.sw.app.editors.snippet.designer.palette;

import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.DefaultButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * A button of the palette's category row, with the category's icon above its name. Pressing it
 * shows the category.
 */
public class CategoryButton extends JToggleButton implements MouseListener
{
	private final CategoryListing listing;
	private final String name;
	
	public CategoryButton(CategoryListing listing, String name, ImageIcon icon)
	{
		super(name, icon);
		this.listing = listing;
		this.name = name;
		setVerticalTextPosition(SwingConstants.BOTTOM);
		setHorizontalTextPosition(SwingConstants.CENTER);
		setMargin(new Insets(2, 2, 2, 2));
		setFocusPainted(false);
		// A plain model: the listing alone selects the button, so a click's release does not
		// toggle it off again.
		setModel(new DefaultButtonModel());
		addMouseListener(this);
	}
	
	/**
	 * The category's name.
	 */
	@Override
	public String getName()
	{
		return name;
	}
	
	/**
	 * Selection follows the press, not the action; a null event presses it from code.
	 */
	@Override
	public void mousePressed(MouseEvent e)
	{
		listing.showCategory(this);
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {}
	
	@Override
	public void mouseClicked(MouseEvent e) {}
	
	@Override
	public void mouseEntered(MouseEvent e) {}
	
	@Override
	public void mouseExited(MouseEvent e) {}
}
