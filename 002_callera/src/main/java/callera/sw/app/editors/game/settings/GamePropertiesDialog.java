/*
 * A Swing dialog that serves three flows: making a new game from a chosen kit, making a new kit,
 * and editing an existing game's settings. For a new game, the first step is the kit page. next()
 * then swaps a freshly built form into the viewport and rebinds the single bottom button to create
 * or save. The form is one panel when creating, or three pages switched by a toolbar when editing.
 * Name and size verifiers decide whether that button is enabled. Confirming runs createNewGame,
 * which builds a blank game or copies a kit folder, or saveChanges, which may rename the project
 * folder before finishSaveSettings copies every field into the Game.
 */
package callera.sw.app.editors.game.settings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import callera.app.comp.ButtonBarFactory;
import callera.app.comp.FlatPaintPanel;
import callera.app.comp.GroupButton;
import callera.app.comp.ProjectImageAction;
import callera.app.comp.Prompt;
import callera.app.comp.RoundedPanel;
import callera.app.comp.UI;
import callera.app.comp.dg.DialogPanel;
import callera.app.comp.dg.MessageDialog;
import callera.app.comp.dg.CalleraDialog;
import callera.app.comp.format.HTML;
import callera.app.comp.text.AutoVerifyField;
import callera.app.comp.text.FieldVerifier;
import callera.app.comp.util.GuiVerificationHelper;
import callera.app.comp.util.GuiVerificationHelper.LabelType;
import callera.app.io.IconLoader;
import callera.app.lists.AbstractList;
import callera.app.lists.ListListener;
import callera.app.lnf.Theme;
import callera.app.main.App;
import callera.app.main.AppCapabilities;
import callera.core.SWC;
import callera.core.api.Choice;
import callera.core.api.VerificationHelper;
import callera.core.api.fs.Locations;
import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskManager;
import callera.core.io.FileHelper;
import callera.core.lib.ProjectLocations;
import callera.core.lib.code.snippet.Snippet;
import callera.core.loc.LanguagePack;
import callera.core.util.OS;
import callera.core.util.ParsingHelper;
import callera.sw.app.editors.font.FontPage;
import callera.sw.app.editors.game.GameSettingsDialog;
import callera.sw.app.editors.game.GameSettingsPage;
import callera.sw.app.lists.game.GameListModel;
import callera.sw.app.lists.game.KitItemRenderer;
import callera.sw.app.lists.game.KitListModel;
import callera.sw.app.main.SW;
import callera.sw.core.Session;
import callera.sw.core.gamesession.controller.GameInterfaceServer;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.game.Game.Scale;
import callera.sw.core.lib.game.Game.ScaleSettings;
import callera.sw.core.lib.game.KitFileWriter;

public final class GamePropertiesDialog extends CalleraDialog implements FieldVerifier, ListListener, ListSelectionListener, ActionListener
{
	/**
	 * Shared by the dialog and its nested panels; the list-model error in
	 * DefaultScaleComboBoxModel also logs through it.
	 */
	private static final Logger log = Logger.getLogger(GamePropertiesDialog.class);
	private static final LanguagePack lang = LanguagePack.get();

	/**
	 * Width used only when editing on non-Linux styling; new-game and new-kit dialogs use 740 and
	 * Linux editing uses 500.
	 */
	private static final int WIDTH = 460;
	private static final int HEIGHT = 550;
	
	/**
	 * Prefilled into the size fields and passed as the fallback to ParsingHelper.parseInt when the
	 * width or height text is read back.
	 */
	private static final int DEFAULT_SCREEN_WIDTH = 640;
	private static final int DEFAULT_SCREEN_HEIGHT = 480;
	
	/**
	 * Null in both creation flows; the edit-only code paths (settings pages, saveChanges,
	 * finishSaveSettings, scale fields) dereference it.
	 */
	private final Game game;
	
	/**
	 * True for both new games and new kits; creatingNewKit further separates the kit flow, so a
	 * new game is creatingNewGame && !creatingNewKit.
	 */
	private final boolean creatingNewGame;
	private final boolean creatingNewKit;
	/**
	 * Set when a non-x1 scale box is ticked; finishSaveSettings shows the reopen message once and
	 * clears it.
	 */
	private boolean dirtyScales;
	
	/**
	 * createButtonPanel assigns both names to the same button, so enabling okButton also enables
	 * Next, and next() turns that button into Create.
	 */
	private JButton okButton, nextButton;
	/**
	 * 0 after a create or save starts, 2 after cancel; the static show methods read it right after
	 * construction.
	 */
	private int result = 0;
	private AutoVerifyField nameField;
	private JLabel errorRow;
	private JButton saveAsButton;
	/**
	 * Logo image action, created only when a game exists; finishSaveSettings caches its image if
	 * modified.
	 */
	private ProjectImageAction act;

	/**
	 * Replaced on every createContentPanel call, so it always refers to the size fields currently
	 * on screen.
	 */
	private SizePanel sizePanel;
	
	private JComboBox<String> physicsField;
	private JComboBox<String> aaField;
	private JComboBox<String> pixelsnapField;
	private JComboBox<String> allowScaleSwitching;
	private JComboBox<String> disposeImagesField;
	private JComboBox<String> telemetryField;
	private JComboBox<String> hxcppDebuggerField;
	private JComboBox<String> hxcppDebugLinkField;
	private JComboBox<String> drawToLayersField;
	/**
	 * Exists only when editing; its model lists just the currently ticked scales.
	 */
	private JComboBox<Game.Scale> defaultScaleField;
	private AutoVerifyField descriptionField;
	private JTextArea haxeExtras;
	private JTextArea openflExtras;

	/**
	 * One checkbox per Scale, keyed in enum order; refreshDefaultScale and the default-scale model
	 * read their selected state.
	 */
	private final EnumMap<Scale, JCheckBox> scaleFields = new EnumMap<>(Scale.class);

	/**
	 * Shows either the kit page or the form, with the instruction bar above it in the new-game
	 * flow.
	 */
	private final JPanel viewport;
	/**
	 * Rebuilt by switchToMainPage; getMainPage moves the current instance into its wrapper.
	 */
	private JComponent mainPage;

	/**
	 * Built once in the constructor and reused whenever the dialog goes back to step one.
	 */
	private final JComponent kitPage;
	private AbstractList<String> kitList;
	private KitListModel kitListModel;

	private final InstructionPanel instPanel;
	private JLabel iconPlaceholder;
	
	/**
	 * Master-icon action, created only in edit mode; finishSaveSettings caches its image if
	 * modified.
	 */
	private ProjectImageAction icon;

	/**
	 * Exists only in edit mode; switchTo replaces its content with the chosen page.
	 */
	private JPanel settingsViewport;
	/**
	 * While creating, the whole form goes into settingsPage; screenPage and otherPage receive rows
	 * only in edit mode.
	 */
	private DialogPanel settingsPage;
	private DialogPanel screenPage;
	private DialogPanel otherPage;

	/**
	 * The full size is the edge of the icon preview box; the small size is used for kit thumbnails
	 * and for the scaled icon image.
	 */
	private static final int IMG_SELECTOR_SIZE = 80;
	private static final int IMG_SELECTOR_SIZE_SMALL = 64;

	/**
	 * Starts at the kit-selection step; returns 0 if creation began or 2 if cancelled.
	 */
	public static int showNewGameDialog(JFrame owner)
	{
		return new GamePropertiesDialog(owner, null, true, false, true).getResult();
	}

	/**
	 * Selects the blank entry and jumps straight to the form, since a kit is always built from
	 * scratch.
	 */
	public static int showNewKitDialog(JFrame owner)
	{
		return new GamePropertiesDialog(owner, null, true, true, true).getResult();
	}

	/**
	 * Built hidden (show is false); the caller decides how to display it, for example by embedding
	 * getMainPage().
	 */
	public static GamePropertiesDialog getEditGameDialog(JFrame owner, Game game)
	{
		return new GamePropertiesDialog(owner, game, false, false, false);
	}
	
