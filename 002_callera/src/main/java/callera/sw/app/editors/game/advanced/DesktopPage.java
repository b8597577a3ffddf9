/*
 * Builds the Swing settings page for a game's desktop export. A title bar sits on top, and a
 * toolbar of three toggle buttons swaps a scrollable viewport between three pages: a main page
 * (scale, scale mode, asset scales, full screen), a Mac bundle page and a Windows Store bundle
 * page. Every widget is filled from the Game and its bundle objects when the page is built, and
 * save() copies all of them back. On the main page any change can save at once and push the config
 * to connected game clients.
 */
package callera.sw.app.editors.game.advanced;

import com.jidesoft.combobox.ColorComboBox;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EnumMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

import callera.app.comp.CapsuleButton;
import callera.app.comp.FlatPaintPanel;
import callera.app.comp.GroupButton;
import callera.app.comp.ProjectImageAction;
import callera.app.comp.RoundedPanel;
import callera.app.comp.UI;
import callera.app.comp.dg.DialogPanel;
import callera.app.comp.format.HTML;
import callera.app.comp.text.AutoVerifyField;
import callera.app.comp.text.FieldVerifier;
import callera.app.io.IconLoader;
import callera.app.lnf.Theme;
import callera.core.SWC;
import callera.core.loc.LanguagePack;
import callera.sw.app.editors.font.FontPage;
import callera.sw.app.editors.game.GameSettingsDialog;
import callera.sw.app.editors.game.GameSettingsPage;
import callera.sw.app.editors.game.preloader.PreloaderPage;
import callera.sw.app.editors.game.settings.ScaleFields;
import callera.sw.app.main.SWApp;
import callera.sw.core.Session;
import callera.sw.core.gamesession.controller.GameInterfaceServer;
import callera.sw.core.lib.bundle.BundleInfo;
import callera.sw.core.lib.bundle.WindowsStoreBundleInfo;
import callera.sw.core.lib.game.Game;

/**
 * Acts as the toolbar's ActionListener and as the FieldVerifier for its text fields. As a
 * GameSettingsPage it also answers save, reset and refresh calls.
 */
