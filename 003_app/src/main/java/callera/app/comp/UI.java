/*
 * Static factory helpers that build Swing components and choose their styling by Lnf.USE_FLATLAF:
 * under FlatLaf a component gets a FlatLaf client property (styleClass or style) and the theme
 * decides its look, otherwise fonts come from Fonts through SWC and colors from the app Theme or
 * from Mac widget UIs. Labels, buttons, panels, source lists, dockable frames, search fields,
 * syntax text areas, key bindings and clipboard access all go through the same static methods. The
 * only shared state is the reflectively read UIDefaults table and the two RSyntaxTextArea themes,
 * each cached lazily on first use. setupDockingManager needs a fixed call order: configure, begin
 * loading, run the caller's work, then load the saved layout.
 */
package callera.app.comp;

import com.explodingpixels.macwidgets.HudWidgetFactory;
import com.explodingpixels.macwidgets.IAppWidgetFactory;
import com.explodingpixels.macwidgets.MacButtonFactory;
import com.explodingpixels.macwidgets.SourceList;
import com.explodingpixels.macwidgets.SourceListColorScheme;
import com.explodingpixels.macwidgets.SourceListDarkColorScheme;
import com.explodingpixels.macwidgets.SourceListItem;
import com.explodingpixels.macwidgets.SourceListModel;
import com.explodingpixels.macwidgets.plaf.EmphasizedLabelUI;
import com.explodingpixels.macwidgets.plaf.PreferencesTabBarButtonUI;
import com.explodingpixels.macwidgets.plaf.UnifiedToolbarButtonUI;
import com.explodingpixels.painter.ImagePainter;
import com.explodingpixels.widgets.WindowDragger;
import com.formdev.flatlaf.FlatIconColors;
import com.formdev.flatlaf.extras.FlatSVGIcon;
import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.grid.QuickFilterField;
import com.jidesoft.grid.QuickTableFilterField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.RootPaneContainer;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.reflect.FieldUtils;
import org.apache.log4j.Logger;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.Theme;
import org.fife.ui.rsyntaxtextarea.folding.FoldParserManager;
import org.fife.ui.rsyntaxtextarea.folding.YamlFoldParser;
import org.fife.ui.rtextarea.RTextScrollPane;

import callera.app.actions.EditorActions;
import callera.app.actions.SAction;
import callera.app.comp.format.HTML;
import callera.app.comp.text.SRSyntaxTextArea;
import callera.app.comp.util.AwtUtil;
import callera.app.io.IconLoader;
import callera.app.lnf.Fonts;
import callera.app.lnf.Lnf;
import callera.app.lnf.StaticAquaRootPaneUI;
import callera.app.loc.Mnemonic;
import callera.app.main.MainWindow;
import callera.core.SWC;
import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.lib.resource.Folder;
import callera.core.loc.LanguagePack;
import callera.core.util.OS;
import callera.core.util.Worker;

public final class UI
{
	/**
	 * Private constructor blocks instances; every member of the class is static, nested types
	 * included.
	 */
	private UI() {}

	private static final Logger log = Logger.getLogger(UI.class);
	/**
	 * Localizes action keys and frame names into the text shown on buttons and docking titles.
	 */
	private static final LanguagePack lang = LanguagePack.get();

	/**
	 * Stays null until prepareUiDefaultsAccess reads UIManager's private LAFState.tables; its
	 * first entry is then kept in installedLafDefaults.
	 */
	private static UIDefaults[] uiDefaultsTable;
	private static UIDefaults installedLafDefaults;

	/**
	 * Under FlatLaf the foreground is left to the look and feel; the classic path must set
	 * Theme.TEXT_COLOR itself.
	 */
	public static JLabel createLabel(String text)
	{
		if (Lnf.USE_FLATLAF)
		{
			return new JLabel(text);
		}

		JLabel label = new JLabel(text);
		label.setForeground(callera.app.lnf.Theme.TEXT_COLOR);
		return label;
	}

	public static JLabel createContractingLabel(String text)
	{
		if (Lnf.USE_FLATLAF)
		{
			return new ContractingLabel(text);
		}

		JLabel label = new ContractingLabel(text);
		label.setForeground(callera.app.lnf.Theme.TEXT_COLOR);
		return label;
	}

	/**
	 * The FlatLaf style string names the $labelFaded variable, so the active FlatLaf theme
	 * supplies the color; the classic path uses TEXT_COLOR_FADED directly.
	 */
	public static JLabel createFadedLabel(String text)
	{
		if (Lnf.USE_FLATLAF)
		{
			JLabel label = new JLabel(text);
			label.putClientProperty("FlatLaf.style", "foreground: $labelFaded");
			return label;
		}

		JLabel label = new JLabel(text);
		label.setForeground(callera.app.lnf.Theme.TEXT_COLOR_FADED);
		return label;
	}

	/**
	 * Returns JComponent though it always builds a JLabel; both paths make the text bold and
	 * warning-colored.
	 */
	public static JComponent createWarningLabel(String text)
	{
		if (Lnf.USE_FLATLAF)
		{
			JLabel label = new JLabel(text);
			label.putClientProperty("FlatLaf.style", "foreground: $labelWarning; font: bold");
			return label;
		}

		JLabel label = new JLabel(text);
		label.setForeground(callera.app.lnf.Theme.TEXT_COLOR_WARNING);
		label.setFont(SWC.get(Fonts.class).getPlainFont().deriveFont(Font.BOLD));
		return label;
	}

	/**
	 * FlatLaf resolves the styleClass name against the theme's style definitions; the classic path
	 * needs both the font from Fonts and the text color set by hand, as in the factories that
	 * follow.
	 */
	public static JLabel createBoldLabel(String text)
	{
		if (Lnf.USE_FLATLAF)
		{
			JLabel label = new JLabel(text);
			label.putClientProperty("FlatLaf.styleClass", "bold");
			return label;
		}

		JLabel label = new JLabel(text);
		label.setFont(SWC.get(Fonts.class).getBoldFont());
		label.setForeground(callera.app.lnf.Theme.TEXT_COLOR);
		return label;
	}

	public static JLabel createSmallBoldLabel(String text)
	{
		if (Lnf.USE_FLATLAF)
		{
			JLabel label = new JLabel(text);
			label.putClientProperty("FlatLaf.styleClass", "smallBold");
			return label;
		}

		JLabel label = new JLabel(text);
		label.setFont(SWC.get(Fonts.class).getSmallBoldFont());
		label.setForeground(callera.app.lnf.Theme.TEXT_COLOR);
		return label;
	}