	/**
	 * The last boolean decides whether the constructor makes the dialog visible at its end; the
	 * other flags are fixed for the dialog's lifetime.
	 */
	private GamePropertiesDialog(JFrame owner, Game game, boolean creatingNewGame, boolean creatingNewKit, boolean show)
	{
		// Creating uses a 740x550 window; editing uses 570 high and 460 wide, or 500 wide under
		// Linux styling.
		super(owner, creatingNewGame ? (creatingNewKit ? lang.get("dg.kit.new.title") : lang.get("dg.game.new.title")) : lang.get("gamecenter.props"),
				creatingNewGame ? 740 : OS.isLinuxForStyling() ? 500 : WIDTH, creatingNewGame ? 550 : 570, false);
		
		this.game = game;
		this.creatingNewGame = creatingNewGame;
		this.creatingNewKit = creatingNewKit;
		
		// The kit page must exist before next() runs, because next() reads kitList's selection;
		// the form built here is replaced by next().
		instPanel = new InstructionPanel();
		kitPage = createKitPage();
		mainPage = createContentPanel();
		viewport = new JPanel();
		viewport.setOpaque(false);
		viewport.setLayout(new BorderLayout());
		
		// A new game starts at step one; a new kit selects the blank entry and advances; editing
		// advances with no kit selected.
		if(creatingNewGame && !creatingNewKit) 
		{
			switchToKitPage();
		} 
		else 
		{
			if (creatingNewKit) 
			{
				kitList.setSelectedValue(lang.get("dg.game.kits.blank"), true);
				next();
			} 
			else 
			{
				// just show the main content
				next();
			}
		}
		
		// Editing only: fills the fields next() just built, so this must run after next() or the
		// values would land in discarded fields.
		add(viewport, BorderLayout.CENTER);
		
		if(!creatingNewGame)
		{
			// Set after next() because next() installs a new action, which would reset the button
			// text to Create.
			okButton.setText(lang.get("globals.savechanges"));

			nameField.setText(game.getName());
			descriptionField.setText(game.getDescription());
			
			int sWidth = game.getScreenWidth();
			int sHeight = game.getScreenHeight();
					
			// Overrides the 640x480 defaults with the game's saved screen size.
			sizePanel.wField.setText("" + sWidth);
			sizePanel.hField.setText("" + sHeight);
			
			sizePanel.wField.getTextField().setEnabled(true);
			sizePanel.hField.getTextField().setEnabled(true);
		}
		
		// Selecting the first row fires both selection listeners, which enables Next and fills the
		// kit details pane. In the kit flow this replaces the blank selection, but createNewGame
		// checks creatingNewKit first, so the selection no longer matters.
		kitList.setSelectedIndex(0);
		
		// Runs last so the dialog appears only after every field holds its final value.
		setVisible(show);
	}
	
	/**
	 * Overwrites the name field with the name stored on the game; requires a non-null game.
	 */
	public void resetGameName()
	{
		nameField.setText(game.getName());
	}

	/**
	 * Lets this dialog's form act as a GameSettingsPage; refresh and reset do nothing, and save
	 * delegates to saveChanges.
	 */
	public class GamePropertiesMainPage extends JPanel implements GameSettingsPage
	{
		public GamePropertiesMainPage(LayoutManager layout)
		{
			super(layout);
		}

		@Override
		public void refresh(GameSettingsDialog settings) {

		}
		
		@Override
		public void reset() {

		}

		@Override
		public void save()
		{
			saveChanges();
		}
	}

	/**
	 * Builds a new wrapper on each call; adding mainPage here removes it from its previous Swing
	 * parent, so only the latest caller shows it.
	 */
	public GamePropertiesMainPage getMainPage()
	{
		GamePropertiesMainPage p = new GamePropertiesMainPage(new BorderLayout());
		p.add(new TitlePanel(), BorderLayout.NORTH);
		p.add(mainPage, BorderLayout.CENTER);
		return p;
	}

	/**
	 * Null unless in edit mode; this class gives it no action, so the caller must attach one.
	 */
	public JButton getSaveAsButton()
	{
		return saveAsButton;
	}

	private int getResult()
	{
		return result;
	}
	 
	/**
	 * Rebuilding the form replaces every field object, so values typed into the old form are
	 * dropped and must be filled again by the caller.
	 */
	public void switchToMainPage()
	{
		// move to step 2 (settings)
		viewport.removeAll();
		
		if(creatingNewGame && !creatingNewKit)
		{
			viewport.add(instPanel, BorderLayout.NORTH);
		}
		
		mainPage = createContentPanel();
		viewport.add(mainPage, BorderLayout.CENTER);
		viewport.revalidate();
		viewport.repaint();
	}

	/**
	 * Next is enabled unconditionally here; valueChanged later disables it if the selection
	 * becomes empty.
	 */
	public void switchToKitPage()
	{
		// Step 1
		viewport.removeAll();
	
		if(creatingNewGame && !creatingNewKit)
			viewport.add(instPanel, BorderLayout.NORTH);
		
		viewport.add(kitPage, BorderLayout.CENTER);
		viewport.revalidate();
		viewport.repaint();
		nextButton.setEnabled(true);
	}
		
	/**
	 * The step title sits at the left and the hint at the right; the labels are package-visible so
	 * next() can swap in the step-two text.
	 */
	private static final class InstructionPanel extends FlatPaintPanel
	{
		JLabel label;
		JLabel label2;
		
		public InstructionPanel()
		{
			super(FlatPaintPanel.COMMAND_BAR, true);

			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			setBorder(BorderFactory.createMatteBorder(0, 1, 1, 0, Theme.BORDER_COLOR));

			label = UI.createTitleLabel(lang.get("dg.game.step1"));
			
			add(Box.createRigidArea(new Dimension(5, 30)));

			add(label);
			add(Box.createHorizontalGlue());
			
			label2 = UI.createNormalLabel(lang.get("dg.game.step1.info"));
			add(label2);

			add(Box.createHorizontalStrut(5));
		}
	}

