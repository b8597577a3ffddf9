/*
 * Shows the release and debug trees of the LaunchConfigurations service in a JTree, with the
 * chosen configuration's details beside it and Refresh and Run buttons. fill copies the
 * DefaultLeaf and DefaultBranch trees into tree nodes, keeping the QuickTestConfig as user object
 * for runnable entries and only the name for the rest. Each selection goes through showSelected,
 * which fills the details and enables Run, and Run hands the selected configuration to the app's
 * saveAndBuild.
 */
package callera.sw.app.prefs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import callera.app.comp.UI;
import callera.app.comp.format.HTML;
import callera.core.SWC;
import callera.core.api.pnodes.DefaultBranch;
import callera.core.api.pnodes.DefaultLeaf;
import callera.core.lib.ProjectManager;
import callera.core.loc.LanguagePack;
import callera.core.platform.config.QuickTestConfig;
import callera.sw.app.main.SW;
import callera.sw.core.platform.LaunchConfigurations;

/**
 * The run configurations the platforms offer, release and debug, with what the chosen one builds
 * and where it launches; it can be run from here. Refresh asks the platforms again (devices may
 * have come or gone) and rebuilds the Run menu and the toolbar's list with them.
 */
public class LaunchConfigurationsWindow extends JFrame
{
	private static final LanguagePack lang = LanguagePack.get();

	private final JTree tree = new JTree();
	private final JLabel details = new JLabel();
	private final JButton run = new JButton(lang.get("menu.run.test"));

	public LaunchConfigurationsWindow()
	{
		super(lang.get("menu.run.configs"));
		setLayout(new BorderLayout());
		setSize(new Dimension(640, 420));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		tree.setRootVisible(false);
		// Every selection change refreshes the details and the Run button's state.
		tree.addTreeSelectionListener(e -> showSelected());
		details.setVerticalAlignment(JLabel.TOP);

		JPanel right = new JPanel(new BorderLayout());
		right.add(details, BorderLayout.CENTER);
		JPanel buttons = new JPanel();
		JButton refresh = new JButton(lang.get("globals.refresh"));
		refresh.addActionListener(e ->
		{
			// The service's lists are rebuilt first so that fill reads the new ones; setting the
			// new model also clears the selection, which disables Run.
			LaunchConfigurations.refreshMenus();
			fill();
		});
		run.addActionListener(e ->
		{
			// Only nodes holding a QuickTestConfig run; group nodes hold a plain name. The launch
			// parameters are passed as a copy, so changes made to that map do not reach the
			// configuration's own.
			if(selected() instanceof QuickTestConfig config)
				SW.get().getApp().saveAndBuild(config, new HashMap<>(config.getLaunchConfig().getLaunchParameters()));
		});
		buttons.add(refresh);
		buttons.add(run);
		right.add(buttons, BorderLayout.SOUTH);

		add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, UI.createScrollPane(tree), right), BorderLayout.CENTER);
		fill();
		// Nothing is selected yet, so this starts with empty details and Run disabled.
		showSelected();

		UI.loadAppIcon(this);
		UI.bindEscapeToWindowClose(this);
		UI.configureRootPane(this);
		setLocationRelativeTo(null);
		setVisible(true);
	}

	private void fill()
	{
		LaunchConfigurations configs = SWC.get(LaunchConfigurations.class);
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		// Without the service the tree stays empty.
		if(configs != null)
		{
			add(root, configs.getReleaseConfigurations());
			add(root, configs.getDebugConfigurations());
		}
		tree.setModel(new DefaultTreeModel(root));
		// The row count is read on each pass: expanding a row inserts its children after it, so
		// nested rows are expanded too. With two groups at rows 0 and 1, expanding row 0 with
		// three entries moves the second group to row 4.
		for(int i = 0; i < tree.getRowCount(); i++)
		{
			tree.expandRow(i);
		}
	}

	private static void add(DefaultMutableTreeNode parent, DefaultLeaf leaf)
	{
		// A missing release or debug list adds nothing.
		if(leaf == null)
		{
			return;
		}
		// Runnable leaves keep their configuration; anything else shows its name.
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(leaf.getUserData() instanceof QuickTestConfig config ? config : leaf.getName());
		parent.add(node);
		if(leaf instanceof DefaultBranch branch)
		{
			for(DefaultLeaf item : branch.getItems())
			{
				add(node, item);
			}
		}
	}

	private Object selected()
	{
		// Null when nothing is selected.
		return tree.getLastSelectedPathComponent() instanceof DefaultMutableTreeNode node ? node.getUserObject() : null;
	}

	private void showSelected()
	{
		if(selected() instanceof QuickTestConfig config)
		{
			details.setText(HTML.wrap(
				"<b>" + config.getName() + "</b><br><br>"
				+ lang.get("runconfigs.platform") + ": " + config.platform.getName() + "<br>"
				+ lang.get("runconfigs.build") + ": " + (config.getBuildConfig().debug ? lang.get("runconfigs.debug") : lang.get("runconfigs.release")) + "<br>"
				+ lang.get("runconfigs.launch") + ": " + config.getLaunchConfig().getName()
				+ (config.isEnabled() ? "" : "<br><br>" + lang.get("runconfigs.unavailable"))));
			// Run needs both an available configuration and an open game; an unavailable one shows
			// its details with Run off.
			run.setEnabled(config.isEnabled() && !ProjectManager.noProjectOpened());
		}
		else
		{
			details.setText("");
			run.setEnabled(false);
		}
	}
}
