/*
 * Extends the OpenFL build record with Android details, read from and written to the same XML
 * element after the superclass's own attributes.
 */
package callera.sw.core.platform.android;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import callera.core.util.ParsingHelper;
import callera.sw.core.platform.android.AndroidVersions.AndroidVersion;
import callera.sw.core.platform.openfl.OpenFLBuildRecord;

/**
 * The record of an Android build: besides the OpenFL build's, the architectures built and the
 * game's minimum and target API levels, kept as the attributes "architectures" (comma-separated),
 * "minSdk" and "maxSdk".
 */
public class AndroidBuildRecord extends OpenFLBuildRecord
{
	/**
	 * Starts empty rather than null so writeToElement can always join it. An empty list writes
	 * architectures="", which readList turns back into an empty list.
	 */
	private List<String> builtArchitectures = new ArrayList<>();
	private AndroidVersion minSdk;
	private AndroidVersion maxSdk;

	public List<String> getBuiltArchitectures()
	{
		return builtArchitectures;
	}

	public void setBuiltArchitectures(List<String> builtArchitectures)
	{
		this.builtArchitectures = builtArchitectures;
	}

	public void setMinSdk(AndroidVersion minSdk)
	{
		this.minSdk = minSdk;
	}

	public void setMaxSdk(AndroidVersion maxSdk)
	{
		this.maxSdk = maxSdk;
	}

	@Override
	public void readFromElement(Element e)
	{
		super.readFromElement(e);
		if (e.hasAttribute("architectures"))
			builtArchitectures = readList(e.getAttribute("architectures"));
		if (e.hasAttribute("minSdk"))
			minSdk = new AndroidVersion(ParsingHelper.parseInt(e.getAttribute("minSdk"), 0));
		if (e.hasAttribute("maxSdk"))
			maxSdk = new AndroidVersion(ParsingHelper.parseInt(e.getAttribute("maxSdk"), 0));
	}

	static List<String> readList(String commaSeparated)
	{
		// The empty-string guard is needed because split would return one empty entry. For
		// example, "armv7,arm64" gives [armv7, arm64], in a new ArrayList that callers can change.
		return commaSeparated.isEmpty() ? new ArrayList<>() : new ArrayList<>(List.of(commaSeparated.split(",")));
	}

	@Override
	protected void writeToElement(Element e)
	{
		super.writeToElement(e);
		e.setAttribute("architectures", String.join(",", builtArchitectures));
		// A missing version writes no attribute, so on reading, readFromElement leaves that field
		// null on a new record.
		if (minSdk != null)
			e.setAttribute("minSdk", String.valueOf(minSdk.code));
		if (maxSdk != null)
			e.setAttribute("maxSdk", String.valueOf(maxSdk.code));
	}
}
