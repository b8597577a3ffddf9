/*
 * Builds the main window's top bar: a row of action buttons, a launch-platform dropdown and a
 * preview button. It also swaps the issues button's icon to match the active game's issue list.
 * The constructor lays everything out once in a horizontal box inside toolsPanel. refreshTestGame
 * rebuilds the dropdown from the launch configurations and keeps ToolsetConfig.CURR_PLATFORM in
 * step with the selection. activeGameUpdated moves a single stored listener between games so that
 * issuesUpdated runs when the issue list changes.
 */
package callera.sw.app.main;

import com.explodingpixels.widgets.WindowDragger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.apache.commons.lang3.mutable.Mutable;
import org.apache.commons.lang3.mutable.MutableObject;

import callera.app.ToolsetConfig;
import callera.app.comp.FlatMenuButton;
import callera.app.comp.FlatPaintPanel;
import callera.app.comp.MenuButton;
import callera.app.comp.CalleraMenuButton;
import callera.app.comp.UI;
import callera.app.comp.dg.DialogPanel;
import callera.app.comp.util.MenuHelper;
import callera.app.io.IconLoader;
import callera.app.lnf.Lnf;
import callera.app.lnf.Theme;
import callera.app.main.AppActions;
import callera.app.main.AppCapabilities;
import callera.app.main.MainWindow;
import callera.core.SWC;
import callera.core.api.pnodes.DefaultBranch;
import callera.core.issues.Issue;
import callera.core.loc.LanguagePack;
import callera.core.platform.config.QuickTestConfig;
import callera.core.util.OS;
import callera.sw.core.lib.game.Game;
import callera.sw.core.platform.LaunchConfigurations;

public final class ApplicationToolbar extends FlatPaintPanel 
{
	private static final LanguagePack lang = LanguagePack.get();
	
	/**
	 * Exposes the platform dropdown as a component plus a popup menu that refreshTestGame fills;
	 * its selected item is the QuickTestConfig read by getPreviewTestConfig.
	 */
	private final MenuButton previewChoices;
	private final AbstractButton signIn;
	private final AbstractButton issues;
	
	private final JPanel toolsPanel;
	
	/**
	 * A non-null titleBar is placed above the tools row; null means the bar has only the tools
	 * row.
	 */
	public ApplicationToolbar(JPanel titleBar) 
	{
		super("topbar", true);
		
		setLayout(new BorderLayout());
		
		toolsPanel = new JPanel();
		toolsPanel.setOpaque(false);
		add(toolsPanel, BorderLayout.CENTER);
		
		// The style class applies only under FlatLaf; the manual gradient and border below cover
		// the other look and feel.
		if (Lnf.USE_FLATLAF)
		{
			toolsPanel.putClientProperty("FlatLaf.styleClass", "mainToolbar");
		}
		
		if (titleBar != null)
		{
			add(titleBar, BorderLayout.NORTH);
		}
		
		//Need to add a bottom border, with a smaller size than the
		//empty border
		if(!Lnf.USE_FLATLAF)
		{
			setGradient(new Color(203,203,203), new Color(158, 158, 156));
			// A 1px bottom line in the theme background colour sits outside 6px of padding on
			// every side.
			toolsPanel.setBorder
			(
				BorderFactory.createCompoundBorder
				(
					BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.BG_COLOR),
					BorderFactory.createEmptyBorder(6, 6, 6, 6)
				)
			);
		}

		
		// Makes the toolbar a drag handle for the main window.
		new WindowDragger(MainWindow.get(), this);
		
		toolsPanel.setLayout(new BoxLayout(toolsPanel, BoxLayout.X_AXIS));
		
		AppActions actions = AppActions.get();
		AbstractButton create = UI.createMacButton(actions.newResource, lang.get("bar.create"));
		create.setIconTextGap(create.getIconTextGap() + 1);
		
		AbstractButton saveGame = UI.createMacButton(actions.saveProject, lang.get("bar.savegame"));
		
