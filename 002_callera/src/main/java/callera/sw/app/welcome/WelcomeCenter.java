/*
 * Builds the welcome screen's main panel, which lists local games and kits, browses online
 * listings and manages projects through buttons and a context menu. The constructor assembles a
 * command bar, an optional welcome bar, a library sidebar and a viewport, then shows the game
 * list. Each switchTo method swaps one component into that viewport and updates the title label,
 * the search panel and the up button. Two sets of boolean flags record which online listing is
 * shown and whether a specific page was opened inside it, and goUp and switchToPage read them
 * together. Rename, delete and export pick their target by comparing the title label with the kit
 * title, so the label text also records which local list is shown.
 */
package callera.sw.app.welcome;

import com.explodingpixels.widgets.WindowDragger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.interpolation.PropertySetter;

import callera.app.ToolsetConfig;
import callera.app.actions.SAction;
import callera.app.center.LibraryActions;
import callera.app.center.Page;
import callera.app.comp.CapsuleButton;
import callera.app.comp.FlatPaintPanel;
import callera.app.comp.GroupButton;
import callera.app.comp.Prompt;
import callera.app.comp.RoundedPanel;
import callera.app.comp.UI;
import callera.app.comp.dg.MessageDialog;
import callera.app.comp.util.FileDropHelper;
import callera.app.io.IconLoader;
import callera.app.lists.AbstractList;
import callera.app.lists.ListListener;
import callera.app.lnf.Fonts;
import callera.app.lnf.Theme;
import callera.app.main.AppActions;
import callera.app.main.MainWindow;
import callera.core.CoreConfig;
import callera.core.SWC;
import callera.core.api.Choice;
import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.api.tasks.TaskManager;
import callera.core.io.FileHelper;
import callera.core.lib.resource.Folder;
import callera.core.loc.LanguagePack;
import callera.sw.app.dg.RenameGameDialog;
import callera.sw.app.forge.HomePageListModel;
import callera.sw.app.forge.OnlinePage;
import callera.sw.app.forge.OnlinePageListModel;
import callera.sw.app.lists.game.GameItemRenderer;
import callera.sw.app.lists.game.GameListModel;
import callera.sw.app.lists.game.KitListModel;
import callera.sw.app.main.SW;
import callera.sw.app.main.SWApp;
import callera.sw.app.tasks.ImportGameTask;
import callera.sw.core.tasks.ExportProjectTask;
import callera.sw.core.util.GitSupport;

/**
 * Acts as its own list listener, selection listener and Page. Both local lists receive this
 * instance in their AbstractList constructor and register it for selection changes, so a selection
 * in either list reaches valueChanged.
 */
public class WelcomeCenter extends JPanel implements ListListener, ListSelectionListener, Page
{
	private static final Logger log = Logger.getLogger(WelcomeCenter.class);
	
	private static final LanguagePack lang = LanguagePack.get();

	/**
	 * Minimum size of the welcome area, 300 by 270 pixels, so the layout cannot shrink it below
	 * that.
	 */
	private static final Dimension TARGET_SIZE = new Dimension(300, 270);

	/**
	 * Whichever local list was last shown, gameList or kitList. The popup listener reads it to
	 * test whether a right-click hit the selected cell, and it keeps its last value while an
	 * online page is shown.
	 */
	private AbstractList<String> currentList;

	private AbstractList<String> gameList;
	private GameListModel gameListModel;

	private AbstractList<String> kitList;
	private KitListModel kitListModel;
	
	/**
	 * Shared by both lists and built in setupPopupActions, which must run before either list is
	 * created so that a real listener is attached.
	 */
	private MouseAdapter popupListener;
	/**
	 * Values of getCopy on the shared library actions, each given a listener that calls this
	 * panel's own method; the popup menu items are built from these objects.
	 */
	private SAction rename;
	private SAction delete;
	private SAction export;
	private SAction newGame;
	
	/**
	 * Created inside InstructionPanel and enabled or disabled by refreshExportButton.
	 */
	private JButton exportButton;
	
	/**
	 * Created inside WelcomeBottomPanel and enabled only while the game list has a selection.
	 */
	private JButton openButton;
	
	/**
	 * Holds one page at a time, because switchToPage clears it before adding. refreshExportButton
	 * relies on its first component being the page shown.
	 */
	private final JPanel viewport;
	private final JComponent gamePage, kitPage;
	/**
	 * Null until first loaded. goUp sets the matching one back to null before reloading it.
	 */
	private OnlinePage onlineGamePage, onlineKitPage, onlineExtensionPage;
	private final MasterLibrary library;
	private final InstructionPanel inst;
	
	/**
	 * Set by markAsOnSpecificPage when a single item inside an online listing is opened. goUp
	 * clears the first flag that is set and returns to that listing.
	 */
	private boolean onSpecificGamePage = false;
	private boolean onSpecificKitPage = false;
	private boolean onSpecificExtensionPage = false;
	
	/**
	 * The switchTo methods set all three flags together. The flags choose the search target, the
	 * listing type of the sort links and whether the up button is shown.
	 */
	private boolean onOnlineGamePage = false;
	private boolean onOnlineKitPage = false;
	private boolean onOnlineExtensionPage = false;

