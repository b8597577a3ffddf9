/*
 * Builds the Swing settings page for a game's web export, with a toolbar of three toggle buttons
 * that swap prebuilt sub-pages into one viewport: main scaling options, a services page holding
 * only a title, and a splash page for preloader and SWF placement. Every control starts from a
 * field of the shared Game, and save() copies all of them back into that Game. Splash-page
 * controls call save() on every change. Main-page controls save and push the config to connected
 * game clients only when autoupdate is on. Because save() reads every control, all three panes
 * must exist before any listener can fire.
 */
package callera.sw.app.editors.game.advanced;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import callera.app.comp.CapsuleButton;
import callera.app.comp.FlatPaintPanel;
import callera.app.comp.GroupButton;
import callera.app.comp.Prompt;
import callera.app.comp.UI;
import callera.app.comp.dg.DialogPanel;
import callera.app.comp.format.HTML;
import callera.app.comp.text.AutoVerifyField;
import callera.app.comp.text.FieldVerifier;
import callera.app.io.IconLoader;
import callera.app.lnf.Theme;
import callera.core.SWC;
import callera.core.ext.engine.ExtensionServices.ExtensionService;
import callera.core.loc.LanguagePack;
import callera.core.util.OS;
import callera.sw.app.editors.font.FontPage;
import callera.sw.app.editors.game.GameSettingsDialog;
import callera.sw.app.editors.game.GameSettingsPage;
import callera.sw.app.editors.game.settings.ScaleFields;
import callera.sw.app.ext.SWExtensionInstance;
import callera.sw.app.main.SWApp;
import callera.sw.core.Session;
import callera.sw.core.gamesession.controller.GameInterfaceServer;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.game.Game.Scale;
import callera.sw.core.lib.game.Game.ScaleMode;

public final class AdvancedPage extends JPanel implements FieldVerifier, ActionListener, GameSettingsPage {

	private static final LanguagePack lang = LanguagePack.get();
	/**
	 * The one object save() writes into; every control on the three panes is read from and written
	 * back to its fields.
	 */
	private final Game game;

	private JComboBox<ExtensionService> preloaderStyle;
	private JSpinner swfX, swfY, swfWidth, swfHeight;
	private AutoVerifyField swfLoc;

	private JComboBox<Scale> scaleField;
	private JComboBox<ScaleMode> scaleMode;
	/**
	 * Holds one checkbox per Scale, filled by ScaleFields.createScaleFields from game.webScales;
	 * save() writes this same map back and refresh() hands it to the dialog.
	 */
	private final EnumMap<Scale, JCheckBox> scaleFields = new EnumMap<>(Scale.class);

	private JCheckBox startInFullScreen;

	/**
	 * Holds exactly one scroll pane at a time; switchTo replaces its content.
	 */
	private JPanel viewport;

	private JToggleButton mainButton, servicesButton, splashButton;

	/**
	 * Each pane is built once and reused on every switch, so edits made on one page survive
	 * switching away and back.
	 */
	private final JPanel mainPage, servicesPage, splashPage;

	public AdvancedPage(Game game) {
		this.game = game;
		setLayout(new BorderLayout());
		setBackground(Theme.BG_COLOR);
		// All panes are built before createEditPanel creates the viewport and toolbar, and
		// switchTo needs both the pane and the viewport, so this order has to hold.
		mainPage = createMainPane();
		servicesPage = createServicesPane();
		splashPage = createSplashPane();
		add(new TitlePanel(), BorderLayout.NORTH);
		add(createEditPanel(), BorderLayout.CENTER);
		switchTo(mainPage);
	}

