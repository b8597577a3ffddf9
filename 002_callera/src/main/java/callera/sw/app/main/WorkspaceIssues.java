package callera.sw.app.main;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import callera.core.io.FileHelper;
import callera.core.issues.Issue;
import callera.core.issues.Severity;
import callera.core.lib.IProject;
import callera.core.lib.ProjectManager;
import callera.sw.core.issues.SWIssueReaders;

/**
 * The issues kept between launches: those no scan finds again when their game opens (the types
 * SWIssueReaders can rebuild), by game name, in the workspace's issues file.
 */
public final class WorkspaceIssues
{
	private static final Logger log = Logger.getLogger(WorkspaceIssues.class);

	private record Entry(String project, String type, Severity severity, String text)
	{
	}

	private final List<Entry> stored = new ArrayList<>();

	/**
	 * Reads the kept issues; a missing or unreadable file keeps none.
	 */
	public WorkspaceIssues(File file)
	{
		if(!file.isFile())
		{
			return;
		}
		try
		{
			NodeList issues = FileHelper.readXMLFromFile(file).getDocumentElement().getElementsByTagName("issue");
			for(int i = 0; i < issues.getLength(); i++)
			{
				Element e = (Element) issues.item(i);
				stored.add(new Entry(e.getAttribute("project"), e.getAttribute("type"), Severity.valueOf(e.getAttribute("severity")), e.getTextContent()));
			}
		}
		catch(IOException | IllegalArgumentException e)
		{
			log.error("Could not read the issues file " + file, e);
		}
	}

	/**
	 * Gives the just opened game back the issues kept for it.
	 */
	public synchronized void restore(IProject project)
	{
		stored.removeIf(entry ->
		{
			if(!entry.project().equals(project.getName()))
			{
				return false;
			}
			Issue issue = SWIssueReaders.read(project, entry.type(), entry.severity(), entry.text());
			if(issue != null)
			{
				project.getIssues().add(issue);
			}
			return true;
		});
	}

	/**
	 * Writes the kept issues of the games not open and the rebuildable issues of the open ones.
	 */
	public synchronized void saveToFile(File file)
	{
		List<Entry> entries = new ArrayList<>(stored);
		for(IProject project : ProjectManager.getOpenedProjects())
		{
			entries.removeIf(entry -> entry.project().equals(project.getName()));
			for(Issue issue : project.getIssues().list())
			{
				if(SWIssueReaders.read(project, issue.getIssueType(), issue.getSeverity(), issue.getInfoText()) != null)
				{
					entries.add(new Entry(project.getName(), issue.getIssueType(), issue.getSeverity(), issue.getInfoText()));
				}
			}
		}

		Document doc = FileHelper.newDocument();
		Element root = doc.createElement("issues");
		doc.appendChild(root);
		for(Entry entry : entries)
		{
			Element e = doc.createElement("issue");
			e.setAttribute("project", entry.project());
			e.setAttribute("type", entry.type());
			e.setAttribute("severity", entry.severity().name());
			e.setTextContent(entry.text());
			root.appendChild(e);
		}
		try
		{
			file.getParentFile().mkdirs();
			FileHelper.writeXMLToFile(doc, file);
		}
		catch(IOException e)
		{
			log.error("Could not write the issues file " + file, e);
		}
	}
}
