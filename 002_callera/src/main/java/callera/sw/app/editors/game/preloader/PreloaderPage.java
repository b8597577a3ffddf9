/*
 * Builds a settings page that edits a game's loading screen and draws a live, scaled preview of
 * it. The constructor first builds the four option pages, then the left edit panel (toolbar plus a
 * viewport that shows one page at a time), then the right panel holding the preview. Every control
 * starts from a field of the shared Game object. refresh() copies every control back into that
 * Game and repaints the preview, and the private LoaderPreviewPane paints only from those Game
 * fields. Listeners are attached last, so the setup calls that fill the controls cannot reach
 * refresh() before the preview exists.
 */
package callera.sw.app.editors.game.preloader;

import com.jidesoft.combobox.ColorComboBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

import callera.app.comp.DecoratedPanel;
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
import callera.core.loc.LanguagePack;
import callera.core.util.OS;
import callera.sw.app.editors.font.FontPage;
import callera.sw.app.editors.game.GameSettingsDialog;
import callera.sw.app.editors.game.GameSettingsPage;
import callera.sw.app.main.SWApp;
import callera.sw.core.Session;
import callera.sw.core.lib.game.Game;

/**
 * The page is its own ActionListener: toolbar page switches and zoom commands arrive at
 * actionPerformed as command strings.
 */
