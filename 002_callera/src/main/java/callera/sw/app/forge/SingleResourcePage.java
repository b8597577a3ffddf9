/*
 * Builds a scrollable Forge page for one OnlineResource, with a main column (author and name,
 * action buttons, privacy notice, description, screenshot slideshow, comments) and a fixed
 * 240-pixel sidebar (logo, links, rating stats, details). The constructor runs createMain and
 * createSidebar, which assign the panel and label fields, then loads the comments into
 * commentWrapper and installs the layout into the inherited scroller. Only after that does it
 * start a background ownership check. When the server answers "200", or the session is an admin,
 * the check mounts edit overlays on the logo, description and slideshow panels. Each edit sends a
 * form request keyed by the resource ID and updates the model or the labels only when the response
 * is "200".
 */
package callera.sw.app.forge;

import com.github.mizosoft.methanol.MediaType;
import com.jidesoft.list.QuickListFilterField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.interpolation.PropertySetter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import callera.app.actions.SAction;
import callera.app.comp.CapsuleButton;
import callera.app.comp.DecoratedPanel;
import callera.app.comp.DeferredImage;
import callera.app.comp.GroupButton;
import callera.app.comp.Prompt;
import callera.app.comp.TextFieldDialog;
import callera.app.comp.UI;
import callera.app.comp.dg.MessageDialog;
import callera.app.comp.format.HTML;
import callera.app.io.IconLoader;
import callera.app.lists.AbstractList;
import callera.app.lnf.Fonts;
import callera.app.lnf.Theme;
import callera.app.main.App;
import callera.app.main.MainWindow;
import callera.core.SWC;
import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.api.tasks.TaskManager;
import callera.core.api.tasks.TaskRunOption;
import callera.core.api.tasks.TaskState;
import callera.core.io.FileHelper;
import callera.core.lib.ProjectManager;
import callera.core.lib.resource.Folder;
import callera.core.util.OS;
import callera.core.util.gfx.ImageUtil;
import callera.core.util.net.DownloadHelper;
import callera.core.util.net.UploadHelper;
import callera.sw.app.forge.feedback.ReportBugDialog;
import callera.sw.app.forge.tasks.ForgePrivacyTask;
import callera.sw.core.Session;
import callera.sw.core.lib.game.Game;
import callera.sw.core.util.ForgeAddresses;

/**
 * A Forge page giving in-depth information about a particular resource.
 */

@SuppressWarnings("deprecation")
public class SingleResourcePage extends ForgePage {
    /**
     * Used to log server responses at debug level and to record the I/O and parse errors that
     * reloadSlideshow, refreshCommentPage and the comment submit handler catch instead of
     * rethrowing.
     */
    private static final Logger log = Logger.getLogger(SingleResourcePage.class);

    /**
     * Action keys handed to createLink; its mousePressed handler compares the stored key against
     * these constants to decide what a click on that link does.
     */
    private static final String FLAG = "flag";
    private static final String BUG = "bug";
    private static final String SITE = "site";
    private static final String SHARE = "share";
    private static final String EDIT_SITE = "edit_site";

    /**
     * Cell size passed to both the HomePageItemRenderer and the AbstractList built in createList,
     * so list cells are 100 by 100 pixels.
     */
    private static final int ITEM_WIDTH = 100;
    private static final int ITEM_HEIGHT = 100;
    private static final int PADDING = 0;

    /**
     * The resource this page shows; every request sends its ID as the resourceID field, and
     * successful edits write the new values back into it.
     */
    private final OnlineResource model;
    /**
     * Created in the constructor before createMain runs, because createMain places it inside the
     * comments panel; refreshComments later replaces only its contents.
     */
    private final JPanel commentWrapper;

    /**
     * Download and play get this page as their listener in createMain; privacyAction gives the
     * privacy button its initial action, and the button's text is then set by hand from the
     * model's privacy flag.
     */
    private final SAction download;
    private final SAction play;
    private final SAction privacyAction;

    /**
     * These are assigned while createMain and createSidebar run, then read by background tasks,
     * overlays and listeners, so they must not be used before both builders have finished.
     */
    private CapsuleButton privacy;
    private JLabel logoImage;
    private DecoratedPanel privacyPanel;
    private DescPanel descPanel;
    private JLabel desc;
    private SlideshowPanel sPanel;
    private Logo logo;

    public SingleResourcePage(OnlineResource r) {
        // Passes the resource type to ForgePage; the remaining constructor arguments are fixed for
        // this page.
        super(r.getType(), false, false, null, false, false, null);
        model = r;

        // Must exist before createMain, which adds this wrapper to the comments panel.
        commentWrapper = new JPanel();
        commentWrapper.setBackground(Theme.BG_COLOR);
        commentWrapper.setLayout(new BorderLayout());

        download = new SAction("library.menu.download");
        play = new SAction("library.menu.playnow");
        privacyAction = new SAction("library.menu.privacy.on");

        // ResizingPanel follows the viewport's width, so the page reflows horizontally and scrolls
        // only vertically.
        JPanel layout = new ResizingPanel();
        layout.setLayout(new BorderLayout());
        layout.setBackground(new Color(0x5d5e5e));

        // createMain assigns descPanel, sPanel and the privacy fields, and createSidebar assigns
        // logo and logoImage; both must finish before the ownership task below dereferences them.
        layout.add(createMain(), BorderLayout.CENTER);
        layout.add(createSidebar(), BorderLayout.WEST);

        // Fills commentWrapper synchronously; on an I/O error it only logs, leaving the wrapper
        // empty with no add-comment form.
        refreshCommentPage();

        scroller.setViewportView(layout);
        // Matches the bottom colour of ResizingPanel's gradient so the area below short content
        // blends in.
        scroller.getViewport().setBackground(new Color(0x5d5e5e));

        scroller.revalidate();
        revalidate();
        repaint();

        // Runs in the background so the page appears before the ownership answer arrives; the
        // overlays are added afterwards.
        TaskManager.runTask(new TaskDefinition("Loading Forge resource page") {
            @Override
            public void runTask(Task task) {
                try {
                    UploadHelper.Upload u = ForgeAddresses.createForgeRequest("https://www.forge-portal.example/forge/resources/checkownership/");
                    u.addField("resourceID", String.valueOf(model.getID()));
                    u.sendNow();
                    String s = u.getResponse();
                    // Requires the response to be exactly "200", with no trimming, unlike the
                    // comment submit handler; admins get the overlays regardless of the response.
                    if (s.equals("200") || Session.instance().isAdmin()) {
                        logo.mountOverlay();
                        descPanel.mountOverlay();
                        sPanel.mountOverlay();
                    }
                } catch (IOException e) {
                    // failWithError returns the exception that is thrown here, which marks the
                    // task as failed with the I/O cause.
                    throw task.failWithError(e);
                }
            }
        }, TaskRunOption.RUN_IN_BACKGROUND);
    }

