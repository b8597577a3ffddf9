package callera.sw.app.forge;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.api.tasks.TaskManager;
import callera.core.api.tasks.TaskRunOption;
import callera.core.io.FileHelper;
import callera.core.util.net.UploadHelper;
import callera.sw.core.util.ForgeAddresses;

/**
 * The resources of a listing of the online store, as /forge/listing/ answers them for its type,
 * sort order ("official", "best", "popular", "useful", "new"), the user's own (self) or those with
 * unread comments, and a filter. The store is asked off the event thread: a call from it starts a
 * background task. The model changes on the event thread, to the answer of the latest request
 * only.
 */
public class OnlinePageListModel extends DefaultListModel<OnlineResource>
{
	private static final Logger log = Logger.getLogger(OnlinePageListModel.class);

	private final String type;
	private final boolean self;
	private final String sorter;
	private final boolean unread;
	private final String filter;
	private final AtomicInteger latest = new AtomicInteger();

	public OnlinePageListModel(String type, boolean self, String sorter, boolean unread, String filter)
	{
		this.type = type;
		this.self = self;
		this.sorter = sorter;
		this.unread = unread;
		this.filter = filter;
	}

	/**
	 * Lists the resources again.
	 */
	public void refresh()
	{
		load("");
	}

	/**
	 * Lists the resources whose name or description holds the text; the next refresh lists them
	 * all again.
	 */
	public void searchOnce(String text)
	{
		load(text);
	}

	private void load(String search)
	{
		int request = latest.incrementAndGet();
		if (SwingUtilities.isEventDispatchThread())
		{
			TaskManager.runTask(new TaskDefinition("Loading Forge listing")
			{
				@Override
				public void runTask(Task task)
				{
					show(request, fetch(search));
				}
			}, TaskRunOption.RUN_IN_BACKGROUND);
		}
		else
		{
			show(request, fetch(search));
		}
	}

	private void show(int request, List<OnlineResource> resources)
	{
		if (resources == null)
		{
			return;
		}
		SwingUtilities.invokeLater(() ->
		{
			if (request == latest.get())
			{
				clear();
				resources.forEach(this::addElement);
			}
		});
	}

	/**
	 * @return the resources listed, or null when the store could not be asked
	 */
	private List<OnlineResource> fetch(String search)
	{
		try
		{
			UploadHelper.Upload u = ForgeAddresses.createForgeRequest(ForgeAddresses.getForgeURL("/forge/listing/"));
			u.addField("type", type);
			u.addField("sort", sorter == null ? "" : sorter);
			u.addField("self", String.valueOf(self));
			u.addField("unread", String.valueOf(unread));
			u.addField("filter", filter == null ? "" : filter);
			u.addField("search", search);
			u.sendNow();

			List<OnlineResource> resources = new ArrayList<>();
			NodeList items = FileHelper.readXMLFromString(u.getResponse()).getDocumentElement().getChildNodes();
			for (int i = 0; i < items.getLength(); i++)
			{
				if (items.item(i) instanceof Element e && e.getTagName().equals("resource"))
				{
					resources.add(new OnlineResource(e));
				}
			}
			return resources;
		}
		catch (IOException e)
		{
			log.warn("Could not list the Forge's " + type + " resources: " + e.getMessage());
			return null;
		}
	}
}
