package callera.sw.app.tasks;

import java.awt.BorderLayout;
import java.awt.Rectangle;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import callera.app.main.MainWindow;
import callera.core.api.tasks.TaskManager;
import callera.core.loc.LanguagePack;

/**
 * The task manager of the GUI: notifications and prompts are dialogs, and a small window at the
 * main window's lower right corner shows the running tasks once one has run for half a second.
 * Dialogs hide that window while they are up.
 */
public class SwingTaskManager extends TaskManager implements TaskManager.TaskDisplayGraphListener
{
	private static final LanguagePack lang = LanguagePack.get();

	private static final int SHOW_AFTER_MILLIS = 500;

	private JDialog window;
	private TaskProgressDisplay display;
	private Timer timer;
	private long busySince;
	private int hidden;

	public SwingTaskManager()
	{
		super();
		this.notif = new SwingTaskNotificationHelper(this);
		this.prompt = new SwingTaskPromptHelper(this);
		addDisplayGraphListener(this);
	}

	/**
	 * Keeps the task window hidden until the matching showTaskWindow; calls nest.
	 */
	public void hideTaskWindow()
	{
		onEdt(() ->
		{
			hidden++;
			if(window != null)
				window.setVisible(false);
		});
	}

	public void showTaskWindow()
	{
		onEdt(() ->
		{
			if(hidden > 0)
				hidden--;
			update();
		});
	}

	@Override
	public void taskDisplayNodeAdded(TaskDisplayEvent e)
	{
		if(display == null)
		{
			SwingUtilities.invokeLater(this::createWindow);
		}
	}

	@Override
	public void taskDisplayNodeRemoved(TaskDisplayEvent e)
	{
	}

	private void createWindow()
	{
		if(display != null)
		{
			return;
		}
		removeDisplayGraphListener(this);
		display = new TaskProgressDisplay(this, getDisplayNodes());

		window = new JDialog(MainWindow.get(), lang.get("tasks.title"), false);
		window.setLayout(new BorderLayout());
		window.add(display, BorderLayout.CENTER);
		window.setFocusableWindowState(false);
		window.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		window.pack();

		timer = new Timer(100, e -> update());
		timer.start();
	}

	private void update()
	{
		if(display == null)
		{
			return;
		}
		if(display.isEmpty())
		{
			busySince = 0;
			window.setVisible(false);
			return;
		}
		long now = System.currentTimeMillis();
		if(busySince == 0)
		{
			busySince = now;
		}
		MainWindow main = MainWindow.get();
		if(hidden == 0 && now - busySince >= SHOW_AFTER_MILLIS && main != null && main.isShowing() && !window.isVisible())
		{
			Rectangle b = main.getBounds();
			window.setLocation(b.x + b.width - window.getWidth() - 20, b.y + b.height - window.getHeight() - 20);
			window.setVisible(true);
		}
	}

	private static void onEdt(Runnable r)
	{
		if(SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}
}