    public OnlineResource getResource() {
        return model;
    }

    /**
     * Scrollable content panel for the page; it paints a dark vertical gradient behind everything
     * it contains.
     */
    private static final class ResizingPanel extends JPanel implements Scrollable {
        @Override
        public Dimension getPreferredScrollableViewportSize() {
            return getPreferredSize();
        }

        @Override
        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
            // Both unit and block scrolling move 16 pixels per step.
            return 16;
        }

        @Override
        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
            return 16;
        }

        @Override
        public boolean getScrollableTracksViewportWidth() {
            // Tracking the width but not the height means the scroller never shows a horizontal
            // bar but does scroll vertically when content is taller than the viewport.
            return true;
        }

        @Override
        public boolean getScrollableTracksViewportHeight() {
            return false;
        }

        @Override
        public void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g;

            super.paintComponent(g);

            // Painted after super, so the gradient covers the whole panel, from 0x303030 at the
            // top to 0x5d5e5e at the bottom edge.
            GradientPaint p = new GradientPaint(0, 0, new Color(0x303030), 0, getHeight(), new Color(0x5d5e5e));
            g2.setPaint(p);
            g2.fill(new Rectangle2D.Double(0, 0, getWidth(), getHeight()));
        }
    }

    /**
     * Description box that shows an EditOverlay once mountOverlay is called; its edit method is
     * the callback that lets the owner change the description text.
     */
    private final class DescPanel extends DecoratedPanel implements EditOverlayable {
        /**
         * Null until mountOverlay; paintComponent skips the overlay while it is null, so
         * non-owners see a plain panel.
         */
        private EditOverlay e;

        public DescPanel(LayoutManager l) {
            super(l);
        }

        public void mountOverlay() {
            e = new EditOverlay(this);
            // Repaints so the overlay appears right away, since mounting happens from the
            // background ownership task.
            repaint();
        }

        @Override
        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (e != null) {
                e.paint((Graphics2D) g);
            }
        }

        @Override
        public void edit() {
            // Prefilled with the current description; a null result means no text was returned,
            // and then no request is sent.
            String result = new TextFieldDialog(MainWindow.get(), model.getDescription(), lang.get("forge.spec.desc.edit")).getString();

            if (result != null) {
                // Sends the resource ID and the new text; the model and the visible label change
                // only on a "200" response, and any other response leaves both unchanged.
                TaskManager.runTask(new TaskDefinition("Editing Forge resource description") {
                    @Override
                    public void runTask(Task task) {
                        try {
                            UploadHelper.Upload u = ForgeAddresses.createForgeRequest("https://www.forge-portal.example/forge/editresource/description/");
                            u.addField("resourceID", String.valueOf(model.getID()));
                            u.addField("text", result);
                            u.sendNow();
                            String s = u.getResponse();
                            if (s.equals("200")) {
                                model.setDescription(result);
                                desc.setText(HTML.wrap(result));
                            }
                        } catch (IOException e) {
                            // Turns an I/O error into a task failure carrying localized title and
                            // message keys.
                            throw task.failWithError(lang.get("forge.spec.desc.error"), lang.get("forge.error1"), e);
                        }
                    }
                });
            }
        }
    }

    /**
     * Screenshot box whose EditOverlay3 offers add, edit and remove; edit and remove act on the
     * image the slideshow currently shows.
     */
    private final class SlideshowPanel extends DecoratedPanel implements EditOverlayable3 {
        private EditOverlay3 e;
        /**
         * Replaced on every reloadSlideshow call; createMain calls reloadSlideshow right after
         * creating this panel, so it is set before any overlay can use it.
         */
        private SimpleSlideshow slideshow;

        public SlideshowPanel(LayoutManager l) {
            super(l);
        }

        public void mountOverlay() {
            e = new EditOverlay3(this);
            repaint();
        }

        @Override
        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (e != null) {
                e.paint((Graphics2D) g);
            }
        }

        @Override
        public boolean canEdit() {
            // Editing and removing need at least one screenshot; with an empty slideshow there is
            // no current image ID to send.
            return slideshow.getNumImages() > 0;
        }

        @Override
        public boolean canRemove() {
            return slideshow.getNumImages() > 0;
        }

        @Override
        public void add() {
            // Adding uses the same upload path as editing, with createNew set to true.
            edit(true);
        }

        @Override
        public void remove() {
            // Deletes the screenshot currently on display, identified by the slideshow's current
            // image ID.
            TaskManager.runTask(new TaskDefinition("Removing Forge resource slideshow") {
                @Override
                public void runTask(Task task) {
                    try {
                        UploadHelper.Upload u = ForgeAddresses.createForgeRequest("https://www.forge-portal.example/forge/editresource/removeslideshow/");
                        u.addField("resourceID", String.valueOf(model.getID()));
                        u.addField("imageID", String.valueOf(slideshow.getImageID()));
                        u.sendNow();
                        String s = u.getResponse();
                        if (s.equals("200")) {
                            // On success the task is set idle and the slideshow is fetched again
                            // from the server rather than patched locally.
                            task.setTaskState(TaskState.IDLE);
                            reloadSlideshow();
                        }
                    } catch (IOException e) {
                        throw task.failWithError(lang.get("forge.spec.screenshot.remove.error"), lang.get("forge.error1"), e);
                    }
                }
            });
        }

        @Override
        public void edit() {
            edit(false);
        }

        /**
         * createNew selects the endpoint and whether an existing imageID is sent; for example,
         * true posts to the addSlideshow path with no imageID.
         */
        public void edit(boolean createNew) {
            // A null file means nothing was chosen, and nothing is sent.
            File file = Prompt.showOpenImageChooser(lang.get("globals.chooseimg"));

            if (file != null) {
                // Copied into a local for use inside the anonymous task.
                File f = file;
                TaskManager.runTask(new TaskDefinition("Editing Forge resource slideshow") {
                    @Override
                    public void runTask(Task task) {
                        try {
                            String suffix = "";
                            if (createNew) {
                                suffix = "addSlideshow";
                            } else {
                                suffix = "editSlideshow";
                            }

                            UploadHelper.Upload u = ForgeAddresses.createForgeRequest("https://www.forge-portal.example/forge/editresource/" + suffix);
                            u.addField("resourceID", String.valueOf(model.getID()));

                            // Only replacing an image needs the target image ID; a new image gets
                            // no ID from the client.
                            if (!createNew) {
                                u.addField("imageID", String.valueOf(slideshow.getImageID()));
                            }
                            // The raw file bytes are uploaded under the name "<resource id>.png"
                            // with a PNG media type whatever the source format; resource 42 sends
                            // "42.png".
                            u.addFile("slideshow", model.getID() + ".png", MediaType.IMAGE_PNG, FileUtils.readFileToByteArray(f));
                            u.sendNow();
                            String s = u.getResponse();
                            // Any non-"200" response leaves the slideshow as it was, with no
                            // message shown.
                            if (s.equals("200")) {
                                task.setTaskState(TaskState.IDLE);
                                reloadSlideshow();
                            }
                        } catch (IOException e) {
                            throw task.failWithError(lang.get("forge.spec.screenshot.edit.error"), lang.get("forge.error1"), e);
                        }
                    }
                });
            }
        }
    }

    /**
     * The center panel with all the main information about a specific resource, regardless if it's a game or an object.
     */

    private JPanel createMain() {
        // Vertical stack of the page's sections with 15-pixel padding, transparent so the gradient
        // behind shows through.
        JPanel p = new JPanel();
        p.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        p.setOpaque(false);

        JPanel topPart = new JPanel();
        // Fixes the header's preferred height at 80 pixels; the width of 1 leaves the width to the
        // surrounding BoxLayout.
        topPart.setPreferredSize(new Dimension(1, 80));
        topPart.setLayout(new BoxLayout(topPart, BoxLayout.X_AXIS));
        topPart.setOpaque(false);

        // Author name in 12-point type above the resource name in 24-point type.
        JLabel authorTitle1 = new JLabel(model.getAuthorName(), SwingConstants.LEFT);
        authorTitle1.setForeground(Theme.TEXT_COLOR);
        authorTitle1.setFont(SWC.get(Fonts.class).getNevisFont().deriveFont(12.0f));

        JLabel authorTitle2 = new JLabel(model.getName(), SwingConstants.LEFT);
        authorTitle2.setForeground(Theme.TEXT_COLOR);
        authorTitle2.setFont(SWC.get(Fonts.class).getNevisFont().deriveFont(24.0f));

        JPanel authorTitle = new JPanel();
        authorTitle.setOpaque(false);
        authorTitle.setLayout(new BoxLayout(authorTitle, BoxLayout.Y_AXIS));
        authorTitle.setAlignmentY(Component.TOP_ALIGNMENT);
        authorTitle.add(authorTitle1);
        authorTitle.add(authorTitle2);

        topPart.add(authorTitle);
        // Glue pushes the button row to the right edge of the header.
        topPart.add(Box.createHorizontalGlue());

        JPanel topRight = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // The variable b is reused: this first button is the download button, and b is reassigned
        // to the play button below.
        CapsuleButton b = new CapsuleButton();
        topRight.setAlignmentY(Component.TOP_ALIGNMENT);
        b.makeBig();
        b.setAction(download);
        download.setListener(this);
        topRight.setAlignmentX(Component.RIGHT_ALIGNMENT);
        topRight.setOpaque(false);

        // Download is hidden only when no project is open and the resource is game-specific; that
        // exact case instead shows the "open a game" notice further down.
        if (!ProjectManager.noProjectOpened() || !model.isGameSpecificResource()) {
            topRight.add(b);

            topRight.add(Box.createHorizontalStrut(10));
        }

        b = new CapsuleButton();
        topRight.setAlignmentY(Component.TOP_ALIGNMENT);
        b.makeBig();
        b.setAction(play);
        play.setListener(this);

        // Play appears only for resources that have an SWF.
        if (model.hasSWF()) {
            topRight.add(b);
        }

        privacy = new CapsuleButton();
        privacy.makeBig();
        privacy.setAction(privacyAction);

        // The label names the action a click will take: the "on" text while the resource is
        // public, the "off" text while it is private.
        privacy.setText(!model.isPrivate() ? lang.get("library.menu.privacy.on") : lang.get("library.menu.privacy.off"));

        // The toggle direction is read from the button's current text, not from the model. The
        // model flag, label and notice change at once, before the ForgePrivacyTask has reported
        // back.
        privacy.addActionListener(e -> {
            OnlineResource r = model;

            if (privacy.getText().equals(lang.get("library.menu.privacy.on"))) {
                r.setPrivate(true);
                privacy.setText(lang.get("library.menu.privacy.off"));
                privacyPanel.setVisible(true);

                ForgePrivacyTask task = new ForgePrivacyTask(r, true);
                TaskManager.runTask(task);
            } else {
                r.setPrivate(false);
                privacy.setText(lang.get("library.menu.privacy.on"));
                privacyPanel.setVisible(false);

                ForgePrivacyTask task = new ForgePrivacyTask(r, false);
                TaskManager.runTask(task);
            }
            repaint();
        });

        // For users who can edit the resource, with a project open, and for types other than game
        // and kit, the play button is added here between two struts.
        if (!ProjectManager.noProjectOpened() && (!model.getType().equals("game") && !model.getType().equals("kit"))) {
            if (Session.instance().canEditResource(model.getAuthorName())) {
                topRight.add(Box.createHorizontalStrut(10));
                topRight.add(b);
                topRight.add(Box.createHorizontalStrut(10));
            }
        }

        // The privacy toggle is shown only to users whom the session allows to edit this author's
        // resources.
        if (Session.instance().canEditResource(model.getAuthorName())) {
            topRight.add(privacy);
        }

        topPart.add(topRight);
        p.add(topPart);

        // Assigned here, after the privacy listener was registered; the listener reads the field
        // only when clicked, by which time it is set.
        privacyPanel = new DecoratedPanel(new BorderLayout());
        privacyPanel.setBackground(new Color(0x9D4E54));
        privacyPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        // Starts hidden for public resources; the privacy toggle shows or hides it afterwards.
        if (!model.isPrivate()) {
            privacyPanel.setVisible(false);
        }

        JLabel privacyTitle = new JLabel(lang.get("forge.spec.privnotice"));
        privacyTitle.setForeground(Theme.TEXT_COLOR);
        privacyTitle.setFont(SWC.get(Fonts.class).getNormalFont().deriveFont(12.0f));
        privacyTitle.setVerticalTextPosition(SwingConstants.TOP);

        privacyPanel.add(privacyTitle, BorderLayout.CENTER);
        p.add(privacyPanel);

        p.add(Box.createVerticalStrut(15));

        // Exact negation of the download-button condition above, so the user sees either the
        // download button or this notice.
        if (ProjectManager.noProjectOpened() && model.isGameSpecificResource()) {
            DecoratedPanel offlinePanel = new DecoratedPanel(new BorderLayout());
            offlinePanel.setBackground(new Color(0x9D4E54));
            offlinePanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

            JLabel offlineTitle = new JLabel(lang.get("forge.opengame"));

            offlineTitle.setForeground(Theme.TEXT_COLOR);
            offlineTitle.setFont(SWC.get(Fonts.class).getNormalFont().deriveFont(12.0f));
            offlineTitle.setVerticalTextPosition(SwingConstants.TOP);

            offlinePanel.add(offlineTitle, BorderLayout.CENTER);
            p.add(offlinePanel);

            p.add(Box.createVerticalStrut(15));
        }

        descPanel = new DescPanel(new BorderLayout());
        descPanel.setBackground(Theme.BG_COLOR);
        descPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        JLabel desct = new JLabel(lang.get("forge.spec.desc"));
        desct.setForeground(Theme.TEXT_COLOR);
        desct.setFont(SWC.get(Fonts.class).getNevisFont().deriveFont(18.0f));
        desct.setVerticalTextPosition(SwingConstants.TOP);
        desct.setBorder(BorderFactory.createEmptyBorder(0, 0, 15, 0));

        // Holds the HTML-wrapped description; DescPanel.edit replaces its text after a successful
        // edit.
        desc = new JLabel(HTML.wrap(model.getDescription()));
        desc.setForeground(Theme.TEXT_COLOR);
        desc.setVerticalTextPosition(SwingConstants.TOP);

        JPanel descWrapper = new JPanel();
        descWrapper.setOpaque(false);
        descWrapper.setLayout(new BoxLayout(descWrapper, BoxLayout.Y_AXIS));

        descWrapper.add(desct);
        descWrapper.add(desc);
        descWrapper.add(Box.createVerticalGlue());

        // Placing the wrapper in NORTH keeps the title and text at the top of the panel instead of
        // stretching them.
        descPanel.add(descWrapper, BorderLayout.NORTH);
        p.add(descPanel);

        p.add(Box.createVerticalStrut(15));

        // Must be assigned before reloadSlideshow, which writes the new slideshow into
        // sPanel.slideshow.
        sPanel = new SlideshowPanel(new FlowLayout());
        sPanel.setBackground(Theme.BG_COLOR);
        sPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        // Fetches the screenshot list synchronously while the page is being built.
        reloadSlideshow();

        // Sound resources still get a loaded slideshow panel, but it is never added to the page.
        if (!model.getType().equalsIgnoreCase("sound")) {
            p.add(sPanel);
            p.add(Box.createVerticalStrut(15));
        }

        DecoratedPanel cPanel = new DecoratedPanel(new BorderLayout());
        cPanel.setBackground(Theme.BG_COLOR);
        cPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        JLabel cTitle = new JLabel(lang.get("forge.spec.comments"));
        cTitle.setForeground(Theme.TEXT_COLOR);
        cTitle.setFont(SWC.get(Fonts.class).getNevisFont().deriveFont(18.0f));
        cTitle.setBorder(BorderFactory.createEmptyBorder(0, 0, 15, 0));

        cPanel.add(cTitle, BorderLayout.NORTH);
        // The comment list and form go in the center, below the title; refreshComments rebuilds
        // the content inside commentWrapper.
        cPanel.add(commentWrapper, BorderLayout.CENTER);
        p.add(cPanel);
        p.add(Box.createVerticalStrut(15));

        p.add(Box.createVerticalGlue());
        p.add(new JLabel());

        return p;
    }

    private void reloadSlideshow() {
        // TreeMap keys are image IDs, so the slideshow receives screenshots in ascending ID order
        // whatever order the server lists them in; IDs 7 then 3 become 3 then 7.
        Map<Integer, String> map = new TreeMap<>();
        try {
            // Unlike the other requests on this page, this one is built directly from the Forge
            // URL instead of through createForgeRequest.
            UploadHelper.Upload u = new UploadHelper.Upload(URI.create(ForgeAddresses.getForgeURL("/forge/editresource/getslideshow/")));
            u.addField("resourceID", String.valueOf(model.getID()));
            u.sendNow();
            String s = u.getResponse();
            Document doc = FileHelper.readXMLFromString(s);
            Element root = doc.getDocumentElement();
            NodeList itemList = root.getChildNodes();

            // Only element children named "item" are read; text nodes and other tags are skipped.
            for (int i = 0; i < itemList.getLength(); ++i) {
                if (itemList.item(i) instanceof Element e) {
                    if (e.getTagName().equals("item")) {
                        // A missing or non-numeric imageID throws NumberFormatException, which
                        // ends the loop early, keeping the entries already collected.
                        int imageID = Integer.parseInt(e.getAttribute("imageID"));

                        // Each listed ID costs one reachability check, and IDs whose screenshot
                        // URL does not exist are left out of the map.
                        if (ForgeUtil.doesURLExist(ForgeAddresses.getForgeScreenshotURL(model.getID(), imageID))) {
                            map.put(imageID, ForgeAddresses.getForgeScreenshotURL(model.getID(), imageID));
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Errors are only logged; the slideshow below is still rebuilt from whatever the map
            // holds, possibly nothing.
            log.error(e.getMessage(), e);
        } catch (NumberFormatException e) {
            log.error(e.getMessage(), e);
        }

        // The old slideshow is discarded, so sPanel.slideshow and the displayed component always
        // point to the same new instance.
        sPanel.removeAll();
        // The second argument is false only for font resources and true for every other type.
        SimpleSlideshow ss = new SimpleSlideshow(map, !model.getType().equalsIgnoreCase("font"));
        sPanel.slideshow = ss;
        ss.setPreferredSize(new Dimension(500, 300));

        // An empty slideshow is given 100 pixels of height instead of 300.
        if (map.isEmpty()) {
            ss.setPreferredSize(new Dimension(500, 100));
        }

        sPanel.add(ss);
        sPanel.revalidate();
        sPanel.repaint();
    }

    private JLabel createLink(String text, String icon, final String action) {
        // Builds a clickable sidebar link with an icon and a light blue colour; hovering animates
        // it to orange, and clicking runs the behaviour selected by the action key.
        final JLabel l = new JLabel(text);

        l.setFont(SWC.get(Fonts.class).getNormalFont());
        l.setForeground(new Color(220, 240, 255));
        l.setIconTextGap(7);
        l.setIcon(IconLoader.loadIcon(icon));
        l.setAlignmentX(Component.LEFT_ALIGNMENT);

        l.addMouseListener(new MouseAdapter() {
            @Override
            @SuppressWarnings("deprecation")
            public void mousePressed(MouseEvent evt) {
                log.debug(action);

                // The action key selects the behaviour: SITE opens the resource's web page, BUG
                // opens the report dialog, and EDIT_SITE asks for a new URL.
                if (action.equals(SHARE)) {
                } else if (action.equals(SITE)) {
                    App.showWebpage(model.getURL());
                } else if (action.equals(FLAG)) {
                } else if (action.equals(BUG)) {
                    new ReportBugDialog(MainWindow.get(), model);
                } else if (action.equals(EDIT_SITE)) {
                    editURL();
                }

                // After any click the link goes back to its idle colour and default cursor.
                l.setForeground(new Color(220, 240, 255));
                l.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                // A 100 ms animation drives setForeground toward orange; the first 10% of the run
                // accelerates and the last 70% decelerates.
                Animator animator = new Animator(100);
                animator.addTarget(new PropertySetter(l, "foreground", Color.orange));
                animator.setAcceleration(0.1f);
                animator.setDeceleration(0.7f);
                animator.start();

                l.setCursor(new Cursor(Cursor.HAND_CURSOR));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // Same timing as mouseEntered, animating back to the idle colour.
                Animator animator = new Animator(100);
                animator.addTarget(new PropertySetter(l, "foreground", new Color(220, 240, 255)));
                animator.setAcceleration(0.1f);
                animator.setDeceleration(0.7f);
                animator.start();

                l.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        });

        return l;
    }

    /**
     * Prompts with the current URL prefilled. A null result sends nothing, and the model's URL
     * changes only on a "200" response. The sidebar is not rebuilt afterwards, so a site link that
     * was left out because the URL was empty does not appear.
     */
    public void editURL() {
        String result = new TextFieldDialog(MainWindow.get(), model.getURL(), lang.get("forge.spec.site.edit")).getString();

        if (result != null) {
            TaskManager.runTask(new TaskDefinition("Editing Forge resource URL") {
                @Override
                public void runTask(Task task) {
                    try {
                        UploadHelper.Upload u = ForgeAddresses.createForgeRequest("https://www.forge-portal.example/forge/editresource/url/");
                        u.addField("resourceID", String.valueOf(model.getID()));
                        u.addField("url", result);
                        u.sendNow();
                        String s = u.getResponse();
                        if (s.equals("200")) {
                            model.setURL(result);
                        }
                    } catch (IOException e) {
                        throw task.failWithError(lang.get("forge.spec.site.error"), lang.get("forge.error1"), e);
                    }
                }
            });
        }
    }

    /**
     * Sidebar box holding logoImage; owners get an EditOverlay whose edit callback uploads a new
     * logo.
     */
    private final class Logo extends JPanel implements EditOverlayable {
        private EditOverlay e;

        public Logo(LayoutManager l) {
            super(l);
        }

        public void mountOverlay() {
            e = new EditOverlay(this);
            repaint();
        }

        @Override
        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (e != null) {
                e.paint((Graphics2D) g);
            }
        }

        @Override
        public void edit() {
            File file = Prompt.showOpenImageChooser(lang.get("forge.spec.chooseimg"));

            if (file != null) {
                Image img;
                try {
                    // If the image cannot be read, an error dialog is shown and the method returns
                    // before any task starts.
                    img = ImageUtil.readRasterImage(file);
                } catch (IOException e) {
                    MessageDialog.showErrorDialog(lang.get("forge.spec.img.error1", file.getName()), lang.get("forge.spec.img.error2"));
                    return;
                }

                // Maximum logo size; an image of 130 by 80 is rejected because its width exceeds
                // 120, while one of exactly 120 by 90 passes.
                int width = 120;
                int height = 90;

                if (img.getWidth(null) > width || img.getHeight(null) > height) {
                    MessageDialog.showErrorDialog(lang.get("forge.spec.img.big.error1"), lang.get("forge.spec.img.big.error2"));
                    return;
                }

                File f = file;
                TaskManager.runTask(new TaskDefinition("Editing Forge resource logo") {
                    @Override
                    public void runTask(Task task) {
                        // Shows a localized sharing message as the task's state while the upload
                        // runs.
                        task.setTaskState(lang.get("msg.sharing"));

                        try {

                            UploadHelper.Upload u = ForgeAddresses.createForgeRequest("https://www.forge-portal.example/forge/editresource/setlogo/");

                            u.addField("resourceID", String.valueOf(model.getID()));
                            // Uploads the file bytes as "<resource id>.png" with a PNG media type,
                            // as the slideshow upload does.
                            u.addFile("logo", model.getID() + ".png", MediaType.IMAGE_PNG, FileUtils.readFileToByteArray(f));
                            u.sendNow();
                            String s = u.getResponse();
                            log.debug(s);
                            if (s.equals("200")) {
                                // On success the label shows the image already read from disk
                                // instead of fetching the thumbnail again from the server.
                                logoImage.setIcon(new ImageIcon(img));
                            }

                        } catch (IOException e) {
                            throw task.failWithError(lang.get("forge.spec.logo.error"), lang.get("forge.error1"), e);
                        }
                    }
                });
            }
        }
    }

    /**
     * The side panel with all the subtext about a specific resource.
     */

    private JPanel createSidebar() {
        // Vertical sidebar with a preferred width of 240 pixels; the height of 1 leaves the height
        // to the enclosing BorderLayout.
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        p.setOpaque(false);
        p.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        p.setPreferredSize(new Dimension(240, 1));

        logo = new Logo(new BorderLayout());
        logo.setBackground(Theme.BG_COLOR);
        logo.setBorder(BorderFactory.createLineBorder(Theme.BORDER_COLOR));
        // Starts out showing a spinner; it is replaced either by the downloaded thumbnail or by
        // the placeholder icon below.
        logoImage = new JLabel(IconLoader.loadIcon("res/global/forge-spinner.gif"));
        logo.add(logoImage);

        // The DeferredImage receives logoImage and a 240 by 160 size, and no reference to it is
        // kept; when the thumbnail URL does not exist, a placeholder icon is shown instead.
        if (ForgeUtil.doesURLExist(ForgeAddresses.getForgeThumbnailURL(model.getID()))) {
            @SuppressWarnings("unused")
            DeferredImage d = new DeferredImage(ForgeAddresses.getForgeThumbnailURL(model.getID()), logoImage, 240, 160);
        } else {
            logoImage.setIcon(IconLoader.loadIcon("res/common/none.png"));
        }

        // Setting the minimum, preferred and maximum sizes to the same value pins the logo at 240
        // by 160 inside the BoxLayout.
        Dimension d = new Dimension(240, 160);
        logo.setMinimumSize(d);
        logo.setPreferredSize(d);
        logo.setMaximumSize(d);
        logo.setAlignmentX(Component.LEFT_ALIGNMENT);

        p.add(logo);
        p.add(Box.createVerticalStrut(15));

        // The website link is added only when the resource has a non-empty URL at the time the
        // page is built.
        if (!model.getURL().isEmpty()) {
            p.add(createLink(lang.get("forge.spec.site"), "res/forge/website.png", SITE));
            p.add(Box.createVerticalStrut(5));
        }

        p.add(createLink(lang.get("forge.spec.bug"), "res/forge/bug.png", BUG));
        p.add(Box.createVerticalStrut(5));

        // Only users allowed to edit this author's resources get the link that leads to editURL.
        if (Session.instance().canEditResource(model.getAuthorName())) {
            p.add(createLink(lang.get("forge.spec.site.edit"), "res/common/edit.png", EDIT_SITE));
            p.add(Box.createVerticalStrut(5));
        }

        p.add(Box.createVerticalStrut(15));

        DecoratedPanel stats = new DecoratedPanel(new BorderLayout());
        stats.setBackground(Theme.LIGHT_BG_COLOR);
        stats.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        // The stats box is 130 pixels tall under macOS styling and 145 elsewhere.
        if (OS.isMacOSXForStyling()) {
            d = new Dimension(240, 130);
        } else {
            d = new Dimension(240, 145);
        }

        stats.setMinimumSize(d);
        stats.setPreferredSize(d);
        stats.setMaximumSize(d);

        // Maps the type to its category phrase by upper-casing it into a HomePageListModel.Type
        // name, so "sound" becomes SOUND. Using Locale.ENGLISH avoids locale-specific case rules.
        // A type with no matching constant makes valueOf throw IllegalArgumentException.
        String t = HomePageListModel.phrases.get(HomePageListModel.Type.valueOf(model.getType().toUpperCase(Locale.ENGLISH)));

        // The average rating is shown with one decimal, rounded half up, so 4.25 displays as 4.3.
        JLabel ratingTitle1 = new JLabel(lang.get("forge.spec.average") + ": " + String.format("%.1f%n", model.getRating()));
        ratingTitle1.setForeground(Theme.TEXT_COLOR);
        ratingTitle1.setFont(SWC.get(Fonts.class).getNevisFont().deriveFont(16.0f));

        JLabel ratingTitle2 = new JLabel("(" + model.getReviewCount() + " " + lang.get("forge.spec.ratings") + ")");
        ratingTitle2.setForeground(Theme.TEXT_COLOR);
        ratingTitle2.setFont(SWC.get(Fonts.class).getNevisFont().deriveFont(12.0f));

        JPanel ratingSection = new JPanel();
        ratingSection.setOpaque(false);
        ratingSection.setLayout(new BoxLayout(ratingSection, BoxLayout.Y_AXIS));
        ratingSection.add(ratingTitle1);
        ratingSection.add(ratingTitle2);
        ratingSection.add(Box.createVerticalStrut(10));

        JLabel myratingTitle = new JLabel(lang.get("forge.spec.myrating") + ": ");
        myratingTitle.setForeground(Theme.TEXT_COLOR);
        myratingTitle.setFont(SWC.get(Fonts.class).getNevisFont().deriveFont(14.0f));

        JPanel myRatingWrapper = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
        myRatingWrapper.setOpaque(false);

        // Starts at zero stars; the background rating check below resets it.
        final StarPicker stars = new StarPicker(model, 0);

        // Asks the server for the user's own rating in the background. The response must be a
        // plain integer; a value above zero, such as "4", shows four stars and locks the picker.
        // "0" leaves it at zero and editable, and a non-numeric response fails the task.
        TaskManager.runTask(new TaskDefinition("Checking Forge rating") {
            @Override
            public void runTask(Task task) {
                try {
                    UploadHelper.Upload u = ForgeAddresses.createForgeRequest("https://www.forge-portal.example/forge/rating/own/");
                    u.addField("resourceID", String.valueOf(model.getID()));
                    u.addField("check", "true");
                    u.sendNow();
                    String s = u.getResponse();

                    log.debug("Your Rating: " + s);

                    int i = Integer.parseInt(s);
                    boolean rated = i > 0;

                    stars.reset(i);

                    if (rated) {
                        stars.lock();
                    }
                } catch (IOException e) {
                    throw task.failWithError(e);
                } catch (NumberFormatException e) {
                    throw task.failure();
                }
            }
        }, TaskRunOption.RUN_IN_BACKGROUND);

        myRatingWrapper.add(myratingTitle);
        myRatingWrapper.add(Box.createHorizontalStrut(4));
        myRatingWrapper.add(stars);

        // The trailing space separates the count from the "downloads" label in the horizontal box.
        JLabel downloadsTitle1 = new JLabel(model.getDownloadCount() + " ");
        downloadsTitle1.setForeground(Theme.TEXT_COLOR);
        downloadsTitle1.setFont(SWC.get(Fonts.class).getNevisFont().deriveFont(18.0f));

        JLabel downloadsTitle2 = new JLabel(lang.get("forge.spec.downloads"));
        downloadsTitle2.setForeground(Theme.TEXT_COLOR);
        downloadsTitle2.setFont(SWC.get(Fonts.class).getNevisFont().deriveFont(14.0f));

        JPanel downloadsSection = new JPanel();
        downloadsSection.setOpaque(false);
        downloadsSection.setLayout(new BoxLayout(downloadsSection, BoxLayout.X_AXIS));
        downloadsSection.add(downloadsTitle1);
        downloadsSection.add(downloadsTitle2);

        // Average rating at the top, the user's own rating in the middle, download count at the
        // bottom.
        stats.add(ratingSection, BorderLayout.NORTH);
        stats.add(myRatingWrapper, BorderLayout.CENTER);
        stats.add(downloadsSection, BorderLayout.SOUTH);

        stats.setAlignmentX(Component.LEFT_ALIGNMENT);

        p.add(stats);
        p.add(Box.createVerticalStrut(15));

        DecoratedPanel detailWrapper = new DecoratedPanel(new BorderLayout());
        detailWrapper.setBackground(Theme.LIGHT_BG_COLOR);
        detailWrapper.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        // The details box is pinned at 240 by 130, like the stats box.
        d = new Dimension(240, 130);
        detailWrapper.setMinimumSize(d);
        detailWrapper.setPreferredSize(d);
        detailWrapper.setMaximumSize(d);

        // Two-column HTML table: bold, right-aligned localized labels beside the license, the
        // category phrase from above, a version number and the friendly publish date.
        JLabel details = new JLabel(HTML.wrap("<table><tr><td align=right><b>" + lang.get("forge.spec.license") +
                ":</b></td><td> " + model.getLicense() + "</td></tr><tr><td align=right><b>" + lang.get("forge.spec.category") +
                ":</b></td><td> " + t + "</td></tr><tr><td align=right><b>" + lang.get("forge.spec.version") +
                ":</b></td><td> 1</td></tr><tr><td align=right><b>" + lang.get("forge.spec.published") + ":</b></td><td> " +
                ForgeUtil.convertDateToFriendlyDate(model.getDate()) + "</td></tr></table>"));

        details.setForeground(Theme.TEXT_COLOR);
        detailWrapper.add(details, BorderLayout.CENTER);
        detailWrapper.setAlignmentX(Component.LEFT_ALIGNMENT);

        p.add(detailWrapper);
        p.add(Box.createVerticalStrut(15));
        p.add(Box.createVerticalGlue());

        return p;
    }

    public void refreshComments(ArrayList<Comment> comments) {
        // Rebuilds the whole comment area: one panel per comment, then the add-comment form. It
        // runs at construction through refreshCommentPage and again after each successful
        // submission.
        commentWrapper.removeAll();

        JPanel inner = new JPanel();
        inner.setLayout(new BoxLayout(inner, BoxLayout.Y_AXIS));
        inner.setBackground(Theme.BG_COLOR);

        for (Comment c : comments) {
            DecoratedPanel wrapper = new DecoratedPanel();
            wrapper.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
            wrapper.setBackground(Theme.LIGHT_BG_COLOR);
            wrapper.setLayout(new BorderLayout());

            // The author and text pass through escapeHtml before being wrapped in HTML, so
            // characters such as "<" in a comment show literally instead of being read as markup
            // by the JLabel.
            String text = new HTML(new HTML(escapeHtml(c.getAuthorName())).bold() + " - " +
                    ForgeUtil.convertDateToFriendlyDate(c.getDate()) + "<br><br>" + escapeHtml(c.getText())).
                    fontColor("white").wrap();

            JLabel label = new JLabel(text);
            wrapper.add(label, BorderLayout.CENTER);
            wrapper.setAlignmentX(Component.LEFT_ALIGNMENT);
            inner.add(wrapper);

            // Caps each comment at 600 pixels wide with unlimited height, so BoxLayout does not
            // stretch it across the whole column.
            wrapper.setMaximumSize(new Dimension(600, Integer.MAX_VALUE));
            inner.add(Box.createVerticalStrut(15));
        }

        inner.add(Box.createVerticalStrut(20));

        JLabel commentLabel = new JLabel();
        commentLabel.setForeground(Theme.TEXT_COLOR);
        commentLabel.setFont(SWC.get(Fonts.class).getNevisFont().deriveFont(14.0f));
        commentLabel.setText(lang.get("share.comment.desc"));

        final GroupButton submitButton = new GroupButton(0);
        submitButton.setText(lang.get("share.comment.add"));
        submitButton.setTargetHeight(23);

        // Five rows by five columns of text area, capped at 600 by 100 pixels, with word wrapping.
        final JTextArea commentField = new JTextArea(5, 5);
        commentField.setMaximumSize(new Dimension(600, 100));
        commentField.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        commentField.setLineWrap(true);
        commentField.setWrapStyleWord(true);

        JScrollPane scroll = UI.createScrollPane(commentField);
        scroll.setMinimumSize(new Dimension(100, 100));

        // Keeps the submit button enabled only while the field holds at least one character;
        // changedUpdate reports attribute changes only and is ignored.
        commentField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                submitButton.setEnabled(commentField.getDocument().getLength() > 0);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                submitButton.setEnabled(commentField.getDocument().getLength() > 0);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        });

        // Starts disabled because the new text field is empty.
        submitButton.setEnabled(false);

        submitButton.addActionListener(e -> {
            try {
                // Disabled straight away so repeated clicks cannot send the same comment again
                // while the request is in flight.
                submitButton.setEnabled(false);

                UploadHelper.Upload u = ForgeAddresses.createForgeRequest("https://www.forge-portal.example/forge/comment/add/");

                OnlineResource r = model;

                u.addField("text", commentField.getText());
                u.addField("resourceID", String.valueOf(r.getID()));
                u.sendNow();

                String s = u.getResponse();
                log.debug(s);

                // The response is trimmed before comparing to "200". On success the field is
                // cleared and the comments are reloaded, which rebuilds this form. The model's
                // comment count is raised by one and somethingSelected is called.
                if (s.trim().equals("200")) {
                    commentField.setText("");
                    submitButton.setEnabled(false);

                    refreshCommentPage();

                    r.setCommentCount(r.getCommentCount() + 1);
                    somethingSelected();
                } else {
                    // Any other response re-enables the button so the user can retry; no message
                    // is shown.
                    submitButton.setEnabled(true);
                }
            } catch (IOException ex) {
                // I/O failures are logged, the button is re-enabled, and an error dialog is shown.
                log.error(ex.getMessage(), ex);
                submitButton.setEnabled(true);
                MessageDialog.showErrorDialog(lang.get("share.comment.add"), lang.get("forge.error1"));
            }
        });

        commentField.setAlignmentX(Component.LEFT_ALIGNMENT);
        submitButton.setAlignmentX(Component.LEFT_ALIGNMENT);

        inner.add(commentLabel);
        inner.add(Box.createVerticalStrut(15));
        inner.add(commentField);
        inner.add(Box.createVerticalStrut(15));
        inner.add(submitButton);
        inner.add(Box.createVerticalStrut(5));
        inner.add(Box.createVerticalGlue());

        // NORTH keeps the list and form at the top of the wrapper instead of spreading them over
        // its height.
        commentWrapper.add(inner, BorderLayout.NORTH);
        commentWrapper.revalidate();
        commentWrapper.repaint();

        // The comment area's height has changed, so the outer scroller must lay out again to
        // update its scroll range.
        scroller.revalidate();
    }

    /**
     * Replaces the five HTML-special characters with entities and keeps every other character;
     * null passes through as null. For example, Tom & "Jo" becomes Tom &amp; &quot;Jo&quot;.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        // Presized to the input length; the builder grows as entities lengthen the output.
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '&' -> sb.append("&amp;");
                case '<' -> sb.append("&lt;");
                case '>' -> sb.append("&gt;");
                case '"' -> sb.append("&quot;");
                case '\'' -> sb.append("&#39;");
                default -> sb.append(ch);
            }
        }
        return sb.toString();
    }

    private void refreshCommentPage() {
        OnlineResource r = model;

        // The comment view path with the resource ID appended; resource 42 is fetched from
        // ".../forge/comment/view/42".
        String htmlLoc = ForgeAddresses.getForgeURL("/forge/comment/view/") + r.getID();

        try {
            String xml = DownloadHelper.downloadString(htmlLoc);
            ArrayList<Comment> comments = new ArrayList<Comment>();

            Document doc = FileHelper.readXMLFromString(xml);
            Element root = doc.getDocumentElement();

            NodeList itemList = root.getChildNodes();

            // Every element child of the root becomes a Comment, with no tag-name check, unlike
            // reloadSlideshow.
            for (int i = 0; i < itemList.getLength(); ++i) {
                if (itemList.item(i) instanceof Element e) {
                    comments.add(new Comment(e));
                }
            }

            refreshComments(comments);
        } catch (IOException e) {
            // On failure only the log records it; refreshComments is not called, so the existing
            // comment area stays as it was.
            log.error(e.getMessage(), e);
        }
    }

    @Override
    protected AbstractList<HomePageListModel.Type> createList(QuickListFilterField field) {
        // Square 100 by 100 cells with creation of new items disabled, since this page shows a
        // single resource.
        AbstractList<HomePageListModel.Type> list = new AbstractList<>(this,
                new HomePageItemRenderer(ITEM_WIDTH, ITEM_HEIGHT, ITEM_WIDTH, ITEM_HEIGHT), this, getModel(), ITEM_WIDTH, ITEM_HEIGHT);
        list.disableCreateNew();
        return list;
    }

    @Override
    public Image getImage(OnlineResource r) {
        // Always returns this page's own resource thumbnail, whichever resource is passed in.
        return new ImageIcon(ForgeAddresses.getForgeThumbnailURL(model.getID())).getImage();
    }

    @Override
    public void download() {
        // Hands the active game, this page and the resource to a new ForgeDownloader, with the
        // final flag set to true.
        new ForgeDownloader().download(Game.getActiveGame(), this, model, true);
    }

    @Override
    protected void playNow() {
        // Delegates play to a new ForgeDownloader for this page's resource.
        new ForgeDownloader().playNow(model);
    }

    @Override
    public void pickedItem(Object value) {
    }

    public boolean isChooser() {
        return false;
    }

    @Override
    protected DefaultListModel<HomePageListModel.Type> getModel() {
        // A new HomePageListModel is built on every call, so callers do not share a list model.
        return new HomePageListModel();
    }

    @Override
    public String getPageName() {
        // The page is titled with the resource's name; getPageNameSingular returns the same value.
        return model.getName();
    }

    public String getPageNameSingular() {
        return model.getName();
    }

    public void create() {
    }

    public void delete() {
    }

    public Folder getCurrentFolder() {
        // This page has no folder and always returns null.
        return null;
    }

    @Override
    protected JPanel createPreviewPanel() {
        // This page has no preview panel and always returns null.
        return null;
    }
}