	public static JLabel createNormalLabel(String text)
	{
		if (Lnf.USE_FLATLAF)
		{
			JLabel label = new JLabel(text);
			label.putClientProperty("FlatLaf.styleClass", "normal");
			return label;
		}

		JLabel label = new JLabel(text);
		label.setFont(SWC.get(Fonts.class).getNormalFont());
		label.setForeground(callera.app.lnf.Theme.TEXT_COLOR);
		return label;
	}

	/**
	 * The classic path hands the whole look to MacWidgets' HUD label instead of setting font and
	 * color here.
	 */
	public static JLabel createHudLabel(String text)
	{
		if (Lnf.USE_FLATLAF)
		{
			JLabel label = new JLabel(text);
			label.putClientProperty("FlatLaf.styleClass", "mwhud");
			return label;
		}

		return HudWidgetFactory.createHudLabel(text);
	}

	public static JLabel createTitleLabel(String text)
	{
		if (Lnf.USE_FLATLAF)
		{
			JLabel label = new JLabel(text);
			label.putClientProperty("FlatLaf.styleClass", "title");
			return label;
		}

		JLabel label = new JLabel(text);
		label.setForeground(callera.app.lnf.Theme.TEXT_COLOR);
		label.setFont(SWC.get(Fonts.class).getTitleBoldFont());
		return label;
	}

	public static JLabel createTitleDetailsLabel(String text)
	{
		if (Lnf.USE_FLATLAF)
		{
			JLabel label = new JLabel(text);
			label.putClientProperty("FlatLaf.styleClass", "titleDetails");
			return label;
		}

		JLabel label = new JLabel(text);
		label.setForeground(callera.app.lnf.Theme.TEXT_COLOR_FADED);
		label.setFont(SWC.get(Fonts.class).getBoldFont());
		return label;
	}

	public static JLabel createTitleDetailsNormalLabel(String text)
	{
		if (Lnf.USE_FLATLAF)
		{
			JLabel label = new JLabel(text);
			label.putClientProperty("FlatLaf.styleClass", "titleDetailsNormal");
			return label;
		}

		JLabel label = new JLabel(text);
		label.setForeground(callera.app.lnf.Theme.TEXT_COLOR_FADED);
		label.setFont(SWC.get(Fonts.class).getNormalFont());
		return label;
	}

	/**
	 * The classic path wraps the text in HTML with a big bold font, the FlatLaf path keeps raw
	 * text; labels made here should be changed through updateDialogTitleLabel so the new text gets
	 * the same formatting as at creation.
	 */
	public static JLabel createDialogTitleLabel(String text)
	{
		if (Lnf.USE_FLATLAF)
		{
			JLabel label = new JLabel(text);
			label.putClientProperty("FlatLaf.styleClass", "dialogTitle");
			return label;
		}

		JLabel label = HudWidgetFactory.createHudLabel(new HTML(text).bigFont().bold().wrap());
		label.setForeground(callera.app.lnf.Theme.TEXT_COLOR);
		return label;
	}

	public static void updateDialogTitleLabel(JLabel label, String text)
	{
		if (Lnf.USE_FLATLAF)
		{
			label.setText(text);
		}
		else
		{
			label.setText(new HTML(text).bigFont().bold().wrap());
		}
	}

	/**
	 * Classic toolbar labels are drawn in plain black rather than in a Theme color.
	 */
	public static JLabel createToolbarLabel(String text)
	{
		if (Lnf.USE_FLATLAF)
		{
			JLabel label = new JLabel(text);
			label.putClientProperty("FlatLaf.styleClass", "toolbarLabel");
			return label;
		}

		JLabel label = new JLabel(text);
		label.setForeground(Color.BLACK);
		return label;
	}

	/**
	 * CENTER alignmentX lets a BoxLayout column center the label; text sits centered over any
	 * icon.
	 */
	public static JLabel createMacPreferencesLabel(String text)
	{
		JLabel label = new JLabel(text);
		label.setHorizontalTextPosition(JLabel.CENTER);
		label.setVerticalTextPosition(JLabel.CENTER);
		label.setAlignmentX(Component.CENTER_ALIGNMENT);

		if (Lnf.USE_FLATLAF)
		{
			label.putClientProperty("FlatLaf.style", "foreground: $Button.foreground");
		}
		else
		{
			label.setForeground(EmphasizedLabelUI.DEFAULT_FOCUSED_FONT_COLOR);
		}

		return label;
	}

	/**
	 * The icon is centered and the text placed below it, as for a thumbnail with a caption.
	 */
	public static JLabel createImageLabel()
	{
		JLabel imageLabel = new JLabel();
		imageLabel.setHorizontalAlignment(JLabel.CENTER);
		imageLabel.setVerticalAlignment(JLabel.CENTER);
		imageLabel.setHorizontalTextPosition(JLabel.CENTER);
		imageLabel.setVerticalTextPosition(JLabel.BOTTOM);
		imageLabel.setForeground(callera.app.lnf.Theme.TEXT_COLOR);
		return imageLabel;
	}

	/**
	 * Five sizes from 16 to 64 pixels are handed to the frame so the platform can pick the closest
	 * one for each place it shows the icon.
	 */
	public static void loadAppIcon(JFrame frame)
	{
		ArrayList<Image> icons = new ArrayList<>();

		icons.add(IconLoader.loadIcon("res/global/icon16.png").getImage());
		icons.add(IconLoader.loadIcon("res/global/icon22.png").getImage());
		icons.add(IconLoader.loadIcon("res/global/icon32.png").getImage());
		icons.add(IconLoader.loadIcon("res/global/icon48.png").getImage());
		icons.add(IconLoader.loadIcon("res/global/icon64.png").getImage());

		frame.setIconImages(icons);
	}

	/**
	 * Only Mac styling needs this; on other systems the root pane is left untouched.
	 */
	public static void configureRootPane(RootPaneContainer rpc)
	{
		if (OS.isMacOSXForStyling())
		{
			StaticAquaRootPaneUI.disableRootButtonAnimation(rpc.getRootPane());
		}
	}

	/**
	 * Derives all four pane names from one prefix, e.g. "log" gives "log.rootPane",
	 * "log.contentPane", "log.glassPane" and "log.layeredPane".
	 */
	public static void nameRootPane(JRootPane rootPane, String name)
	{
		rootPane.setName(name + ".rootPane");
		rootPane.getContentPane().setName(name + ".contentPane");
		rootPane.getGlassPane().setName(name + ".glassPane");
		rootPane.getLayeredPane().setName(name + ".layeredPane");
	}