		AbstractButton reload = UI.createMacButton(actions.reloadDocument, lang.get("bar.reload"));
		reload.setIconTextGap(reload.getIconTextGap() + 1);
		
		AbstractButton importResource = UI.createMacButton(actions.importResource, lang.get("bar.import"));
		
		AbstractButton settings = UI.createMacButton(actions.projectSettings, lang.get("bar.settings"));
		
		// Open Log Viewer Button
		AbstractButton logs = UI.createMacButton(actions.toggleLogViewerVisibility, lang.get("menu.file.logs.show"));
		
		// This button has no text label; its icon alone reports issue status, and
		// activeGameUpdated and issuesUpdated replace that icon.
		issues = UI.createMacButton(actions.openIssuesWindow);
		
		AbstractButton gameController = UI.createMacButton(actions.openGameController, lang.get("menu.file.gamecontroller"));
		AbstractButton forgeCenter = UI.createMacButton(actions.showForge, lang.get("bar.forgecenter"));
		
		signIn = UI.createMacButton(actions.authSignIn, lang.get("menu.file.signin"));
		// Starts hidden and is shown or hidden only through showSignIn and hideSignIn. It is still
		// added to the layout, so its 8px trailing strut stays even while it is hidden.
		signIn.setVisible(false);
		
		AbstractButton chat = UI.createMacButton(actions.showChat, lang.get("sb.chat.toggle"));
		AbstractButton api = UI.createMacButton(actions.showJavadoc, lang.get("sb.help.javadoc"));
		AbstractButton help = UI.createMacButton(actions.showHelp, lang.get("sb.help.toggle"));
		AbstractButton preview = UI.createMacButton(actions.runProject, lang.get("bar.preview"));
		AbstractButton publish = UI.createMacButton(actions.publishProject, lang.get("bar.publish"));

		//Icons
		create.setIcon(IconLoader.loadIcon("res/toolbar/new.png"));
		importResource.setIcon(IconLoader.loadIcon("res/toolbar/plus.png"));

		saveGame.setIcon(IconLoader.loadIcon("res/toolbar/save.png"));
		reload.setIcon(IconLoader.loadIcon("res/toolbar/refresh.png"));
		settings.setIcon(IconLoader.loadIcon("res/toolbar/game_settings.png"));
		logs.setIcon(IconLoader.loadIcon("res/toolbar/logs.png"));
		gameController.setIcon(IconLoader.loadIcon("res/toolbar/game_monitor.png"));
		signIn.setIcon(IconLoader.loadIcon("res/toolbar/key.png"));
		forgeCenter.setIcon(IconLoader.loadIcon("res/toolbar/forge.png"));
		api.setIcon(IconLoader.loadIcon("res/toolbar/api.png"));
		chat.setIcon(IconLoader.loadIcon("res/toolbar/chat.png"));
		help.setIcon(IconLoader.loadIcon("res/toolbar/help.png"));
		preview.setIcon(IconLoader.loadIcon("res/toolbar/test.png"));
		publish.setIcon(IconLoader.loadIcon("res/toolbar/publish.png"));
				
		//Preview dropdown
		JPanel pcPanel = new JPanel();
		pcPanel.setLayout(new BoxLayout(pcPanel, BoxLayout.Y_AXIS));
		pcPanel.setOpaque(false);
		
		JLabel label = UI.createMacPreferencesLabel(lang.get("bar.platform"));
		
		// Chooses a dropdown implementation that matches the look and feel; both serve the
		// MenuButton interface used everywhere else in this class.
		previewChoices = Lnf.USE_FLATLAF
			? new FlatMenuButton()
			: new CalleraMenuButton();
		
		previewChoices.getComponent().setAlignmentX(Component.CENTER_ALIGNMENT);
		
		if (Lnf.USE_FLATLAF)
		{
			previewChoices.getComponent().putClientProperty("FlatLaf.styleClass", "mainToolbar");
		}
		
		DialogPanel.lockComponentSize(previewChoices.getComponent(), 200, 20, 200);
			