	public WelcomeCenter()
	{
		super();
		
		//--------------------------------------------------
		// Whole Area
		//--------------------------------------------------

		this.setOpaque(false);
		this.setLayout(new BorderLayout());

		//--------------------------------------------------
		// Viewport Wrapper
		//--------------------------------------------------

		JPanel wrapper = new JPanel();
		wrapper.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR));
		wrapper.setLayout(new BorderLayout());

		//--------------------------------------------------
		// Viewport Wrapper: Welcome Area
		//--------------------------------------------------

		JPanel welcomeArea = new JPanel();
		welcomeArea.setOpaque(false);
		welcomeArea.setLayout(new BorderLayout());
		welcomeArea.setAlignmentY(0.5f);
		welcomeArea.setMinimumSize(TARGET_SIZE);
		welcomeArea.add(new WelcomeBottomPanel(), BorderLayout.SOUTH);
		
		// Must come before createGameList and createKitList, which attach popupListener to each
		// list.
		setupPopupActions();

		//--------------------------------------------------
		// Viewport Wrapper: Welcome Area: Game/Kit List
		//--------------------------------------------------
		
		JScrollPane scroller = createGameList();
		// The kit list is built now but only enters the viewport through switchToKits.
		kitPage = createKitList();
		
		//--------------------------------------------------
		// Viewport Wrapper: Welcome Area: Main List
		//--------------------------------------------------
		
		viewport = new JPanel();
		viewport.setLayout(new BorderLayout());
		viewport.setBackground(Theme.LIGHT_BG_COLOR);
		
		//--------------------------------------------------
		// Viewport Wrapper: Welcome Area: Library
		//--------------------------------------------------
		
		library = new MasterLibrary(this);

		JPanel openWrapper = new JPanel();
		openWrapper.setLayout(new BorderLayout());
		openWrapper.setOpaque(false);
		
		// inst is assigned here, before switchToGames, which writes to inst.label and
		// inst.roundedPanel.
		openWrapper.add(inst = new InstructionPanel(), BorderLayout.NORTH); 
			
		//--------------------------------------------------
		// Only show the welcome panel until it's dismissed.
		//--------------------------------------------------
		
		if(ToolsetConfig.ONCE_WELCOME.get())
		{
			// Added only while the once-only setting is true. The panel's dismiss button sets it
			// to false, so later launches skip this bar.
			openWrapper.add(new WelcomePanel(), BorderLayout.SOUTH);
		}
		
		openWrapper.add(viewport, BorderLayout.CENTER);
				
		welcomeArea.add(openWrapper, BorderLayout.CENTER);
		welcomeArea.add(library, BorderLayout.WEST);

		wrapper.add(welcomeArea, BorderLayout.CENTER);
		add(wrapper, BorderLayout.CENTER);
		
		//--------------------------------------------------
		// Default List is the Game List
		//--------------------------------------------------
		
		gamePage = scroller;
		
		// Needs gamePage, assigned just above, and inst. It also fills the viewport, which
		// refreshButtonStates then reads through refreshExportButton.
		switchToGames();
		// Runs before any selection exists, so the open and export buttons both start disabled.
		refreshButtonStates();
		// Selecting index 0 fires a selection event that reaches valueChanged and updates the
		// buttons. When the game list is empty, nothingSelected keeps the open button disabled.
		selectFirst();
	}
	
	/**
	 * Creates a fresh game listing and replaces any earlier one. The three loaders differ only in
	 * the type string and the phrase key, and none passes a sort value, unlike the pages built by
	 * SortPanel.
	 */
	private void loadOnlineGamePage() {
		onlineGamePage = new OnlinePage("game", false, HomePageListModel.phrases.get(HomePageListModel.Type.GAME), true, null, false, true, null);
		onlineGamePage.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Theme.BORDER_COLOR));
	}
	
	private void loadOnlineKitPage() {
		onlineKitPage = new OnlinePage("kit", false, HomePageListModel.phrases.get(HomePageListModel.Type.KIT), true, null, false, true, null);
		onlineKitPage.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Theme.BORDER_COLOR));
	}
	
	private void loadOnlineExtensionPage() {
		onlineExtensionPage = new OnlinePage("addon", false, HomePageListModel.phrases.get(HomePageListModel.Type.ADDON), true, null, false, true, null);
		onlineExtensionPage.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Theme.BORDER_COLOR));
	}
	
	/**
	 * Falls back to nothingSelected when the game list is empty, since there is no index 0 to
	 * select.
	 */
	public void selectFirst()
	{
		if(gameList.getModel().getSize() > 0)
		{
			gameList.setSelectedIndex(0);
		}
		
		else
		{
			nothingSelected();
		}
	}
	
	/**
	 * The value comes from the game list and is cast to String. A null value, meaning nothing is
	 * selected, does nothing.
	 */
	public void pickedItem(Object value)
	{
		if(value != null)
		{
			SW.get().getApp().tryOpenProject((String) value);
		}
	}
	
	/**
	 * Top command bar shared by every page: the up button, the page title, the search field shown
	 * only on online pages, and the new, import and export buttons. Its label text is also read by
	 * isOnKitPage and getSelectedGameOrKitName to tell which local list is shown.
	 */
	private final class InstructionPanel extends FlatPaintPanel
	{
		JLabel label;
		GroupButton up;
		JTextField field;
		RoundedPanel roundedPanel;
		
		public InstructionPanel()
		{
			super(FlatPaintPanel.COMMAND_BAR, true);
			
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			setBorder(BorderFactory.createMatteBorder(0, 1, 1, 0, Theme.BORDER_COLOR));
			
			label = UI.createTitleLabel(lang.get("welcome.title1"));
			
			// A rigid area 35 pixels high fixes the bar's height.
			add(Box.createRigidArea(new Dimension(5, 35)));
			
			// Used as the minimum, preferred and maximum size, so BoxLayout keeps the up button at
			// 30 by 23 pixels.
			Dimension d = new Dimension(30, 23);
			
			up = new GroupButton(4);
			up.setIcon(IconLoader.loadPunchIcon("res/common/back_up.png"));
			up.setTargetHeight(23);
			up.setMargin(new Insets(0, 0, 0, 0));
			up.setMinimumSize(d);
			up.setPreferredSize(d);
			up.setMaximumSize(d);
			// goUp acts only when a specific-page flag is set.
			up.addActionListener((ActionEvent e) -> {
				goUp();
			});
			
			add(up);
			
			add(Box.createHorizontalStrut(16));
			add(label);
			add(Box.createHorizontalGlue());
			
			int FIELD_WIDTH = 120;
			
			field = UI.createSearchField(5);
			// Registered with WHEN_IN_FOCUSED_WINDOW, so Enter anywhere in the window runs the
			// search, not only inside the field.
			field.registerKeyboardAction(new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// Chooses the listing by flag: game first, then kit, otherwise extension. When
					// neither the online game nor the online kit flag is set, the extension page
					// is used, and the null check below makes Enter do nothing if that page was
					// never loaded or was cleared by goUp.
					OnlinePage curr = onOnlineGamePage ? onlineGamePage : (onOnlineKitPage ? onlineKitPage : onlineExtensionPage);
					
					if(curr == null)
					{
						return;
					}
					
					((OnlinePageListModel) curr.getModel()).searchOnce(field.getText().trim()); 
				}
			}, KeyStroke.getKeyStroke("ENTER"), JComponent.WHEN_IN_FOCUSED_WINDOW);
			
			roundedPanel = UI.createSearchPanel(field, 25);
			// Width is FIELD_WIDTH plus 30, so 150 by 23 pixels. It is set as the maximum too, so
			// the glue on the left takes any spare width.
			roundedPanel.setMaximumSize(new Dimension(FIELD_WIDTH + 30, 23));
			roundedPanel.setPreferredSize(new Dimension(FIELD_WIDTH + 30, 23));
			
			add(Box.createHorizontalStrut(8));
			add(roundedPanel);
			add(Box.createHorizontalStrut(8));
			
			CapsuleButton createButton = new CapsuleButton();
			createButton.setText(lang.get("welcome.newgame"));
			createButton.setActionCommand("menu.file.new.game");
			createButton.useGreenTheme();
			createButton.addActionListener((ActionEvent e) -> {
				SW.get().getApp().showNewProjectDialog();
			});
			
			add(createButton);
			add(Box.createHorizontalStrut(8));
			
			CapsuleButton importButton = new CapsuleButton();
			importButton.setText(lang.get("welcome.importgame"));
			importButton.addActionListener((ActionEvent e) -> {
				ImportGameTask.importGameWithFileChooser();
			});
	
			add(importButton);
			add(Box.createHorizontalStrut(8));
			
			// Assigns the outer field so refreshExportButton can reach the button. The constructor
			// calls that method only after this panel exists.
			exportButton = new CapsuleButton();
			exportButton.setText(lang.get("welcome.exportgame"));
			exportButton.addActionListener((ActionEvent e) -> {
				export();
			});
			
			add(exportButton);
			add(Box.createHorizontalStrut(8));
		}
	}
	
	/**
	 * Returns from a specific item page to its online listing. The flag is cleared before
	 * switching so switchToPage hides the up button. The page field is set to null and rebuilt
	 * through a switch with dontLoad false, which creates a fresh default listing. Only the first
	 * flag that is set is handled, and with none set nothing happens.
	 */
	public void goUp()
	{
		//Current page
		if(onSpecificGamePage)
		{
			onlineGamePage = null;
			onSpecificGamePage = false;
			switchToOnlineGames(false);
		}
		
		else if(onSpecificKitPage)
		{
			onlineKitPage = null;
			onSpecificKitPage = false;
			switchToOnlineKits(false);
		}
		
		else if(onSpecificExtensionPage)
		{
			onlineExtensionPage = null;
			onSpecificExtensionPage = false;
			switchToOnlineExtensions(false);
		}
	}
	
	/**
	 * Game takes precedence over kit, and with both false the extension flag is set. The up button
	 * is shown directly, because switchToPage only recomputes its visibility on the next switch.
	 */
	public void markAsOnSpecificPage(boolean game, boolean kit)
	{
		if(game)
		{
			onSpecificGamePage = true;
		}
		
		else if(kit)
		{
			onSpecificKitPage = true;
		}
		
		else
		{
			onSpecificExtensionPage = true;
		}
		
		inst.up.setVisible(true);
	}
	
	/**
	 * Bar offering the crash course, added only while ONCE_WELCOME is true. It is static, so it
	 * uses only the static lang field.
	 */
	private static final class WelcomePanel extends FlatPaintPanel
	{
		JLabel label;
		
		public WelcomePanel()
		{
			super(FlatPaintPanel.GUIDE_BAR, true);
			
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR));
			
			label = UI.createTitleLabel(lang.get("welcome.cc.panel.title"));
			
			add(Box.createRigidArea(new Dimension(5, 35)));
			
			GroupButton up = new GroupButton(4);
			up.setText(lang.get("welcome.cc.panel.start"));
			up.addActionListener((ActionEvent e) -> {
				SWApp.showCrashCourse();
			});
			
			GroupButton dismiss = new GroupButton(4);
			dismiss.setText(lang.get("globals.noshowagain"));
			dismiss.addActionListener((ActionEvent e) -> {
				// Storing false stops the constructor from adding this bar again, and setVisible
				// hides it for the current session.
				ToolsetConfig.ONCE_WELCOME.set(false);
				setVisible(false);
			});
			
			add(Box.createHorizontalStrut(5));
			add(label);
			add(Box.createHorizontalGlue());
			add(up);
			add(Box.createHorizontalStrut(5));
			add(dismiss);
			add(Box.createHorizontalStrut(5));
		}
	}
	
	/**
	 * Bottom bar with one button that reveals the workspace games folder and one that opens the
	 * selected game.
	 */
	private final class WelcomeBottomPanel extends FlatPaintPanel
	{
		public WelcomeBottomPanel()
		{
			super(FlatPaintPanel.BUTTON_BAR, true);
			
			// Passes the main window and this bar to WindowDragger.
			new WindowDragger(MainWindow.get(), this);
			
			// Two one-pixel top lines, the border color outside and the text color inside.
			setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR), BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.TEXT_COLOR)));
			// The preferred width of 1 has no effect, because the SOUTH slot of BorderLayout
			// stretches the width; only the 35-pixel height counts.
			setPreferredSize(new Dimension(1, 35));
			
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			
			//--------------------------------------------------
			// The 'View' Button
			//--------------------------------------------------
			
			JButton viewButton = new GroupButton(0);
			viewButton.setText(lang.get("welcome.workspace.games"));
			viewButton.addActionListener((ActionEvent e) -> {
				FileHelper.revealInExplorer(LocationProvider.DefaultLocations.getFile(Locations.WS_GAMES), FileHelper.RevealAction.OPEN);
			});
			
			//--------------------------------------------------
			// The 'Open' Button
			//--------------------------------------------------
			
			openButton = new GroupButton(0);
			openButton.setText(lang.get("welcome.opengame"));
			openButton.addActionListener((ActionEvent e) -> {
				// Reads the game list's selection, whichever list is shown.
				pickedItem(gameList.getSelectedValue());
			});
			
			add(Box.createHorizontalStrut(10));
			add(viewButton);
			add(Box.createHorizontalGlue());
			add(openButton);
			add(Box.createHorizontalStrut(10));
		}
	}
	
	//--------------------------------------------------
	// Implements:: ListSelectionListener
	//--------------------------------------------------
	
	@Override
	public void valueChanged(ListSelectionEvent e)
	{			
		// Skips intermediate events during a drag selection, so the buttons refresh once per
		// completed change.
		if(!e.getValueIsAdjusting())
		{
			refreshButtonStates();
		}
	}
	
	/**
	 * The open button follows only the game list's selection. The export button is handled
	 * separately by refreshExportButton for both lists.
	 */
	private void refreshButtonStates()
	{
		int i = gameList.getSelectedIndex();
		
		if(i != -1)
		{
			somethingSelected();
		}
		
		else
		{
			nothingSelected();
		}		
		
		refreshExportButton();
	}
	
	private void somethingSelected()
	{
		openButton.setEnabled(true);
	}
	
	private void nothingSelected()
	{
		openButton.setEnabled(false);
	}
	
	/**
	 * Decided by comparing the title label with the kit title, which only switchToKits sets. For
	 * example, after switchToOnlineKits the label holds the online kits title, so this returns
	 * false.
	 */
	public boolean isOnKitPage()
	{
		return inst.label.getText().equals(lang.get("welcome.title2"));
	}
	
	/**
	 * Switches to the Game list for the user's workspace.
	 */
	public void switchToGames()
	{
		// Clearing every online flag before switchToPage hides the up button, because its
		// visibility needs an online flag to be set.
		onOnlineGamePage = false;
		onOnlineKitPage = false;
		onOnlineExtensionPage = false;
		
		switchToPage(gamePage);
		
		inst.label.setText(lang.get("welcome.title1"));
		inst.roundedPanel.setVisible(false);
		// From here on the popup listener tests clicks against the game list.
		currentList = gameList;
		
		gameList.requestFocus();
		gameList.requestFocusInWindow();
	}
	
	/**
	 * Switches to the Kit list for the user's workspace.
	 */
	public void switchToKits()
	{
		onOnlineGamePage = false;
		onOnlineKitPage = false;
		onOnlineExtensionPage = false;
		
		switchToPage(kitPage);
		
		inst.label.setText(lang.get("welcome.title2"));
		inst.roundedPanel.setVisible(false);
		currentList = kitList;
		
		kitList.requestFocus();
		kitList.requestFocusInWindow();
	}
	
	/**
	 * Switches to the list of online games.
	 */
	public void switchToOnlineGames(boolean dontLoad)
	{
		log.debug("Switch to Online Games");
		
		//Show exclusive search
		inst.roundedPanel.setVisible(true);
        
		// dontLoad is true when the caller has already stored a page in onlineGamePage, as
		// SortPanel does. Otherwise a fresh default listing is created.
		if(!dontLoad)
		{
			loadOnlineGamePage();
		}
		
		// Set before the SortPanel below is built, because its links read the listing type from
		// these flags when they are created.
		onOnlineGamePage = true;
		onOnlineKitPage = false;
		onOnlineExtensionPage = false;
		
		JPanel wrapper = new JPanel(new BorderLayout());
		
		wrapper.add(new SortPanel(), BorderLayout.NORTH);
		wrapper.add(onlineGamePage, BorderLayout.CENTER);
		
		switchToPage(wrapper);
		
		inst.label.setText(lang.get("library.games.online"));
		
		// The page's list can be null, so focus is requested only when it exists.
		if(onlineGamePage.getList() != null)
		{
			onlineGamePage.getList().requestFocus();
			onlineGamePage.getList().requestFocusInWindow();
		}
	}
	
	/**
	 * Switches to the list of online kits.
	 */
	public void switchToOnlineKits(boolean dontLoad)
	{
		log.debug("Switch to Online Kits");
		
		//Show exclusive search
		inst.roundedPanel.setVisible(true);
        
		if(!dontLoad)
		{
			loadOnlineKitPage();
		}
		
		onOnlineGamePage = false;
		onOnlineKitPage = true;
		onOnlineExtensionPage = false;
		
		JPanel wrapper = new JPanel(new BorderLayout());
		wrapper.add(new SortPanel(), BorderLayout.NORTH);
		wrapper.add(onlineKitPage, BorderLayout.CENTER);
		
		switchToPage(wrapper);
		
		inst.label.setText(lang.get("library.kits.online"));
		
		if(onlineKitPage.getList() != null)
		{
			onlineKitPage.getList().requestFocus();
			onlineKitPage.getList().requestFocusInWindow();
		}
	}
	
	/**
	 * Switches to the list of online extensions.
	 */
	public void switchToOnlineExtensions(boolean dontLoad)
	{
		log.debug("Switch to Online Extensions");
		
		//Show exclusive search
		inst.roundedPanel.setVisible(true);
        
		if(!dontLoad)
		{
			loadOnlineExtensionPage();
		}
		
		onOnlineGamePage = false;
		onOnlineKitPage = false;
		onOnlineExtensionPage = true;
		
		JPanel wrapper = new JPanel(new BorderLayout());
		wrapper.add(new SortPanel(), BorderLayout.NORTH);
		wrapper.add(onlineExtensionPage, BorderLayout.CENTER);
		
		switchToPage(wrapper);
		
		inst.label.setText(lang.get("library.addons"));
		
		if(onlineExtensionPage.getList() != null)
		{
			onlineExtensionPage.getList().requestFocus();
			onlineExtensionPage.getList().requestFocusInWindow();
		}
	}
	
	/**
	 * The up button shows only while a specific-page flag matches the online listing shown, for
	 * example onSpecificKitPage together with onOnlineKitPage. After switchToGames all online
	 * flags are false, so the button is hidden even if a specific flag is still set.
	 */
	public void switchToPage(JComponent page)
	{
		inst.up.setVisible((onSpecificGamePage && onOnlineGamePage) || (onSpecificKitPage && onOnlineKitPage) || (onSpecificExtensionPage && onOnlineExtensionPage));
		
		// removeAll keeps the viewport at one component, which refreshExportButton reads as index
		// 0.
		viewport.removeAll();
		viewport.add(page, BorderLayout.CENTER);
		
		// revalidate and repaint are needed because the children changed after the panel may
		// already be on screen.
		viewport.revalidate();
		viewport.repaint();
	}
	
	/**
	 * Reloads the model, then updates the count shown in the library sidebar.
	 */
	public void refreshGameList()
	{
		gameListModel.refresh();
		library.refreshGameCount();
	}
	
	public void refreshKitList()
	{
		kitListModel.refresh();
		library.refreshGameCount();
	}
	
	/**
	 * Enables export only when a local list is shown and has a selection. Online pages sit inside
	 * a wrapper panel that matches neither gamePage nor kitPage, so export stays disabled there.
	 * Sets both the global export action and this panel's button.
	 */
	public void refreshExportButton()
	{
		// Expects the viewport to hold a page; the constructor ensures this by calling
		// switchToGames first.
		JComponent curPage = (JComponent) viewport.getComponents()[0];
		
		boolean enabled = false;
		
		if(curPage == gamePage && gameList.getSelectedIndex() != -1)
		{
			enabled = true;
		}
		
		else if(curPage == kitPage && kitList.getSelectedIndex() != -1)
		{
			enabled = true;
		}
		
		AppActions.get().exportProject.setEnabled(enabled);
		exportButton.getModel().setEnabled(enabled);
	}
	
	public void setupFocus()
	{
		gameList.requestFocus();
		gameList.requestFocusInWindow();
	}
	
	//--------------------------------------------------
	// Game List
	//--------------------------------------------------
	
	public JScrollPane createGameList()
	{
		// Items are 120 by 90 pixels. The returned scroll pane becomes gamePage in the
		// constructor.
		int ITEM_WIDTH = 120;
		int ITEM_HEIGHT = 90;
				
		gameList = new AbstractList<String>
		(
			this,
			new GameItemRenderer(ITEM_WIDTH, ITEM_HEIGHT, 120, 90),
			this,
			gameListModel = new GameListModel(),
			120, 90
		);
		
		gameList.setBackground(Theme.EDITOR_BG_COLOR);
		gameList.addListSelectionListener(this);
		// popupListener must already exist at this point.
		gameList.addMouseListener(popupListener);
		
		FileDropHelper.installFileDropHandler(gameList, this::handleGameDrop);
		
		JScrollPane scroller = UI.createScrollPane(gameList);
		scroller.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Theme.BORDER_COLOR));
		
		return scroller;
	}
	
	/**
	 * Only the first dropped file is considered. It is imported when its extension is callera or
	 * zip in any case, for example Game.ZIP, and any other file is ignored without a message.
	 */
	public void handleGameDrop(File ... files)
	{
		String extension = FilenameUtils.getExtension(files[0].getName());
		
		if(extension.equalsIgnoreCase("callera") || extension.equalsIgnoreCase("zip"))
		{
			log.debug("Importing zipped game/kit.");
			ImportGameTask.importGame(files[0]);
		}
	}
	
	//--------------------------------------------------
	// Popup Menu
	//--------------------------------------------------
	
	public void setupPopupActions()
	{
		// Binds copies of the shared library actions to this panel's methods. createPopup builds
		// its menu items from these same objects.
		LibraryActions actions = LibraryActions.get();
		
		rename = actions.rename.getCopy();
		rename.setListener((ActionEvent e) -> {
			rename();
		});
		
		delete = actions.delete.getCopy();
		delete.setListener((ActionEvent e) -> {
			delete();
		});
		
		export = actions.export.getCopy();
		export.setListener((ActionEvent e) -> {
			export();
		});
		
		newGame = actions.create.getCopy();
		newGame.setListener((ActionEvent e) -> {
			SW.get().getApp().showNewProjectDialog();
		});
		
		// Checks on both press and release, because which event is the popup trigger differs
		// between platforms.
		popupListener = new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				maybeShowPopup(e);
			}
			
			@Override
			public void mouseReleased(MouseEvent e)
			{
				maybeShowPopup(e);
			}
			
			private void maybeShowPopup(MouseEvent e)
			{
				if (e.isPopupTrigger())
				{
					// True only when a selection exists and the click falls inside the selected
					// cell's bounds. A right-click anywhere else, even on another item, gives the
					// empty-space menu.
					boolean itemSelected = WelcomeCenter.this.currentList.getSelectedIndex() != -1 && WelcomeCenter.this.currentList.getCellBounds(WelcomeCenter.this.currentList.getSelectedIndex(), WelcomeCenter.this.currentList.getSelectedIndex()).contains(e.getPoint());
					
					JPopupMenu popupMenu = createPopup(itemSelected);
					popupMenu.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		};
	}
	
	/**
	 * A hit on the selected item offers rename, delete and export; any other click offers only new
	 * game. With the git feature on, one git entry is added: open or init for the selected item,
	 * depending on whether its folder holds a .git entry, or download into the workspace games
	 * folder when no item was hit.
	 */
	public JPopupMenu createPopup(boolean itemSelected)
	{
		JPopupMenu popup = new JPopupMenu();
		JMenuItem menuItem;
		
		if (itemSelected)
		{
			// The local named rename is reused for all three items.
			JMenuItem rename = new JMenuItem(WelcomeCenter.this.rename);
			popup.add(rename);
			
			rename = new JMenuItem(WelcomeCenter.this.delete);
			popup.add(rename);
			
			rename = new JMenuItem(WelcomeCenter.this.export);
			popup.add(rename);
		}
		
		else
		{
			JMenuItem rename = new JMenuItem(WelcomeCenter.this.newGame);
			popup.add(rename);
		}
		
		if (CoreConfig.FEATURE_GIT_SUPPORT.get())
		{
			if (itemSelected)
			{
				String gameName = getSelectedGameOrKitName();
				
				// Null when the selection is empty, blank or "/", in which case no git entry is
				// added.
				if (gameName != null)
				{
					Path gamePath = Path.of(Locations.getGameLocation(gameName));
					
					if (Files.exists(gamePath.resolve(".git")))
					{
						menuItem = new JMenuItem("Open Git Repo");
						
						menuItem.addActionListener(actionEvent ->
						{
							GitSupport.openRepository(gamePath);
						});
						
						popup.add(menuItem);
					}
					
					else
					{
						menuItem = new JMenuItem("Init Git Repo");
						
						menuItem.addActionListener(actionEvent ->
						{
							TaskManager.runTask(GitSupport.initializeRepository(gamePath));
						});
						
						popup.add(menuItem);
					}
				}
			}
			
			else
			{
				menuItem = new JMenuItem("Download Git Repo");
				
				menuItem.addActionListener(actionEvent ->
				{
					String gamesPath = LocationProvider.DefaultLocations.getLocation(Locations.WS_GAMES);
					
					// When the download succeeds, the list refresh is posted to the Swing event
					// thread, because the models back visible components.
					TaskManager.runTask(GitSupport.downloadRepository(gamesPath))
						.onSuccess(SwingUtilities::invokeLater, () ->
						{
							refreshGameList();
							refreshKitList();
						});
				});
				
				popup.add(menuItem);
			}
		}
		
		return popup;
	}
	
	//--------------------------------------------------
	// Implements:: Page
	//--------------------------------------------------
	
	public boolean isChooser()
	{
		return false;
	}
	
	@Override
	public String getPageName()
	{
		return lang.get("library.games");
	}
	
	public String getPageNameSingular()
	{
		return lang.get("menu.file.new.game");
	}

	@Override
	public String getCreateText()
	{
		// getCurrentFolder here always returns null, so the kit or game empty text is returned.
		// The Page default applies only if an override returns a folder.
		if(getCurrentFolder() == null)
		{
			if(isOnKitPage())
			{
				return lang.get("library.empty.kits");
			}
			
			else
			{
				return lang.get("library.empty.games");
			}
		}
		
		else
		{
			return Page.super.getCreateText();
		}
	}
	
	/**
	 * Local games and kits have no folder hierarchy here.
	 */
	public Folder getCurrentFolder()
	{
		return null;
	}
	
	public void create()
	{
		SW.get().getApp().showNewProjectDialog();
	}
	
	/**
	 * Asks for a new name until it differs from the old one ignoring case, or until the dialog
	 * returns null on cancel. For example, renaming MyGame to mygame shows the same-name warning
	 * and asks again. A name already in either model is refused; otherwise the folder is moved on
	 * disk and both lists reload.
	 */
	public void rename()
	{
		String oldName = getSelectedGameOrKitName();
		
		if(oldName == null)
		{
			return;
		}
		
		String chosenName;
		
		//Loop until a different name is chosen or the dialog is cancelled
		while(true)
		{
			chosenName = RenameGameDialog.show(MainWindow.get(), oldName);
				
			if(chosenName == null)
			{
				return;
			}
				
			if(!chosenName.equalsIgnoreCase(oldName))
			{
				break;
			}
			
			MessageDialog.showWarningDialog(lang.get("dg.game.rename.samename.warning"), lang.get("dg.game.rename.samename.warning.i"));
		}
		
		String newName = chosenName;
		
		// Checked against both models, because games and kits both resolve their folders through
		// getGameLocation.
		if(gameListModel.contains(newName) || kitListModel.contains(newName))
		{
			MessageDialog.showErrorDialog("Name already in use", "");
            return;
		}
		
		try
		{
			// If the move throws, an error is shown and the method returns before refreshing, so
			// the lists stay as they were.
			Files.move(Path.of(Locations.getGameLocation(oldName)), Path.of(Locations.getGameLocation(newName)));
		} 	
		
		catch(IOException ex)
		{
			MessageDialog.showErrorDialog("Failed to rename game", "Make sure the file isn't open in another process.");
			log.error(ex.getMessage(), ex);
			return;
		}
		
		refreshGameList();
		refreshKitList();
	}
	
	/**
	 * Deletes only after a Yes. On success the name is removed from both models and both lists
	 * reload; on failure an error is shown and the folder is revealed in the file browser.
	 */
	public void delete()
	{
		String gameName = getSelectedGameOrKitName();
		
		if(gameName == null)
		{
			return;
		}
		
		Choice result = Prompt.showYesNoPrompt(lang.getAbbreviated("globals.confirmdelete", gameName), "", lang.get("globals.remove"), lang.get("globals.noremove"));
		
		if(result == Choice.YES)
		{
			boolean success = FileHelper.delete(new File(Locations.getGameLocation(gameName)));
			
			if(success)
			{
				// Removed from both models, because this method does not track which list the name
				// came from.
				gameListModel.removeElement(gameName);
				kitListModel.removeElement(gameName);
				
				refreshGameList();
				refreshKitList();
			}
			
			else
			{
				MessageDialog.showErrorDialog(lang.get("welcome.delete.title"), lang.get("welcome.delete.desc"));
				FileHelper.revealInExplorer(new File(Locations.getGameLocation(gameName)), FileHelper.RevealAction.SELECT);
			}
		}
	}
	
	/**
	 * Starts an export task on the selected project's folder. With no usable selection it does
	 * nothing.
	 */
	public void export()
	{
		String gameName = getSelectedGameOrKitName();
		
		if(gameName == null)
			return;

		String path = Locations.getGameLocation(gameName);
		new ExportProjectTask(path, gameName).begin();
	}
	
	/**
	 * Uses the kit list when the label shows the kit title, otherwise the game list, including
	 * while an online page is shown. Returns null for a null, blank or "/" value so callers can
	 * return early.
	 */
	private String getSelectedGameOrKitName()
	{
		String gameName;
		
		if(inst.label.getText().equals(lang.get("welcome.title2")))
		{
			gameName = kitList.getSelectedValue();
		}
		
		else
		{
			gameName = gameList.getSelectedValue();
		}
		
		if(gameName == null || gameName.trim().isEmpty() || gameName.equals("/"))
		{			
			return null;
		}
		
		return gameName;
	}
	
	//--------------------------------------------------
	// Kit List
	//--------------------------------------------------
	
	public JScrollPane createKitList()
	{
		// Same layout as createGameList, with a KitListModel in place of the game model. The
		// returned scroll pane becomes kitPage.
		int ITEM_WIDTH = 120;
		int ITEM_HEIGHT = 90;
				
		kitList = new AbstractList<String>
		(
			this,
			new GameItemRenderer(ITEM_WIDTH, ITEM_HEIGHT, 120, 90),
			this,
			kitListModel = new KitListModel(true, true),
			120, 90
		);
		
		kitList.setBackground(Theme.EDITOR_BG_COLOR);
		kitList.addListSelectionListener(this);
		kitList.addMouseListener(popupListener);
		
		// Drops on the kit list go through the same import handler as the game list.
		FileDropHelper.installFileDropHandler(kitList, this::handleGameDrop);
		
		JScrollPane scroller = UI.createScrollPane(kitList);
		scroller.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Theme.BORDER_COLOR));
		
		return scroller;
	}
	
	/**
	 * Row of sort links above an online listing: official, a divider, then useful, popular, newest
	 * and best. A click builds a listing query and hands it to switchToPage here, which builds the
	 * sorted page and shows it.
	 */
	private final class SortPanel extends FlatPaintPanel
	{
		public SortPanel()
		{
			super(FlatPaintPanel.COMMAND_BAR_LOWER, true);
			
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			// The width of 1 has no effect, because BorderLayout NORTH stretches the width.
			setPreferredSize(new Dimension(1, 35));
			
			setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BG_COLOR), BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.BORDER_COLOR.darker())));
			
			add(Box.createHorizontalStrut(23));
			add(createLink(lang.get("forge.sort.official")));
			add(Box.createHorizontalStrut(15));
			add(createDivider());
			add(Box.createHorizontalStrut(15));
			add(createLink(lang.get("forge.sort.useful")));
			add(Box.createHorizontalStrut(15));
			add(createLink(lang.get("forge.sort.popular")));
			add(Box.createHorizontalStrut(15));
			add(createLink(lang.get("forge.sort.newest")));
			add(Box.createHorizontalStrut(15));
			add(createLink(lang.get("forge.sort.best")));
			add(Box.createHorizontalGlue());
			add(Box.createHorizontalStrut(10));
		}
		
		/**
		 * Parses a listing query after cutting off its fixed prefix. For example,
		 * "listing/kit/?sort=popular" splits on "/" into listing, kit and ?sort=popular. The part
		 * after "?" gives sort=popular, and a kit page sorted by popular is stored in
		 * onlineKitPage and shown with dontLoad true. A query whose first segment is not listing
		 * is ignored, and any type other than game or kit goes to the extension page.
		 */
		public void switchToPage(String URL)
		{
			URL = URL.substring("forge://".length());

			String[] parts = URL.split("/");
			String pageType = parts[0];
			
			if(pageType.equals("listing"))
			{
				Map<String, String> params = new HashMap<String, String>();
				
				if(URL.contains("?"))
				{
					String paramPart = URL.split("\\?")[1];
					String[] pairs = paramPart.split("&");
					
					for(String s : pairs)
					{
						String[] pair = s.split("=");
						// Each pair is split on "="; when a key repeats, the last value wins in
						// the map.
						params.put(pair[0], pair[1]);
					}
				}
				
				String listingType = parts[1];
				
				// The type is upper-cased with a fixed English locale, so addon becomes ADDON
				// whatever the default locale is, to match the enum constant.
				OnlinePage page = new OnlinePage(listingType, false, HomePageListModel.phrases.get(HomePageListModel.Type.valueOf(listingType.toUpperCase(Locale.ENGLISH))), true, params.get("sort"), false, true, null);
				page.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Theme.BORDER_COLOR));
				
				if(listingType.equals("game"))
				{
					onlineGamePage = page;
					switchToOnlineGames(true);
				}
				
				else if(listingType.equals("kit"))
				{
					onlineKitPage = page;
					switchToOnlineKits(true);
				}
				
        		else
        		{
        			onlineExtensionPage = page;
        			switchToOnlineExtensions(true);
        		}
			}
		}
		
		/**
		 * A separator that takes no clicks, styled like the links.
		 */
		private JLabel createDivider()
		{
			JLabel l = new JLabel("|");
			l.setFont(SWC.get(Fonts.class).getNormalFont());
			l.setForeground(new Color(240, 240, 240));
			l.setIconTextGap(7);
			l.setAlignmentX(LEFT_ALIGNMENT);
			
			return l;
		}
		
		private JLabel createLink(String text)
		{
			final JLabel l = new JLabel(text);
			l.setFont(SWC.get(Fonts.class).getNormalFont());
			l.setForeground(new Color(240, 240, 240));
			l.setIconTextGap(7);
			l.setAlignmentX(LEFT_ALIGNMENT);
			
			// Read once when the link is made. SortPanel is built after the switchTo method sets
			// the flags, so this names the listing shown, with game as the default when neither
			// the kit nor the extension flag is set.
			String type = onOnlineKitPage ? "kit" : (onOnlineExtensionPage ? "addon" : "game");
			
			l.addMouseListener(new MouseAdapter()
			{
				@Override
				public void mousePressed(MouseEvent evt)
				{
					log.debug("Clicked on sorting button.");
					
					// Resets the hover color and cursor before switching, since this panel leaves
					// the viewport when a new SortPanel replaces it.
					l.setForeground(new Color(240, 240, 240));
					l.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					
					String query = "";
					
					// Picks the sort key by matching the label text against the localized names.
					// The newest link maps to the key new, and the others map to their own names.
					if(text.equals(lang.get("forge.sort.official")))
					{
						query = String.format("forge://listing/%s/?sort=official", type);
					}
					else if(text.equals(lang.get("forge.sort.best")))
					{
						query = String.format("forge://listing/%s/?sort=best", type);
					}
					else if(text.equals(lang.get("forge.sort.popular")))
					{
						query = String.format("forge://listing/%s/?sort=popular", type);
					}
					else if(text.equals(lang.get("forge.sort.useful")))
					{
						query = String.format("forge://listing/%s/?sort=useful", type);
					}
					else if(text.equals(lang.get("forge.sort.newest")))
					{
						query = String.format("forge://listing/%s/?sort=new", type);
					}
					
					switchToPage(query);
				}
				
				@Override
				public void mouseEntered(java.awt.event.MouseEvent e)
				{
					// Fades the text to orange over 100 milliseconds with a quick start and a
					// slower end. mouseExited runs the same animation back to the base color.
					Animator animator = new Animator(100);
					animator.addTarget(new PropertySetter(l, "foreground", new Color [] {Color.orange}));
					animator.setAcceleration(0.1f);
					animator.setDeceleration(0.7f);
					animator.start();

					l.setCursor(new Cursor(Cursor.HAND_CURSOR));
				}

				@Override
				public void mouseExited(java.awt.event.MouseEvent evt)
				{
					Animator animator = new Animator(100);
					animator.addTarget(new PropertySetter(l, "foreground", new Color [] {new Color(240, 240, 240)}));
					animator.setAcceleration(0.1f);
					animator.setDeceleration(0.7f);
					animator.start();

					l.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				}
			});
			
			return l;
		}
	}
}
