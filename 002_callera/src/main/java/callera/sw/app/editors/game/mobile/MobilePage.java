/*
 * Builds the mobile settings editor for one Game. It has a title bar, a toolbar of toggle buttons
 * and a viewport that shows one of eight pages, all built once in the constructor from the Game's
 * current values. After the pages exist, the constructor shows the main page, calls save() once
 * and then attaches listeners, so later widget changes call save(). save() copies every widget
 * back into the Game, rebuilds the Game's Android toolchain issues, and schedules removal of the
 * Android build folder when the bundle ID has changed. The Android signing page also runs the JDK
 * keytool on the PATH to generate a keystore or to print its SHA fingerprints.
 */
package callera.sw.app.editors.game.mobile;

import com.jidesoft.combobox.ColorComboBox;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

import callera.app.comp.CapsuleButton;
import callera.app.comp.DecoratedPanel;
import callera.app.comp.FlatPaintPanel;
import callera.app.comp.GroupButton;
import callera.app.comp.ProjectImageAction;
import callera.app.comp.Prompt;
import callera.app.comp.RoundedPanel;
import callera.app.comp.UI;
import callera.app.comp.UpdatingCombo;
import callera.app.comp.dg.DialogPanel;
import callera.app.comp.dg.GenericDialog;
import callera.app.comp.dg.MessageDialog;
import callera.app.comp.dg.MessageDialogWithTextArea;
import callera.app.comp.format.HTML;
import callera.app.comp.text.AutoVerifyField;
import callera.app.comp.text.FieldVerifier;
import callera.app.io.IconLoader;
import callera.app.lnf.Theme;
import callera.app.main.App;
import callera.app.main.MainWindow;
import callera.core.CoreConfig;
import callera.core.SWC;
import callera.core.api.Choice;
import callera.core.api.ShortVersion;
import callera.core.api.VerificationHelper;
import callera.core.api.Version;
import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.api.tasks.TaskManager;
import callera.core.io.FileHelper;
import callera.core.issues.Issues;
import callera.core.issues.Severity;
import callera.core.loc.LanguagePack;
import callera.core.util.OS;
import callera.core.util.ProcessHelper;
import callera.sw.app.dg.GameWindows;
import callera.sw.app.editors.font.FontPage;
import callera.sw.app.editors.game.GameSettingsDialog;
import callera.sw.app.editors.game.GameSettingsPage;
import callera.sw.app.editors.game.settings.ScaleFields;
import callera.sw.app.main.SW;
import callera.sw.core.Session;
import callera.sw.core.gamesession.controller.GameInterfaceServer;
import callera.sw.core.lib.game.Game;
import callera.sw.core.platform.JDK;
import callera.sw.core.platform.LaunchConfigurations;
import callera.sw.core.platform.android.AndroidToolchain;
import callera.sw.core.platform.android.AndroidVersions;
import callera.sw.core.platform.ios.IOSLaunchStoryboardTemplateGenerator;
import callera.sw.core.platform.xcode.XCode;

public final class MobilePage extends JPanel implements ActionListener, FieldVerifier, GameSettingsPage
{	
	/**
	 * Shared language pack for the localized labels. The toolbar keys it resolves are also the
	 * action commands that actionPerformed compares against, so renaming a key means changing both
	 * places.
	 */
	private static final LanguagePack lang = LanguagePack.get();
	private static final Logger log = Logger.getLogger(MobilePage.class);
	
	/**
	 * Side in pixels of the square frame around each image preview. The ProjectImageAction
	 * previews inside it are created at IMAGE_SELECTOR_SIZE_SMALL, which is 16 pixels smaller in
	 * each direction (80 versus 64).
	 */
	private static final int IMAGE_SELECTOR_SIZE = 80;
	private static final int IMAGE_SELECTOR_SIZE_SMALL = 64;
	
	/**
	 * The Game that every page reads while it is being built and that save() writes into.
	 * createMainPage already dereferences it during construction, so the constructor needs a
	 * non-null Game.
	 */
	private final Game game;
	
	/**
	 * Holds the single page currently on show. createEditPanel creates it, so switchTo must not
	 * run before createEditPanel; the constructor keeps that order.
	 */
	private JPanel viewport;
	
	//==============================================
	//--- Content Pages
	
	private DialogPanel mainPage;
	/**
	 * Each page is built once in the constructor and kept here. switchTo only swaps which one sits
	 * in the viewport, so widget state survives switching between pages.
	 */
	private DialogPanel logoPage;
	private DialogPanel touchPage;
	private DialogPanel joystickPage;
	private DialogPanel versionPage;
	private DialogPanel certsPage;
	private DialogPanel certsPage2;
	private DialogPanel graphicsPage;
	
	//==============================================
	
	private JComboBox<Version> iOSRootSDK;
	private JComboBox<Version> iOSTargetSDK;
	
	private UpdatingCombo<AndroidVersions.AndroidVersion> androidMinVersion;
	private UpdatingCombo<AndroidVersions.AndroidVersion> androidTargetVersion;
	
	private JLabel androidTargetHint;
	private JLabel androidMinimumHint;
	
	private JComboBox<Game.Orientation> orientation;
	private JComboBox<Game.AppType> appType;
	private JComboBox<Game.ScaleMode> scaleModeIOS;
	private JComboBox<Game.ScaleMode> scaleModeAndroid;

	/**
	 * Both maps are filled by ScaleFields.createScaleFields in createGraphicsPage. Because they
	 * are EnumMaps, values() returns the checkboxes in Game.Scale declaration order, and both the
	 * checkbox rows and addListeners depend on that order.
	 */
	private final EnumMap<Game.Scale, JCheckBox> scaleFieldsIOS = new EnumMap<>(Game.Scale.class);
	private final EnumMap<Game.Scale, JCheckBox> scaleFieldsAndroid = new EnumMap<>(Game.Scale.class);

	private JSpinner framerate;
	private JSpinner accelFramerate;
	
	private AutoVerifyField appName;
	private AutoVerifyField bundleID;
	private AutoVerifyField bundleVersion;
	private JSpinner internalVersion;
	private JSpinner internalVersionIOS;
	
	private JCheckBox autoRotate;
	private JCheckBox multitouch;
	private JCheckBox disableBackButton;
	
	/**
	 * One shared instance, so every widget wired to it triggers the same full save().
	 */
	private final RefreshListener listener;
	
	private ColorComboBox splashBackground;
	private JComboBox<Game.ScaleMode> splashScaleMode;
	/**
	 * These stay null when the app type at construction excluded that splash row, which is why
	 * save() checks them for null before use.
	 */
	private ProjectImageAction splashIphone;
	private ProjectImageAction splashIpad;
	
	private ProjectImageAction innerThumbstick;
	private ProjectImageAction outerThumbstick;
	
	/**
	 * The two iOS signing fields. save() copies their text into game.p12 and game.p12Password
	 * without any check.
	 */
	private AutoVerifyField certificate;
	private AutoVerifyField password;
	
	private AutoVerifyField provision;
	private AutoVerifyField provisionAdHoc;
	private AutoVerifyField iosTeamID;
	
	/**
	 * Android signing fields. getKeystoreLocation reads androidCertificate, and keystore
	 * generation overwrites all three with the values it used.
	 */
	private AutoVerifyField androidCertificate;
	private AutoVerifyField androidPassword;
	private AutoVerifyField androidAlias;

	//===============

	public static void showCertsPage(Game game)
	{
		GameSettingsDialog.showGameSettings(MainWindow.get(), game, "Certificates");
	}
	public static void showCertsPage2(Game game)
	{
		GameSettingsDialog.showGameSettings(MainWindow.get(), game, "Certificates2");
	}

	/**
	 * Order matters. createGraphicsPage must run before createLogoPage, because the logo page
	 * reads appType's selection to decide which splash rows to build. createEditPanel must run
	 * before switchToMain, because it creates the viewport.
	 */
	public MobilePage(Game game)
	{
		this.game = game;
		listener = new RefreshListener();

		setLayout(new BorderLayout());
		setBackground(Theme.BG_COLOR);
		add(new TitlePanel(), "North");

		createMainPage();
		createGraphicsPage();
		createLogoPage();
		createTouchPage();
		createJoystickPage();
		createVersionPage();
		createCertsPage();
		createCertsPage2();
		add(createEditPanel(), "Center");
		switchToMain();
		
		// Runs once before any listener exists. This writes the placeholder bundle values and the
		// null-selection fallbacks (version 0.0 and Android version 0) into the Game even if the
		// user never edits anything.
		save();
		
		// Listeners are attached last, so the setSelected and setValue calls made while the pages
		// were populated do not fire save() on half-built widgets, some of which would still be
		// null.
		addListeners();
	}
	
