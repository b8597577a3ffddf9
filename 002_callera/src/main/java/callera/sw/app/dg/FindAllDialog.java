package callera.sw.app.dg;

import com.jidesoft.swing.JideTabbedPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import callera.app.comp.UI;
import callera.app.lnf.Theme;
import callera.app.main.MainWindow;
import callera.core.loc.LanguagePack;

/**
 * The window of search results across the game, one closable tab per search. It is made on first
 * use and kept; closing it only hides it.
 */
public final class FindAllDialog extends JFrame
{
	private static final LanguagePack lang = LanguagePack.get();

	private static FindAllDialog instance;

	private final JideTabbedPane tabs;
	private final JLabel empty;

	private FindAllDialog()
	{
		super(lang.get("dg.findall.title"));
		setLayout(new BorderLayout());
		setSize(new Dimension(560, 420));
		setLocationRelativeTo(MainWindow.get());
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		UI.loadAppIcon(this);
		UI.bindEscapeToWindowClose(this);
		UI.configureRootPane(this);

		tabs = new JideTabbedPane();
		tabs.setShowCloseButtonOnTab(true);
		tabs.setCloseAction(new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				tabs.remove((Component) e.getSource());
				showEmptyIfNoTabs();
			}
		});

		empty = new JLabel(lang.get("dg.findall.empty"), SwingConstants.CENTER);
		empty.setForeground(Theme.TEXT_COLOR_FADED);
		showEmptyIfNoTabs();
	}

	/**
	 * The window, made if need be, brought to the front.
	 */
	public static FindAllDialog get()
	{
		if(instance == null)
		{
			instance = new FindAllDialog();
		}
		instance.setVisible(true);
		return instance;
	}

	public static boolean isLoaded()
	{
		return instance != null;
	}

	/**
	 * Adds a tab of results and selects it.
	 */
	public void addTab(String name, Component results)
	{
		tabs.addTab(name, results);
		tabs.setSelectedComponent(results);
		showEmptyIfNoTabs();
	}

	public void closeAllTabs()
	{
		tabs.removeAll();
		showEmptyIfNoTabs();
	}

	@Override
	public void dispose()
	{
		super.dispose();
		instance = null;
	}

	private void showEmptyIfNoTabs()
	{
		getContentPane().removeAll();
		add(tabs.getTabCount() == 0 ? empty : tabs, BorderLayout.CENTER);
		revalidate();
		repaint();
	}
}
