package callera.sw.app.forge;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.SwingUtilities;

import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.api.tasks.TaskManager;
import callera.core.loc.LanguagePack;
import callera.core.util.net.UploadHelper;
import callera.sw.core.util.ForgeAddresses;

/**
 * The user's own rating of a resource, picked by clicking a star: the rating is sent to the store
 * (/forge/rating/add/, fields resourceID and rating) and, once it answers "200", the picker shows
 * it and is locked. While the pointer is over it, it shows the rating a click would give.
 */
public class StarPicker extends StarLabel
{
	private static final LanguagePack lang = LanguagePack.get();

	private final OnlineResource resource;
	private volatile boolean locked;
	private int hovered;

	public StarPicker(OnlineResource resource, int stars)
	{
		super(stars);
		this.resource = resource;
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		MouseAdapter mouse = new MouseAdapter()
		{
			@Override
			public void mouseMoved(MouseEvent e)
			{
				hovered = locked ? 0 : Math.min(STARS, e.getX() / SIZE + 1);
				repaint();
			}

			@Override
			public void mouseExited(MouseEvent e)
			{
				hovered = 0;
				repaint();
			}

			@Override
			public void mousePressed(MouseEvent e)
			{
				if (!locked)
				{
					rate(Math.min(STARS, e.getX() / SIZE + 1));
				}
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	/**
	 * No more picking: the user has rated the resource.
	 */
	public void lock()
	{
		locked = true;
		hovered = 0;
		setCursor(Cursor.getDefaultCursor());
		repaint();
	}

	@Override
	protected int getShownStars()
	{
		return hovered > 0 ? hovered : super.getShownStars();
	}

	private void rate(int stars)
	{
		TaskManager.runTask(new TaskDefinition("Rating Forge resource")
		{
			@Override
			public void runTask(Task task)
			{
				String answer;
				try
				{
					UploadHelper.Upload u = ForgeAddresses.createForgeRequest(ForgeAddresses.getForgeURL("/forge/rating/add/"));
					u.addField("resourceID", String.valueOf(resource.getID()));
					u.addField("rating", String.valueOf(stars));
					u.sendNow();
					answer = u.getResponse().trim();
				}
				catch (IOException e)
				{
					throw task.failWithError(lang.get("forge.rating.error"), lang.get("forge.error1"), e);
				}
				if (!answer.equals("200"))
				{
					throw task.failWithError(lang.get("forge.rating.error"), answer);
				}
				SwingUtilities.invokeLater(() ->
				{
					reset(stars);
					lock();
				});
			}
		});
	}
}