	/**
	 * Fixed header strip above the editor: a 10 pixel strut, the localized title, then horizontal
	 * glue that pushes everything left.
	 */
	private static final class TitlePanel extends FlatPaintPanel
	{
		public TitlePanel()
		{
			super(FlatPaintPanel.COMMAND_BAR, true);
			
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			// Only the 35 pixel height matters here; BorderLayout stretches a NORTH child to the
			// full width, so the width of 1 is ignored.
			setPreferredSize(new Dimension(1, 35));
			
			JLabel title = UI.createTitleLabel(lang.get("library.mobile"));
			
			add(Box.createHorizontalStrut(10));
			title.setAlignmentY(CENTER_ALIGNMENT);
			add(title);
			
			//---

			add(Box.createHorizontalGlue());
		}
	}

	/**
	 * Wires widget events. Some widgets get the plain save listener, and the screen-related ones
	 * get a listener that can also push the config to a running game.
	 */
	private void addListeners()
	{		
		// Does something only when live auto-update is on and the GameInterfaceServer has at least
		// one connected client. In that case it saves first, so sendGameConfig sends the values
		// just chosen.
		var gamePropertyUpdatedListener = (ActionListener) e -> {
			if(Session.instance().isGCIAutoupdateEnabled())
			{
				// The instanceof pattern is also false when SWC.get returns null, so having no
				// server registered simply skips the push.
				if(SWC.get(GameInterfaceServer.class) instanceof GameInterfaceServer server)
				{
					if(!server.getClients().isEmpty())
					{
						save();
						server.sendGameConfig();
					}
				}
			}
		};
		
		// Orientation, the scale modes and the scale checkboxes get only the live-update listener.
		// With no connected client, their changes reach the Game only at the next save() triggered
		// by something else.
		orientation.addActionListener(gamePropertyUpdatedListener);
		
		appType.addActionListener(listener);
		scaleModeIOS.addActionListener(gamePropertyUpdatedListener);
		scaleModeAndroid.addActionListener(gamePropertyUpdatedListener);
		for (JCheckBox field : scaleFieldsIOS.values())
			field.addActionListener(gamePropertyUpdatedListener);
		for (JCheckBox field : scaleFieldsAndroid.values())
			field.addActionListener(gamePropertyUpdatedListener);

		iOSRootSDK.addActionListener(listener);
		iOSTargetSDK.addActionListener(listener);
		
		androidMinVersion.addActionListener(listener);
		androidTargetVersion.addActionListener(listener);

		framerate.addChangeListener(listener);
		accelFramerate.addChangeListener(listener);
	}

