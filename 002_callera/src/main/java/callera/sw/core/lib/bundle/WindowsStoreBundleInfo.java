/*
 * Adds the publisher name and tile colour to a store bundle's settings, read and written as extra
 * attributes after the base ones; the colour is kept in the XML as the packed integer from getRGB.
 */
package callera.sw.core.lib.bundle;

import java.awt.Color;

import org.w3c.dom.Element;

import callera.core.io.XmlHelper;

/**
 * The Windows store also names the publisher and the tile colour.
 */
public class WindowsStoreBundleInfo extends BundleInfo
{
	public String author;
	public Color metroColor;

	public WindowsStoreBundleInfo()
	{
		author = "";
		metroColor = Color.DARK_GRAY;
	}

	@Override
	void readFromXML(Element e)
	{
		super.readFromXML(e);
		author = XmlHelper.readString(e, "author", author);
		metroColor = XmlHelper.readIntColor(e, "metroColor", metroColor);
	}

	@Override
	public void writeToXML(Element e)
	{
		super.writeToXML(e);
		e.setAttribute("author", author);
		e.setAttribute("metroColor", String.valueOf(metroColor.getRGB()));
	}
}