	/**
	 * Lists the kits plus a blank entry in a fixed-width list on the left. The dialog's own
	 * selection listener manages Next; the lambda fills the right-hand pane with the kit's name,
	 * description and logo.
	 */
	public JComponent createKitPage()
	{
		final JLabel l = UI.createLabel("");
		final ImageIcon icon = new ImageIcon();
		JPanel wrapper = new JPanel(new BorderLayout());
		
		// Cell width and height handed to KitItemRenderer, alongside the 64-pixel thumbnail size.
		int ITEM_WIDTH = 64;
		int ITEM_HEIGHT = 64;		

		kitList = new AbstractList<String>
		(
			null,
			new KitItemRenderer(GamePropertiesDialog.IMG_SELECTOR_SIZE_SMALL, GamePropertiesDialog.IMG_SELECTOR_SIZE_SMALL, ITEM_WIDTH, ITEM_HEIGHT),
			this,
			kitListModel = new KitListModel(false, false),
			160, 34
		);

		kitList.enablePlainMode();
		kitList.setFixedCellWidth(340);
		
		// The blank choice is appended after whatever kits the model already loaded; createNewGame
		// and the description lambda recognise it by this same localized string.
		kitListModel.addElement(lang.get("dg.game.kits.blank"));
		kitList.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		kitList.setBackground(Theme.EDITOR_BG_COLOR);

		kitList.addListSelectionListener(this);
		
		// Ignores intermediate events during a drag and the null selection after the list is
		// cleared.
		kitList.addListSelectionListener(e -> {
			if (e.getValueIsAdjusting() || kitList.getSelectedValue() == null)
			{
				return;
			}

			String desc = "";
			String gameName = kitList.getSelectedValue().toString();

			if (gameName.equals(lang.get("dg.game.kits.blank")))
			{
				desc = lang.get("dg.game.kits.blank.desc");
			}
			else
			{
				// Reads the desc attribute of the kit's game.xml. The file name is appended
				// straight to the location string, so that string must end with a separator. On an
				// IOException the error is logged and the description stays empty.
				try
				{
					String url = Locations.getGameLocation(gameName);
					String str = FileUtils.readFileToString(new File(url + "game.xml"));
					Document doc = FileHelper.readXMLFromString(str);
					Element root = doc.getDocumentElement();
					desc = root.getAttribute("desc");
				}
				catch (IOException ex)
				{
					log.error(ex.getMessage(), ex);
				}
			}

			// Shows the name in a huge bold font, then two line breaks, then the description in a
			// small font.
			l.setText(HTML.wrap(new HTML(gameName).hugeFont().bold() + "<br><br>" + new HTML(desc).smallFont()));

			// Prefers the big logo, then the normal logo, then the bundled default icon; the blank
			// entry has no folder of its own, so it normally falls to the default.
			ProjectLocations files = ProjectLocations.fromPath(Locations.getGameLocation(gameName));
			File file = files.getFile(ProjectLocations.LOGO_FILE);
			File fileBig = files.getFile(ProjectLocations.LOGO_FILE_BIG);
			if (fileBig.exists())
			{
				Image img = new ImageIcon(fileBig.getAbsolutePath()).getImage();
				icon.setImage(img);
			}
			else if (file.exists())
			{
				Image img = new ImageIcon(file.getAbsolutePath()).getImage();
				icon.setImage(img);
			}
			else
			{
				Image img = IconLoader.loadIcon("res/dialogs/game/icon_default.png").getImage();
				icon.setImage(img);
			}
			// Repaints the whole dialog because changing the shared ImageIcon's image does not by
			// itself refresh the label showing it.
			repaint();
		});

		// Passed to the list after the listeners are attached, before the list is wrapped in its
		// scroll pane.
		kitList.disableCreateNew();

		JScrollPane scroller = UI.createScrollPane(kitList);
		scroller.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Theme.BORDER_COLOR));

		JPanel details = new JPanel();
		details.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		details.setLayout(new BoxLayout(details, BoxLayout.Y_AXIS));
		details.setOpaque(true);
		details.setBackground(Theme.BG_COLOR);
		details.add(new JLabel(icon));
		details.add(Box.createVerticalStrut(20));
		details.add(l);
		details.add(Box.createVerticalGlue());

		JPanel westWrapper = new JPanel(new BorderLayout());
		westWrapper.add(scroller, BorderLayout.CENTER);

		wrapper.add(westWrapper, BorderLayout.WEST);
		wrapper.add(details, BorderLayout.CENTER);

		return wrapper;
	}
	
	//Item chosen
	public void valueChanged(ListSelectionEvent e)
	{
		if(e.getValueIsAdjusting())
		{
			return;
		}

		refreshButtonStates();
	}
	
	private void refreshButtonStates()
	{
		// An index of -1 means nothing is selected, which disables Next so an empty selection
		// cannot advance.
		if(kitList.getSelectedIndex() != -1)
		{
			somethingSelected();
		}
		else
		{
			nothingSelected();
		}
	}
	
	private void somethingSelected()
	{
		nextButton.setEnabled(true);
	}
	
	private void nothingSelected()
	{
		nextButton.setEnabled(false);
	}
	
	//Item was "double-clicked"
	public void pickedItem(Object value)
	{
		next();
	}		
	
	/**
	 * Used only in edit mode, where settingsViewport exists; each page is wrapped in a scroll pane
	 * that appears only when needed.
	 */
	private void switchTo(JComponent p)
	{
		settingsViewport.removeAll();
		settingsViewport.add(UI.createScrollPaneAsNeeded(p), BorderLayout.CENTER);
		settingsViewport.revalidate();
		settingsViewport.repaint();
	}

	/**
	 * Each button's action command is its language key, which actionPerformed matches to choose a
	 * page. The third page is offered only when advanced settings are enabled.
	 */
	private JPanel createSettingsToolbar()
	{
		JPanel buttonPanel = UI.createLightButtonPanel1();
		ButtonGroup group = new ButtonGroup();
		
		JToggleButton b = UI.addMacPreferencesButton("general.pages.main", buttonPanel, group, "res/common/settings.png", this);
		b.setSelected(true);
		
		UI.addMacPreferencesButton("general.pages.screen", buttonPanel, group, "res/libraries/image.png", this);
		
		if (SWC.get(AppCapabilities.class).advancedSettingsEnabled())
		{
			UI.addMacPreferencesButton("general.pages.other", buttonPanel, group, "res/libraries/target.png", this);
		}
		
		buttonPanel.add(Box.createHorizontalGlue());
		return buttonPanel;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Commands other than the three page keys are ignored.
		String msg = e.getActionCommand();
		
		if(msg.equals("general.pages.main"))
		{
			switchTo(settingsPage);
		}
		else if(msg.equals("general.pages.screen"))
		{
			switchTo(screenPage);
		}
		else if(msg.equals("general.pages.other"))
		{
			switchTo(otherPage);
		}
	}
	
	/**
	 * Builds one DialogPanel when creating. When editing, it moves the local panel reference to
	 * screenPage and then otherPage at section boundaries, so the same code fills three pages.
	 * Every call creates new field objects and rebinds the fields above.
	 */
	@Override
	public JComponent createContentPanel() 
	{
		// Edit mode is exactly the not-creating case; the two names mark which branches concern
		// page layout and which concern game data.
		boolean fromSettingsPage = !creatingNewGame;
		DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR);
		
		settingsPage = panel;
		screenPage = new DialogPanel(Theme.LIGHT_BG_COLOR);
		otherPage = new DialogPanel(Theme.LIGHT_BG_COLOR);
			
		JLabel l;
	