	/**
	 * Every action or change event, whatever its source, causes a full save() of the whole page.
	 */
	private final class RefreshListener implements ActionListener, ChangeListener
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			save();
		}

		@Override
		public void stateChanged(ChangeEvent e)
		{
			save();
		}
	}
	
	/**
	 * Builds the screen page with three blocks: basic orientation, app type and frame rate;
	 * per-platform scale mode; and per-platform high-resolution scale checkboxes.
	 */
	private void createGraphicsPage()
	{
		graphicsPage = new DialogPanel(Theme.LIGHT_BG_COLOR3);
		graphicsPage.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		DialogPanel sWrapper = new DialogPanel(Theme.LIGHT_BG_COLOR3);
		JPanel sGroup = new DecoratedPanel();
		sGroup.setLayout(new BorderLayout());
		sGroup.add(sWrapper, BorderLayout.CENTER);
		
		JLabel title = UI.createLabel(new HTML(lang.get("web.pages.main")).biggerFont().bold().wrap());
		sWrapper.addGenericRow(title);
		
		orientation = new JComboBox<>(Game.Orientation.values());
		sWrapper.addDropdown(lang.get("mobile.settings.basic.orient"), orientation, 150);
		// The combo is built from Orientation.values() in declaration order, so a list index
		// equals the enum ordinal. For example, ordinal 1 selects the second entry. The same holds
		// for appType below.
		orientation.setSelectedIndex(game.orientation.ordinal());
		
		appType = new JComboBox<>(Game.AppType.values());
		sWrapper.addDropdown(lang.get("mobile.settings.basic.apptype"), appType, 150);
		appType.setSelectedIndex(game.appType.ordinal());

		framerate = FontPage.createSpinner(60, 0);
		sWrapper.addGenericRow(lang.get("mobile.settings.basic.fps"), FontPage.wrapSpinner(framerate, "fps"));
		framerate.setValue(game.defaultFramerate);

		sWrapper.addSpacerRow();
		sWrapper.finishBlock();

		//---

		title = UI.createLabel(new HTML(lang.get("mobile.settings.basic.scale")).biggerFont().bold().wrap());
		sWrapper.addGenericRow(title);

		// Scale modes come from Game.getScaleModes, so the stored mode is matched with
		// setSelectedItem rather than by index. If the stored mode is not in the list, the
		// non-editable JComboBox keeps its first entry selected.
		scaleModeIOS = new JComboBox<>(Game.getScaleModes());
		scaleModeIOS.setSelectedItem(game.scaleModeIOS);

		scaleModeAndroid = new JComboBox<>(Game.getScaleModes());
		scaleModeAndroid.setSelectedItem(game.scaleModeAndroid);

		sWrapper.addDropdownIconCombo("iOS", scaleModeIOS, DialogPanel.createDescriptionIconLink("https://www.callera.com/help/view/mobile-app-scaling"), 200);
		sWrapper.addDropdownIconCombo("Android", scaleModeAndroid, DialogPanel.createDescriptionIconLink("https://www.callera.com/help/view/mobile-app-scaling"), 200);
		sWrapper.addDescriptionNoSpace(lang.get("mobile.settings.basic.scale.i"));
		sWrapper.addSpacerRow();
		sWrapper.finishBlock();

		//---

		title = UI.createLabel(new HTML("Scales").biggerFont().bold().wrap());
		sWrapper.addGenericRow(title);

		// Creates one checkbox per scale, ticked from the game's stored scale set. save() writes
		// them back with ScaleFields.writeScales.
		ScaleFields.createScaleFields(game, scaleFieldsIOS, game.iOSScales);
		sWrapper.addCheckboxRow("iOS", scaleFieldsIOS.values());

		ScaleFields.createScaleFields(game, scaleFieldsAndroid, game.androidScales);
		sWrapper.addCheckboxRow("Android", scaleFieldsAndroid.values());

		sWrapper.addDescriptionNoSpace("Choose which high-resolution assets you want to use in your game.");
		sWrapper.addSpacerRow();
		sWrapper.finishBlock();

		sWrapper.addFinalRow(new JLabel());

		//---

		graphicsPage.addGenericRow(sGroup);
		graphicsPage.finishBlock();
		graphicsPage.addFinalRow(new JLabel());
	}
	
	/**
	 * Builds the iOS signing page: a help button, then three file fields with choose buttons
	 * (certificate, store provisioning profile, ad hoc profile) plus password and team ID fields.
	 */
	private void createCertsPage()
	{
		GroupButton button;
		
		certsPage = new DialogPanel(Theme.LIGHT_BG_COLOR3);
		certsPage.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		DialogPanel sWrapper = new DialogPanel(Theme.LIGHT_BG_COLOR3);
		JPanel sGroup = new DecoratedPanel();
		sGroup.setLayout(new BorderLayout());
		sGroup.add(sWrapper, BorderLayout.CENTER);
		
		CapsuleButton help = new CapsuleButton();
		help.setText(lang.get("mobile.settings.help"));
		help.addActionListener(e -> App.showWebpage("https://www.callera.com/help/view/ios-certificates-guide"));
		sWrapper.addGenericRowNoFillCenter(help);
		sWrapper.finishBlock();
		
		sWrapper.startBlock();
		
		button = new GroupButton(0);
		button.setText(lang.get("globals.choose2"));
		// Uses the native FileDialog on macOS and a JFileChooser elsewhere. On cancel, file stays
		// null and the field is left unchanged. The same picker is repeated for every file field
		// on both signing pages.
		button.addActionListener(e -> {
			File file = null;
			if (OS.isMacOSX())
			{
				FileDialog fc = new FileDialog(MainWindow.get(), lang.get("globals.choose2"));
				fc.setPreferredSize(new Dimension(800, 600));
				fc.setVisible(true);
				// FileDialog.getFile returns null when the user cancels, so only a confirmed
				// choice builds a File from the directory and the name.
				if (fc.getFile() != null)
					file = new File(fc.getDirectory(), fc.getFile());
			} else
			{
				JFileChooser fc = new JFileChooser();
				fc.setAcceptAllFileFilterUsed(true);
				int returnVal = fc.showDialog(MainWindow.get(), lang.get("globals.choose2"));
				if (returnVal == JFileChooser.APPROVE_OPTION)
					file = fc.getSelectedFile();
			}

			if (file != null)
				certificate.setText(file.getAbsolutePath());
		});

		// Passing this as verifier routes checks to verifyText, which accepts any text for fields
		// other than bundleID. disableErrorIcon hides the indicator in any case.
		certificate = new AutoVerifyField(16, this, "");
		certificate.disableErrorIcon();
		certificate.setText(game.p12);
		sWrapper.addExpandableTextFieldButtonCombo(lang.get("mobile.settings.certs.ios"), certificate, button);
		sWrapper.addDescriptionNoSpace(lang.get("mobile.settings.certs.ios.info"));
		sWrapper.addGenericRow("", new JLabel(HTML.WRAPPED_BREAK));
		
		password = new AutoVerifyField(0, this, "", true);
		password.disableErrorIcon();
		password.setText(game.p12Password);
		sWrapper.addTextField(lang.get("mobile.settings.certs.pass"), password);
		sWrapper.addDescriptionNoSpace(lang.get("mobile.settings.certs.pass.info"));
		sWrapper.addGenericRow("", new JLabel(HTML.WRAPPED_BREAK));
		
		button = new GroupButton(0);
		button.setText(lang.get("globals.choose2"));
		button.addActionListener(e ->
		{
			File file = null;
			if (OS.isMacOSX())
			{
				FileDialog fc = new FileDialog(MainWindow.get(), lang.get("globals.choose2"));
				fc.setPreferredSize(new Dimension(800, 600));
				fc.setVisible(true);
				if (fc.getFile() != null)
					file = new File(fc.getDirectory(), fc.getFile());
			} else
			{
				JFileChooser fc = new JFileChooser();
				fc.setAcceptAllFileFilterUsed(true);
				int returnVal = fc.showDialog(MainWindow.get(), lang.get("globals.choose2"));
				if (returnVal == JFileChooser.APPROVE_OPTION)
					file = fc.getSelectedFile();
			}

			if (file != null)
				provision.setText(file.getAbsolutePath());
		});

		 provision = new AutoVerifyField(16, this, "");
		 provision.disableErrorIcon();
		 provision.setText(game.mobileProvisionStore);
		 sWrapper.addExpandableTextFieldButtonCombo(lang.get("mobile.settings.certs.profile"), provision, button);
		 sWrapper.addDescriptionNoSpace(lang.get("mobile.settings.certs.profile.info"));
		 sWrapper.addGenericRow("", new JLabel(HTML.WRAPPED_BREAK));
		 
		button = new GroupButton(0);
		button.setText(lang.get("globals.choose2"));
		button.addActionListener(e ->
		{
			File file = null;
			if (OS.isMacOSX())
			{
				FileDialog fc = new FileDialog(MainWindow.get(), lang.get("globals.choose2"));
				fc.setPreferredSize(new Dimension(800, 600));
				fc.setVisible(true);
				if (fc.getFile() != null)
					file = new File(fc.getDirectory(), fc.getFile());
			} else
			{
				JFileChooser fc = new JFileChooser();
				fc.setAcceptAllFileFilterUsed(true);
				int returnVal = fc.showDialog(MainWindow.get(), lang.get("globals.choose2"));
				if (returnVal == JFileChooser.APPROVE_OPTION)
					file = fc.getSelectedFile();
			}

			if (file != null)
				provisionAdHoc.setText(file.getAbsolutePath());
		});

		 provisionAdHoc = new AutoVerifyField(16, this, "");
		 provisionAdHoc.disableErrorIcon();
		 provisionAdHoc.setText(game.mobileProvisionAdHoc);
		 sWrapper.addExpandableTextFieldButtonCombo(lang.get("mobile.settings.certs.adhoc"), provisionAdHoc, button);
		 sWrapper.addDescriptionNoSpace(lang.get("mobile.settings.certs.adhoc.info"));
		 sWrapper.addGenericRow("", new JLabel(HTML.WRAPPED_BREAK));
		 
		 iosTeamID = new AutoVerifyField(0, this, "", false);
		 iosTeamID.disableErrorIcon();
		 iosTeamID.setText(game.iosTeamID);
		 sWrapper.addTextField(lang.get("mobile.settings.certs.teamid"), iosTeamID);
		 sWrapper.addDescriptionNoSpace(lang.get("mobile.settings.certs.teamid.info"));
		 sWrapper.addGenericRow("", new JLabel(HTML.WRAPPED_BREAK));
		 
		 sWrapper.finishBlock();

		 //---

		 sWrapper.addFinalRow(new JLabel());

		certsPage.addGenericRow(sGroup);
		certsPage.finishBlock();
		certsPage.addFinalRow(new JLabel());
	}

	/**
	 * Builds the Android signing page: a row of keystore action buttons (generate, reveal,
	 * fingerprints, delete), then the keystore path, alias and password fields.
	 */
	private void createCertsPage2()
	{
		GroupButton button;
		
		certsPage2 = new DialogPanel(Theme.LIGHT_BG_COLOR3);
		certsPage2.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		DialogPanel sWrapper = new DialogPanel(Theme.LIGHT_BG_COLOR3);
		JPanel sGroup = new DecoratedPanel();
		sGroup.setLayout(new BorderLayout());
		sGroup.add(sWrapper, BorderLayout.CENTER);

		CapsuleButton reveal = new CapsuleButton();
		reveal.setText("View Certificate");
		reveal.addActionListener(e -> {
			// Uses the same path as keystore generation, so an empty certificate field points at
			// the default keystore location.
			File f = new File(getKeystoreLocation());
			if(f.exists())
				FileHelper.revealInExplorer(f, FileHelper.RevealAction.SELECT);
			else
				MessageDialog.showGenericDialog("Can't locate certificate", "No certificate exists yet.");
		});

		CapsuleButton fingerprints = new CapsuleButton();
		fingerprints.setText("View Fingerprints");
		fingerprints.addActionListener(e -> {
			// Runs keytool twice, once for the release keystore with the password typed on this
			// page and once for the debug keystore with a fixed store password, and shows both
			// SHA1 and SHA256 values in a text area.
			ShaFingerprints releaseFinger = getSHAFingerprints(getKeystoreLocation(), androidPassword.getText()),
				debugFinger = getSHAFingerprints(Locations.getDebugKeystoreLocation(), "android");
			new MessageDialogWithTextArea(
				"",
				"Certificate Fingerprints",
				"",
				"Release (sha1):\n" + releaseFinger.sha1 + "\n\nRelease (sha256):\n" +  releaseFinger.sha256 + "\n\nDebug (sha1):\n" + debugFinger.sha1 + "\n\nDebug (sha256):\n" +  debugFinger.sha256
			);
		});
		
		CapsuleButton delete = new CapsuleButton();
		delete.setText("Delete Certificate");
		delete.useRedTheme();
		// Deletes only after an explicit YES. The success and failure messages depend on
		// FileHelper.delete's result, and a missing file is reported without any prompt.
		delete.addActionListener(e -> {
			File f = new File(getKeystoreLocation());
			if(f.exists())
			{
				if(Prompt.showYesCancelPrompt(
					"Delete certificate?",
					"Do you want to delete your certificate stored at the following location:<br>" + f.getAbsolutePath() + "?"
				) == Choice.YES)
				{
					if(FileHelper.delete(f))
					{
						MessageDialog.showGenericDialog(
							"",
							"Certificate has been successfully deleted."
						);
					}
					else
					{
						MessageDialog.showGenericDialog(
							"Could not delete certificate",
							"Failed to delete certificate: " + f.getAbsolutePath()
						);
					}
				}
			}
			else
			{
				MessageDialog.showGenericDialog(
					"Can not delete certificate",
					"No certificate exists in the default location: " + f.getAbsolutePath()
				);
			}
		});

		CapsuleButton help = new CapsuleButton();
		help.setText(lang.get("mobile.settings.android.keystore.title"));
		// Generates a new release keystore with keytool after checking the JDK requirement. It
		// asks before replacing an existing file and creates the parent folder first so keytool
		// can write there.
		help.addActionListener(e -> {
			if(!JDK.checkJavaJDK(17, -1))
				return;
			String keystoreLocation = getKeystoreLocation();
			File keystoreFile = new File(keystoreLocation);
			File keystoreDir = keystoreFile.getParentFile();
			if(keystoreDir != null)
				keystoreDir.mkdirs();

			if(keystoreFile.exists())
			{
				Choice choice = Prompt.showYesCancelPrompt(
					"Replace the existing certificate?",
					"If this game has already been uploaded to the Play Store, it's certificate should not be changed."
				);
				if(choice != Choice.YES)
					return;
			}

			GenericDialog dg = new GenericDialog
							(
								lang.get("mobile.settings.android.keystore.title"),
								new String[] {
									lang.get("mobile.settings.android.keystore.alias"),
									lang.get("mobile.settings.android.keystore.pass"),
									lang.get("mobile.settings.android.keystore.name"),
									lang.get("mobile.settings.android.keystore.company"),
									lang.get("mobile.settings.android.keystore.country"),
								},
								new String[] {
									lang.get("mobile.settings.android.keystore.alias.i"),
									lang.get("mobile.settings.android.keystore.pass.i"),
									"",
									lang.get("mobile.settings.android.keystore.company.i"),
									""
								}
							);
			// When getValues returns null, the handler does nothing further.
			HashMap<String, String> values = dg.getValues();

			if(values != null)
			{
				// Fewer than the five expected entries shows an error and stops before any file is
				// touched.
				if(values.size() < 5)
				{
					MessageDialog.showGenericDialog(
						lang.get("mobile.settings.android.keystore.error1"),
						lang.get("mobile.settings.android.keystore.error2")
					);
					return;
				}
				// Values are keyed by the same localized labels passed to the dialog, so each key
				// here must match the label string exactly.
				String aliasName = values.get(lang.get("mobile.settings.android.keystore.alias"));
				String pwd = values.get(lang.get("mobile.settings.android.keystore.pass"));
				// Builds the X.500 distinguished name that keytool -dname expects. Each %s takes
				// one dialog value in order: name, company, company, country.
				String details = String.format(
					"cn=%s, ou=%s, o=%s, c=%s",
					values.get(lang.get("mobile.settings.android.keystore.name")), 
					values.get(lang.get("mobile.settings.android.keystore.company")), 
					values.get(lang.get("mobile.settings.android.keystore.company")),
					values.get(lang.get("mobile.settings.android.keystore.country"))
				);

				// The old file is moved aside first so that keytool -genkeypair creates a fresh
				// keystore instead of adding an entry to the existing one. It is put back if
				// generation fails.
				File backupFile = new File(keystoreLocation + ".bak");
				backupFile.delete();
				keystoreFile.renameTo(backupFile);
				ProcessHelper.CommandResult result = null;
				Map<String, String> env = new HashMap<>();
				// Adds the JDK home to the child process environment, so keytool runs against the
				// JDK selected by JDK rather than an arbitrary one.
				JDK.addJavaHomeToEnvironment(env);

				try
				{
					// The same password is used for the key and the store. Validity is 50 * 365 =
					// 18250 days, with a 2048-bit RSA key signed with SHA256withRSA.
					result = ProcessHelper.exeOnPath("keytool")
								.args(
									"-genkeypair",
									"-dname", details,
									"-alias", aliasName,
									"-keypass", pwd,
									"-keystore", keystoreLocation,
									"-storepass", pwd,
									"-validity", String.valueOf(50 * 365),
									"-keyalg", "RSA",
									"-keysize", "2048",
									"-sigalg", "SHA256withRSA"
								)
								.environment(env)
								.runAndWait();
				} catch (IOException ex)
				{
					// An IOException leaves result null, which takes the failure branch below and
					// restores the backup.
					log.error(ex.getMessage(), ex);
				}

				if(result != null && result.exitCode == 0)
				{
					backupFile.delete();
					MessageDialog.showGenericDialog(
						lang.get("mobile.settings.android.keystore.success1"),
						lang.get("mobile.settings.android.keystore.success2")
					);
					FileHelper.revealInExplorer(new File(keystoreLocation), FileHelper.RevealAction.SELECT);
				}
				else
				{
					// The backup comes back only if a keystore file cannot block the rename. For
					// example, if keytool wrote a partial file, that file must be deleted first;
					// if no file exists, the rename happens directly.
					if(backupFile.exists() && (!keystoreFile.exists() || keystoreFile.delete()))
						backupFile.renameTo(keystoreFile);
					MessageDialog.showErrorDialog(
						"Failed to generate the keystore",
						"Check the logs for more info."
					);
				}

				// Points the page's fields at the keystore location, password and alias used
				// above, so the next save() stores them in the Game.
				androidCertificate.setText(keystoreLocation);
				androidPassword.setText(pwd);
				androidAlias.setText(aliasName);
			}
		});

		// Buttons
		
		JPanel buttonPanel = new JPanel();
		// A null background lets the surrounding panel's colour show through behind the button
		// row.
		buttonPanel.setBackground(null);
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		
		buttonPanel.add(help);
		buttonPanel.add(Box.createHorizontalStrut(10));
		buttonPanel.add(reveal);
		buttonPanel.add(Box.createHorizontalStrut(10));
		buttonPanel.add(fingerprints);
		buttonPanel.add(Box.createHorizontalStrut(10));
		buttonPanel.add(delete);
		
		sWrapper.addGenericRowNoFillCenter(buttonPanel);
		sWrapper.finishBlock();
		
		//---
		
		sWrapper.startBlock();

		button = new GroupButton(0);
		button.setText(lang.get("globals.choose2"));
		button.addActionListener(e ->
		{
			File file = null;
			if (OS.isMacOSX())
			{
				FileDialog fc = new FileDialog(MainWindow.get(), lang.get("globals.choose2"));
				fc.setPreferredSize(new Dimension(800, 600));
				fc.setVisible(true);
				if (fc.getFile() != null)
					file = new File(fc.getDirectory(), fc.getFile());
			} else
			{
				JFileChooser fc = new JFileChooser();
				fc.setAcceptAllFileFilterUsed(true);
				int returnVal = fc.showDialog(MainWindow.get(), lang.get("globals.choose2"));
				if (returnVal == JFileChooser.APPROVE_OPTION)
					file = fc.getSelectedFile();
			}

			if (file != null)
				androidCertificate.setText(file.getAbsolutePath());
		});

		// Starts from game.androidCert. An empty value here makes getKeystoreLocation fall back to
		// the toolchain's default keystore path.
		androidCertificate = new AutoVerifyField(16, this, "");
		androidCertificate.disableErrorIcon();
		androidCertificate.setText(game.androidCert);
		sWrapper.addExpandableTextFieldButtonCombo(lang.get("mobile.settings.android.cert"), androidCertificate, button);
		sWrapper.addDescriptionNoSpace(lang.get("mobile.settings.android.cert.i"));
		sWrapper.addGenericRow("", new JLabel(HTML.WRAPPED_BREAK));

		androidAlias = new AutoVerifyField(16, this, "");
		androidAlias.disableErrorIcon();
		androidAlias.setText(game.androidAlias);
		sWrapper.addTextField(lang.get("mobile.settings.android.alias"), androidAlias);
		sWrapper.addDescriptionNoSpace(lang.get("mobile.settings.android.alias.i"));
		sWrapper.addGenericRow("", new JLabel(HTML.WRAPPED_BREAK));
		
		androidPassword = new AutoVerifyField(0, this, "", true);
		androidPassword.disableErrorIcon();
		androidPassword.setText(game.androidPassword);
		sWrapper.addTextField(lang.get("mobile.settings.android.pass"), androidPassword);
		sWrapper.addDescriptionNoSpace(lang.get("mobile.settings.android.pass.i"));
		sWrapper.addGenericRow("", new JLabel(HTML.WRAPPED_BREAK));

		sWrapper.finishBlock();

		//---
		
		sWrapper.addFinalRow(new JLabel());

		certsPage2.addGenericRow(sGroup);
		certsPage2.finishBlock();
		certsPage2.addFinalRow(new JLabel());
	}
	
	/**
	 * Builds the touch page with three input checkboxes, each initialised from the Game and
	 * written back by save().
	 */
	private void createTouchPage()
	{
		touchPage = new DialogPanel(Theme.LIGHT_BG_COLOR3);
		touchPage.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		DialogPanel sWrapper = new DialogPanel(Theme.LIGHT_BG_COLOR3);
		JPanel sGroup = new DecoratedPanel();
		sGroup.setLayout(new BorderLayout());
		sGroup.add(sWrapper, BorderLayout.CENTER);

		autoRotate = new JCheckBox();
		autoRotate.setSelected(game.autoRotate);
		sWrapper.addCheckbox(lang.get("mobile.settings.input.rotate"), autoRotate);

		multitouch = new JCheckBox();
		multitouch.setSelected(game.multitouch);
		sWrapper.addCheckbox(lang.get("mobile.settings.input.multi"), multitouch);

		disableBackButton = new JCheckBox();
		disableBackButton.setSelected(game.disableBackButton);
		sWrapper.addCheckbox(lang.get("mobile.settings.input.back"), disableBackButton);
		sWrapper.addDescriptionNoSpace(lang.get("mobile.settings.input.back2"));

		accelFramerate = FontPage.createSpinner(60, 0);
		accelFramerate.setValue(game.accelFramerate);
		
		sWrapper.finishBlock();
		
		//--
		
		touchPage.addGenericRow(sGroup);
		touchPage.finishBlock();
		touchPage.addFinalRow(new JLabel());
	}

	/**
	 * Builds the joystick page with two image selectors, outer then inner. Each is an 80 pixel
	 * preview frame plus a button bound to a ProjectImageAction that shows its image in that
	 * frame.
	 */
	private void createJoystickPage()
	{
		GroupButton button;

		joystickPage = new DialogPanel(Theme.LIGHT_BG_COLOR3);
		joystickPage.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		DialogPanel sWrapper = new DialogPanel(Theme.LIGHT_BG_COLOR3);
		JPanel sGroup = new DecoratedPanel();
		sGroup.setLayout(new BorderLayout());
		sGroup.add(sWrapper, BorderLayout.CENTER);

		JPanel iconPanel = new JPanel();
		iconPanel.setOpaque(false);
		iconPanel.setLayout(new BoxLayout(iconPanel, BoxLayout.X_AXIS));

		RoundedPanel imgPanel = new RoundedPanel(0);
		imgPanel.setLayout(new BorderLayout());
		if (game == null)
			imgPanel.setBackground(Theme.BG_COLOR);
		else
			imgPanel.setBackground(Theme.LIGHT_BG_COLOR);

		Dimension d = new Dimension(IMAGE_SELECTOR_SIZE, IMAGE_SELECTOR_SIZE);
		imgPanel.setPreferredSize(d);
		imgPanel.setMinimumSize(d);
		imgPanel.setMaximumSize(d);

		JLabel imageLabel = UI.createImageLabel();
		imgPanel.add(imageLabel, BorderLayout.CENTER);

		button = new GroupButton(0);
		// The action shares imageLabel with the preview frame, so choosing an image updates the
		// preview shown next to the button.
		outerThumbstick = new ProjectImageAction(game, imageLabel, IMAGE_SELECTOR_SIZE_SMALL, IMAGE_SELECTOR_SIZE_SMALL);
		button.setAction(outerThumbstick);

		iconPanel.add(imgPanel);
		iconPanel.add(Box.createHorizontalStrut(10));
		iconPanel.add(button);
		
		sWrapper.addGenericRow(lang.get("mobile.settings.input.joystick.outer"), iconPanel);
		// Loads the current outer joystick image by name. save() then calls cacheIfModified on
		// this action to keep a changed choice.
		outerThumbstick.setGameImage("outer-joystick@4x");
		// Choosing an image marks the first atlas dirty. The game must have an atlas with ID 0.
		button.addActionListener(e -> game.getAtlases().get(0).markAsDirty());
		sWrapper.addDescriptionNoSpace(lang.get("mobile.settings.input.joystick.outer.i"));

		sWrapper.finishBlock();

		//---

		iconPanel = new JPanel();
		iconPanel.setOpaque(false);
		iconPanel.setLayout(new BoxLayout(iconPanel, BoxLayout.X_AXIS));

		imgPanel = new RoundedPanel(0);
		imgPanel.setLayout(new BorderLayout());
		if (game == null)
			imgPanel.setBackground(Theme.BG_COLOR);
		else
			imgPanel.setBackground(Theme.LIGHT_BG_COLOR);

		d = new Dimension(IMAGE_SELECTOR_SIZE, IMAGE_SELECTOR_SIZE);
		imgPanel.setPreferredSize(d);
		imgPanel.setMinimumSize(d);
		imgPanel.setMaximumSize(d);

		imageLabel = UI.createImageLabel();
		imgPanel.add(imageLabel, BorderLayout.CENTER);

		button = new GroupButton(0);
		innerThumbstick = new ProjectImageAction(game, imageLabel, IMAGE_SELECTOR_SIZE_SMALL, IMAGE_SELECTOR_SIZE_SMALL);
		button.setAction(innerThumbstick);

		iconPanel.add(imgPanel);
		iconPanel.add(Box.createHorizontalStrut(10));
		iconPanel.add(button);
		
		sWrapper.addGenericRow(lang.get("mobile.settings.input.joystick.inner"), iconPanel);
		innerThumbstick.setGameImage("inner-joystick@4x");
		button.addActionListener(e -> game.getAtlases().get(0).markAsDirty());
		sWrapper.addDescriptionNoSpace(lang.get("mobile.settings.input.joystick.inner.i"));

		sWrapper.finishBlock();
		
		//--
		
		joystickPage.addGenericRow(sGroup);
		joystickPage.finishBlock();
		joystickPage.addFinalRow(new JLabel());
	}
	
	/**
	 * Builds the splash page. The phone and tablet rows are chosen from appType's selection at
	 * construction time only: TABLET_ONLY omits the phone row, PHONE_ONLY omits the tablet row,
	 * and any other type shows both.
	 */
	private void createLogoPage()
	{
		logoPage = new DialogPanel(Theme.LIGHT_BG_COLOR3);
		logoPage.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		DialogPanel sWrapper = new DialogPanel(Theme.LIGHT_BG_COLOR3);
		JPanel sGroup = new DecoratedPanel();
		sGroup.setLayout(new BorderLayout());
		sGroup.add(sWrapper, BorderLayout.CENTER);
		
		splashScaleMode = new JComboBox<>(new Game.ScaleMode[] { Game.ScaleMode.NO_SCALING, Game.ScaleMode.STRETCH_TO_FIT, Game.ScaleMode.SCALE_TO_FIT_LETTERBOX, Game.ScaleMode.SCALE_TO_FIT_FILL });
		sWrapper.addDropdown("Scale Mode", splashScaleMode, 200);
		splashScaleMode.setSelectedItem(game.iosLaunchScreenScaleMode);

		splashBackground = FontPage.createColorBox(true);
		sWrapper.addColorPicker("Background Color", splashBackground);
		splashBackground.setSelectedColor(game.iosLaunchScreenBackground);

		GroupButton button;

		if(appType.getSelectedItem() != Game.AppType.TABLET_ONLY)
		{
			JPanel iconPanel = new JPanel();
			iconPanel.setOpaque(false);
			iconPanel.setLayout(new BoxLayout(iconPanel, BoxLayout.X_AXIS));
	
			RoundedPanel imgPanel = new RoundedPanel(0);
			imgPanel.setLayout(new BorderLayout());
			imgPanel.setBackground(Theme.LIGHT_BG_COLOR);
	
			Dimension d = new Dimension(IMAGE_SELECTOR_SIZE, IMAGE_SELECTOR_SIZE);
			imgPanel.setPreferredSize(d);
			imgPanel.setMinimumSize(d);
			imgPanel.setMaximumSize(d);
	
			JLabel imageLabel = UI.createImageLabel();
			imgPanel.add(imageLabel, BorderLayout.CENTER);
	
			iconPanel.add(imgPanel);
			iconPanel.add(Box.createHorizontalStrut(10));
	
			splashIphone = new ProjectImageAction(game, imageLabel, IMAGE_SELECTOR_SIZE_SMALL, IMAGE_SELECTOR_SIZE_SMALL);
			// In education mode the choose button is left out, but the action is still created and
			// loaded, so save() can call cacheIfModified on it safely.
			if(!CoreConfig.EDUCATION_MODE.get())
			{
				button = new GroupButton(0);
				button.setAction(splashIphone);
				iconPanel.add(button);
				if(OS.isMacOSX())
				{
					iconPanel.add(Box.createHorizontalStrut(10));
					button = new GroupButton(0);
					// The supplier runs when the button is pressed, so the template uses the
					// orientation and splash scale mode selected at that moment, with the device
					// type fixed to phone.
					button.setAction(new IOSLaunchStoryboardTemplateGenerator.GeneratorAction(
						() -> new IOSLaunchStoryboardTemplateGenerator.MobileDeviceSplashInfo(
							(Game.Orientation) orientation.getSelectedItem(),
							Game.AppType.PHONE_ONLY,
							(Game.ScaleMode) splashScaleMode.getSelectedItem()
						)
					));
					iconPanel.add(button);
				}
			}
			sWrapper.addGenericRow(lang.get("mobile.settings.splash1"), iconPanel);
			splashIphone.setGameImage("iphone-splash-sb");
		}

		//---
		
		if(appType.getSelectedItem() != Game.AppType.PHONE_ONLY)
		{
			JPanel iconPanel = new JPanel();
			iconPanel.setOpaque(false);
			iconPanel.setLayout(new BoxLayout(iconPanel, BoxLayout.X_AXIS));

			RoundedPanel imgPanel = new RoundedPanel(0);
			imgPanel.setLayout(new BorderLayout());
			imgPanel.setBackground(Theme.LIGHT_BG_COLOR);

			Dimension d = new Dimension(IMAGE_SELECTOR_SIZE, IMAGE_SELECTOR_SIZE);
			imgPanel.setPreferredSize(d);
			imgPanel.setMinimumSize(d);
			imgPanel.setMaximumSize(d);

			JLabel imageLabel = UI.createImageLabel();
			imgPanel.add(imageLabel, BorderLayout.CENTER);

			iconPanel.add(imgPanel);
			iconPanel.add(Box.createHorizontalStrut(10));

			splashIpad = new ProjectImageAction(game, imageLabel, IMAGE_SELECTOR_SIZE_SMALL, IMAGE_SELECTOR_SIZE_SMALL);
			if(!CoreConfig.EDUCATION_MODE.get())
			{
				button = new GroupButton(0);
				button.setAction(splashIpad);
				iconPanel.add(button);
				if(OS.isMacOSX())
				{
					iconPanel.add(Box.createHorizontalStrut(10));
					button = new GroupButton(0);
					button.setAction(new IOSLaunchStoryboardTemplateGenerator.GeneratorAction(
						() -> new IOSLaunchStoryboardTemplateGenerator.MobileDeviceSplashInfo(
							(Game.Orientation) orientation.getSelectedItem(),
							Game.AppType.TABLET_ONLY,
							(Game.ScaleMode) splashScaleMode.getSelectedItem()
						)
					));
					iconPanel.add(button);
				}
			}
			sWrapper.addGenericRow(lang.get("mobile.settings.splash3"), iconPanel);
			splashIpad.setGameImage("ipad-splash-sb");
		}

		sWrapper.finishBlock();
		
		//--
		
		logoPage.addGenericRow(sGroup);
		logoPage.finishBlock();
		logoPage.addFinalRow(new JLabel());
	}
	
	/**
	 * Builds the main page with app name, bundle ID, display version and the separate iOS and
	 * Android internal version numbers.
	 */
	private void createMainPage()
	{
		final var androidBundle = game.getAndroidBundle();
		final var iosBundle = game.getIosBundle();
		
		mainPage = new DialogPanel(Theme.LIGHT_BG_COLOR3);
		mainPage.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		DialogPanel sWrapper = new DialogPanel(Theme.LIGHT_BG_COLOR3);
		JPanel sGroup = new DecoratedPanel();
		sGroup.setLayout(new BorderLayout());
		sGroup.add(sWrapper, BorderLayout.CENTER);

		bundleID = new AutoVerifyField(16, this, "");

		appName = new AutoVerifyField(16, this, "");
		appName.disableErrorIcon();

		// Empty bundle values are replaced with placeholders directly in the Android bundle during
		// construction. The following save() then copies them into the iOS bundle as well.
		if (androidBundle.appName.isEmpty())
			androidBundle.appName = "My Game";
		appName.setText(androidBundle.appName);
		sWrapper.addTextFieldRestrictedWidth(lang.get("mobile.settings.basic.name"), appName, 300);
		sWrapper.addDescriptionNoSpace(lang.get("mobile.settings.basic.name.i"));
		sWrapper.addGenericRow("", new JLabel(HTML.WRAPPED_BREAK));

		if (androidBundle.id.isEmpty())
			androidBundle.id = "com.yourname.gamename";
		bundleID.setText(androidBundle.id);
		sWrapper.addTextFieldRestrictedWidth(lang.get("mobile.settings.basic.id"), bundleID, 300);
		sWrapper.addDescriptionNoSpace(lang.get("mobile.settings.basic.id.i"));
		sWrapper.addGenericRow("", new JLabel(HTML.WRAPPED_BREAK));

		bundleVersion = new AutoVerifyField(16, this, "");
		bundleVersion.disableErrorIcon();

		if (androidBundle.version.isEmpty())
			androidBundle.version = "1.0";
		bundleVersion.setText(androidBundle.version);
		sWrapper.addTextFieldRestrictedWidth(lang.get("mobile.settings.basic.version"), bundleVersion, 300);
		sWrapper.addDescriptionNoSpace(lang.get("mobile.settings.basic.version.i"));
		sWrapper.addGenericRow("", new JLabel(HTML.WRAPPED_BREAK));

		internalVersionIOS = FontPage.createSpinner(Integer.MAX_VALUE, 0);
		// An internal version of 0 or below is raised to 1 before the spinner is set. For example,
		// a stored -3 shows and saves as 1.
		if (iosBundle.internalVersion <= 0)
			iosBundle.internalVersion = 1;
		internalVersionIOS.setValue(iosBundle.internalVersion);
		sWrapper.addGenericRow(lang.get("mobile.settings.basic.versioncode2"), FontPage.wrapSpinner(internalVersionIOS, ""));
		sWrapper.addDescriptionNoSpace(lang.get("mobile.settings.basic.versioncode2.i"));
		sWrapper.addGenericRow("", new JLabel(HTML.WRAPPED_BREAK));

		internalVersion = FontPage.createSpinner(Integer.MAX_VALUE, 0);
		if (androidBundle.internalVersion <= 0)
			androidBundle.internalVersion = 1;
		internalVersion.setValue(androidBundle.internalVersion);
		sWrapper.addGenericRow(lang.get("mobile.settings.basic.versioncode"), FontPage.wrapSpinner(internalVersion, ""));
		sWrapper.addDescriptionNoSpace(lang.get("mobile.settings.basic.versioncode.i"));
		sWrapper.addGenericRow("", new JLabel(HTML.WRAPPED_BREAK));
		
		//--

		RoundedPanel imgPanel = new RoundedPanel(0);
		imgPanel.setLayout(new BorderLayout());
		imgPanel.setBackground(Theme.LIGHT_BG_COLOR);

		Dimension d = new Dimension(120, 90);
		imgPanel.setPreferredSize(d);
		imgPanel.setMinimumSize(d);
		imgPanel.setMaximumSize(d);

		JLabel imageLabel = new JLabel();
		imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		imageLabel.setVerticalAlignment(SwingConstants.CENTER);
		imageLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		imageLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
		imageLabel.setForeground(Theme.TEXT_COLOR);
		imgPanel.add(imageLabel, BorderLayout.CENTER);
		
		//--
		
		sWrapper.finishBlock();
		
		//--
		
		mainPage.addGenericRow(sGroup);
		mainPage.finishBlock();
		mainPage.addFinalRow(new JLabel());
	}
	
	/**
	 * Builds the page for iOS root and target SDKs and Android minimum and target versions, plus a
	 * button that opens the tool installation preferences.
	 */
	private void createVersionPage()
	{
		versionPage = new DialogPanel(Theme.LIGHT_BG_COLOR3);
		versionPage.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		DialogPanel sWrapper = new DialogPanel(Theme.LIGHT_BG_COLOR3);
		JPanel sGroup = new DecoratedPanel();
		sGroup.setLayout(new BorderLayout());
		sGroup.add(sWrapper, BorderLayout.CENTER);

		// The list is fetched twice: once for its elements and once for the array size. If the
		// stored SDK is not in the list, the combo keeps its first entry, and an empty list leaves
		// it null, which save() turns into 0.0.
		iOSTargetSDK = new JComboBox<>(XCode.getTargetSDKVersions().toArray(new Version[XCode.getTargetSDKVersions().size()]));
		sWrapper.addDropdown(lang.get("mobile.settings.version.targetsdk"), iOSTargetSDK, 150);
		iOSTargetSDK.setSelectedItem(game.iosTargetSDK);
		
		iOSRootSDK = new JComboBox<>(XCode.getRootSDKVersions().toArray(new Version[XCode.getRootSDKVersions().size()]));
		sWrapper.addDropdown(lang.get("mobile.settings.version.rootsdk"), iOSRootSDK, 150);
		iOSRootSDK.setSelectedItem(game.iosRootSDK);
		
		androidTargetHint = new JLabel();
		androidMinimumHint = new JLabel();
		androidMinVersion = new UpdatingCombo<>(AndroidVersions.getAllVersions(), null);
		sWrapper.addDropdownIconCombo(lang.get("mobile.settings.version.android.min"), androidMinVersion, androidMinimumHint, 250);
		androidMinVersion.setSelectedItem(game.androidMinVersion);
		androidTargetVersion = new UpdatingCombo<>(AndroidVersions.getAllVersions(), null);
		sWrapper.addDropdownIconCombo(lang.get("mobile.settings.version.android.target"), androidTargetVersion, androidTargetHint, 250);
		androidTargetVersion.setSelectedItem(game.androidTargetVersion);
		
		// These hint listeners are attached here, before addListeners adds the save listener. So a
		// selection change updates the warning icon and also saves.
		androidTargetVersion.addActionListener(evt -> refreshAndroidVersionHint(androidTargetVersion));
		androidMinVersion.addActionListener(evt -> refreshAndroidVersionHint(androidMinVersion));
		
		// Shows the hint icons right away, before any selection change.
		refreshAndroidVersionHint(androidTargetVersion);
		refreshAndroidVersionHint(androidMinVersion);
		
		//--

		JButton installToolsButton = new JButton(lang.get("mobile.settings.version.android.install"));
		// invokeLater lets the current button event finish before the settings dialog is hidden
		// and the preferences dialog's tools page is shown.
		installToolsButton.addActionListener(e -> {
			GameSettingsDialog gameSettingsDialog = GameWindows.get(game).getGameSettingsDialog();
			SwingUtilities.invokeLater(() ->
			{
				gameSettingsDialog.setVisible(false);
				SW.get().getApp().getPreferencesDialog().displayToolsPage();
			});
		});
		sWrapper.addButton("", installToolsButton);
		
		//--
		
		sWrapper.finishBlock();
		versionPage.addGenericRow(sGroup);
		versionPage.finishBlock();
		versionPage.addFinalRow(new JLabel());
	}
	
	/**
	 * Creates the right-hand column: the page toolbar on top and the empty viewport in the centre.
	 * It also sets the viewport field that switchTo relies on.
	 */
	public JPanel createEditPanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setBackground(Theme.LIGHT_BG_COLOR);
		
		panel.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createEmptyBorder(0, 0, 0, 0),
			BorderFactory.createMatteBorder(0, 0, 0, 1, Theme.BORDER_COLOR)
		));
		
		// 450 is the preferred width; the height of 1 is overridden by the BorderLayout centre
		// slot this panel is placed in.
		panel.setPreferredSize(new Dimension(450, 1));
		
		panel.add(createToolbar(), BorderLayout.NORTH);
		viewport = new JPanel();
		viewport.setLayout(new BorderLayout());
		panel.add(viewport, BorderLayout.CENTER);
		
		return panel;
	}	
	
	/**
	 * Builds one toggle button per page in a ButtonGroup, so only one stays selected. This page is
	 * the listener, and each button's key becomes the action command that actionPerformed matches.
	 */
	public JPanel createToolbar()
	{
		JPanel buttonPanel = UI.createLightButtonPanel1();
		ButtonGroup group = new ButtonGroup();

		buttonPanel.add(Box.createHorizontalGlue());
		
		// Uses a 2 pixel gap between buttons when styling for Linux and 8 pixels otherwise.
		int strut = (OS.isLinuxForStyling() ? 2 : 8);
		
		JToggleButton b = UI.addMacPreferencesButton("loader.cat.main", buttonPanel, group, "res/common/settings.png", strut, this);
		// Preselects the first button to match the constructor's switchToMain call.
		b.setSelected(true);
		UI.addMacPreferencesButton("general.pages.screen", buttonPanel, group, "res/libraries/image.png", strut, this);
		UI.addMacPreferencesButton("mobile.pages.logo", buttonPanel, group, "res/libraries/image.png", strut, this);
		UI.addMacPreferencesButton("mobile.pages.touch", buttonPanel, group, "res/libraries/touch.png", strut, this);
		UI.addMacPreferencesButton("mobile.pages.joystick", buttonPanel, group, "res/libraries/control.png", strut, this);
		UI.addMacPreferencesButton("mobile.pages.version", buttonPanel, group, "res/libraries/target.png", strut, this);
		UI.addMacPreferencesButton("mobile.pages.certs", buttonPanel, group, "res/libraries/key.png", strut, this);
		UI.addMacPreferencesButton("mobile.pages.certs2", buttonPanel, group, "res/libraries/key.png", strut, this);
		
		buttonPanel.add(Box.createHorizontalGlue());
		
		return buttonPanel;
	}
	
	/**
	 * Maps toolbar commands to pages. Each string must equal a key passed to
	 * addMacPreferencesButton in createToolbar, and any other command is ignored.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		String msg = e.getActionCommand();
		if (msg.equals("loader.cat.main"))
			switchToMain();
		else if (msg.equals("general.pages.screen"))
			switchToGraphics();
		else if (msg.equals("mobile.pages.version"))
			switchToVersion();
		else if (msg.equals("mobile.pages.logo"))
			switchToSplash();
		else if (msg.equals("mobile.pages.touch"))
			switchToTouch();
		else if (msg.equals("mobile.pages.joystick"))
			switchToJoystick();
		else if (msg.equals("mobile.pages.certs"))
			switchToCerts();
		else if (msg.equals("mobile.pages.certs2"))
			switchToCerts2();
	}
	
	/**
	 * Replaces the viewport's content with the given page in a new scroll pane. revalidate and
	 * repaint are needed because Swing does not lay out or redraw after children change on its
	 * own.
	 */
	private void switchTo(JPanel p)
	{
		viewport.removeAll();
		viewport.add(UI.createScrollPaneAsNeeded(p), BorderLayout.CENTER);
		viewport.revalidate();
		viewport.repaint();
	}
	
	//==================================================
	// Switching
	//==================================================	
	
	public void switchToMain()
	{	
		switchTo(mainPage);		
	}
	
	public void switchToGraphics()
	{
		switchTo(graphicsPage);		
	}

	public void switchToVersion()
	{
		switchTo(versionPage);		
	}
	
	public void switchToSplash()
	{	
		switchTo(logoPage);		
	}
	
	public void switchToTouch()
	{	
		switchTo(touchPage);		
	}
	
	public void switchToJoystick()
	{	
		switchTo(joystickPage);		
	}

	public void switchToCerts()
	{	
		switchTo(certsPage);		
	}
	public void switchToCerts2()
	{	
		switchTo(certsPage2);		
	}
	
	//==================================================
	// Saving, Refreshing, Etc.
	//==================================================	

	@Override
	public boolean verifyText(JTextField field, String text)
	{
		// Only the bundle ID field is validated, using VerificationHelper.isValidBundleID on its
		// current text. Every other field passes.
		if(field == bundleID.getTextField())
			return VerificationHelper.isValidBundleID(bundleID.getText());

		return true;
	}

	/**
	 * Pair of fingerprint strings. Either one can be the text "Not Found" when keytool's output
	 * lacks that label.
	 */
	private record ShaFingerprints(String sha1, String sha256) {}
	/**
	 * Runs keytool -list -v on the keystore and extracts the first SHA1 and SHA256 lines from its
	 * output. A null location or password returns "Not Found" for both without starting a process.
	 */
	private ShaFingerprints getSHAFingerprints(String location, String password)
	{
		if(location == null || password == null)
			return new ShaFingerprints("Not Found", "Not Found");
		
		Map<String, String> env = new HashMap<>();
		JDK.addJavaHomeToEnvironment(env);

		String output = ProcessHelper.exeOnPath("keytool")
			.args("-list", "-v", "-keystore", location, "-storepass", password)
			.environment(env)
			.onError(ProcessHelper.PRINT_ERRORS)
			.output();

		String sha1;
		// The value starts right after the label and ends at the next newline. For example, in
		// "SHA1: AB:CD\n", shaLoc + 5 skips the five characters of "SHA1:", and trim drops the
		// space, giving "AB:CD". SHA256 skips seven characters the same way.
		int shaLoc = output.indexOf("SHA1:");
		if(shaLoc != -1)
		{
			int shaEnd = output.indexOf('\n', shaLoc);
			sha1 = output.substring(shaLoc + 5, shaEnd).trim();
		}
		else
			sha1 = "Not Found";
		
		String sha256;
		shaLoc = output.indexOf("SHA256:");
		if(shaLoc != -1)
		{
			int shaEnd = output.indexOf('\n', shaLoc);
			sha256 = output.substring(shaLoc + 7, shaEnd).trim();
		}
		else
			sha256 = "Not Found";
		
		return new ShaFingerprints(sha1, sha256);
	}
	
	/**
	 * A null or empty certificate field falls back to the toolchain's default keystore location,
	 * so the reveal, fingerprint, delete and generate actions all act on the same file.
	 */
	private String getKeystoreLocation()
	{
		if(VerificationHelper.isNullOrEmpty(androidCertificate.getText()))
			return LocationProvider.DefaultLocations.getLocation(AndroidToolchain.ANDROID_DEFAULT_KEYSTORE);
		else
			return androidCertificate.getText();
	}

	/**
	 * Copies every widget into the Game and its two bundles, refreshes launch menus, rebuilds the
	 * Android toolchain issues, and may queue a clean of Android builds. It runs on every wired
	 * widget change, so it must stay cheap and repeatable.
	 */
	@Override
	public void save()
	{
		boolean requiresCleanAndroidBuild = false;
		final var androidBundle = game.getAndroidBundle();
		final var iosBundle = game.getIosBundle();

		// Compared before the bundle ID is overwritten below; after the assignment the two would
		// always be equal.
		if(!androidBundle.id.equals(bundleID.getText()))
			requiresCleanAndroidBuild = true;
		
		// App name, bundle ID and display version are shared by both platforms, while the internal
		// version numbers stay separate per platform.
		androidBundle.appName = iosBundle.appName = appName.getText();
		androidBundle.id = iosBundle.id = bundleID.getText();
		androidBundle.version = iosBundle.version = bundleVersion.getText();
		androidBundle.internalVersion = Integer.parseInt(internalVersion.getValue().toString());
		iosBundle.internalVersion = Integer.parseInt(internalVersionIOS.getValue().toString());

		game.orientation = (Game.Orientation) orientation.getSelectedItem();
		game.appType = (Game.AppType) appType.getSelectedItem();
		game.defaultFramerate = Integer.parseInt(framerate.getValue().toString());
		game.accelFramerate = Integer.parseInt(accelFramerate.getValue().toString());
		game.disableBackButton = disableBackButton.isSelected();
		game.autoRotate = autoRotate.isSelected();
		game.multitouch = multitouch.isSelected();
		
		game.iosLaunchScreenBackground = splashBackground.getSelectedColor();
		game.iosLaunchScreenScaleMode = (Game.ScaleMode) splashScaleMode.getSelectedItem();
		// The splash actions exist only for the rows built at construction. The thumbstick actions
		// are always created by createJoystickPage.
		if(splashIphone != null)
			splashIphone.cacheIfModified();
		if(splashIpad != null)
			splashIpad.cacheIfModified();
		
		innerThumbstick.cacheIfModified();
		outerThumbstick.cacheIfModified();
		
		// An empty SDK list leaves the combo with no selection, so ShortVersion 0.0 and Android
		// version 0 are stored instead of null.
		game.iosRootSDK = iOSRootSDK.getSelectedItem() == null
				? new ShortVersion("0.0")
				: (Version) iOSRootSDK.getSelectedItem();
		
		game.iosTargetSDK = iOSTargetSDK.getSelectedItem() == null
				? new ShortVersion("0.0")
				: (Version) iOSTargetSDK.getSelectedItem();
		
		game.androidMinVersion = androidMinVersion.getSelectedItem() == null
				? new AndroidVersions.AndroidVersion(0)
				: (AndroidVersions.AndroidVersion) androidMinVersion.getSelectedItem();
		
		game.androidTargetVersion = androidTargetVersion.getSelectedItem() == null
				? new AndroidVersions.AndroidVersion(0)
				: (AndroidVersions.AndroidVersion) androidTargetVersion.getSelectedItem();

		game.p12 = certificate.getText();
		game.p12Password = password.getText();
		game.mobileProvisionStore = provision.getText();
		game.mobileProvisionAdHoc = provisionAdHoc.getText();
		game.iosTeamID = iosTeamID.getText();
		
		game.androidCert = androidCertificate.getText();
		game.androidPassword = androidPassword.getText();
		game.androidAlias = androidAlias.getText();

		game.scaleModeIOS = (Game.ScaleMode) scaleModeIOS.getSelectedItem();
		game.scaleModeAndroid = (Game.ScaleMode) scaleModeAndroid.getSelectedItem();

		ScaleFields.writeScales(scaleFieldsIOS, game.iOSScales);
		ScaleFields.writeScales(scaleFieldsAndroid, game.androidScales);

		LaunchConfigurations.refreshMenus();

		Issues issues = game.getIssues();
		// Locks the shared issue list while all Android toolchain issues are removed and
		// recomputed, so repeated saves replace the issues instead of piling up duplicates.
		synchronized(issues)
		{
			issues.removeIf(i -> {
				return i instanceof AndroidToolchain.AndroidToolchainIssue;
			});
			issues.addAll(AndroidToolchain.checkForAndroidTargetIssues(game, game.androidTargetVersion));
			issues.addAll(AndroidToolchain.checkForAndroidMinimumVersionIssues(game, game.androidMinVersion));
		}
		
		// A changed bundle ID invalidates the existing Android build output
		if(requiresCleanAndroidBuild)
		{
			// Build output sits in a folder named after the game under the configured Android
			// build path. The task is queued only if that folder exists now.
			var androidBuildsDir = new File(AndroidToolchain.getConfiguredAndroidBuildPath(), game.getName());
			if(androidBuildsDir.exists())
			{
				TaskManager.runTask(new TaskDefinition("Cleaning Android Builds")
				{
					@Override
					public void runTask(Task task)
					{
						task.setTaskState("Cleaning Android Builds.");
						
						try
						{
							// Checked again because the task runs later, and the folder may be
							// gone by then.
							if(androidBuildsDir.exists())
								FileUtils.deleteDirectory(androidBuildsDir);
						}
						catch(IOException e) { log.error("Failed to clean Android builds: " + androidBuildsDir.getAbsolutePath(), e); }
					}
				});
			}
		}
	}
	
	/**
	 * Reapplies the dialog's scale field state to both checkbox maps and recomputes the Android
	 * target hint.
	 */
	@Override
	public void refresh(GameSettingsDialog settings)
	{
		settings.getGameDialog().refreshScaleFields(scaleFieldsIOS);
		settings.getGameDialog().refreshScaleFields(scaleFieldsAndroid);

		refreshAndroidVersionHint(androidTargetVersion);
	}

	/**
	 * Sets the hint icon and tooltip for either the target or the minimum Android combo, depending
	 * on which field was passed. With no issues, both are cleared.
	 */
	private void refreshAndroidVersionHint(UpdatingCombo<AndroidVersions.AndroidVersion> combo)
	{
		boolean isTarget = (combo == androidTargetVersion);
		JLabel hintLabel = isTarget ? androidTargetHint : androidMinimumHint;
		
		var version = combo.getSelected();
		
		// With no selection, the version already stored in the Game is checked instead.
		if(version == null)
			version = isTarget ? game.androidTargetVersion : game.androidMinVersion;
		
		List<AndroidToolchain.AndroidToolchainIssue> issues;
		if(isTarget)
			issues = AndroidToolchain.checkForAndroidTargetIssues(game, version);
		else
			issues = AndroidToolchain.checkForAndroidMinimumVersionIssues(game, version);
		
		if(issues.isEmpty())
		{
			hintLabel.setIcon(null);
			hintLabel.setToolTipText(null);
			return;
		}

		// A single ERROR issue shows the error icon; otherwise the alert icon is used.
		if(issues.stream().anyMatch(issue -> issue.getSeverity() == Severity.ERROR))
			hintLabel.setIcon(IconLoader.loadIcon("res/common/validate/error.png"));
		else
			hintLabel.setIcon(IconLoader.loadIcon("res/common/validate/alert.png"));
		
		StringBuilder errorBuilder = new StringBuilder();
		for(var issue : issues)
			errorBuilder.append(issue.getInfoText())
						.append("<br>");
		// Drops the trailing separator. For example, two issues give "A<br>B<br>", which is cut by
		// four characters to "A<br>B". The list is non-empty here, so the length is at least four.
		errorBuilder.setLength(errorBuilder.length() - "<br>".length());
		hintLabel.setToolTipText(HTML.wrap(errorBuilder.toString()));
	}
	
	/**
	 * Does nothing. The widgets keep their values, and the Game changes only through save().
	 */
	@Override
	public void reset()
	{
	}
}