		// Stacks the pieces top to bottom: a 5px gap, the dropdown, a 7px gap, then the platform
		// label.
		pcPanel.add(Box.createVerticalStrut(5));
		pcPanel.add(previewChoices.getComponent());
		pcPanel.add(Box.createVerticalStrut(7));
		pcPanel.add(label);
		
		DialogPanel.lockComponentSize(pcPanel, 200, 50, 200);
		
		// Order of the calls below is order on screen; each addSpacing inserts a 30px gap between
		// button groups.
		addButton(create);
		addButton(saveGame);
		addButton(importResource);
		addSpacing();
		
		addButton(settings);
		addButton(logs);
		addButton(issues);
		addSpacing();
		
		addButton(gameController);
		addSpacing();

		addButton(signIn);
		// The forge button is added only when that capability is on; otherwise it is created but
		// left out of the bar.
		if(SWC.get(AppCapabilities.class).forgeEnabled()) {
			addButton(forgeCenter);
		}

		addButton(help);
		addSpacing();
		
		// The glue takes all spare width, so the platform dropdown and the preview button are
		// pushed to the right edge.
		toolsPanel.add(Box.createHorizontalGlue());
		addSpacing();
		addDropdownPanel(pcPanel);
		addButton(preview);
	}
	
	
	/**
	 * Returns the dropdown's current selection cast to QuickTestConfig; refreshTestGame and
	 * SelectLaunchConfigAction are what put that selection there.
	 */
	public QuickTestConfig getPreviewTestConfig()
	{
		return (QuickTestConfig)previewChoices.getSelectedItem();
	}
	
	/**
	 * One action backs each platform menu item; it holds its config so the choice made in the menu
	 * selects that exact object.
	 */
	private class SelectLaunchConfigAction extends AbstractAction {
		private final QuickTestConfig launchConfig;
		
		public SelectLaunchConfigAction(QuickTestConfig launchConfig) {
			this.launchConfig = launchConfig;
			putValue(Action.NAME, launchConfig.getName());
		}

		@Override public void actionPerformed(ActionEvent e) {
			// Selects the config first, then stores its path key read back through
			// getPreviewTestConfig, so the next refreshTestGame re-selects the same platform.
			previewChoices.setSelectedItem(launchConfig);
			ToolsetConfig.CURR_PLATFORM.set(getPreviewTestConfig().getPathkey());
		}
		
		/**
		 * Overriding isEnabled makes the menu item's enabled state follow the config rather than a
		 * stored flag.
		 */
		@Override public boolean isEnabled() {
			return launchConfig.isEnabled();
		}
	}

	/** refresh test config in the pre-test dropdown menu **/
	public void refreshTestGame() {
		// Removing everything first stops repeated refreshes from piling up duplicate entries.
		JPopupMenu platformMenu = previewChoices.getMenu();
		platformMenu.removeAll();
		
		String currPlafKey = ToolsetConfig.CURR_PLATFORM.get();
		// A Mutable holder is used because the lambda below cannot assign a local variable. If
		// several configs share the stored key, the last one seen wins.
		Mutable<QuickTestConfig> selected = new MutableObject<>();
		DefaultBranch quickList = SWC.get(LaunchConfigurations.class).getQuickList();
		
		LaunchConfigurations.addPlatformsToMenu(platformMenu, quickList, lc -> {
			if (lc.getPathkey().equals(currPlafKey)) {
				selected.setValue(lc);
			}
			return new SelectLaunchConfigAction(lc);
		});
		
		// Falls back to the default config when no config matches the saved key, for example after
		// that platform was removed.
		if(selected.getValue() == null)
			selected.setValue(SWC.get(LaunchConfigurations.class).getDefaultLaunchConfig());
		// If there is neither a match nor a default, the dropdown and the saved key are left as
		// they were.
		if(selected.getValue() != null) {
			ToolsetConfig.CURR_PLATFORM.set(selected.getValue().getPathkey());
			previewChoices.setSelectedItem(selected.getValue());
		}
		
		// Add the run config manager menu option
		platformMenu.addSeparator();
		// Appended after the platform entries and separator so the run-config manager item is
		// always the last entry in the menu.
		platformMenu.add(MenuHelper.createMenuItem(AppActions.get().openRunConfigs));
	}

	/** Add the pre-test dropdown menu **/
	private void addDropdownPanel(JPanel panel){
		// Gives the dropdown panel the same 8px trailing gap that addButton gives buttons.
		toolsPanel.add(panel);
		toolsPanel.add(Box.createHorizontalStrut(8));
	}
	
	/** Add a button to the toolbar **/
	private void addButton(AbstractButton b)
	{
		toolsPanel.add(b);
		toolsPanel.add(Box.createHorizontalStrut(8));
	}
	
	/** Add extra space between items in the toolbar **/
	private void addSpacing()
	{
		toolsPanel.add(Box.createHorizontalStrut(30));
	}

	/**
	 * Both focus hooks do nothing unless FlatLaf is off and macOS styling is in use.
	 */
	public void gainedFocus()
	{
		if(!Lnf.USE_FLATLAF && OS.isMacOSXForStyling())
		{
			setNormalBackground();
		}
	}
	
	public void lostFocus()
	{
		if(!Lnf.USE_FLATLAF && OS.isMacOSXForStyling())
		{
			setFadedBackground();
		}		
	}
	
	private void setFadedBackground()
	{
	}
	
	private void setNormalBackground()
	{
	}
	
	public void showSignIn()
	{
		signIn.setVisible(true);
	}
	
	public void hideSignIn()
	{
		signIn.setVisible(false);
	}
	
	private Game activeGame;
	/**
	 * Held in a field so removeListener gets the same Runnable instance that addListener got; a
	 * fresh method reference would be a different object and would not match.
	 */
	private final Runnable issuesListener = this::issuesUpdated;

	/**
	 * Detaches from the previous game before attaching to the new one, so only the active game's
	 * issues drive the icon.
	 */
	public void activeGameUpdated(Game game) {
		if(activeGame != null && activeGame.getIssues() != null)
			activeGame.getIssues().removeListener(issuesListener);
		activeGame = game;
		// For a non-null game the icon keeps its current image until that game's issue list
		// notifies the listener; a null game resets it to the default build icon.
		if(activeGame != null)
			activeGame.getIssues().addListener(issuesListener);
		else
			issues.setIcon(issuesDefaultIcon);
	}
	
	/**
	 * Static icons are loaded once when the class initializes, which happens before any
	 * constructor runs, so they are ready when the methods above use them.
	 */
	private static final ImageIcon issuesDefaultIcon = IconLoader.loadIcon("res/toolbar/build.png");
	private static final ImageIcon issuesErrorIcon = IconLoader.loadIcon("res/toolbar/issues-error.png");
	private static final ImageIcon issuesWarningIcon = IconLoader.loadIcon("res/toolbar/issues-warning.png");
	private static final ImageIcon issuesInfoIcon = IconLoader.loadIcon("res/toolbar/issues-info.png");
	private static final ImageIcon issuesOkIcon = IconLoader.loadIcon("res/toolbar/issues-ok.png");

	/**
	 * Scans every issue of the active game and records which severities appear; it is reached only
	 * through the listener registered on a non-null game.
	 */
	private void issuesUpdated() {
		boolean hasErrors = false;
		boolean hasWarnings = false;
		boolean hasInfo = false;
		for(Issue issue:activeGame.getIssues().list) {
			switch(issue.getSeverity()) {
			case ERROR: hasErrors = true; break;
			case WARNING: hasWarnings = true; break;
			case INFO: hasInfo = true; break;
			}
		}
		// The most severe level present picks the icon. For example, one WARNING and three INFO
		// issues show the warning icon, and an empty list shows the ok icon.
		if(hasErrors)
			issues.setIcon(issuesErrorIcon);
		else if(hasWarnings)
			issues.setIcon(issuesWarningIcon);
		else if(hasInfo)
			issues.setIcon(issuesInfoIcon);
		else
			issues.setIcon(issuesOkIcon);
	}
}