	/**
	 * Keeps the default as-needed scroll bar policies; a unit increment of 24 pixels per arrow
	 * click or wheel step replaces Swing's much smaller default.
	 */
	public static JScrollPane createScrollPaneAsNeeded(Component component)
	{
		JScrollPane pane = new JScrollPane(component);

		if (OS.isMacOSXVersion(OS.MAC_OS_X_YOSEMITE))
		{
			pane.setBorder(BorderFactory.createEmptyBorder());
		}
		else
		{
			pane.setBorder(BorderFactory.createEmptyBorder());
		}

		pane.getHorizontalScrollBar().setUnitIncrement(24);
		pane.getVerticalScrollBar().setUnitIncrement(24);

		// On Yosemite the lower right corner, where both scroll bars meet, is filled with an image
		// component.
		if (OS.isMacOSXVersion(OS.MAC_OS_X_YOSEMITE))
		{
			Image image = IconLoader.loadIcon("res/ui/scrollpane_corner.png").getImage();
			pane.setCorner(JScrollPane.LOWER_RIGHT_CORNER, new ImageComp(image));
		}

		return pane;
	}

	/**
	 * Same pane as createScrollPaneAsNeeded but the vertical bar stays visible even when the
	 * content fits.
	 */
	public static JScrollPane createScrollPane(Component component)
	{
		JScrollPane pane = createScrollPaneAsNeeded(component);
		pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		return pane;
	}

	/**
	 * The vertical flag maps to the opposite axis: true gives X_AXIS, so children sit side by
	 * side, and false stacks them; a null border keeps the panel's default border.
	 */
	public static JPanel createGradientPanel(boolean vertical, FlatPaintPanel.FlatPaintPanelStyle style, Border b)
	{
		FlatPaintPanel p = new FlatPaintPanel(style, vertical);
		p.setLayout(new BoxLayout(p, vertical ? BoxLayout.X_AXIS : BoxLayout.Y_AXIS));

		if (b != null)
		{
			p.setBorder(b);
		}

		return p;
	}

	public static JPanel createButtonPanel()
	{
		return createGradientPanel(true, FlatPaintPanel.BUTTON_BAR, null);
	}

	public static JPanel createButtonPanel(Border b)
	{
		return createGradientPanel(true, FlatPaintPanel.BUTTON_BAR, b);
	}

	public static JPanel createVerticalButtonPanel(Border b)
	{
		return createGradientPanel(false, FlatPaintPanel.BUTTON_BAR, b);
	}

	/**
	 * A 1 pixel BORDER_COLOR line wraps 5 pixels of top/bottom and 4 of side padding.
	 */
	public static JPanel createVerticalButtonPanel1()
	{
		Border tb = BorderFactory.createMatteBorder(1,1,1,1, callera.app.lnf.Theme.BORDER_COLOR);
		Border pad = BorderFactory.createEmptyBorder(5,4,5,4);
		Border b = BorderFactory.createCompoundBorder(tb, pad);
		return createGradientPanel(false, FlatPaintPanel.BUTTON_BAR, b);
	}

	/**
	 * Creates a gradient panel with the LightButtonBar style.
	 */
	public static JPanel createLightButtonPanel(Border b)
	{
		return createGradientPanel(true, FlatPaintPanel.LIGHT_BUTTON_BAR, b);
	}

	/**
	 * Thin BG_COLOR lines above and below with 6 pixels of side padding and no vertical padding.
	 */
	public static JPanel createLightButtonPanel1()
	{
		Border tb = BorderFactory.createMatteBorder(1, 0,1,0, callera.app.lnf.Theme.BG_COLOR);
		Border pad = BorderFactory.createEmptyBorder(0,6,0,6);
		Border b = BorderFactory.createCompoundBorder(tb, pad);
		return createGradientPanel(true, FlatPaintPanel.LIGHT_BUTTON_BAR, b);
	}

	/**
	 * Like createLightButtonPanel1 but with 8 pixels of top and 6 of bottom padding;
	 * createZoomToolbar builds on this one.
	 */
	public static JPanel createLightButtonPanel2()
	{
		Border tb = BorderFactory.createMatteBorder(1,0,1,0, callera.app.lnf.Theme.BG_COLOR);
		Border pad = BorderFactory.createEmptyBorder(8,6,6,6);
		Border b = BorderFactory.createCompoundBorder(tb, pad);
		return createGradientPanel(true, FlatPaintPanel.LIGHT_BUTTON_BAR, b);
	}

	/**
	 * Bottom bar in the main window. This is a blank bottom bar that just provides a dragger
	 * for the main window.
	 */
	public static JPanel createBlankBottomBar()
	{
		// The compound border stacks two 1 pixel top lines, BORDER_COLOR outside and TEXT_COLOR
		// inside, for a two-tone 2 pixel top edge.
		Border tb1 = BorderFactory.createMatteBorder(1, 0, 0, 0, callera.app.lnf.Theme.BORDER_COLOR);
		Border tb2 = BorderFactory.createMatteBorder(1, 0, 0, 0, callera.app.lnf.Theme.TEXT_COLOR);
		Border b = BorderFactory.createCompoundBorder(tb1, tb2);
		JPanel bottomBar = createGradientPanel(true, FlatPaintPanel.BUTTON_BAR, b);
		// Only the 35 pixel height matters here; the width of 1 asks for no horizontal room of its
		// own.
		bottomBar.setPreferredSize(new Dimension(1, 35));

		// Dragging the bar moves the main window, so MainWindow.get() must already return that
		// window when this runs.
		new WindowDragger(MainWindow.get(), bottomBar);

		return bottomBar;
	}

	/**
	 * Each zoom action is a copy from getCopy, and the caller's listener is set on that copy, not
	 * on the EditorActions field itself.
	 */
	public static JPanel createZoomToolbar(ActionListener listener)
	{
		JPanel buttonPanel = createLightButtonPanel2();
		EditorActions actions = EditorActions.get();

		SAction a;
		AbstractButton b;

		a = actions.toolsZoomIn.getCopy();
		a.setListener(listener);
		buttonPanel.add(b = createMacButton(a));
		buttonPanel.add(Box.createHorizontalStrut(8));
		// Text is cleared after createMacButton ran, so only the icon shows while the tooltip it
		// set keeps the description.
		b.setText("");

		a = actions.toolsZoomOut.getCopy();
		a.setListener(listener);
		buttonPanel.add(b = createMacButton(a));
		buttonPanel.add(Box.createHorizontalStrut(8));
		b.setText("");

		return buttonPanel;
	}

	public static void applyTheme(JComponent c)
	{
	}