	public JPanel createEditPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setBackground(Theme.LIGHT_BG_COLOR);
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0),
				BorderFactory.createMatteBorder(0, 0, 0, 1, Theme.BORDER_COLOR)));
		// The height of 1 is only a placeholder; the centre slot of the BorderLayout stretches the
		// panel vertically while 450 sets its width.
		panel.setPreferredSize(new Dimension(450, 1));
		panel.add(createToolbar(), BorderLayout.NORTH);
		viewport = new JPanel();
		viewport.setLayout(new BorderLayout());
		panel.add(viewport, BorderLayout.CENTER);
		return panel;
	}

	private void switchTo(JPanel p) {
		// Clears the previous pane first, otherwise the BorderLayout centre would hold two
		// components; revalidate and repaint are needed because the tree changes while the page
		// may already be showing.
		viewport.removeAll();
		viewport.add(UI.createScrollPaneAsNeeded(p), BorderLayout.CENTER);
		viewport.revalidate();
		viewport.repaint();
	}

	public JPanel createToolbar() {
		JPanel buttonPanel = UI.createLightButtonPanel1();
		ButtonGroup group = new ButtonGroup();
		// actionPerformed dispatches on these same key strings, so renaming a key here means
		// changing it there too.
		mainButton = UI.addMacPreferencesButton("web.pages.main", buttonPanel, group, "res/common/settings.png", this);
		// Matches the main pane that the constructor shows first.
		mainButton.setSelected(true);
		servicesButton = UI.addMacPreferencesButton("web.pages.services", buttonPanel, group, "res/global/exe-mini.png",
				this);
		splashButton = UI.addMacPreferencesButton("web.pages.splash", buttonPanel, group, "res/libraries/preloader.png",
				this);
		buttonPanel.add(Box.createHorizontalGlue());
		return buttonPanel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String msg = e.getActionCommand();
		// The main check stands alone, but the main command matches neither later test, so each
		// command switches to exactly one pane.
		if (msg.equals("web.pages.main")) {
			switchTo(mainPage);
		}
		if (msg.equals("web.pages.services")) {
			switchTo(servicesPage);
		} else if (msg.equals("web.pages.splash")) {
			switchTo(splashPage);
		}
	}

	public void switchToMain() {
		// Selecting the button in code keeps the toolbar in step with the shown pane; the
		// ButtonGroup deselects the other two.
		mainButton.setSelected(true);
		switchTo(mainPage);
	}

	public void switchToServices() {
		servicesButton.setSelected(true);
		switchTo(servicesPage);
	}

	public void switchToSplash() {
		splashButton.setSelected(true);
		switchTo(splashPage);
	}

	private JPanel createMainPane() {
		DialogPanel panel = new DialogPanel(null);

		// This runs only when GCI autoupdate is enabled and a GameInterfaceServer with at least
		// one client is registered. It then saves every control into the game before sending the
		// config, so clients receive current values. Otherwise edits remain in the widgets until
		// save() is called elsewhere.
		ActionListener gamePropertyUpdatedListener = e -> {
			if (Session.instance().isGCIAutoupdateEnabled()) {
				Object temp = SWC.get(GameInterfaceServer.class);
				// The instanceof test also covers the case where no server is registered and the
				// lookup returns null.
				if (temp instanceof GameInterfaceServer) {
					GameInterfaceServer server = (GameInterfaceServer) temp;
					if (!server.getClients().isEmpty()) {
						save();
						server.sendGameConfig();
					}
				}
			}
		};

		JLabel title = UI.createLabel(new HTML(lang.get("web.pages.main")).biggerFont().bold().wrap());
		panel.addGenericRow(title);
		panel.finishBlock();

		scaleField = new JComboBox<>(Scale.values());
		// The initial selection is set before the listener is added, so seeding the combo does not
		// trigger a save or a config send.
		scaleField.setSelectedItem(game.webScale);
		scaleField.addActionListener(gamePropertyUpdatedListener);
		panel.addDropdown(lang.get("globals.scale"), scaleField, 250);
		panel.addDescriptionNoSpace(lang.get("dg.game.scale.info"));
		panel.addSpacerRow();

		scaleMode = new JComboBox<>(Game.getScaleModes());
		scaleMode.setSelectedItem(game.scaleModeWeb);
		scaleMode.addActionListener(gamePropertyUpdatedListener);
		panel.addDropdown(lang.get("mobile.settings.basic.scale"), scaleMode, 250);
		panel.addDescriptionNoSpace(lang.get("mobile.settings.basic.scale.i2"));
		panel.addSpacerRow();

		// Fills scaleFields with checkboxes whose ticks come from game.webScales, and only then
		// attaches the update listener to each one.
		ScaleFields.createScaleFields(game, scaleFields, game.webScales);
		for (JCheckBox box : scaleFields.values()) {
			box.addActionListener(gamePropertyUpdatedListener);
		}
		panel.addCheckboxRow("Scales", scaleFields.values());
		panel.addDescriptionNoSpace("Choose which high-resolution assets you want to use in your game.");
		panel.addSpacerRow();

		startInFullScreen = new JCheckBox();
		startInFullScreen.setSelected(game.startInFullScreenWeb);
		startInFullScreen.addActionListener(gamePropertyUpdatedListener);
		panel.addCheckbox("Start In Full Screen?", startInFullScreen);
		panel.addDescriptionNoSpace("Start the game in Full Screen Mode.");
		panel.finishBlock();

		panel.addFinalRow(new JLabel());

		JPanel wrapper = new JPanel(new BorderLayout());
		wrapper.setBorder(BorderFactory.createEmptyBorder(20, 20, 0, 0));
		wrapper.add(panel, BorderLayout.CENTER);
		wrapper.setBackground(Theme.LIGHT_BG_COLOR3);
		wrapper.setOpaque(true);

		return wrapper;
	}

	private JPanel createServicesPane() {
		DialogPanel panel = new DialogPanel(null);

		JLabel title = UI.createLabel(new HTML(lang.get("web.services.title")).biggerFont().bold().wrap());
		panel.addGenericRow(title);
		panel.finishBlock();

		panel.finishBlock();
		panel.addFinalRow(new JLabel());
		JPanel wrapper = new JPanel(new BorderLayout());
		wrapper.setBorder(BorderFactory.createEmptyBorder(20, 20, 0, 0));
		wrapper.add(panel, BorderLayout.CENTER);
		wrapper.setBackground(Theme.LIGHT_BG_COLOR3);
		wrapper.setOpaque(true);
		return wrapper;
	}

	private JPanel createSplashPane() {
		RefreshListener listener = new RefreshListener();
		DialogPanel panel = new DialogPanel(null);

		// Passes this page as verifier; verifyText accepts any text.
		swfLoc = new AutoVerifyField(this, "");
		swfLoc.setText(game.swfLoc);

		GroupButton button = new GroupButton(0);
		button.setText(lang.get("globals.choose2"));
		button.addActionListener(e1 -> {
			File file = Prompt.showOpenFileChooser(lang.get("globals.chooseswf"));
			if (file != null) {
				// Normalises Windows separators, so C:\games\intro.swf is stored as
				// C:/games/intro.swf, and then saves at once without waiting for another edit.
				swfLoc.setText(file.getAbsolutePath().replace('\\', '/'));
				save();
			}
		});

		JLabel title = UI.createLabel(new HTML(lang.get("web.style.title")).biggerFont().bold().wrap());
		panel.addGenericRow(title);

		panel.finishBlock();

		String selectedClass = game.preloaderClass;
		ExtensionService selected = null;
		// The order is the built-in default, the built-in custom-SWF loader, any enabled extension
		// that provides the preloader service, and finally the Haxe custom script.
		List<ExtensionService> services = new ArrayList<>();
		String calleraPreloader = "com.callera.loader.CalleraPreloader";
		services.add(new ExtensionService(calleraPreloader, calleraPreloader, "@globals.default"));
		services.add(
				new ExtensionService(calleraPreloader, "com.callera.loader.CustomSwfPreloader", "@web.swf"));
		for (SWExtensionInstance e : game.getExtensionManager().getLoadedEnabledExtensions().values()) {
			ExtensionService service = e.findService(calleraPreloader);
			if (service != null) {
				services.add(service);
			}
		}
		services.add(new ExtensionService(calleraPreloader, "scripts.CalleraPreloader", "@web.custom.haxe"));

		for (ExtensionService service : services) {
			// Matching is done on class name; if two entries share the stored name, the later one
			// wins.
			if (service.classname().equals(selectedClass)) {
				selected = service;
			}
		}
		// An unknown stored class name gets its own entry, labelled with that name, so saving
		// without touching the combo keeps the name unchanged.
		if (selected == null) {
			selected = new ExtensionService(calleraPreloader, selectedClass, selectedClass);
			services.add(selected);
		}
		preloaderStyle = new JComboBox<>(services.toArray(new ExtensionService[0]));
		preloaderStyle.setSelectedItem(selected);
		panel.addGenericRowNoFill(preloaderStyle);
		// The listener is attached after the initial selection, so only user changes save.
		preloaderStyle.addActionListener(e -> save());

		preloaderStyle.setRenderer(new DefaultListCellRenderer() {
			ImageIcon icon = IconLoader.loadIcon("res/global/pro.png");

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				setText(value.toString());
				setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
				setHorizontalTextPosition(JLabel.LEFT);
				if (OS.isMacOSXForStyling()) {
					// On Mac styling only the selected row paints its background.
					setOpaque(isSelected);
				}
				// Every list row except the first one (the default) shows the pro icon. The closed
				// combo renders its value with index -1, so it gets the empty icon.
				if (index > 0) {
					setIcon(icon);
				} else {
					setIcon(new ImageIcon());
				}
				return this;
			}
		});
		panel.addGenericRow("", new JLabel(HTML.WRAPPED_BREAK));

		panel.finishBlock();

		title = UI.createLabel(new HTML(lang.get("web.swf.title")).biggerFont().bold().wrap());
		title.setHorizontalTextPosition(JLabel.LEFT);
		title.setIconTextGap(6);
		title.setIcon(IconLoader.loadIcon("res/global/pro-orange.png"));
		panel.addGenericRow(title);
		panel.finishBlock();

		panel.addExpandableTextFieldButtonCombo(lang.get("globals.loc"), swfLoc, button);
		panel.addDescriptionNoSpace(lang.get("web.swf.title.info"));

		panel.addGenericRow("", new JLabel(HTML.WRAPPED_BREAK));
		swfX = FontPage.createSpinner(5000, 0);
		panel.addGenericRow(lang.get("globals.xpos"), FontPage.wrapSpinner(swfX, "px"));
		// Each spinner is seeded before its change listener is attached, so loading values does
		// not trigger save().
		swfX.setValue(game.swfX);
		swfX.addChangeListener(listener);

		swfY = FontPage.createSpinner(5000, 0);
		panel.addGenericRow(lang.get("globals.ypos"), FontPage.wrapSpinner(swfY, "px"));
		swfY.setValue(game.swfY);
		swfY.addChangeListener(listener);

		swfWidth = FontPage.createSpinner(5000, 0);
		panel.addGenericRow(lang.get("globals.width"), FontPage.wrapSpinner(swfWidth, "px"));
		swfWidth.setValue(game.swfWidth);
		swfWidth.addChangeListener(listener);

		swfHeight = FontPage.createSpinner(5000, 0);
		panel.addGenericRow(lang.get("globals.height"), FontPage.wrapSpinner(swfHeight, "px"));
		swfHeight.setValue(game.swfHeight);
		swfHeight.addChangeListener(listener);
		panel.finishBlock();

		panel.addFinalRow(new JLabel());

		JPanel wrapper = new JPanel(new BorderLayout());
		wrapper.setBorder(BorderFactory.createEmptyBorder(20, 20, 0, 0));
		wrapper.add(panel, BorderLayout.CENTER);
		wrapper.setBackground(Theme.LIGHT_BG_COLOR3);
		wrapper.setOpaque(true);
		return wrapper;
	}

	/**
	 * Routes both action and change events to save(); here it is attached to the four SWF position
	 * and size spinners.
	 */
	private final class RefreshListener implements ActionListener, ChangeListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			save();
		}

		@Override
		public void stateChanged(ChangeEvent e) {
			save();
		}
	}

	/**
	 * Shows the web title, and adds an upgrade button that opens the upsell page only for sessions
	 * that are not Flash subscribers.
	 */
	private final static class TitlePanel extends FlatPaintPanel {
		public TitlePanel() {
			super(COMMAND_BAR, true);

			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			setPreferredSize(new Dimension(1, 35));
			JLabel title = UI.createTitleLabel(lang.get("globals.web"));
			add(Box.createHorizontalStrut(10));
			title.setAlignmentY(JLabel.CENTER_ALIGNMENT);
			add(title);
			add(Box.createHorizontalGlue());
			if (!Session.instance().isFlashSubscriber()) {
				CapsuleButton upgradeButton = new CapsuleButton();
				upgradeButton.setText(lang.get("loader.upgrade"));
				upgradeButton.addActionListener(e -> {
					SWApp.showUpsellPage();
				});
				add(upgradeButton);
				add(Box.createHorizontalStrut(10));
			}
		}
	}

	@Override
	public void save() {
		// Stores the class name of the chosen entry, so the fallback entry created from an unknown
		// name writes back that same name.
		game.preloaderClass = preloaderStyle.getItemAt(preloaderStyle.getSelectedIndex()).classname();
		// The casts rely on these spinners holding Integer values.
		game.swfX = (Integer) swfX.getValue();
		game.swfY = (Integer) swfY.getValue();
		game.swfWidth = (Integer) swfWidth.getValue();
		game.swfHeight = (Integer) swfHeight.getValue();
		game.swfLoc = swfLoc.getText();
		game.webScale = (Scale) scaleField.getSelectedItem();
		game.scaleModeWeb = (ScaleMode) scaleMode.getSelectedItem();
		// Copies each checkbox state back into game.webScales.
		ScaleFields.writeScales(scaleFields, game.webScales);
		game.startInFullScreenWeb = startInFullScreen.isSelected();
	}

	@Override
	public boolean verifyText(JTextField field, String text) {
		// Accepts any text, so swfLoc is never rejected.
		return true;
	}

	@Override
	public void refresh(GameSettingsDialog settings) {
		// Lets the settings dialog update the same checkbox map that save() later reads.
		settings.getGameDialog().refreshScaleFields(scaleFields);
	}

	@Override
	public void reset() {
	}
}