/*======================================================*\
( Basic Page
\*======================================================*/
		
		iconPlaceholder = new JLabel("", JLabel.CENTER);
		// The placeholder is shown only while creating; next() puts the selected kit's logo into
		// it.
		if (creatingNewGame)
		{
			panel.addGenericRow(iconPlaceholder);
			panel.finishBlock();
		}

		if (!creatingNewGame)
		{
			panel.finishBlock();
		}
		
		// The basic-info header is shown only while creating.
		if(!fromSettingsPage)
		{
			panel.addHeader(lang.get("dg.game.new.info.basic"));
		}
		
		int nameFieldWidth = 200;
		
		errorRow = panel.createErrorLabel();
		nameField = new AutoVerifyField(16, this, "");
		nameField.disableErrorIcon();
			
		// When editing, the name cannot be typed over and a save-as button sits beside it; when
		// creating, the field is editable with its own error row.
		if (fromSettingsPage)
		{
			saveAsButton = new GroupButton(4);
			nameField.getTextField().setEditable(false);
			panel.addExpandableTextFieldButtonCombo(lang.get("dg.game.new.info.name"), nameField, saveAsButton);
		}
		else
		{
			panel.addTextField(lang.get("dg.game.new.info.name"), nameField, errorRow, nameFieldWidth);
		}
	
		panel.addDescriptionNoSpace("Only use letters, numbers and spaces.");
		panel.addGenericRow("", new JLabel(HTML.WRAPPED_BREAK));

		// Always created because createNewGame and finishSaveSettings read it, but shown only when
		// editing, so a new game gets an empty description.
		descriptionField = new AutoVerifyField(16, this, "");
		descriptionField.disableErrorIcon();
		descriptionField.setText("");
		
		if(!creatingNewGame)
			panel.addTextField(lang.get("actor.description"), descriptionField);
		
		//--------------------------------------------------------------
		//Logo
		//--------------------------------------------------------------
		
		JPanel logoPanel = new JPanel();
		logoPanel.setOpaque(false);
		logoPanel.setLayout(new BoxLayout(logoPanel, BoxLayout.X_AXIS));
		
		RoundedPanel imgPanel = new RoundedPanel(0);
		imgPanel.setLayout(new BorderLayout());
		// A darker background marks the empty state when there is no game to take a logo from.
		imgPanel.setBackground(game == null ? Theme.BG_COLOR : Theme.LIGHT_BG_COLOR);
		Dimension d = new Dimension(160, 120);
		imgPanel.setPreferredSize(d);
		imgPanel.setMinimumSize(d);
		imgPanel.setMaximumSize(d);
		
		JLabel imageLabel = new JLabel();
		imageLabel.setHorizontalAlignment(JLabel.CENTER);
		imageLabel.setVerticalAlignment(JLabel.CENTER);
		imageLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		imageLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
		imageLabel.setForeground(Theme.TEXT_COLOR);
		imgPanel.add(imageLabel, BorderLayout.CENTER);
		
		// The logo picker needs an existing game, so it appears only when editing.
		if(game != null)
		{
			GroupButton button = new GroupButton(0);	
			Dimension d2 = new Dimension(160, 25);
			button.setPreferredSize(d2);
			button.setMinimumSize(d2);
			button.setMaximumSize(d2);
			
			act = new ProjectImageAction(game, imageLabel);
			button.setAction(act);
			
			logoPanel.add(imgPanel);
			logoPanel.add(Box.createHorizontalStrut(10));
			logoPanel.add(button);
			logoPanel.add(Box.createHorizontalStrut(25));
			
			l = new JLabel(HTML.wrap(lang.get("dg.game.logo.info")));
			l.setForeground(Theme.TEXT_COLOR_FADED);
			l.setIcon(IconLoader.loadIcon("res/common/validate/required.png"));
			l.setIconTextGap(5);
			logoPanel.add(l);
			logoPanel.add(Box.createHorizontalGlue());
			
			panel.addGenericRow(lang.get("dg.game.logo"), logoPanel);
			
			// Loads the game's current logo into imageLabel through the action.
			act.setGameImage("logo");
		}
		
		// The icon picker is likewise edit-only; its action scales images to the small selector
		// size.
		if(fromSettingsPage)
		{
			JPanel iconPanel = new JPanel();
			iconPanel.setOpaque(false);
			iconPanel.setLayout(new BoxLayout(iconPanel, BoxLayout.X_AXIS));

			imgPanel = new RoundedPanel(0);
			imgPanel.setLayout(new BorderLayout());
			
			if (game == null)
			{
				imgPanel.setBackground(Theme.BG_COLOR);
			}
			else
			{
				imgPanel.setBackground(Theme.LIGHT_BG_COLOR);
			}
			
			d = new Dimension(IMG_SELECTOR_SIZE, IMG_SELECTOR_SIZE);
			imgPanel.setPreferredSize(d);
			imgPanel.setMinimumSize(d);
			imgPanel.setMaximumSize(d);
			
			imageLabel = UI.createImageLabel();
			imgPanel.add(imageLabel, BorderLayout.CENTER);
			
			GroupButton button = new GroupButton(0);
			Dimension d2 = new Dimension(160, 25);
			button.setPreferredSize(d2);
			button.setMinimumSize(d2);
			button.setMaximumSize(d2);
			
			icon = new ProjectImageAction(game, imageLabel, IMG_SELECTOR_SIZE_SMALL, IMG_SELECTOR_SIZE_SMALL);
			button.setAction(icon);
			
			iconPanel.add(imgPanel);
			iconPanel.add(Box.createHorizontalStrut(10));
			iconPanel.add(button);
			
			panel.addGenericRow(lang.get("dg.game.icon"), iconPanel);
			icon.setGameImage("master-icon");
			panel.addDescriptionNoSpace(lang.get("dg.game.icon.info"));
		}
		
		panel.finishBlock();
		
		// In edit mode the basic page ends here and the size section starts on the screen page.
		if(fromSettingsPage)
		{
			panel.addVerticalGlue();
			panel = screenPage;
		}
		
	/*======================================================*\
	( Screen Page
	\*======================================================*/
		
		panel.addHeader(lang.get("dg.game.new.info.size"));
		
		// The size fields are placed with a leading FlowLayout so they keep their preferred width
		// beside the hint label.
		JPanel sPanel = new JPanel();
		sPanel.setOpaque(false);
		sPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));
		
		sizePanel = new SizePanel();
		sizePanel.setOpaque(false);
		
		sPanel.add(sizePanel);
		
		JPanel test = new JPanel();
		test.setLayout(new BorderLayout());
		test.setOpaque(false);
		test.setBackground(Theme.LIGHT_BG_COLOR);
		test.add(sPanel, BorderLayout.WEST);
		
		l = new JLabel(HTML.wrap(lang.get("dg.game.new.info.size.info")));
		l.setIcon(IconLoader.loadIcon("res/common/validate/required.png"));
		l.setIconTextGap(5);
		l.setForeground(Theme.TEXT_COLOR_FADED);
		l.setBorder(BorderFactory.createEmptyBorder(0, 30, 0, 0));
		test.add(l, BorderLayout.CENTER);
		
		panel.addGenericRow(test);
		panel.finishBlock();
		
		panel.finishBlock();

	/*======================================================*\
	( Other Page
	\*======================================================*/
		
		if(fromSettingsPage)
		{
			// In edit mode the advanced section moves to the third page.
			panel.addVerticalGlue();
			panel = otherPage;
		}
		
		// In every on/off box index 0 means on and index 1 means off; physicsField's index is
		// stored directly as game.physicsMode.
		physicsField = new JComboBox<>(new String[]{ lang.get("dg.game.phys1"), lang.get("dg.game.phys2")});
		aaField = new JComboBox<>(new String[]{ lang.get("globals.on"), lang.get("globals.off")});
		pixelsnapField = new JComboBox<>(new String[]{ lang.get("globals.on"), lang.get("globals.off")});
		allowScaleSwitching = new JComboBox<>(new String[]{ lang.get("globals.on"), lang.get("globals.off")});
		telemetryField = new JComboBox<>(new String[]{ lang.get("globals.on"), lang.get("globals.off")});
		hxcppDebuggerField = new JComboBox<>(new String[]{ lang.get("globals.on"), lang.get("globals.off")});
		hxcppDebugLinkField = new JComboBox<>(new String[]{ lang.get("globals.on"), lang.get("globals.off")});
		disposeImagesField = new JComboBox<>(new String[]{ lang.get("globals.on"), lang.get("globals.off")});
		drawToLayersField = new JComboBox<>(new String[]{ lang.get("globals.on"), lang.get("globals.off")});
	
		// Loads the game's values. allowScaleSwitching is inverted: forceHiResAssets true selects
		// index 1 (off), so on means forceHiResAssets is false.
		if(game != null)
		{
			physicsField.setSelectedIndex(game.physicsMode);
			aaField.setSelectedIndex(game.antialias ? 0 : 1);
			pixelsnapField.setSelectedIndex(game.pixelsnap ? 0 : 1);
			allowScaleSwitching.setSelectedIndex(game.forceHiResAssets ? 1 : 0);
			telemetryField.setSelectedIndex(game.telemetry ? 0 : 1);
			hxcppDebuggerField.setSelectedIndex(game.hxcppDebugger ? 0 : 1);
			hxcppDebugLinkField.setSelectedIndex(game.hxcppDebugLink ? 0 : 1);
			disposeImagesField.setSelectedIndex(game.disposeImages ? 0 : 1);
			drawToLayersField.setSelectedIndex(game.drawToLayers ? 0 : 1);
		}
		
		// Editing only. When auto-update is enabled and the interface server has connected
		// clients, any change saves all fields at once and pushes the game config to those
		// clients.
		if(!creatingNewGame)
		{
			ActionListener gamePropertyUpdatedListener = (ActionEvent a) -> 
				{ 
					// only send changes if gci server is running
					if(Session.instance().isGCIAutoupdateEnabled())
					{
						// The instanceof test also rejects a null result, so no running server
						// means no update.
						Object serverObj = SWC.get(GameInterfaceServer.class);

						if (serverObj instanceof GameInterfaceServer)
						{
							GameInterfaceServer server = (GameInterfaceServer) serverObj;
						
							if (server !=  null && !server.getClients().isEmpty()) 
							{
								saveChanges();
								server.sendGameConfig();
							}
						}
					}
				};
				
			physicsField.addActionListener(gamePropertyUpdatedListener);
			aaField.addActionListener(gamePropertyUpdatedListener);
			pixelsnapField.addActionListener(gamePropertyUpdatedListener);
			allowScaleSwitching.addActionListener(gamePropertyUpdatedListener);
			telemetryField.addActionListener(gamePropertyUpdatedListener);
			hxcppDebuggerField.addActionListener(gamePropertyUpdatedListener);
			hxcppDebugLinkField.addActionListener(gamePropertyUpdatedListener);
			disposeImagesField.addActionListener(gamePropertyUpdatedListener);
			drawToLayersField.addActionListener(gamePropertyUpdatedListener);

			l = new JLabel(HTML.wrap(lang.get("dg.game.phys")));
			l.setForeground(Theme.TEXT_COLOR_FADED);
			l.setIcon(IconLoader.loadIcon("res/common/validate/required.png"));
			l.setIconTextGap(10);
			panel.addDropdownIconCombo(lang.get("globals.physics"), physicsField, l, nameFieldWidth);

			l = new JLabel(HTML.wrap("Keeps the image smooth when rotating or scaling actors."));
			l.setForeground(Theme.TEXT_COLOR_FADED);
			l.setIcon(IconLoader.loadIcon("res/common/validate/required.png"));
			l.setIconTextGap(10);
			panel.addDropdownIconCombo(lang.get("globals.aa"), aaField, l, nameFieldWidth);

			l = new JLabel(HTML.wrap("Snap actor images to the pixel grid."));
			l.setForeground(Theme.TEXT_COLOR_FADED);
			l.setIcon(IconLoader.loadIcon("res/common/validate/required.png"));
			l.setIconTextGap(10);
			panel.addDropdownIconCombo("Pixel-Snapping", pixelsnapField, l, nameFieldWidth);

			l = new JLabel(HTML.wrap("Allow asset scale to be changed at runtime <br>depending on game window size."));
			l.setForeground(Theme.TEXT_COLOR_FADED);
			l.setIcon(IconLoader.loadIcon("res/common/validate/required.png"));
			l.setIconTextGap(10);
			panel.addDropdownIconCombo("Allow Scale Switching", allowScaleSwitching, l, nameFieldWidth);
			
			l = new JLabel(HTML.wrap("Allow drawing shapes and actors onto layers. <br>This was the shape-drawing mode before Callera 4.2."));
			l.setForeground(Theme.TEXT_COLOR_FADED);
			l.setIcon(IconLoader.loadIcon("res/common/validate/required.png"));
			l.setIconTextGap(10);
			panel.addDropdownIconCombo("Draw Directly on Layers", drawToLayersField, l, nameFieldWidth);

			l = new JLabel(HTML.wrap("Free up memory taken by graphics <br>after sending them to the gpu."));
			l.setForeground(Theme.TEXT_COLOR_FADED);
			l.setIcon(IconLoader.loadIcon("res/common/validate/required.png"));
			l.setIconTextGap(10);
			panel.addDropdownIconCombo("Dispose Images", disposeImagesField, l, nameFieldWidth);

			l = new JLabel(HTML.wrap("Enable frame-by-frame performance analysis."));
			l.setForeground(Theme.TEXT_COLOR_FADED);
			l.setIcon(IconLoader.loadIcon("res/common/validate/required.png"));
			l.setIconTextGap(10);
			panel.addDropdownIconCombo("Telemetry", telemetryField, l, nameFieldWidth);
			
			l = new JLabel(HTML.wrap("Enable HXCPP debugger."));
			l.setForeground(Theme.TEXT_COLOR_FADED);
			l.setIcon(IconLoader.loadIcon("res/common/validate/required.png"));
			l.setIconTextGap(10);
			panel.addDropdownIconCombo("HXCPP Debugger", hxcppDebuggerField, l, nameFieldWidth);
			
			
			panel.addDescriptionNoSpace("To start a debugging session, the hxcpp debugger must be already running when the game is started.");
	
			l = new JLabel(HTML.wrap("Include native debugging symbols in compiled code."));
			l.setForeground(Theme.TEXT_COLOR_FADED);
			l.setIcon(IconLoader.loadIcon("res/common/validate/required.png"));
			l.setIconTextGap(10);
			panel.addDropdownIconCombo("HXCPP Debug Symbols", hxcppDebugLinkField, l, nameFieldWidth);

			// Must run before the default-scale box is built, because its model reads scaleFields.
			createProjectScaleFields();
			// Swing notifies the most recently added listener first, so the scale listener is
			// added again after the live-update one to run before it.
			for (JCheckBox box : scaleFields.values())
			{
				// The listeners are read first so the removal loop and the re-adding loop work
				// from one fixed snapshot.
				ActionListener[] scaleListeners = box.getActionListeners();
				for (ActionListener sl : scaleListeners)
				{
					box.removeActionListener(sl);
				}
				box.addActionListener(gamePropertyUpdatedListener);
				for (ActionListener sl : scaleListeners)
				{
					box.addActionListener(sl);
				}
			}
			panel.addCheckboxRow("Project Scales", scaleFields.values());
			panel.addDescriptionNoSpace("Exclude high-resolution assets to reduce the project size.<br>Use Debug > Game > Clean Unused Files to delete the assets after excluding a scale.");

			l = new JLabel(HTML.wrap("Default scale for importing and editing graphics."));
			l.setForeground(Theme.TEXT_COLOR_FADED);
			l.setIcon(IconLoader.loadIcon("res/common/validate/required.png"));
			l.setIconTextGap(10);

			// The model shows only ticked scales; the game's saved default is then selected among
			// them.
			defaultScaleField = new JComboBox<>(new DefaultScaleComboBoxModel(scaleFields));
			panel.addDropdownIconCombo("Default Scale", defaultScaleField, l, nameFieldWidth);
			defaultScaleField.setSelectedItem(game.defaultProjectScale);

			// Free-form extra lines for the Haxe project file, loaded from and saved back to
			// game.haxeExtras.
			haxeExtras = new JTextArea(10, 5);
			haxeExtras.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			haxeExtras.setText(game.haxeExtras);
			haxeExtras.setLineWrap(true);
			haxeExtras.setWrapStyleWord(true);

			JScrollPane scroll = UI.createScrollPane(haxeExtras);
			panel.addGenericRow("Haxe Flags", scroll);
			panel.addDescriptionNoSpace("Add additional lines to the Haxe project file.");
			panel.addSpacerRow();

			openflExtras = new JTextArea(10, 5);
			openflExtras.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			openflExtras.setText(game.openflExtras);
			openflExtras.setLineWrap(true);
			openflExtras.setWrapStyleWord(true);

			JScrollPane scroll2 = UI.createScrollPane(openflExtras);
			panel.addGenericRow("OpenFL Settings", scroll2);
			panel.addDescriptionNoSpace("Add additional lines to the OpenFL project file.");

			panel.finishBlock();
		}

		panel.finishBlock();
		panel.addVerticalGlue();
		
		// Sets the button state to match the newly built name field.
		verify();

		// Edit mode returns a toolbar over a viewport, starting on the basic page; creation
		// returns the single panel.
		if(fromSettingsPage)
		{
			settingsViewport = new JPanel(new BorderLayout());
			
			JPanel p = new JPanel(new BorderLayout());
			p.add(createSettingsToolbar(), BorderLayout.NORTH);
			p.add(settingsViewport, BorderLayout.CENTER);
			
			switchTo(settingsPage);	
			return p;
		}
		
		return panel;
	}
	
	/**
	 * Rebuilds the form, shows step-two text and the kit's logo when a kit is selected, and makes
	 * the shared button run create or save.
	 */
	public void next() 
	{		
		switchToMainPage();
		
		// In the edit flow no kit is selected, so the instruction labels and placeholder keep
		// their defaults.
		if (kitList != null && kitList.getSelectedValue() != null)
		{
			String selectedValue = kitList.getSelectedValue();
			
			instPanel.label.setText(lang.get("dg.game.step2", selectedValue));
			instPanel.label2.setText(lang.get("dg.game.step2.info"));

			// Only the normal logo is tried here, not the big one, and the placeholder stays empty
			// if it is missing.
			File imgFile = ProjectLocations.fromPath(Locations.getGameLocation(selectedValue)).getFile(ProjectLocations.LOGO_FILE);
			if(imgFile.exists())
			{
				iconPlaceholder.setIcon(new ImageIcon(imgFile.getAbsolutePath()));
			}		
		}
		
		String buttonText = lang.get("globals.create");
		// Replacing the action also replaces the Next behaviour, since okButton and nextButton are
		// one button; creatingNewGame picks create or save.
		okButton.setAction(new AbstractAction(buttonText)
		{			
			public void actionPerformed(ActionEvent e) 
			{
				if(verify()) 
				{
					if(creatingNewGame)
						createNewGame();
					else
						saveChanges();
				}
			}
		});
		
		// Sets the new button's enabled state from the current name field.
		verify();
	}
	
	/**
	 * Three GroupButtons: the samples button on the left, and the shared Next/OK button with
	 * Cancel on the right.
	 */
	public JPanel createButtonPanel() 
	{
		nextButton = new GroupButton(0);
		okButton = nextButton;
		JButton cancelButton = new GroupButton(0);
		JButton getButton = new GroupButton(0);
		
		String buttonText = "Get Sample Games / Kits";
		
		// Opens the samples web page in a browser and then closes the dialog as a cancel.
		getButton.setAction(new AbstractAction(buttonText)
		{
			public void actionPerformed(ActionEvent e) 
			{
				App.showWebpage("https://www.site.example/developers/samples/");
				cancel();
			}
		});
		
		buttonText = lang.get("globals.next");
		
		nextButton.setAction(new AbstractAction(buttonText)
		{
			public void actionPerformed(ActionEvent e) 
			{
				next();
			}
		});
		
		cancelButton.setAction(new AbstractAction(lang.get("globals.cancel"))
		{			
			public void actionPerformed(ActionEvent e) 
			{
				cancel();
			}
		});
		
		return ButtonBarFactory.createCurvedButtonBar
		(
			new AbstractButton[] {getButton},
			new AbstractButton[] {nextButton, cancelButton}, 
			0, true
		);
	}
	
	/**
	 * Hides without saving anything; result 2 tells the static show methods the user cancelled.
	 */
	public void cancel()
	{
		result = 2;
		setVisible(false);
	}
	
	/**
	 * Runs the name field's verification, which calls back into verifyText, and mirrors the
	 * outcome on the OK button.
	 */
	private boolean verify() 
	{
		boolean ok = nameField.verify();
		okButton.setEnabled(ok);
		return ok;
	}
	
	/**
	 * Checks only the name field; the description field shares this verifier but always passes.
	 * With several faults, the message priority is duplicate, then empty, then invalid characters.
	 */
	public boolean verifyText(JTextField field, String text)
	{
		boolean result = true;
		
		if(field.equals(nameField.getTextField()))
		{
			// For example an empty name gives empty=true and a REQUIRED message; "Foo" while
			// another game named "foo" exists is a duplicate and gives an ERROR.
			boolean empty = VerificationHelper.isNullOrEmpty(text.toString());
			boolean duplicateName = gameExists(text, game);
			boolean invalidChars = !VerificationHelper.isValidGameName(text);

			result = !empty && !duplicateName && !invalidChars;
	
			if(duplicateName)
			{
				GuiVerificationHelper.refreshErrorLabel(errorRow, lang.get("actor.warning.name"), LabelType.ERROR);
			}
			
			else if(empty)
			{
				GuiVerificationHelper.refreshErrorLabel(errorRow, lang.get("actor.warning.blank"), LabelType.REQUIRED);
			}
			
			else if(invalidChars)
			{
				GuiVerificationHelper.refreshErrorLabel(errorRow, lang.get("actor.warning.name.invalid"), LabelType.ERROR);
			}
			
			else if(result)
			{
				GuiVerificationHelper.refreshErrorLabel(errorRow, lang.get("globals.ok"), LabelType.OK);
			}
	
			nameField.setState(result);
		}
	
		// The button follows the field's bad-input flag rather than this single result.
		okButton.setEnabled(!nameField.isBadInput());
		return result;
	}
	
	/**
	 * A name counts as a duplicate only if it is listed as a game or a kit (they share the games
	 * folder) and is not this game's own name, compared ignoring case. Editing "Foo" to "foo" is
	 * therefore not a duplicate. With no game (creation), any listed name is a duplicate.
	 */
	private static boolean gameExists(String name, Game thisGame)
	{
		return (new GameListModel().contains(name) || new KitListModel(true, true).contains(name)) && (thisGame == null || !name.equalsIgnoreCase(thisGame.getName()));
	}

	/**
	 * There are two paths. A blank game or a new kit is built, saved (a new kit with its kit.xml,
	 * so the new-game dialog offers it), unloaded and reopened by name inside a task. A kit is
	 * instead copied into a new folder and its game.xml is rewritten.
	 */
	public void createNewGame()
	{
		// Reset to 0 so the static show methods report a started creation.
		result = 0;
		File copiedGame = null;
		
		try
		{
			// A new kit or the blank entry is built from scratch; anything else is copied from the
			// kit folder.
			if (creatingNewKit|| kitList.getSelectedValue().equals(lang.get("dg.game.kits.blank")))
			{
				log.info("Creating a " + (creatingNewKit ? "new kit" : "blank game."));

				// The lambda reads the name, description and size fields when the task runs.
				TaskManager.runTask("Creating Game", (Task task) -> {
					// The last argument marks the new project as a kit when creatingNewKit is set.
					Game game = Game.createNew(task, nameField.getText(), descriptionField.getText(), sizePanel.getScreenWidth(), sizePanel.getScreenHeight(), creatingNewKit);
					game.finishLoading(task);
					SW.get().getApp().saveProject(task, game);
					if (creatingNewKit)
					{
						KitFileWriter.write(game);
					}

					// The game object is unloaded, then the project is opened again by name.
					game.unload();
					SW.get().getApp().tryOpenProject(game.getName());
				});
			} 
			else
			{
				String oldName = kitList.getSelectedValue();
				String newName = nameField.getText();
				
				log.info("Creating a game from a Kit.");

				// A kit listed without a folder on disk closes the dialog and shows an error
				// instead of copying.
				if(!new File(Locations.getGameLocation(oldName)).exists())
				{
					setVisible(false);
					MessageDialog.showErrorDialog(lang.get("dg.game.kit.missing", oldName), lang.get("dg.game.kit.missing.i"));
					return;
				}

				// Copy kit
				FileHelper.copyDirectory
				(
					new File(Locations.getGameLocation(oldName)),
					new File(Locations.getGameLocation(newName))
				);
				// Recorded right after the copy so the catch block can delete the new folder if
				// any later XML step fails.
				copiedGame = new File(Locations.getGameLocation(newName));
				
				String url = Locations.getGameLocation(newName);
				
				// XML Support			
				Document doc = FileHelper.readXMLFromFile(new File(url + "game.xml"));
				// kit.xml is read from the copied folder as well; its child elements become game
				// properties below.
				Element root = doc.getDocumentElement();			
				
				Document kitDoc = FileHelper.readXMLFromFile(new File(url + "kit.xml"));
				Element kitRoot = kitDoc.getDocumentElement();

				// The copy becomes a normal game: it gets the new name, the kit flag set to false
				// and the typed description.
				root.setAttribute("name", newName);
				root.setAttribute("kit", String.valueOf(false));			
				root.setAttribute("desc", descriptionField.getText());
				
				NodeList itemList = root.getChildNodes();
				Element temp = null;
				
				Element props = null;
				
				// Finds the first props child of the root; non-element nodes such as whitespace
				// text are skipped.
				for(int i = 0; i < itemList.getLength(); i++)
				{
					if(!(itemList.item(i) instanceof Element))
					{
						continue;
					}
					
					temp = (Element) itemList.item(i);
					
					if(temp.getTagName().equals("props"))
					{
						props = temp;
						break;
					}
				}
				
				// Each element of kit.xml becomes a p element with the same name and value under
				// props; for example a kit entry with name a and value 1 becomes a p element with
				// name a and value 1.
				itemList = kitRoot.getChildNodes();
				
				for(int i = 0; i < itemList.getLength(); i++)
				{
					if(!(itemList.item(i) instanceof Element))
					{
						continue;
					}
					
					temp = (Element) itemList.item(i);				
					Element newElement = root.getOwnerDocument().createElement("p");
					newElement.setAttribute("name", temp.getAttribute("name"));
					newElement.setAttribute("value", temp.getAttribute("value"));
					props.appendChild(newElement);				
				}
				
				// kit.xml is deleted before game.xml is written, so the copied folder is no longer
				// a kit.
				FileHelper.delete(new File(url + "kit.xml"));
				FileHelper.writeXMLToFile(root.getOwnerDocument(), new File(url + "game.xml"));

				SW.get().getApp().tryOpenProject(newName);
			}
			
			// Both creation paths close the dialog here; the missing-kit case has already closed
			// it and returned.
			setVisible(false);
		}
		catch(IOException ex)
		{
			log.error(ex.getMessage(), ex);
			if (copiedGame != null)
			{
				FileUtils.deleteQuietly(copiedGame);
			}
			// Only IOExceptions reach here; the partly created folder is removed before the error
			// dialog appears.
			MessageDialog.showErrorDialog("Could not create game", "The kit could not be converted into a new game.");
		}
	}

	public void saveChanges()
	{
		// Reset so a caller sees a save rather than a cancel.
		result = 0;

		final String oldName = game.getName();
		final String newName = nameField.getText().trim();

		// An unchanged name skips the prompt and the folder work and only copies the settings.
		if (oldName.equals(newName))
		{
			finishSaveSettings();
			return;
		}

		Choice renameGameChoice = Prompt.showYesCancelPrompt
		(
			lang.get("dg.game.rename"), lang.get("dg.game.rename2"),
			lang.get("globals.yes"), lang.get("globals.no")
		);

		// Choosing No or closing the prompt abandons the whole save, including the other settings.
		if(renameGameChoice != Choice.YES)
		{
			return;
		}

		// The project is saved under its old name before the folder is renamed or copied.
		SW.get().getApp().saveProject().onSuccess(() -> {

			if (oldName.equalsIgnoreCase(newName))
			{
				// the name only differs in letter case, so there is nothing to copy to on failure
				boolean success = renameProject(oldName, newName);
				if (!success)
				{
					MessageDialog.showErrorDialog(lang.get("dg.game.rename.fail"), lang.get("dg.game.rename.fail.i"));
					finishSaveSettings();
					return;
				}
			}
			else
			{
				// If the rename fails, the folder is copied instead, so the old folder stays on
				// disk.
				boolean success = renameProject(oldName, newName);
				if (!success)
				{
					copyProject(oldName, newName);
				}
			}

			// here we have at least successfully copied the project to the new location
			log.debug("Finalizing the rename / save as.");
			// The game takes the new name before the settings are written, and the project is then
			// saved into the new folder.
			game.setName(newName);
			finishSaveSettings();
			SW.get().setAppTitle(newName);
			// Have to do this again because our project folder changed
			SW.get().getApp().saveProject();
		});
	}

	/**
	 * File.renameTo returns false instead of throwing when the move fails.
	 */
	private static boolean renameProject(String oldName, String newName)
	{
		File oldFile = new File(Locations.getGameLocation(oldName));
		File newFile = new File(Locations.getGameLocation(newName));
		return oldFile.renameTo(newFile);
	}

	private static void copyProject(String oldName, String newName)
	{
		FileHelper.copyDirectory
		(
			new File(Locations.getGameLocation(oldName)),
			new File(Locations.getGameLocation(newName))
		);
	}
	
	/**
	 * Copies every form field into the game, trims the platform scale sets to the project scales,
	 * caches changed images, hides the dialog and, if needed, notifies design-mode snippets.
	 */
	public void finishSaveSettings()
	{		
		// Captured before the assignments below overwrite game.drawToLayers, otherwise the change
		// could never be detected.
		boolean changedDrawToLayers = game.drawToLayers != (drawToLayersField.getSelectedIndex() == 0);
		
		game.setDescription(descriptionField.getText());
		game.setScreenWidth(sizePanel.getScreenWidth());
		game.setScreenHeight(sizePanel.getScreenHeight());
		game.physicsMode = physicsField.getSelectedIndex();
		game.antialias = aaField.getSelectedIndex() == 0;
		game.pixelsnap = pixelsnapField.getSelectedIndex() == 0;
		// Index 1 (off) stores forceHiResAssets true, matching the inverted load in
		// createContentPanel.
		game.forceHiResAssets = allowScaleSwitching.getSelectedIndex() == 1;
		game.telemetry = telemetryField.getSelectedIndex() == 0;
		game.hxcppDebugger = hxcppDebuggerField.getSelectedIndex() == 0;
		game.hxcppDebugLink = hxcppDebugLinkField.getSelectedIndex() == 0;
		game.disposeImages = disposeImagesField.getSelectedIndex() == 0;
		game.drawToLayers = drawToLayersField.getSelectedIndex() == 0;
		game.haxeExtras = haxeExtras.getText();
		game.openflExtras = openflExtras.getText();
		ScaleFields.writeScales(scaleFields, game.projectScales);
		game.defaultProjectScale = (Scale) defaultScaleField.getSelectedItem();
		// A scale removed from the project is switched off in the web, desktop, Android and iOS
		// scale sets; none are switched on.
		refreshScales(game.projectScales, game.webScales);
		refreshScales(game.projectScales, game.desktopScales);
		refreshScales(game.projectScales, game.androidScales);
		refreshScales(game.projectScales, game.iOSScales);
		
		// Both image actions are null while creating, hence the checks.
		if(act != null)
		{
			act.cacheIfModified();
		}
		
		if (icon != null) 
		{
			icon.cacheIfModified();
		}
		
		setVisible(false);
		
		// Ticking a higher scale needs the game reopened to build its assets; the message is shown
		// once and the flag cleared.
		if(dirtyScales)
		{
			MessageDialog.showGenericDialog("Close and reopen your game", "In order to recreate high-resolution assets, close and reopen your game.");
			dirtyScales = false;
		}
		
		if (changedDrawToLayers)
		{
			// notify Snippets that they may need to rebuild code
			for (Snippet s : game.getResources(Snippet.class))
			{
				// Only snippets in design mode are told, because the draw-to-layers choice changes
				// the code they produce.
				if (s.isDesignMode())
				{
					s.gameSettingsChanged();
				}
			}	
		}
	}
	
	/**
	 * Width and height inputs with their own verifier; they read the outer dialog's
	 * creatingNewGame flag and okButton.
	 */
	private final class SizePanel extends JPanel implements FieldVerifier
	{
		private AutoVerifyField wField;
		private AutoVerifyField hField;
		
		public SizePanel()
		{
			setLayout(new BorderLayout());
			setBackground(Theme.LIGHT_BG_COLOR);
			setOpaque(false);
			
			add(createContentPanel(), BorderLayout.CENTER);
		}
		
		public int getScreenWidth()
		{
			// Text that cannot be parsed is passed to ParsingHelper.parseInt with 640 as the
			// fallback; getScreenHeight does the same with 480.
			return ParsingHelper.parseInt(wField.getText(), DEFAULT_SCREEN_WIDTH);
		}
		
		public int getScreenHeight()
		{
			return ParsingHelper.parseInt(hField.getText(), DEFAULT_SCREEN_HEIGHT);
		}
		
		public JComponent createContentPanel()
		{
			DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR);
			panel.setOpaque(false);
			panel.setBorder(BorderFactory.createEmptyBorder());
			
			Dimension d = new Dimension(40, 22);
			
			wField = new AutoVerifyField(6, this, "");
			// Setting the text can trigger verifyText while hField is still null; verifyText
			// covers that case.
			wField.setText("" + DEFAULT_SCREEN_WIDTH);
			wField.requestFocusInWindow();
			wField.setPreferredSize(d);
			wField.setMinimumSize(d);
			wField.setMaximumSize(d);
			panel.addGenericRow(lang.get("dg.game.new.info.width"), FontPage.wrapSpinner(wField, "px"));
			
			hField = new AutoVerifyField(6, this, "");
			hField.setText("" + DEFAULT_SCREEN_HEIGHT);
			hField.setPreferredSize(d);
			hField.setMinimumSize(d);
			hField.setMaximumSize(d);

			// Editing only: pressing Enter in a size field triggers the same live update to
			// connected clients as the combo boxes.
			if(!creatingNewGame)
			{
				ActionListener gamePropertyUpdatedListener = (ActionEvent a) -> 
					{
						// only send changes if gci server is running
						if(Session.instance().isGCIAutoupdateEnabled())
						{
							Object serverObj = SWC.get(GameInterfaceServer.class);

							if (serverObj instanceof GameInterfaceServer)
							{
								GameInterfaceServer server = (GameInterfaceServer) serverObj;

								if (server != null && !server.getClients().isEmpty()) 
								{
									saveChanges();
									server.sendGameConfig();
								}
							}
						}
					};
				wField.getTextField().addActionListener(gamePropertyUpdatedListener);
				hField.getTextField().addActionListener(gamePropertyUpdatedListener);
			}
			
			panel.addGenericRow(lang.get("dg.game.new.info.height"), FontPage.wrapSpinner(hField, "px"));
			
			// Mac styling gets a 10-pixel value as the first argument where other systems get 0.
			panel.finishBlock(OS.isMacOSXForStyling() ? 10 : 0, 5, true);
			verify();

			return panel;
		}
	
		private boolean verify()
		{
			// Short-circuits, so the height field is checked only when the width passes.
			return wField.verify() && hField.verify();
		}
		
		/**
		 * Enables OK only when both fields hold positive integers, but returns the result for the
		 * field being checked; with 800 and abc, OK is disabled and only the height field is
		 * marked bad.
		 */
		public boolean verifyText(JTextField field, String text)
		{
			// Covers calls made while the fields are still being built, when one of them is null.
			if(wField != null && hField != null)
			{
				boolean result = 
				(
					VerificationHelper.isPositiveInteger(wField.getText()) && 
					VerificationHelper.isPositiveInteger(hField.getText())
				);
				
				okButton.setEnabled(result);
				return VerificationHelper.isPositiveInteger(text);
			}
			else
			{
				return false;
			}
		}
	}
	
	private static final class TitlePanel extends FlatPaintPanel
	{
		/**
		 * The preferred width of 1 lets the surrounding layout stretch the bar; only its 35-pixel
		 * height matters.
		 */
		public TitlePanel()
		{
			super(FlatPaintPanel.COMMAND_BAR, true);
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			setPreferredSize(new Dimension(1, 35));
			
			JLabel title = UI.createTitleLabel("Settings");
			add(Box.createHorizontalStrut(10));
			title.setAlignmentY(0.5f);
			add(title);
			add(Box.createHorizontalGlue());
		}
	}

	// -----------------------------------------------------
	// Project Scale fields
	// -----------------------------------------------------

	private void createProjectScaleFields()
	{
		// Requires a non-null game. x1 is always ticked and disabled; the other scales start from
		// the game's project scales.
		for (Scale scale : Scale.values())
		{
			JCheckBox field = new JCheckBox();
			if (scale == Scale.X1)
			{
				field.setSelected(true);
				field.setEnabled(false); // The x1 scale should always be in the project.
			}
			else
			{
				field.setSelected(game.projectScales.isScaleEnabled(scale));
			}
			field.setName(scale.name);
			// Ticking any scale marks the assets dirty, unticking does not, and every toggle
			// rebuilds the default-scale choices.
			field.addActionListener(evt ->
			{
				if (field.isSelected())
				{
					dirtyScales = true;
				}
				refreshDefaultScale();
			});
			scaleFields.put(scale, field);
		}
	}

	/**
	 * Passes this dialog's checkboxes and the given ones to ScaleFields.refreshScaleFields.
	 */
	public void refreshScaleFields(EnumMap<Scale, JCheckBox> fields)
	{
		ScaleFields.refreshScaleFields(scaleFields, fields);
	}

	/**
	 * Only turns scales off. For example, with project scales x1 and x2 and a platform set holding
	 * x4, x4 is cleared and the others are left as they were.
	 */
	public void refreshScales(ScaleSettings base, ScaleSettings settings)
	{
		for (Scale scale : Scale.values())
		{
			if (!base.isScaleEnabled(scale))
			{
				settings.setScale(scale, false);
			}
		}
	}

	/**
	 * Keeps the default pointing at a ticked scale. For example, if the default is x2 and x2 is
	 * unticked, the list is rebuilt without it and x1 becomes the default. The listeners are then
	 * told the whole range changed, so the open list redraws.
	 */
	public void refreshDefaultScale()
	{
		DefaultScaleComboBoxModel model = (DefaultScaleComboBoxModel) defaultScaleField.getModel();
		Scale selectedDefault = null;

		//Remember the current selection before refreshing the enabled scales.
		selectedDefault = (Scale) model.getSelectedItem();

		//Refresh the array inside the model which stores the enabled scales.
		model.refreshEnabledScales(scaleFields);

		//If the previous selected item was disabled, select x1 as the default scale.
		if (!scaleFields.get(selectedDefault).isSelected())
		{
			// x1 is always a safe fallback because its box is always ticked.
			selectedDefault = Scale.X1;
		}

		//Set selectedItem again so we force a content change for the item.
		model.setSelectedItem(selectedDefault);

		//This forces a list update
		ListDataEvent e = new ListDataEvent(model, ListDataEvent.CONTENTS_CHANGED, 0, model.getSize());
		// The overridden size and elements do not fire events, so a CONTENTS_CHANGED event over
		// the whole list is sent to each listener by hand.
		for (ListDataListener l : model.getListDataListeners())
		{
			l.contentsChanged(e);
		}
	}

	/**
	 * Serves its own array of ticked scales in enum order instead of the base class's item list;
	 * the base class still stores the selected item.
	 */
	private static final class DefaultScaleComboBoxModel extends DefaultComboBoxModel<Scale>
	{
		private Scale[] list;

		public DefaultScaleComboBoxModel(EnumMap<Scale, JCheckBox> scales)
		{
			refreshEnabledScales(scales);
		}

		public void refreshEnabledScales(EnumMap<Scale, JCheckBox> scales)
		{
			// An EnumSet keeps the enum order, so the dropdown order is stable no matter which
			// scales are ticked.
			EnumSet<Scale> enabledScales = EnumSet.noneOf(Scale.class);

			for (Map.Entry<Scale, JCheckBox> entry : scales.entrySet())
			{
				if (entry.getValue().isSelected())
				{
					enabledScales.add(entry.getKey());
				}
			}
			//Create an array from enabled scales.
			list = enabledScales.toArray(new Scale[enabledScales.size()]);
		}

		@Override
		public Scale getElementAt(int index)
		{
			// Out-of-range indexes are logged and return null instead of throwing.
			if (index >= 0 && index < list.length)
			{
				return list[index];
			}

			log.error("Index out of bounds in " + DefaultScaleComboBoxModel.class.getSimpleName() + ".");
			return null;
		}

		@Override
		public int getSize()
		{
			return list.length;
		}
	}
}