	/**
	 * Reads Swing's private LAF state once: the null check makes later calls no-ops, accessibility
	 * is switched back off after each reflective read, and any reflection failure is rethrown
	 * unchecked.
	 */
	private static void prepareUiDefaultsAccess()
	{
		if (UI.uiDefaultsTable == null)
		{
			try
			{
				Method getLAFState = UIManager.class.getDeclaredMethod("getLAFState");

				getLAFState.setAccessible(true);

				Object lafState = getLAFState.invoke(null, ArrayUtils.EMPTY_OBJECT_ARRAY);
				getLAFState.setAccessible(false);

				Class<?> LAFStateClass = Class.forName("javax.swing.UIManager$LAFState");
				Field tables = LAFStateClass.getDeclaredField("tables");

				tables.setAccessible(true);
				UI.uiDefaultsTable = (UIDefaults[]) tables.get(lafState);
				tables.setAccessible(false);

				// The first table in LAFState.tables is kept as the installed look-and-feel
				// defaults.
				UI.installedLafDefaults = UI.uiDefaultsTable[0];
			}
			catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException | NoSuchFieldException e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	public static enum UiStyle
	{
		/**
		 * The classic UI (light colored).
		 */
		LIGHT,

		/**
		 * The dark UI.
		 */
		DARK
	}

	/**
	 * Creates a small gradient button carrying the action's command.
	 */
	public static JComponent createSmallButton(SAction action, Icon icon, ActionListener listener)
	{
		// The border is removed, and the button gets the action's ACTION_COMMAND_KEY value so the
		// listener can tell which command fired.
		JComponent button = MacButtonFactory.createGradientButton(icon, listener);
		button.setBorder(BorderFactory.createEmptyBorder());
		((JButton) button).setActionCommand((String) action.getValue(Action.ACTION_COMMAND_KEY));
		return button;
	}

	/**
	 * Creates a toolbar item labelled with the action's short description.
	 */
	public static AbstractButton createMacButton(SAction a)
	{
		return createMacButton(a, (String) a.getValue(Action.SHORT_DESCRIPTION));
	}

	/**
	 * setAction copies the action's name into the button, so the text and tooltip must be set
	 * after it or they would be overwritten.
	 */
	public static AbstractButton createMacButton(SAction a, String s)
	{
		AbstractButton b = new JButton();
		b.setAction(a);
		b.setText(s);
		b.setToolTipText(s);

		if (Lnf.USE_FLATLAF)
		{
			// Under FlatLaf the text goes below the icon and the button never takes focus; the
			// classic path relies on UnifiedToolbarButtonUI instead.
			b.setHorizontalTextPosition(JButton.CENTER);
			b.setVerticalTextPosition(JButton.BOTTOM);
			b.setFocusable(false);
			b.setOpaque(false);
			b.putClientProperty("FlatLaf.styleClass", "macButton");
		}
		else
		{
			b.setOpaque(false);
			b.setUI(new UnifiedToolbarButtonUI());
			b.setFont(SWC.get(Fonts.class).getToolbarFont());
			b.setIconTextGap(4);
		}

		return b;
	}

	/**
	 * Adds a toggle button styled like the Mac OS X preferences toolbar.
	 */
	public static JToggleButton addMacPreferencesButton(String actionKey, JPanel buttonPanel, ButtonGroup bgGroup, String iconPath, int strut, ActionListener l)
	{
		// A fresh SAction is built from the key, and the same key is looked up in the language
		// pack for the visible label.
		SAction a = new SAction(actionKey);
		a.setListener(l);

		String s = lang.get(actionKey);

		JToggleButton b = new JToggleButton();
		b.setAction(a);
		b.setText(s);
		b.setToolTipText(s);

		if (Lnf.USE_FLATLAF)
		{
			b.setHorizontalTextPosition(JButton.CENTER);
			b.setVerticalTextPosition(JButton.BOTTOM);
			b.setFocusable(false);
			b.setOpaque(false);
			b.putClientProperty("FlatLaf.styleClass", "macButton");
		}
		else
		{
			b.setOpaque(false);
			b.setUI(new PreferencesTabBarButtonUI());
			b.setFont(SWC.get(Fonts.class).getToolbarFont());
			b.setBorder(BorderFactory.createEmptyBorder(3,7,3,7));
			b.setIconTextGap(5);
		}

		// After the icon is set the button and a strut of the given width are appended to the
		// panel; joining the ButtonGroup keeps only one preferences tab selected at a time.
		b.setIcon(IconLoader.loadIcon(iconPath));
		buttonPanel.add(b);
		buttonPanel.add(Box.createHorizontalStrut(strut));

		bgGroup.add(b);

		return b;
	}

	/**
	 * Default spacing of 8 pixels after the button.
	 */
	public static JToggleButton addMacPreferencesButton(String actionKey, JPanel buttonPanel, ButtonGroup bgGroup, String iconPath, ActionListener l)
	{
		return addMacPreferencesButton(actionKey, buttonPanel, bgGroup, iconPath, 8, l);
	}

	public static JToggleButton addSimpleMacPreferencesButton(String text, JPanel buttonPanel, ButtonGroup bgGroup, String iconPath, int strut, ActionListener l)
	{
		return addSimpleMacPreferencesButton(text, buttonPanel, bgGroup, IconLoader.loadIcon(iconPath), strut, l);
	}

	/**
	 * Unlike addMacPreferencesButton no SAction is involved: the listener is attached directly and
	 * the text is the localized value of the given key.
	 */
	public static JToggleButton addSimpleMacPreferencesButton(String text, JPanel buttonPanel, ButtonGroup bgGroup, ImageIcon icon, int strut, ActionListener l)
	{
		JToggleButton b = new JToggleButton(lang.get(text));
		b.setIcon(icon);
		b.addActionListener(l);

		if (Lnf.USE_FLATLAF)
		{
			b.setHorizontalTextPosition(JButton.CENTER);
			b.setVerticalTextPosition(JButton.BOTTOM);
			b.setFocusable(false);
			b.setOpaque(false);
			b.putClientProperty("FlatLaf.styleClass", "simpleMacButton");
		}
		else
		{
			b.setUI(new PreferencesTabBarButtonUI());
			b.setFont(SWC.get(Fonts.class).getToolbarFont());
		}

		buttonPanel.add(b);
		buttonPanel.add(Box.createHorizontalStrut(strut));

		bgGroup.add(b);

		return b;
	}

	public static JToggleButton addSimpleMacPreferencesButton(String text, JPanel buttonPanel, ButtonGroup bgGroup, String iconPath, ActionListener l)
	{
		return addSimpleMacPreferencesButton(text, buttonPanel, bgGroup, iconPath, 8, l);
	}

	/**
	 * Creates a group button from a SAction, but provides the ability to customize the name.
	 */
	public static AbstractButton createGroupButton(int style, SAction a, String s)
	{
		GroupButton b = new GroupButton(style);
		b.setAction(a);
		b.setText(s);
		b.setToolTipText(s);
		b.setIconTextGap(5);

		return b;
	}

	/**
	 * @param i The button margins.
	 * @return The created toggle button.
	 */
	private static JToggleButton createToolbarToggleButton(SAction a, Insets i)
	{
		ToolbarToggleButton button = new ToolbarToggleButton();
		button.setAction(a);
		button.setText("");
		button.setMargin(i);
		button.setIconTextGap(4);

		if (OS.isMacOSXForStyling())
		{
			button.setBorder(BorderFactory.createEmptyBorder(3,5,3,5));
		}

		//Tooltip comes from the action's mnemonic
		Mnemonic m = Mnemonic.getMnemonic((String) a.getValue(Action.SHORT_DESCRIPTION));
		if(m != null)
		{
			button.setToolTipText(m.value);
		}

		return button;
	}

	/**
	 * Default margins of 3 pixels top and bottom, 5 left and right.
	 */
	public static JToggleButton createToolbarToggleButton(SAction a)
	{
		return createToolbarToggleButton(a, new Insets(3,5,3,5));
	}

	/**
	 * Keeps the text and tooltip setAction supplies; the Mac border is applied whatever the look
	 * and feel, unlike createGroupToggleButton which skips it under FlatLaf.
	 */
	public static JToggleButton createToggleButtonNoMnemonic(int style, SAction a)
	{
		JToggleButton button = new GroupToggleButton(style);
		button.setAction(a);

		if (OS.isMacOSXForStyling())
		{
			button.setBorder(BorderFactory.createEmptyBorder(3,5,3,5));
		}

		return button;
	}

	public static JToggleButton createGroupToggleButton(int style, SAction a, String s)
	{
		GroupToggleButton button = new GroupToggleButton(style);
		button.setAction(a);

		if (!Lnf.USE_FLATLAF && OS.isMacOSXForStyling()) button.setBorder(BorderFactory.createEmptyBorder(3,5,3,5));

		button.setText(s);
		button.setToolTipText(s);
		return button;
	}

	/**
	 * A null group just leaves the button ungrouped; the gray-blue theme is applied once the
	 * button is in the panel.
	 */
	public static TabGroupButton addButton(int style, String s, JPanel panel, ButtonGroup bgGroup)
	{
		TabGroupButton b = new TabGroupButton(style, s);
		panel.add(b);

		if(bgGroup != null)
		{
			bgGroup.add(b);
		}

		b.switchToTheme(GroupButtonStyles.tgGrayBlueStyle);

		return b;
	}

	/**
	 * This overload neither groups the button nor applies the gray-blue theme.
	 */
	public static TabGroupButton2 addButton2(int style, String s, JPanel panel)
	{
		TabGroupButton2 b = new TabGroupButton2(style, s);
		panel.add(b);

		return b;
	}

	public static TabGroupButton2 addButton2(int style, String s, JPanel panel, ButtonGroup bgGroup)
	{
		TabGroupButton2 b = new TabGroupButton2(style, s);
		panel.add(b);

		if(bgGroup != null)
		{
			bgGroup.add(b);
		}

		b.switchToTheme(GroupButtonStyles.tgGrayBlueStyle);

		return b;
	}

	/**
	 * Creates a border around a tab group button (or possibly other simple components)
	 * that appears as a shadow inside of the component.
	 */
	public static Border createShadowBorder(boolean t, boolean l, boolean b, boolean r)
	{
		int top = t ? 1 : 0;
		int left = l ? 1 : 0;
		int bottom = b ? 1 : 0;
		int right = r ? 1 : 0;

		Color c1 = new Color(87, 87, 87);
		Color c2 = new Color(72, 72, 72);
		Color c3 = new Color(57, 57, 57);

		Border border =
				BorderFactory.createCompoundBorder(
						BorderFactory.createCompoundBorder(
								BorderFactory.createMatteBorder(top, left, bottom, right, c1),
								BorderFactory.createMatteBorder(top, left, bottom, right, c2)),
						BorderFactory.createMatteBorder(top, left, bottom, right, c3));

		return border;
	}

	/**
	 * Under FlatLaf the color scheme setter only stores the value and never calls the library's
	 * setter; the private fTree field is then read reflectively so its tree can be marked with the
	 * "sourceList" Tree.style property, and a failed read is rethrown unchecked.
	 */
	private static SourceList newSourceList(SourceListModel model)
	{
		if (Lnf.USE_FLATLAF)
		{
			SourceList sourceList = new SourceList(model)
			{
				private SourceListColorScheme colorScheme;

				public SourceListColorScheme getColorScheme()
				{
					return this.colorScheme;
				}

				@Override
				public void setColorScheme(SourceListColorScheme colorScheme)
				{
					this.colorScheme = colorScheme;
				}
			};

			try
			{
				JTree tree = (JTree) FieldUtils.readField(sourceList, "fTree", true);
				tree.putClientProperty("Tree.style", "sourceList");
				return sourceList;
			}
			catch (IllegalAccessException e)
			{
				throw new RuntimeException(e);
			}
		}

		return new SourceList(model);
	}

	public static SourceList createSourceList(SourceListModel model)
	{
		SourceList sourceList = newSourceList(model);
		// Both paths use iApp-style scroll bars; only the classic path gets the dark color scheme.
		sourceList.useIAppStyleScrollBars();

		if (!Lnf.USE_FLATLAF)
		{
			sourceList.setColorScheme(new SourceListDarkColorScheme());
		}

		return sourceList;
	}

	public static SourceList createSourceListWithColorScheme(SourceListModel model, SourceListColorScheme colorScheme)
	{
		SourceList sourceList = newSourceList(model);
		sourceList.useIAppStyleScrollBars();
		// Under FlatLaf the scheme is only stored by the overridden setter in newSourceList, not
		// applied to painting by the library.
		sourceList.setColorScheme(colorScheme);
		return sourceList;
	}

	public static void applyItunesTableHeader(JTable table)
	{
		if (Lnf.USE_FLATLAF)
		{
			table.getTableHeader().putClientProperty("FlatLaf.styleClass", "itunes");
		}
		else
		{
			// The classic path replaces the header's default renderer with one bound to this
			// table.
			table.getTableHeader().setDefaultRenderer(new ITunesTableHeaderRenderer(table));
		}
	}

	public static JMenuItem createMenuItem(SAction a)
	{
		JMenuItem item = new JMenuItem(a);

		// Mac styling drops menu icons; elsewhere each item is at least 175 by 20 pixels.
		if (OS.isMacOSXForStyling())
		{
			item.setIcon(null);
		}
		else
		{
			item.setMinimumSize(new Dimension(175, 20));
		}

		// The Mnemonic found for the action's short description supplies text, tooltip and
		// accelerator; with no match the item keeps what the action gave it.
		Mnemonic m = Mnemonic.getMnemonic((String) a.getValue(Action.SHORT_DESCRIPTION));

		if(m != null)
		{
			item.setText(m.value);
			item.setToolTipText(m.value);

			// Plain ctrl maps to Command on Mac and Control elsewhere, so a key "S" becomes "meta
			// S" or "control S"; ctrl+shift always uses "control shift"; a string KeyStroke can't
			// parse yields null, which sets no accelerator.
			if(m.isCtrl())
			{
				if(OS.isMacOSXForStyling())
				{
					item.setAccelerator(KeyStroke.getKeyStroke("meta " + m.m));
				}
				else
				{
					item.setAccelerator(KeyStroke.getKeyStroke("control " + m.m));
				}
			}
			else if(m.isCtrlShift())
			{
				item.setAccelerator(KeyStroke.getKeyStroke("control shift " + m.m));
			}
			else if(m.isNone())
			{
				item.setAccelerator(KeyStroke.getKeyStroke(String.valueOf(m.m)));
			}
		}

		return item;
	}

	/**
	 * The action's NAME is the key that joins InputMap and ActionMap, so a second action with the
	 * same name replaces the first; this binding fires only while focus is inside the component.
	 */
	public static void addAncestorKeyBinding(JComponent component, KeyStroke ks, Action action)
	{
		Object name = action.getValue(Action.NAME);
		if (name == null) throw new IllegalArgumentException("UI.addAncestorKeyBinding requires a named Action.");
		component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ks, name);
		component.getActionMap().put(name, action);
	}

	/**
	 * This binding fires whenever the component's window has focus, wherever focus sits inside it.
	 */
	public static void addWindowKeyBinding(JComponent component, KeyStroke ks, Action action)
	{
		Object name = action.getValue(Action.NAME);
		if (name == null) throw new IllegalArgumentException("UI.addWindowKeyBinding requires a named Action.");
		component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, name);
		component.getActionMap().put(name, action);
	}

