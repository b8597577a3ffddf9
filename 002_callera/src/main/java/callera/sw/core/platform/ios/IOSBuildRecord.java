package callera.sw.core.platform.ios;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import callera.core.api.Version;
import callera.core.util.ParsingHelper;
import callera.sw.core.platform.openfl.OpenFLBuildRecord;

/**
 * The record of an iOS build: besides the OpenFL build's, the architectures built, the oldest iOS
 * it runs on and the SDK it was built with, whether it is for the simulator, and where a publish
 * build archived it; kept as the attributes "architectures" (comma-separated), "minSdk",
 * "targetSdk", "simulator" and "archive".
 */
public class IOSBuildRecord extends OpenFLBuildRecord
{
	private List<String> builtArchitectures = new ArrayList<>();
	private Version minSdk = Version.emptyVersion;
	private Version targetSdk = Version.emptyVersion;
	private boolean simulator;
	private String archivePath;

	public List<String> getBuiltArchitectures()
	{
		return builtArchitectures;
	}

	public void setBuiltArchitectures(List<String> builtArchitectures)
	{
		this.builtArchitectures = builtArchitectures;
	}

	public Version getMinSdk()
	{
		return minSdk;
	}

	public void setMinSdk(Version minSdk)
	{
		this.minSdk = minSdk;
	}

	public void setTargetSdk(Version targetSdk)
	{
		this.targetSdk = targetSdk;
	}

	public boolean isSimulator()
	{
		return simulator;
	}

	public void setSimulator(boolean simulator)
	{
		this.simulator = simulator;
	}

	public String getArchivePath()
	{
		return archivePath;
	}

	public void setArchivePath(String archivePath)
	{
		this.archivePath = archivePath;
	}

	@Override
	public void readFromElement(Element e)
	{
		super.readFromElement(e);
		if (e.hasAttribute("architectures"))
			builtArchitectures = e.getAttribute("architectures").isEmpty() ? new ArrayList<>() : new ArrayList<>(List.of(e.getAttribute("architectures").split(",")));
		if (e.hasAttribute("minSdk"))
			minSdk = ParsingHelper.parseVersion(e.getAttribute("minSdk"), Version.emptyVersion);
		if (e.hasAttribute("targetSdk"))
			targetSdk = ParsingHelper.parseVersion(e.getAttribute("targetSdk"), Version.emptyVersion);
		if (e.hasAttribute("simulator"))
			simulator = Boolean.parseBoolean(e.getAttribute("simulator"));
		if (e.hasAttribute("archive"))
			archivePath = e.getAttribute("archive");
	}

	@Override
	protected void writeToElement(Element e)
	{
		super.writeToElement(e);
		e.setAttribute("architectures", String.join(",", builtArchitectures));
		e.setAttribute("minSdk", minSdk.toString());
		e.setAttribute("targetSdk", targetSdk.toString());
		e.setAttribute("simulator", String.valueOf(simulator));
		if (archivePath != null)
			e.setAttribute("archive", archivePath);
	}
}