public final class PreloaderPage extends JPanel
    implements ActionListener, FieldVerifier, GameSettingsPage
{
    private static final Logger log = Logger.getLogger(PreloaderPage.class);
    private static final LanguagePack lang = LanguagePack.get();

    /**
     * Shared with the preview pane and edited in place. refresh() writes into it, and the preview
     * only reads from it.
     */
    private final Game game;

    /**
     * Holds whichever option page is showing; switchTo() replaces its single child.
     */
    private JPanel viewport;
    private LoaderPreviewPane preview;
    /**
     * All four pages are built once in the constructor and only swapped in and out of the viewport
     * afterwards.
     */
    private DialogPanel mainPage;
    private DialogPanel stylePage;
    private DialogPanel barPage;
    private DialogPanel colorPage;

    /**
     * Each control below is filled from the game at build time and read back into the game by
     * refresh().
     */
    private JComboBox<String> splashStyle;
    private JComboBox<String> barLocation;
    private ColorComboBox backgroundColor;
    private ColorComboBox barColor;
    private ColorComboBox barBackgroundColor;
    private ColorComboBox borderColor;

    private JSpinner borderThickness;
    private JSpinner barWidth;
    private JSpinner barHeight;
    private JSpinner barOffsetX;
    private JSpinner barOffsetY;

    private AutoVerifyField lockUrl;
    private AutoVerifyField url;
    /**
     * Image action bound to the "preloader" game image; refresh() calls cacheIfModified on it
     * every time.
     */
    private ProjectImageAction act;

    /**
     * One instance serves every combo box, color box and spinner, so any edit leads to the same
     * refresh().
     */
    private final RefreshListener listener;

    /**
     * The order of calls matters. refresh() reads every control, the preview and act, so it needs
     * all page builders and createCenterPanel() to have run. switchToMain() needs the viewport,
     * which createEditPanel() creates.
     */
    public PreloaderPage(Game game)
    {
        this.game = game;
        this.listener = new RefreshListener();

        setLayout(new BorderLayout());
        setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Theme.BORDER_COLOR));
        setBackground(Theme.BG_COLOR);

        add(new TitlePanel(), BorderLayout.NORTH);

        createMainPage();
        createStylePage();
        createBarPage();
        createBarColorPage();

        add(createEditPanel(), BorderLayout.WEST);
        add(createCenterPanel(), BorderLayout.CENTER);

        switchToMain();

        // Writes the initial control values back into the game. This already turns null colors
        // into transparent ones before the first paint.
        refresh();
        addListeners();

        preview.repaint();
    }

    /**
     * Fixed 35-pixel header bar. A 10-pixel strut indents the title, and the trailing glue takes
     * up the remaining width so the title stays at the left.
     */
    private static final class TitlePanel extends FlatPaintPanel
    {
        public TitlePanel()
        {
            super(FlatPaintPanel.COMMAND_BAR, true);
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            setPreferredSize(new Dimension(1, 35));
            JLabel title = UI.createTitleLabel(lang.get("library.preloader"));
            add(Box.createHorizontalStrut(10));
            title.setAlignmentY(0.5f);
            add(title);
            add(Box.createHorizontalGlue());
        }
    }

    /**
     * Combo and color boxes report through ActionListener and spinners through ChangeListener. The
     * two URL fields get no listener, so their text reaches the game only on the next refresh(),
     * for example from save() or another edit.
     */
    private void addListeners()
    {
        barLocation.addActionListener(listener);
        splashStyle.addActionListener(listener);

        backgroundColor.addActionListener(listener);
        barColor.addActionListener(listener);
        barBackgroundColor.addActionListener(listener);
        borderColor.addActionListener(listener);

        borderThickness.addChangeListener(listener);
        barWidth.addChangeListener(listener);
        barHeight.addChangeListener(listener);
        barOffsetX.addChangeListener(listener);
        barOffsetY.addChangeListener(listener);
    }

    private final class RefreshListener implements ActionListener, ChangeListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            refresh();
        }

        @Override
        public void stateChanged(ChangeEvent e)
        {
            refresh();
        }
    }

    /**
     * Saving only means syncing the controls into the game. Nothing here writes to disk.
     */
    @Override
    public void save()
    {
        refresh();
    }

    /**
     * Builds the bar layout page: a location choice, size and border spinners, and a nested block
     * for the X/Y offsets. Every spinner is sized from the game's screen dimensions or a fixed
     * 1000.
     */
    private void createBarPage()
    {
        barPage = new DialogPanel(Theme.EDITOR_BG_COLOR);
        barPage.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        DialogPanel wrapper = new DialogPanel(Theme.LIGHT_BG_COLOR3);
        JPanel group = new DecoratedPanel();
        group.setLayout(new BorderLayout());
        group.add(wrapper, BorderLayout.CENTER);

        {
            JLabel title = UI.createLabel(new HTML(lang.get("loader.bar.title")).biggerFont().bold().wrap());
            wrapper.addGenericRow(title);
            wrapper.finishBlock();
        }

        // The index order matters: 0 = middle, 1 = top, 2 = bottom, which is exactly what
        // paintComponent branches on.
        barLocation = new JComboBox<String>(new String[]
        { lang.get("globals.middle"), lang.get("globals.top"), lang.get("globals.bottom") });
        wrapper.addDropdown(lang.get("loader.bar.loc"), barLocation);
        // JComboBox.setSelectedIndex throws IllegalArgumentException for an index outside
        // -1..size-1, so the stored barLocation must be 0, 1 or 2.
        barLocation.setSelectedIndex(game.barLocation);

        barWidth = FontPage.createSpinner(game.getScreenWidth(), 0);
        wrapper.addGenericRow(lang.get("loader.bar.width"), FontPage.wrapSpinner(barWidth));
        barWidth.setValue(game.barWidth);

        barHeight = FontPage.createSpinner(game.getScreenHeight(), 0);
        wrapper.addGenericRow(lang.get("loader.bar.height"), FontPage.wrapSpinner(barHeight));
        barHeight.setValue(game.barHeight);

        borderThickness = FontPage.createSpinner(1000, 0);
        wrapper.addGenericRow(lang.get("loader.bar.thickness"), FontPage.wrapSpinner(borderThickness));
        borderThickness.setValue(game.borderThickness);
        wrapper.finishBlock();

        // Only on Linux styling does the offset block get an explicit background. Elsewhere the
        // DialogPanel receives null.
        Color color = OS.isLinuxForStyling() ? Theme.LIGHT_BG_COLOR2 : null;

        DialogPanel p = new DialogPanel(color);

        // The offset spinners get both the negative and the positive screen dimension, so the bar
        // can be shifted by up to a full screen in either direction.
        barOffsetX = FontPage.createSpinner(-game.getScreenWidth(), game.getScreenWidth(), 0);
        p.addGenericRow(lang.get("loader.bar.offset.x"), FontPage.wrapSpinner(barOffsetX));
        barOffsetX.setValue(game.barOffsetX);

        barOffsetY = FontPage.createSpinner(-game.getScreenHeight(), game.getScreenHeight(), 0);
        p.addGenericRow(lang.get("loader.bar.offset.y"), FontPage.wrapSpinner(barOffsetY));
        barOffsetY.setValue(game.barOffsetY);

        p.finishBlock();

        wrapper.addGenericRow(p);
        wrapper.finishBlock();

        barPage.addGenericRow(group);
        barPage.finishBlock();

        barPage.addFinalRow(new JLabel());
    }

    /**
     * Builds the colors page with three color pickers for the bar fill, its border and its
     * background, each preset from the game.
     */
    private void createBarColorPage()
    {
        colorPage = new DialogPanel(Theme.EDITOR_BG_COLOR);
        colorPage.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        DialogPanel wrapper = new DialogPanel(Theme.LIGHT_BG_COLOR3);
        JPanel group = new DecoratedPanel();
        group.setLayout(new BorderLayout());
        group.add(wrapper, BorderLayout.CENTER);

        {
            JLabel title = UI.createLabel(new HTML(lang.get("loader.color.title")).biggerFont().bold().wrap());
            wrapper.addGenericRow(title);
            wrapper.finishBlock();
        }

        barColor = FontPage.createColorBox(true);
        wrapper.addColorPicker(lang.get("loader.color.color"), barColor);
        // A picker may return null later. refresh() maps that to a fully transparent color before
        // storing it.
        barColor.setSelectedColor(game.barColor);

        borderColor = FontPage.createColorBox(true);
        wrapper.addColorPicker(lang.get("loader.color.border"), borderColor);
        borderColor.setSelectedColor(game.borderColor);

        barBackgroundColor = FontPage.createColorBox(true);
        wrapper.addColorPicker(lang.get("loader.color.bg"), barBackgroundColor);
        barBackgroundColor.setSelectedColor(game.barBackgroundColor);
        wrapper.finishBlock();

        colorPage.addGenericRow(group);
        colorPage.finishBlock();

        colorPage.addFinalRow(new JLabel());
    }

    /**
     * Builds the basics page: the author and lock URL fields, the splash style choice, and a
     * subscriber-dependent note or upgrade button.
     */
    private void createMainPage()
    {
        mainPage = new DialogPanel(Theme.EDITOR_BG_COLOR);
        mainPage.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        DialogPanel sWrapper = new DialogPanel(Theme.LIGHT_BG_COLOR3);
        JPanel sGroup = new DecoratedPanel();
        sGroup.setLayout(new BorderLayout());
        sGroup.add(sWrapper, BorderLayout.CENTER);

        {
            JLabel sTitle = UI.createLabel(new HTML(lang.get("globals.basics")).biggerFont().bold().wrap());
            sWrapper.addGenericRow(sTitle);
            sWrapper.finishBlock();
        }

        // The page itself is the verifier, and verifyText accepts everything, so any text
        // (including empty) is stored as is.
        url = new AutoVerifyField(16, this, "");
        url.disableErrorIcon();
        url.setText(game.authorURL);
        sWrapper.addTextField(lang.get("loader.url"), url);

        lockUrl = new AutoVerifyField(16, this, "");
        lockUrl.disableErrorIcon();
        lockUrl.setText(game.lockURL);
        sWrapper.addTextField(lang.get("loader.lock"), lockUrl);

        sWrapper.addDescriptionNoSpace(lang.get("loader.lock.info"));

        sWrapper.addGenericRow("", new JLabel(HTML.WRAPPED_BREAK));

        // Index 0, 1 and 2 select the b1, b2 and b3 badge images drawn in the preview's
        // bottom-right corner.
        splashStyle = new JComboBox<String>(new String[]
        { lang.get("loader.splash2"), lang.get("loader.splash3"), lang.get("loader.splash4") });
        sWrapper.addDropdown(lang.get("loader.splash"), splashStyle);

        // The range check keeps setSelectedIndex from throwing on a stored value it cannot show.
        // The game field itself keeps its old value until refresh() writes back the selected
        // index.
        if (game.splashStyle >= 0 && game.splashStyle < splashStyle.getItemCount())
        {
            splashStyle.setSelectedIndex(game.splashStyle);
        }

        // Styles outside the offered list fall back to the banner.
        else
        {
            log.error("Used splash screen style that 3.0 no longer offers."
                + " Defaulting to banner instead.");

            splashStyle.setSelectedIndex(0);
        }

        {
            String splashInfoText = lang.get("loader.splash.info");

            // For subscribers the choice is locked and a thank-you text replaces the info text.
            // The current selection is still written back on refresh.
            if (Session.instance().isFlashSubscriber())
            {
                splashStyle.setEnabled(false);
                splashInfoText = lang.get("loader.splash.thanks");
            }

            sWrapper.addDescriptionNoSpace(splashInfoText);
        }

        // Only non-subscribers see the upgrade button. Its action opens the upsell page and does
        // not touch this page's state.
        if (!Session.instance().isFlashSubscriber())
        {
            GroupButton upgradeButton = new GroupButton(SwingConstants.CENTER);
            upgradeButton.setText(lang.get("loader.upgrade"));
            upgradeButton.addActionListener(e -> SWApp.showUpsellPage());

            sWrapper.addGenericRow("", upgradeButton);
        }

        sWrapper.addGenericRow("", new JLabel(HTML.WRAPPED_BREAK));
        sWrapper.finishBlock();

        mainPage.addGenericRow(sGroup);
        mainPage.finishBlock();

        mainPage.addFinalRow(new JLabel());
    }

    /**
     * Builds the style page: the screen background color plus a thumbnail of the preloader
     * background image with buttons to choose or clear it.
     */
    private void createStylePage()
    {
        stylePage = new DialogPanel(Theme.EDITOR_BG_COLOR);
        stylePage.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        DialogPanel sWrapper = new DialogPanel(Theme.LIGHT_BG_COLOR3);
        JPanel sGroup = new DecoratedPanel();
        sGroup.setLayout(new BorderLayout());
        sGroup.add(sWrapper, BorderLayout.CENTER);

        {
            JLabel sTitle = UI.createLabel(new HTML(lang.get("loader.style")).biggerFont().bold().wrap());
            sWrapper.addGenericRow(sTitle);
            sWrapper.finishBlock();
        }

        backgroundColor = FontPage.createColorBox(true);
        sWrapper.addColorPicker(lang.get("font.color"), backgroundColor);
        backgroundColor.setSelectedColor(game.backgroundColor);

        RoundedPanel imgPanel = new RoundedPanel(SwingConstants.CENTER);
        imgPanel.setLayout(new BorderLayout());
        imgPanel.setBackground(Theme.LIGHT_BG_COLOR);
        // Preferred, minimum and maximum are all set to the same size, so layouts keep the
        // thumbnail at exactly 120x90.
        Dimension d = new Dimension(120, 90);
        imgPanel.setPreferredSize(d);
        imgPanel.setMinimumSize(d);
        imgPanel.setMaximumSize(d);
        JLabel imageLabel = UI.createImageLabel();
        imgPanel.add(imageLabel, BorderLayout.CENTER);

        GroupButton button = new GroupButton(SwingConstants.CENTER);
        // The action receives the thumbnail label and refresh as a callback. Its "preloader" key
        // is the same key the preview uses to fetch the image from the game's image writer.
        act = new ProjectImageAction(game, imageLabel, this::refresh);
        button.setAction(act);
        act.setGameImage("preloader");

        GroupButton clearButton = new GroupButton(SwingConstants.CENTER);
        clearButton.setText(lang.get("loader.bg.clear"));
        // Refreshing after clear() lets cacheIfModified see the change and makes the preview
        // repaint without the image.
        clearButton.addActionListener(e ->
        {
            act.clear();
            refresh();
        });

        sWrapper.addGenericRow(lang.get("loader.bg"), imgPanel);
        sWrapper.addGenericRow("", button);
        sWrapper.addGenericRow("", clearButton);
        sWrapper.addDescriptionNoSpace(lang.get("loader.bg.info2"));
        sWrapper.addGenericRow("", new JLabel(HTML.WRAPPED_BREAK));
        sWrapper.finishBlock();

        stylePage.addGenericRow(sGroup);
        stylePage.finishBlock();

        stylePage.addFinalRow(new JLabel());
    }

    /**
     * Left column, 400 pixels wide. The empty outer border adds no space, so only the 1-pixel
     * right line shows. It also creates the viewport that switchTo() depends on.
     */
    public JPanel createEditPanel()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBackground(Theme.LIGHT_BG_COLOR);
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0), BorderFactory.createMatteBorder(0, 0, 0, 1, Theme.BORDER_COLOR)));
        panel.setPreferredSize(new Dimension(400, 1));
        panel.add(createToolbar(), BorderLayout.NORTH);

        viewport = new JPanel();
        viewport.setLayout(new BorderLayout());
        panel.add(viewport, BorderLayout.CENTER);

        return panel;
    }

    /**
     * Creates the preview and puts it in a scroll pane under a zoom toolbar that reports back to
     * this page's actionPerformed.
     */
    public JPanel createCenterPanel()
    {
        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new BorderLayout());
        centerPanel.setBackground(Theme.LIGHT_BG_COLOR);
        centerPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(
            20, 20, 20, 20), BorderFactory.createLineBorder(Theme.BORDER_COLOR, 0)));

        preview = new LoaderPreviewPane(game);

        JScrollPane scroller = UI.createScrollPane(preview);
        scroller.setBackground(Theme.LIGHT_BG_COLOR);
        scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // resetSize gives the preview a fixed size, so the scroll pane shows scrollbars only when
        // the zoomed preview outgrows the visible area.
        preview.resetSize();
        preview.revalidate();
        preview.repaint();
        scroller.revalidate();

        JPanel rightSide = new JPanel(new BorderLayout());
        rightSide.add(UI.createZoomToolbar(this), BorderLayout.NORTH);
        rightSide.add(scroller, BorderLayout.CENTER);

        centerPanel.add(rightSide, BorderLayout.CENTER);

        return centerPanel;
    }

    /**
     * The ButtonGroup keeps exactly one category selected. The main button starts selected to
     * match the switchToMain() call in the constructor. The same keys passed here are the commands
     * actionPerformed compares against.
     */
    public JPanel createToolbar()
    {
        JPanel buttonPanel = UI.createLightButtonPanel1();
        ButtonGroup group = new ButtonGroup();

        buttonPanel.add(Box.createHorizontalGlue());

        JToggleButton b;
        b = UI.addMacPreferencesButton("loader.cat.main", buttonPanel, group, "res/common/settings.png", this);
        b.setSelected(true);

        UI.addMacPreferencesButton("loader.cat.style", buttonPanel, group, "res/fonts/fx.png", this);
        UI.addMacPreferencesButton("loader.cat.bar", buttonPanel, group, "res/libraries/preloader.png", this);
        UI.addMacPreferencesButton("loader.cat.color", buttonPanel, group, "res/common/color.png", this);

        buttonPanel.add(Box.createHorizontalGlue());

        return buttonPanel;
    }

    /**
     * Dispatches on the action command string. Commands that match none of the branches are
     * ignored.
     */
    public void actionPerformed(ActionEvent e)
    {
        String msg = e.getActionCommand();

        if (msg.equals("loader.cat.main"))
        {
            switchToMain();
        }

        else if (msg.equals("loader.cat.style"))
        {
            switchToStyle();
        }

        else if (msg.equals("loader.cat.bar"))
        {
            switchToBar();
        }

        else if (msg.equals("loader.cat.color"))
        {
            switchToBarColor();
        }

        else if (msg.equals("tools.zoom.in"))
        {
            // The preview resizes itself. This page then revalidates so the enclosing scroll pane
            // picks up the new preferred size.
            preview.zoomIn();
            revalidate();
            repaint();
        }

        else if (msg.equals("tools.zoom.out"))
        {
            preview.zoomOut();
            revalidate();
            repaint();
        }
    }

    /**
     * Wraps the page in a new scroll pane on every switch after removing the old one. Because the
     * container changes while on screen, it must be revalidated and repainted.
     */
    private void switchTo(JPanel p)
    {
        viewport.removeAll();
        viewport.add(UI.createScrollPaneAsNeeded(p), BorderLayout.CENTER);
        viewport.revalidate();
        viewport.repaint();
    }

    public void switchToMain()
    {
        switchTo(mainPage);
    }

    public void switchToStyle()
    {
        switchTo(stylePage);
    }

    public void switchToBar()
    {
        switchTo(barPage);
    }

    public void switchToBarColor()
    {
        switchTo(colorPage);
    }

    /**
     * Turns null into fully transparent black (alpha 0), so fillRect with it draws nothing
     * visible. Any non-null color is returned unchanged.
     */
    public static Color handleColor(Color c)
    {
        if (c == null)
        {
            return new Color(0, 0, 0, 0);
        }

        return c;
    }

    /**
     * Syncs every control into the game and repaints the preview. Spinner values are parsed from
     * their string form, so they must print as whole numbers for parseInt to succeed.
     */
    public void refresh()
    {
        game.backgroundColor = handleColor(backgroundColor.getSelectedColor());
        game.barColor = handleColor(barColor.getSelectedColor());
        game.barBackgroundColor = handleColor(barBackgroundColor.getSelectedColor());
        game.borderColor = handleColor(borderColor.getSelectedColor());
        game.barLocation = barLocation.getSelectedIndex();

        game.borderThickness = Integer.parseInt(borderThickness.getValue().toString());
        game.barWidth = Integer.parseInt(barWidth.getValue().toString());
        game.barHeight = Integer.parseInt(barHeight.getValue().toString());
        game.barOffsetX = Integer.parseInt(barOffsetX.getValue().toString());
        game.barOffsetY = Integer.parseInt(barOffsetY.getValue().toString());

        game.authorURL = url.getText();
        game.lockURL = lockUrl.getText();

        // Runs on every refresh, so a changed preloader image is handled together with any other
        // edit before the preview repaints.
        act.cacheIfModified();

        game.splashStyle = splashStyle.getSelectedIndex();

        preview.repaint();
    }

    @SuppressWarnings("serial")
    private static final class LoaderPreviewPane extends JPanel
    {
        /**
         * Width in pixels of the preview at zoom 1, whatever the game's screen width is.
         */
        private static final int IDEAL_WIDTH = 332;

        private final Game game;
        /**
         * Maps game pixels to IDEAL_WIDTH. For example, a 640-pixel-wide screen gives 332 / 640 =
         * 0.51875.
         */
        private final float defaultScale;
        /**
         * Only doubled or halved from 1 and clamped, so its only possible values are 0.25, 0.5, 1,
         * 2 and 4.
         */
        private float zoomScale = 1.0f;

        public LoaderPreviewPane(Game game)
        {
            this.game = game;
            setBackground(Theme.LIGHT_BG_COLOR);

            defaultScale = (float)IDEAL_WIDTH / (float)game.getScreenWidth();
        }

        @Override
        public void paintComponent(Graphics g)
        {
            super.paintComponent(g);

            Graphics2D g2 = (Graphics2D) g;
            g2.scale(defaultScale * zoomScale, defaultScale * zoomScale);

            int w = game.getScreenWidth();
            int h = game.getScreenHeight();
            // The clip is saved before drawing and restored at the end of the method.
            Rectangle clip = g.getClipBounds();

            g.setColor(handleColor(game.backgroundColor));
            g.fillRect(0, 0, w, h);

            java.awt.image.BufferedImage preloader = game
                .getGameImageWriter().getImage("preloader");

            if (preloader != null)
            {
                g.drawImage(preloader, 0, 0, null);
            }

            int barWidth = game.barWidth;
            int barHeight = game.barHeight;
            int barOffsetX = game.barOffsetX;
            int barOffsetY = game.barOffsetY;
            int borderThickness = game.borderThickness;

            int barX;
            int barY;

            // Worked example for a 640x480 screen, a 200x20 bar and a border of 2. Middle gives
            // barX = 320 - 100 = 220 and barY = 240 - 10 = 230. Top gives barY = 2, so the
            // border's top edge sits at 0. Bottom gives barY = 480 - 20 - 2 = 458, so the border
            // ends at 480. Offsets are added afterwards.
            if (game.barLocation == 0) // Middle
            {
                barX = (w / 2) - (barWidth / 2);
                barY = (h / 2) - (barHeight / 2);
            }

            else if (game.barLocation == 1) // Top
            {
                barX = (w / 2) - (barWidth / 2);
                barY = borderThickness;
            }

            // Bottom
            else
            {
                barX = (w / 2) - (barWidth / 2);
                barY = h - (barHeight) - borderThickness;
            }

            // Border
            g.setColor(handleColor(game.borderColor));
            // This rectangle extends borderThickness past the bar on every side. The bar
            // background painted next covers its inside, leaving only a frame.
            g.fillRect
            (
                    -borderThickness + barX + barOffsetX,
                    -borderThickness + barY + barOffsetY,
                    barWidth + 2 * borderThickness,
                    barHeight + 2 * borderThickness
            );

            // Background
            g.setColor(handleColor(game.barBackgroundColor));
            g.fillRect
            (
                    barX + barOffsetX,
                    barY + barOffsetY,
                    barWidth,
                    barHeight
            );

            // Color
            g.setColor(handleColor(game.barColor));
            // Fills exactly half the bar width as a sample of loading progress.
            g.fillRect
            (
                    barX + barOffsetX,
                    barY + barOffsetY,
                    (int)(barWidth * .5),
                    barHeight
            );

            // webScale is truncated to an int. The 114x62 badge is divided by it and placed 2
            // pixels from the right edge, flush with the bottom. With scale 2 on 640x480, the
            // badge is 57x31 at (581, 449). x2 and y2 are the width and height given to drawImage,
            // not corner coordinates.
            int scale = (int) game.webScale.value;
            int x1 = w - (114 / scale) - 2;
            int y1 = h - (62 / scale);
            int x2 = (114 / scale);
            int y2 = (62 / scale);

            // Banner
            if (game.splashStyle == 0)
            {
                g2.drawImage(IconLoader.loadIcon("res/snippet/b1.png").getImage(), x1, y1, x2, y2, null);
            }

            else if (game.splashStyle == 1)
            {
                g2.drawImage(IconLoader.loadIcon("res/snippet/b2.png").getImage(), x1, y1, x2, y2, null);
            }

            else if (game.splashStyle == 2)
            {
                g2.drawImage(IconLoader.loadIcon("res/snippet/b3.png").getImage(), x1, y1, x2, y2, null);
            }

            g.setClip(clip);
            g2.scale(1, 1);
        }

        /**
         * Doubles the zoom (capped at 4), then resizes and repaints so the scroll pane follows.
         */
        public void zoomIn()
        {
            setZoomScale(zoomScale * 2.0f);
            resetSize();
            revalidate();
            repaint();
        }

        /**
         * Halves the zoom (floored at 0.25), then resizes and repaints.
         */
        public void zoomOut()
        {
            setZoomScale(zoomScale / 2.0f);
            resetSize();
            revalidate();
            repaint();
        }

        /**
         * Pins minimum, preferred and maximum to the scaled screen size. For example, 640x480 at
         * zoom 2 gives 0.51875 * 2 * 640 = 664 by 498.
         */
        public void resetSize()
        {
            int w = (int)(defaultScale * zoomScale * game.getScreenWidth());
            int h = (int)(defaultScale * zoomScale * game.getScreenHeight());

            Dimension d = new Dimension(w, h);
            setMinimumSize(d);
            setPreferredSize(d);
            setMaximumSize(d);
        }

        /**
         * Clamps the zoom scale to the range [0.25, 4.0]
         */
        private void setZoomScale(float scale)
        {
            // Because callers only double or halve, these bounds are reached exactly, and a
            // further zoom in or out leaves the value unchanged.
            if(scale > 4f)
            {
                scale = 4f;
            }
            else if(scale < 0.25)
            {
                scale = 0.25f;
            }

            zoomScale = scale;
        }
    }

    /**
     * Accepts any text, so neither URL field ever shows as invalid.
     */
    @Override
    public boolean verifyText(JTextField field, String text)
    {
        return true;
    }

    /**
     * Does nothing: this page's controls reach the game only through the no-argument refresh().
     */
    @Override
    public void refresh(GameSettingsDialog settings)
    {
    }

    @Override
    public void reset()
    {
    }
}