	/**
	 * Escape posts WINDOW_CLOSING, so the window's default close operation and listeners run as if
	 * the close button were used; containers that are not Windows ignore the key.
	 */
	public static void bindEscapeToWindowClose(RootPaneContainer rpc)
	{
		JRootPane rootPane = rpc.getRootPane();
		addAncestorKeyBinding(rootPane, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), new AbstractAction("escape") {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (rpc instanceof Window)
				{
					Window w = (Window) rpc;
					w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
				}
			}
		});
	}

	/**
	 * A null icon selects the constructor without an icon; the given minimum sizes become only the
	 * preferred size here.
	 */
	public static DockableFrame createDockableFrame(String key, Icon icon, int minWidth, int minHeight)
	{
		if(icon == null)
		{
			DockableFrame frame = new DockableFrame(key);
			frame.setPreferredSize(new Dimension(minWidth, minHeight));
			return frame;
		}
		else
		{
			DockableFrame frame = new DockableFrame(key, icon);
			frame.setPreferredSize(new Dimension(minWidth, minHeight));
			return frame;
		}
	}

	/**
	 * Layouts are stored as files under the WS_PREFS location rather than Java preferences, and
	 * the version is set just before loading.
	 */
	public static void setupDockingManager(DockingManager dm, String profileName, int initSplitPriority, Worker w)
	{
		dm.setEasyTabDock(true);
		dm.setUsePref(false);
		dm.setLayoutDirectory(LocationProvider.DefaultLocations.getLocation(Locations.WS_PREFS));
		dm.setProfileKey(profileName);
		dm.setOutlineMode(3);
		// beginLoadLayoutData must run before the caller's work, and loadLayoutDataFrom at the end
		// closes that phase; the worker may be null.
		dm.beginLoadLayoutData();
		dm.setInitSplitPriority(initSplitPriority);
		dm.setContinuousLayout(true);
		dm.setShowContextMenu(false);
		dm.setShowTitleBar(false);
		dm.getWorkspace().setLayout(new BorderLayout());

		if(w != null)
		{
			w.doWork();
		}

		dm.getWorkspace().setAcceptDockableFrame(false);
		dm.setVersion((short) 21);
		dm.loadLayoutDataFrom(profileName);
	}

	public static DockableFrame createDockableFrame(
			String name,
			String icon,
			int minWidth, int minHeight,
			int initSide, int initIndex,
			boolean autoHide,
			Border border,
			JComponent content,
			Color borderColor)
	{
		// A null icon becomes the blank icon, so the icon constructor is always used; a null
		// border becomes an empty one.
		ImageIcon imageIcon = icon != null ? IconLoader.loadIcon(icon) : IconLoader.getBlankIcon();

		if (border == null)
		{
			border = BorderFactory.createEmptyBorder();
		}

		DockableFrame frame = createDockableFrame(name, imageIcon, minWidth, minHeight);

		// The name key names the root panes and, through the language pack, supplies the window,
		// tab and side titles.
		UI.nameRootPane(frame.getRootPane(), name);
		frame.setBackground(borderColor);
		frame.getContentPane().setBackground(borderColor);
		frame.getContext().setInitSide(initSide);
		frame.getContext().setInitIndex(initIndex);
		frame.setTitle(lang.get(name));
		frame.setTabTitle(lang.get(name));
		frame.setSideTitle(lang.get(name));
		content.setBorder(border);

		if (autoHide)
		{
			// autohide mode
			frame.getContext().setInitMode(2);
		}

		// No title bar buttons, no floating, no autohide toggle and no context menu; minimum and
		// preferred sizes are set on both frame and content.
		frame.setAvailableButtons(0);
		frame.getContentPane().add(content);

		frame.setFloatable(false);
		frame.setHidable(true);
		frame.setAutohidable(false);
		frame.setShowContextMenu(false);
		frame.setMinimumSize(new Dimension(minWidth, minHeight));
		frame.setPreferredSize(new Dimension(minWidth, minHeight));

		content.setMinimumSize(new Dimension(minWidth, minHeight));
		content.setPreferredSize(new Dimension(minWidth, minHeight));

		return frame;
	}

	/**
	 * Returns null when the spinner uses a custom editor that is not a DefaultEditor.
	 */
	public static JFormattedTextField getTextFieldForSpinner(JSpinner spinner)
	{
		JComponent editor = spinner.getEditor();
		if (editor instanceof JSpinner.DefaultEditor)
		{
			return ((JSpinner.DefaultEditor)editor).getTextField();
		}
		else return null;
	}

	/**
	 * Setting minimum, maximum and preferred to the same size pins the component for layouts that
	 * honor all three.
	 */
	public static void constrain(JComponent component, Dimension dim)
	{
		component.setMinimumSize(dim);
		component.setMaximumSize(dim);
		component.setPreferredSize(dim);
	}

	/**
	 * Borderless and non-opaque, so the field shows whatever panel it is placed in, such as the
	 * rounded search panels built below.
	 */
	public static JTextField createSearchField(int columns)
	{
		JTextField searchField = new JTextField(columns);
		searchField.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		searchField.setBackground(callera.app.lnf.Theme.SEARCH_BACKGROUND);
		searchField.setOpaque(false);
		searchField.setForeground(callera.app.lnf.Theme.SEARCH_FOREGROUND);
		return searchField;
	}

	public static RoundedPanel createSearchPanel(JComponent searchField, int roundedCornerSize)
	{
		return createSearchPanel(searchField, roundedCornerSize, false);
	}

	public static RoundedPanel createMiniSearchPanel(JComponent searchField, int roundedCornerSize)
	{
		return createSearchPanel(searchField, roundedCornerSize, true);
	}

	private static final Color SVG_GREY_LIGHT = new Color(FlatIconColors.ACTIONS_GREY.rgb);
	private static final Color SVG_GREY_DARK = new Color(FlatIconColors.ACTIONS_GREY_DARK.rgb);
	private static final Color SEARCH_GREY_CLASSIC = new Color(0x424242);

	/**
	 * Recolors only FlatLaf's light grey action-icon color: classic gets 0x424242, dark gets the
	 * dark grey, and a light non-classic look keeps the original; all other colors pass through.
	 */
	private static final FlatSVGIcon.ColorFilter searchIconColorFilter = new FlatSVGIcon.ColorFilter(c ->
	{
		if (c.equals(SVG_GREY_LIGHT))
		{
			if (Lnf.isClassic())
			{
				return SEARCH_GREY_CLASSIC;
			}
			else if (Lnf.isDark())
			{
				return SVG_GREY_DARK;
			}
		}
		return c;
	});

	/**
	 * The small PNG is used only for mini panels outside FlatLaf; under FlatLaf a mini panel
	 * derives a 10 by 10 SVG instead, and every SVG gets the grey color filter.
	 */
	private static RoundedPanel createSearchPanel(JComponent searchField, int roundedCornerSize, boolean mini)
	{
		String path = mini && !Lnf.USE_FLATLAF ? "res/common/search-small.png" : "res/common/search.png";
		Object icon = IconLoader.loadIcon(path, true);

		if (Lnf.USE_FLATLAF && icon instanceof FlatSVGIcon flatIcon)
		{
			if (mini)
			{
				// @formatter:off
				icon = flatIcon = flatIcon.derive(10, 10);
				// @formatter:on
			}

			flatIcon.setColorFilter(searchIconColorFilter);
		}

		// A QuickFilterField draws the icon itself, so it gets offset 0 and no border; other
		// fields leave room for the icon painted by SearchPanel, 25 pixels on the left or 15 for
		// mini, with 12 on the right.
		boolean simpleQuickListFilterField = searchField instanceof QuickFilterField;
		int roundedOffset = simpleQuickListFilterField ? 0 : mini ? 15 : 25;

		SearchPanel roundedPanel = new SearchPanel(roundedOffset, roundedCornerSize, mini ? 1 : 0);
		roundedPanel.setBackground(callera.app.lnf.Theme.SEARCH_BACKGROUND);
		roundedPanel.setLayout(new BorderLayout());

		if (simpleQuickListFilterField)
		{
			((QuickFilterField) searchField).setFilterIcon((Icon) icon);
			roundedPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		}
		else if (mini)
		{
			roundedPanel.setIcon((ImageIcon) icon);
			roundedPanel.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 12));
		}
		else
		{
			roundedPanel.setIcon((ImageIcon) icon);
			roundedPanel.setBorder(BorderFactory.createEmptyBorder(0, 25, 0, 12));
		}

		roundedPanel.add(searchField, BorderLayout.CENTER);
		return roundedPanel;
	}

	/**
	 * A RoundedPanel that paints its search icon on top of the rounded background.
	 */
	private static final class SearchPanel extends RoundedPanel
	{
		private ImageIcon icon;

		public SearchPanel(int roundedOffset, int roundedCornerSize, int padding)
		{
			super(roundedOffset, roundedCornerSize, padding);
		}

		public void setIcon(ImageIcon icon)
		{
			this.icon = icon;
		}

		@Override
		public void paintComponent(Graphics g)
		{
			super.paintComponent(g);

			if (icon != null)
			{
				// Draws the icon at x 6 after shifting by the inherited leading, vertically
				// centered: a 24 pixel panel and a 16 pixel icon give y 4.
				g.translate(-leading, 0);
				g.drawImage(icon.getImage(), 6, this.getSize().height / 2 - icon.getImage().getHeight(null) / 2, null);
			}
		}
	}

	/**
	 * The field and its text field are non-opaque and borderless so a rounded search panel shows
	 * through; matching starts at the beginning of each entry, with 3 pixels of left and 8 of
	 * right padding.
	 */
	public static <T> GenQuickListFilterField<T> createListFilterField(ListModel<T> model)
	{
		GenQuickListFilterField<T> field = new GenQuickListFilterField<T>(model);
		field.setBackground(callera.app.lnf.Theme.SEARCH_BACKGROUND);
		field.setOpaque(false);
		field.getTextField().setBackground(callera.app.lnf.Theme.SEARCH_BACKGROUND);
		field.getTextField().setOpaque(false);
		field.getTextField().setForeground(callera.app.lnf.Theme.SEARCH_FOREGROUND);
		field.getTextField().setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		field.setFromStart(true);
		field.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 8));
		return field;
	}

	/**
	 * Same settings as createListFilterField, for tables.
	 */
	public static QuickTableFilterField createTableFilterField()
	{
		QuickTableFilterField field = new QuickTableFilterField();
		field.setBackground(callera.app.lnf.Theme.SEARCH_BACKGROUND);
		field.setOpaque(false);
		field.getTextField().setBackground(callera.app.lnf.Theme.SEARCH_BACKGROUND);
		field.getTextField().setOpaque(false);
		field.getTextField().setForeground(callera.app.lnf.Theme.SEARCH_FOREGROUND);
		field.getTextField().setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		field.setFromStart(true);
		field.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 8));
		return field;
	}

	public static void scrollPaneToBottom(JScrollPane s)
	{
		// The scroll bar clamps MAX_VALUE to its maximum minus the visible extent, which is the
		// bottom.
		s.getVerticalScrollBar().setValue(Integer.MAX_VALUE);
	}

	/**
	 * Paints its image through ImagePainter on a copy of the Graphics, disposed afterwards so
	 * nothing carries over to later painting; the preferred size is the image's own size, which
	 * reads -1 while the image is not yet loaded.
	 */
	private static class ImageComp extends JComponent
	{
		private final ImagePainter p;

		private ImageComp(Image image)
		{
			p = new ImagePainter(image);
		}

		@Override
		protected void paintComponent(Graphics g)
		{
			Graphics2D graphics = (Graphics2D) g.create();
			p.paint(graphics, this, getWidth(), getHeight());
			graphics.dispose();
		}

		@Override
		public Dimension getPreferredSize()
		{
			return new Dimension(p.getImage().getWidth(null), p.getImage().getHeight(null));
		}
	}

	public static SourceListItem createItem(String name, String label)
	{
		// The icon path comes from the name, e.g. "audio" loads res/libraries/audio.png; the label
		// is shown separately.
		Icon projectIcon = IconLoader.loadIcon("res/libraries/" + name + ".png");
		return new SourceListItem(label, projectIcon);
	}

	public static SourceListItem createFolderItem(Folder f)
	{
		Icon projectIcon;

		// Folders without their own image get the shared small folder icon; others are scaled to
		// 16 by 16 to fit the list.
		if (f.getIcon() == null)
		{
			projectIcon = IconLoader.loadIcon("res/libraries/folder-small.png");
		}
		else
		{
			projectIcon = new ImageIcon(f.getIcon().getScaledInstance(16, 16, Image.SCALE_DEFAULT));
		}

		return new SourceListItem(f.getName(), projectIcon);
	}

	/**
	 * One cached theme per mode, each loaded at most once by getTextAreaTheme.
	 */
	private static Theme darkTextAreaTheme;
	private static Theme lightTextAreaTheme;

	/**
	 * Returns the cached theme for the current dark or light mode; on a miss it maps text/plain to
	 * the YAML fold parser, loads RSyntaxTextArea's bundled dark or default theme, caches it and
	 * returns it, and an IOException is rethrown unchecked.
	 */
	public static Theme getTextAreaTheme()
	{
		Theme theme;

		if (Lnf.isDark() && darkTextAreaTheme != null)
		{
			return darkTextAreaTheme;
		}

		if (!Lnf.isDark() && lightTextAreaTheme != null)
		{
			return lightTextAreaTheme;
		}

		FoldParserManager.get().addFoldParserMapping("text/plain", new YamlFoldParser());
		String themePath = Lnf.isDark() ? "themes/dark.xml" : "themes/default.xml";

		try (InputStream themeIn = RSyntaxTextArea.class.getResourceAsStream(themePath))
		{
			theme = Theme.load(themeIn);

			if (Lnf.isDark())
			{
				darkTextAreaTheme = theme;
			}
			else
			{
				lightTextAreaTheme = theme;
			}

			return theme;
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	public static RSyntaxTextArea createTextArea()
	{
		// Tabs are 3 columns wide, with auto-indent and code folding on; the theme is applied
		// before the border is cleared.
		RSyntaxTextArea textArea = new SRSyntaxTextArea();
		textArea.setTabSize(3);
		textArea.setAutoIndentEnabled(true);
		textArea.setCodeFoldingEnabled(true);
		getTextAreaTheme().apply(textArea);
		textArea.setBorder(BorderFactory.createEmptyBorder());
		return textArea;
	}

	public static RTextScrollPane createTextScrollPane(RSyntaxTextArea textArea)
	{
		RTextScrollPane textScroller = new RTextScrollPane(textArea);

		// In dark mode the gutter line is drawn a shade brighter than the text background.
		if (Lnf.isDark())
		{
			textScroller.getGutter().setBorderColor(textArea.getBackground().brighter());
		}

		if (!Lnf.USE_FLATLAF)
		{
			IAppWidgetFactory.makeIAppScrollPane(textScroller);
		}

		textScroller.setBorder(BorderFactory.createEmptyBorder());
		return textScroller;
	}

	/**
	 * Returns null when the clipboard is empty, holds no image, or the read fails; failures are
	 * logged and not thrown.
	 */
	public static Image getImageFromClipboard()
	{
		Transferable transferable = AwtUtil.getClipboardContent();
		if (transferable != null && transferable.isDataFlavorSupported(DataFlavor.imageFlavor))
		{
			try
			{
				return (Image) transferable.getTransferData(DataFlavor.imageFlavor);
			}
			catch (UnsupportedFlavorException e)
			{
				log.error(e.getMessage(), e);
			}
			catch (IOException e)
			{
				log.error(e.getMessage(), e);
			}
		}
		else
		{
			log.debug("That wasn't an image.");
		}

		return null;
	}

	/**
	 * Routes action events and all three document events into updated(); setEnabled(false)
	 * suppresses them, and the final handlers leave updated() as the only method to override.
	 */
	public static class ComponentUpdateListener implements ActionListener, DocumentListener
	{
		private boolean enabled = true;

		public void setEnabled(boolean enabled)
		{
			this.enabled = enabled;
		}

		@Override
		public final void actionPerformed(ActionEvent e)
		{
			if (enabled) updated();
		}

		@Override
		public final void removeUpdate(DocumentEvent e)
		{
			if (enabled) updated();
		}

		@Override
		public final void insertUpdate(DocumentEvent e)
		{
			if (enabled) updated();
		}

		@Override
		public final void changedUpdate(DocumentEvent e)
		{
			if (enabled) updated();
		}

		public void updated()
		{
		}
	}

	/**
	 * Each action event or document change runs the worker once, so typing runs it on every edit.
	 */
	public static ComponentUpdateListener createUpdateListener(final Worker worker)
	{
		return new ComponentUpdateListener()
		{
			@Override
			public void updated()
			{
				worker.doWork();
			}
		};
	}
}
