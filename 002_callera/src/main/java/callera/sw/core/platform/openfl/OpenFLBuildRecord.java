package callera.sw.core.platform.openfl;

import java.io.File;
import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.core.io.FileHelper;
import callera.core.platform.BuildRecord;

/**
 * The record of an OpenFL build: besides what every build records, the file it made to be run
 * or published. It is kept as the attributes of a "build-record" element.
 */
public class OpenFLBuildRecord extends BuildRecord
{
	private String binFilePath;

	public String getBinFilePath()
	{
		return binFilePath;
	}

	public void setBinFilePath(String binFilePath)
	{
		this.binFilePath = binFilePath;
	}

	@Override
	public void readFromElement(Element e)
	{
		super.readFromElement(e);

		if(e.hasAttribute("bin"))
		{
			binFilePath = e.getAttribute("bin");
		}
	}

	/**
	 * Sets the attributes readFromElement reads.
	 */
	protected void writeToElement(Element e)
	{
		if(getPlatform() != null)
		{
			e.setAttribute("platform", getPlatform().getBuildString());
		}
		if(getBuildPath() != null)
		{
			e.setAttribute("path", getBuildPath());
		}
		e.setAttribute("time", String.valueOf(getBuildTime()));
		e.setAttribute("debug", String.valueOf(isDebug()));
		e.setAttribute("publishing", String.valueOf(isPublishing()));
		if(binFilePath != null)
		{
			e.setAttribute("bin", binFilePath);
		}
	}

	public void writeToFile(File file) throws IOException
	{
		Document doc = FileHelper.newDocument();
		Element root = doc.createElement("build-record");
		writeToElement(root);
		doc.appendChild(root);
		FileHelper.writeStringToFile(file.getAbsolutePath(), FileHelper.writeXMLToString(doc));
	}
}
