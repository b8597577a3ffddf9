package callera.app.ext;

import java.awt.Image;

import javax.swing.JPanel;

import callera.core.ext.addon.Addon;

/**
 * A page an extension adds, shown under its label (and image) in a sidebar.
 */
public interface PageAddon extends Addon.AddonData
{
	String getLabel();

	/**
	 * @return the image beside the label, or null for none
	 */
	Image getImage();

	/**
	 * Builds the page anew.
	 */
	JPanel getPage();
}