public final class DesktopPage extends JPanel
implements ActionListener, FieldVerifier, GameSettingsPage
{
	private static final LanguagePack lang = LanguagePack.get();
	
	/**
	 * Holds the settings that are read into the widgets at construction and written back by
	 * save(); the bundle objects are fetched from it each time.
	 */
	private final Game game;
	
	//=== Left Side
	
	private JPanel viewport;
	
	//--- Toolbar
	
	private JToggleButton mainButton;
	/**
	 * These buttons are kept as fields so switchToMac and switchToWindows can select them in code.
	 */
	private JToggleButton macButton;
	private JToggleButton windowsButton;
	
	//--- Pages
	
	private final JPanel mainPage;
	
	/**
	 * The Mac page fields are filled from game.getMacBundle() in createMacPage and read back in
	 * save().
	 */
	private final JPanel macPage;
	private AutoVerifyField macBundleName; 
	private AutoVerifyField macBundleID;
	private AutoVerifyField macBundleVersion;
	private JSpinner macInternalVersion;
	
	/**
	 * The Windows page fields are filled from game.getWindowsBundle() in createWindowsPage and
	 * read back in save().
	 */
	private final JPanel windowsPage;
	private AutoVerifyField windowsAppName;
	private AutoVerifyField windowsBundleID;
	private AutoVerifyField windowsAuthor;
	private ColorComboBox metroColor;
	private ProjectImageAction metroTile;
	private ProjectImageAction metroSplash;
	
	
	private JComboBox<Game.Scale> scaleField;
	private JComboBox<Game.ScaleMode> scaleMode;
	/**
	 * Holds one checkbox per Game.Scale, filled by ScaleFields.createScaleFields. The same map is
	 * written back by writeScales and handed to the dialog in refresh().
	 */
	private final EnumMap<Game.Scale,JCheckBox> scaleFields = new EnumMap<Game.Scale, JCheckBox>(Game.Scale.class);
	private JCheckBox startInFullScreen;
	
	/**
	 * The three pages are built first and the edit panel next. switchTo must come last because it
	 * uses viewport, which createEditPanel assigns as a side effect.
	 */
	public DesktopPage
	(
		Game game
	)
	{
		this.game = game;
		setLayout(new BorderLayout());
		setBackground(Theme.BG_COLOR);
		
		mainPage = createMainPage();
		macPage = createMacPage();
		windowsPage = createWindowsPage();
		
		add(new TitlePanel(), BorderLayout.NORTH);
		add(createEditPanel(), BorderLayout.CENTER);
		
		switchTo(mainPage);
	}
	
	/**
	 * Assigning viewport here is a side effect, so a second call would swap in a new, empty
	 * viewport. The preferred height of 1 leaves the real height to the parent BorderLayout, while
	 * the width stays at 450.
	 */
	public JPanel createEditPanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setBackground(Theme.LIGHT_BG_COLOR);
		
		// The zero-inset empty border adds no space; the only visible part is the 1-pixel line on
		// the right edge.
		panel.setBorder
		(
			BorderFactory.createCompoundBorder
			(
				  BorderFactory.createEmptyBorder
				  (
					  0, 0, 0, 0
				  ),
				  
				  BorderFactory.createMatteBorder(0, 0, 0, 1, Theme.BORDER_COLOR)
			 )
		);
		
		JPanel toolbar = createToolbar();
		panel.add(toolbar, BorderLayout.NORTH);
		panel.add(viewport = new JPanel(), BorderLayout.CENTER);
		viewport.setLayout(new BorderLayout());
		panel.setPreferredSize(new Dimension(450, 1));
		
		return panel;
	}
	
	/**
	 * Empties the viewport and wraps the given page in a new scroll pane. revalidate and repaint
	 * are needed because the children change while the panel is already showing.
	 */
	private void switchTo(JPanel p)
	{
		viewport.removeAll();
		viewport.add(UI.createScrollPaneAsNeeded(p), BorderLayout.CENTER);
		viewport.revalidate();
		viewport.repaint();
	}
	
	/**
	 * All three buttons share one ButtonGroup, so only one stays selected. The key strings passed
	 * here are the same ones actionPerformed compares against.
	 */
	public JPanel createToolbar()
	{
		JPanel buttonPanel = UI.createLightButtonPanel1();
		ButtonGroup group = new ButtonGroup();
		
		mainButton = UI.addMacPreferencesButton("web.pages.main", buttonPanel, group, "res/common/settings.png", this);
		// Selects Main to match the switchTo(mainPage) call at the end of the constructor.
		mainButton.setSelected(true);
		macButton = UI.addMacPreferencesButton("desktop.pages.mac", buttonPanel, group, "res/global/exe-mini.png", this);
		windowsButton = UI.addMacPreferencesButton("desktop.pages.windows", buttonPanel, group, "res/global/win-mini.png", this);
		
		buttonPanel.add(Box.createHorizontalGlue());
		
		return buttonPanel;
	}
	
	/**
	 * Maps each toolbar key to its page; any other command is ignored.
	 */
	@Override public void actionPerformed(ActionEvent e)
	{
		String msg = e.getActionCommand();
		
		// Toolbar Buttons
		if(msg.equals("desktop.pages.mac"))
		{
			switchTo(macPage);
		}
		else if(msg.equals("desktop.pages.windows"))
		{
			switchTo(windowsPage);
		}
		else if(msg.equals("web.pages.main"))
		{
			switchTo(mainPage);
		}
	}

	/**
	 * setSelected on a toggle button fires no ActionEvent, so the page has to be switched here
	 * directly and not through actionPerformed.
	 */
	public void switchToMac()
	{
		macButton.setSelected(true);
		switchTo(macPage);
	}

	public void switchToWindows()
	{
		windowsButton.setSelected(true);
		switchTo(windowsPage);
	}

	/**
	 * Allows the user to control global desktop settings.
	 */
	private JPanel createMainPage()
	{
		DialogPanel panel = new DialogPanel(null);
		
		JLabel title = UI.createLabel
		(
			new HTML(lang.get("web.pages.main")).biggerFont().bold().wrap()
		);
		
		panel.addGenericRow(title);
		panel.finishBlock();
		
		// Shared by every main-page control. It acts only when GCI auto-update is on, a
		// GameInterfaceServer is registered and at least one client is connected. It then runs the
		// full save(), which also commits pending Mac and Windows field text, before sending the
		// config.
		final ActionListener gamePropertyUpdatedListener = e ->
		{
			if(Session.instance().isGCIAutoupdateEnabled())
			{
				// The instanceof test also covers a null result, so no server means no update.
				final Object obj = SWC.get(GameInterfaceServer.class);
				
				if(obj instanceof GameInterfaceServer)
				{
					final GameInterfaceServer server = (GameInterfaceServer) obj;
					
					if(!server.getClients().isEmpty())
					{
						save();
						server.sendGameConfig();
					}
				}
			}
		};
		
		scaleField = new JComboBox<>(Game.Scale.values());
		// The stored value is selected before the listener is attached, so the initial selection
		// does not trigger a save and push.
		scaleField.setSelectedItem(game.desktopScale);
		scaleField.addActionListener(gamePropertyUpdatedListener);
		panel.addDropdown(lang.get("globals.scale"), scaleField, 250);
		panel.addDescriptionNoSpace(lang.get("dg.game.scale.info"));
		panel.addSpacerRow();
		
		scaleMode = new JComboBox<>(Game.getScaleModes());
		scaleMode.setSelectedItem(game.scaleModeDesktop);
		scaleMode.addActionListener(gamePropertyUpdatedListener);
		panel.addDropdown(lang.get("mobile.settings.basic.scale"), scaleMode, 250);
		panel.addDescriptionNoSpace(lang.get("mobile.settings.basic.scale.i2"));
		panel.addSpacerRow();
		
		// Creates the checkboxes from game.desktopScales; listeners are added afterwards, for the
		// same reason as the combo boxes.
		ScaleFields.createScaleFields(game, scaleFields, game.desktopScales);
		
		for(JCheckBox box : scaleFields.values())
		{
			box.addActionListener(gamePropertyUpdatedListener);
		}
		
		panel.addCheckboxRow("Scales", scaleFields.values());
		panel.addDescriptionNoSpace("Choose which high-resolution assets you want to use in your game.");
		panel.addSpacerRow();
		
		startInFullScreen = new JCheckBox();
		startInFullScreen.setSelected(game.startInFullScreenDesktop);
		startInFullScreen.addActionListener(gamePropertyUpdatedListener);
		panel.addCheckbox("Start In Full Screen?", startInFullScreen);
		panel.addDescriptionNoSpace("Start the game in Full Screen Mode.");
		
		panel.finishBlock();
		
		panel.addFinalRow(new JLabel());
		
		// The main page's DialogPanel is made with null, so this wrapper supplies the 20-pixel top
		// and left inset and the background that the Mac and Windows pages set on their panels
		// directly.
		JPanel wrapper = new JPanel(new BorderLayout());
		wrapper.setBorder(BorderFactory.createEmptyBorder(20, 20, 0, 0));
		wrapper.add(panel, BorderLayout.CENTER);
		
		wrapper.setBackground(Theme.LIGHT_BG_COLOR3);
		wrapper.setOpaque(true);
		return wrapper;
	}
	
	/**
	 * Allows the user to control info regarding the Mac OS X version
	 * of the game.
	 */
	private JPanel createMacPage()
	{
		DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR3);
		
		panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 0, 0));
		// Read once; each field below takes its starting text from this object.
		BundleInfo macBundle = game.getMacBundle();
		
		JLabel title = UI.createLabel
		(
			new HTML(lang.get("desktop.pages.mac")).biggerFont().bold().wrap()
		);
		
		title.setHorizontalTextPosition(SwingConstants.LEFT);
		title.setIconTextGap(6);
		title.setIcon(IconLoader.loadIcon("res/global/pro-orange.png"));

		panel.addGenericRow(title);
		panel.finishBlock();
		
		macBundleName = new AutoVerifyField(this, "");
		macBundleName.setText(macBundle.appName);
		panel.addTextFieldRestrictedWidth(lang.get("general.info.appname"), macBundleName, 350);
		
		macBundleID = new AutoVerifyField(this, "");
		macBundleID.setText(macBundle.id);
		panel.addTextFieldRestrictedWidth("App ID", macBundleID, 350);

		macBundleVersion = new AutoVerifyField(this, "");
		// Only this field has its error icon turned off. verifyText accepts every text anyway.
		macBundleVersion.disableErrorIcon();
		macBundleVersion.setText(macBundle.version);
		panel.addTextFieldRestrictedWidth("App Version", macBundleVersion, 350);
		
		macInternalVersion = FontPage.createSpinner(Integer.MAX_VALUE, 0);
		
		// A stored internal version of zero or less is raised to 1 in the bundle itself, so it
		// changes even if save() never runs. For example, 0 or -3 becomes 1.
		if(macBundle.internalVersion <= 0)
		{
			macBundle.internalVersion = 1;
		}
		
		macInternalVersion.setValue(macBundle.internalVersion);
		panel.addGenericRow("Version Code (Mac)", FontPage.wrapSpinner(macInternalVersion, ""));
		
		panel.finishBlock();
		
		panel.addFinalRow(new JLabel());
		return panel;
	}
	
	/**
	 * MS Windows 8 / Windows RT Apps
	 */
	private JPanel createWindowsPage()
	{
		DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR3);
		
		panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 0, 0));
		// The Windows Store bundle supplies the name, ID, author and metro colour shown below.
		WindowsStoreBundleInfo windowsBundle = game.getWindowsBundle();
		
		JLabel title = UI.createLabel
		(
			new HTML(lang.get("desktop.pages.windows")).biggerFont().bold().wrap()
		);
		
		title.setHorizontalTextPosition(SwingConstants.LEFT);
		title.setIconTextGap(6);
		title.setIcon(IconLoader.loadIcon("res/global/pro-orange.png"));

		panel.addGenericRow(title);
		panel.finishBlock();
		
		// App Name -----------------------------------
		
		windowsAppName = new AutoVerifyField(this, "");
		windowsAppName.setText(windowsBundle.appName);
		panel.addTextFieldRestrictedWidth(lang.get("general.info.appname"), windowsAppName, 350);
		panel.addDescriptionNoSpace("No spaces allowed in the App Name.");
		
		// App ID -----------------------------------
		
		windowsBundleID = new AutoVerifyField(this, "");
		windowsBundleID.setText(windowsBundle.id);
		panel.addTextFieldRestrictedWidth(lang.get("general.info.appid"), windowsBundleID, 350);

		// Author -----------------------------------
		
		windowsAuthor = new AutoVerifyField(this, "");
		windowsAuthor.setText(windowsBundle.author);
		panel.addTextFieldRestrictedWidth(lang.get("general.info.author"), windowsAuthor, 350);
		
		// BG Color -----------------------------------
				
		metroColor = FontPage.createColorBox(true);
		panel.addColorPicker(lang.get("windows.bgcolor"), metroColor);
		// The colour is applied after the picker has been added to its row.
		metroColor.setSelectedColor(windowsBundle.metroColor);
		
		// Image Fields ---------------------
		
		metroTile = createImageSelector(game,
			panel,
			lang.get("windows.tile"),
			lang.get("windows.tile.info"),
			"win8-tile",
			"data/other/tile-150x150.png");

		metroSplash = createImageSelector(game,
			panel,
			lang.get("windows.splash"),
			lang.get("windows.splash.info"),
			"win8-splash",
			"data/other/splash-metro.png");
		
		panel.finishBlock();
		
		panel.addFinalRow(new JLabel());
		return panel;
	}
	
	/**
	 * Builds a 35-pixel command bar with the localized title on the left and glue pushing anything
	 * else to the right. For non-subscribers an upgrade button is placed there that opens the
	 * indie upsell.
	 */
	private static final class TitlePanel extends FlatPaintPanel
	{
		public TitlePanel()
		{
			super(FlatPaintPanel.COMMAND_BAR, true);
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			setPreferredSize(new Dimension(1, 35));
			JLabel title = UI.createTitleLabel(lang.get("globals.desktop"));
			add(Box.createHorizontalStrut(10));
			title.setAlignmentY(0.5f);
			add(title);
			add(Box.createHorizontalGlue());
			
			if(!Session.instance().isFlashSubscriber())
			{
				CapsuleButton upgradeButton = new CapsuleButton();
				upgradeButton.setText(lang.get("loader.upgrade"));
				upgradeButton.addActionListener(e -> SWApp.showIndieUpsell());
				add(upgradeButton);
				add(Box.createHorizontalStrut(10));
			}
		}
	}
	
	/**
	 * Copies every widget on all three pages back into the game and its two bundles, whichever
	 * page is showing. It runs both from the settings dialog and from the main page's auto-update
	 * listener.
	 */
	@Override public void save()
	{
		BundleInfo macBundle = game.getMacBundle();
		WindowsStoreBundleInfo windowsBundle = game.getWindowsBundle();
		
		macBundle.id = macBundleID.getText();
		macBundle.appName = macBundleName.getText();
		macBundle.version = macBundleVersion.getText();
		// Converts the spinner's value to an int by parsing its string form.
		macBundle.internalVersion = Integer.parseInt(macInternalVersion.getValue().toString());
		
		windowsBundle.id = windowsBundleID.getText();
		windowsBundle.appName = windowsAppName.getText();
		windowsBundle.author = windowsAuthor.getText();

		metroTile.cacheIfModified();
		metroSplash.cacheIfModified();
		// The selected colour goes through PreloaderPage.handleColor before it is stored on the
		// bundle.
		windowsBundle.metroColor = PreloaderPage.handleColor(metroColor.getSelectedColor());
		
		// These casts hold because the combo boxes were built from Game.Scale.values() and
		// Game.getScaleModes().
		game.desktopScale = (Game.Scale) scaleField.getSelectedItem();
		game.scaleModeDesktop = (Game.ScaleMode) scaleMode.getSelectedItem();
		ScaleFields.writeScales(scaleFields, game.desktopScales);
		game.startInFullScreenDesktop = startInFullScreen.isSelected();
	}
	
	/**
	 * Accepts every text, so the AutoVerifyFields on this page never report a value as invalid.
	 */
	@Override public boolean verifyText(JTextField field, String text)
	{
		return true;
	}
	
	/**
	 * Adds a labelled row with an 80-pixel preview box and a button whose action is a
	 * ProjectImageAction drawing into the preview label at 64 by 64. It is public and static, so
	 * other pages can build the same row. The action is returned so the caller can run
	 * cacheIfModified on save.
	 */
	public static ProjectImageAction createImageSelector
	(
		Game game,
		DialogPanel sWrapper,
		String rowName,
		String additional,
		String imgName,
		String defaultDataPath
	)
	{
		int imageSelectorSize = 80;
		int imageSelectorSizeSmall = 64;
	
		JPanel iconPanel = new JPanel();
		iconPanel.setOpaque(false);
		iconPanel.setLayout(new BoxLayout(iconPanel, BoxLayout.X_AXIS));
		RoundedPanel imgPanel = new RoundedPanel(0);
		imgPanel.setLayout(new BorderLayout());
		imgPanel.setBackground(Theme.LIGHT_BG_COLOR);

		// Setting the preferred, minimum and maximum sizes to the same value stops the X-axis
		// BoxLayout from stretching or shrinking the preview.
		Dimension d = new Dimension(imageSelectorSize, imageSelectorSize);
		imgPanel.setPreferredSize(d);
		imgPanel.setMinimumSize(d);
		imgPanel.setMaximumSize(d);
		
		JLabel imageLabel = UI.createImageLabel();
		imgPanel.add(imageLabel, BorderLayout.CENTER);

		GroupButton button = new GroupButton(0);
		ProjectImageAction icon = new ProjectImageAction(game, imageLabel, imageSelectorSizeSmall, imageSelectorSizeSmall);
		button.setAction(icon);

		iconPanel.add(imgPanel);
		iconPanel.add(Box.createHorizontalStrut(10));
		iconPanel.add(button);
		
		sWrapper.addGenericRow(rowName, iconPanel);
		
		icon.setDefaultDataPath(defaultDataPath);
		icon.setGameImage(imgName);
		sWrapper.addDescriptionNoSpace(additional);
		return icon;
	}

	/**
	 * Does nothing; widgets keep their current values.
	 */
	@Override public void reset() {}

	/**
	 * Hands the scale checkbox map to the game dialog so it can refresh them.
	 */
	@Override public void refresh(GameSettingsDialog settings)
	{
		settings.getGameDialog().refreshScaleFields(scaleFields);
	}
}
