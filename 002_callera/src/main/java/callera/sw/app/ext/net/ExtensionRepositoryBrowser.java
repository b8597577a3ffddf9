/*
 * Shows a dialog that lists the extensions offered by connected repositories, lets the user
 * install or update each one with the dependencies it needs, and keeps the list in step with
 * repository changes. The repository manager reports added, removed and reloaded extension lists
 * through mapChanged, and single changes through extensionChanged. Both hand the work to the Swing
 * event thread, where rows are inserted into a container that keeps them sorted by a string key,
 * under one header per repository and category. Each row works out whether its extension is
 * missing, outdated or current. Its button leads through getDepsForDownload and a confirmation
 * dialog to downloadExtensions, which fetches, unzips and reloads in a background task and then
 * refreshes every row.
 */
package callera.sw.app.ext.net;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.log4j.Logger;

import callera.app.ToolsetConfig;
import callera.app.comp.ButtonBarFactory;
import callera.app.comp.GroupButton;
import callera.app.comp.UI;
import callera.app.comp.dg.MessageDialog;
import callera.app.comp.dg.CalleraDialog;
import callera.app.comp.format.HTML;
import callera.app.comp.progress.ProgressBar;
import callera.app.io.IconLoader;
import callera.app.lnf.Theme;
import callera.app.main.App;
import callera.app.main.MainWindow;
import callera.core.Config;
import callera.core.SWC;
import callera.core.api.Choice;
import callera.core.api.Version;
import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.api.struct.NotifierMap;
import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskManager;
import callera.core.ext.ExtensionDependency;
import callera.core.ext.ExtensionDependencyManager;
import callera.core.ext.ExtensionInfo;
import callera.core.ext.ExtensionManager;
import callera.core.ext.ExtensionWrapper;
import callera.core.ext.engine.EngineExtension;
import callera.core.ext.engine.EngineExtensionManager;
import callera.core.ext.net.ExtensionRepository;
import callera.core.ext.net.NetExtension;
import callera.core.loc.LanguagePack;
import callera.core.util.OS;
import callera.core.util.net.DownloadHelper;
import callera.sw.app.main.SW;

/**
 * Dialog that also acts as the repository manager's extension list listener; it is registered in
 * reloadRepositories and removed again in close.
 */
public final class ExtensionRepositoryBrowser extends CalleraDialog implements ExtensionRepositoryManager.ExtensionListListener
{
    private static final LanguagePack lang = LanguagePack.get();
    private static final Logger log = Logger.getLogger(ExtensionRepositoryBrowser.class);
    private final ExtensionRepositoryManager repoManager;
    private final ExtensionDependencyManager depManager;

    private static final int WIDTH = 800;
    private static final int HEIGHT = 440;

    /**
     * Holds the headers, the rows, and the trailing add-repository row and glue; keyed components
     * use strings of the form url::category or url::category::id.
     */
    private SortedBoxContainer<String> list;
    private JScrollPane scroller;
    /**
     * Maps each listed extension to its row so that later events and refreshes can find it; it is
     * created in createContentPanel, so it is null until then.
     */
    private Map<NetExtension, Row> rows;

    /**
     * Set once in the constructor; when true, rows whose state is not UPDATE stay in the list but
     * are hidden, and the add-repository row is left out.
     */
    private boolean updatesOnly; //only show extensions that can be updated

    public ExtensionRepositoryBrowser(boolean updatesOnly)
    {
        // Linux styling gets 20 extra pixels of height, so the dialog is 800 by 460 there and 800
        // by 440 elsewhere.
        super(MainWindow.get(), lang.get("extensions.repo"), WIDTH, OS.isLinuxForStyling() ? HEIGHT + 20 : HEIGHT, false);
        repoManager = SW.get().getExtensionRepositoryManager();
        depManager = SW.get().getExtensionDependencyManager();

        setBackground(Theme.EDITOR_BG_COLOR);
        this.updatesOnly = updatesOnly;

        // Registers this dialog as a listener and asks every repository to refresh its info before
        // the list is first built.
        reloadRepositories();
        add(createContentPanel(), BorderLayout.CENTER);

        // initData needs list and rows, which only exist once createContentPanel has run on the
        // line above.
        initData();

        makeResizable();
        setVisible(true);
    }

    /**
     * Rebuilds the whole list from scratch. When repositories are disabled it shows only the
     * warning panel. Otherwise it adds a row for every extension of each connected repository,
     * then the add-repository row (unless only updates are shown), and glue at the end.
     */
    private void initData()
    {
        list.removeAll();
        rows.clear();

        if(!ToolsetConfig.PREFS_REPOSITORIES_ENABLED.get())
        {
            list.add(new ExtensionRepositoryWarning());
            return;
        }

        Map<String, ExtensionRepository> repos = repoManager.getRepositories();
        for(var entry : repos.entrySet())
        {
            ExtensionRepository repo = entry.getValue();

            if(!repo.isConnected()) continue;

            // Sorting by category name only fixes the order of the addExtension calls; the final
            // position of each row comes from the container's key order.
            List<NetExtension> extensions = repo.getExtensions().values().stream().sorted(Comparator.comparing(ne -> ne.cat.name())).toList();
            for(NetExtension ext : extensions)
            {
                addExtension(ext);
            }
        }

        if(!updatesOnly)
        {
            // This row and the glue carry no sort key, so every later insert stops before them and
            // they stay at the bottom.
            list.add(new AddRepositoryRow());
        }
        list.add(Box.createVerticalGlue()); //push everything to the top

        list.revalidate();
        list.repaint();
    }

    /**
     * Builds a row for ext and inserts it under its header, creating the header the first time a
     * repository and category pair appears. The header key is a prefix of the row key, so it sorts
     * just before its rows. For url r and category GAME the header key is r::GAME and a row for id
     * a is r::GAME::a, which orders after r::GAME because the longer string with the same start
     * compares greater.
     */
    public void addExtension(NetExtension ext)
    {
        ExtensionRepository repo = repoManager.getRepositories().get(ext.repository);

        Row r = new Row(ext, repo);
        // A hidden row still sits in rows and in the list, so updateAllInstalledExtensions and the
        // completion refresh still see it.
        if(updatesOnly && r.state != DownloadState.UPDATE)
        {
            r.setVisible(false);
        }

        String headerOrder = repo.url + "::" + ext.cat.toString();
        if(!list.has(headerOrder))
        {
            Header h = new Header(repo.url + " - " + ext.cat.toString() + " extensions");
            list.insert(h, headerOrder);
        }

        rows.put(ext, r);
        list.insert(r, repo.url + "::" + ext.cat.toString() + "::" + ext.id);
        list.revalidate();
        list.repaint();
    }

    /**
     * Removes the row for ext and, when no remaining row shares its url::category key, also
     * removes that header.
     */
    public void removeExtension(NetExtension ext)
    {
        Row r = rows.remove(ext);
        list.removeInserted(r);

        ExtensionRepository repo = repoManager.getRepositories().get(ext.repository);
        String headerOrder = repo.url + "::" + ext.cat.toString();
        // The key is rebuilt from each remaining row's own repo and ext, so it matches the strings
        // used by addExtension.
        if(rows.values().stream().noneMatch(row -> (row.repo.url + "::" + row.ext.cat.toString()).equals(headerOrder)))
        {
            list.removeInserted(headerOrder);
        }
        list.revalidate();
        list.repaint();
    }

    /**
     * Loaded once per dialog and shared by every row and by setDownloadState.
     */
    private final Icon installIcon = IconLoader.loadIcon("res/ext/install.png");
    private final Icon updateIcon = IconLoader.loadIcon("res/ext/update.png");
    private final Icon defaultIcon = IconLoader.loadIcon("res/ext/default.png");
    private final Icon websiteIcon = IconLoader.loadIcon("res/ext/website.png");

    /**
     * Shown instead of any repository content while repositories are disabled in the preferences;
     * a press anywhere on the panel turns the feature on.
     */
    private final class ExtensionRepositoryWarning extends JPanel
    {
        public ExtensionRepositoryWarning()
        {
            super(new BorderLayout());

            final String line1, line2;
            line1 = "Extensions installed from third-party sources are not maintained or overseen by Callera.";
            line2 = "Install extensions only from sources you trust. Click here to enable this feature.";

            JLabel label = UI.createLabel(new HTML(new HTML("Warning").hugeFont().bold().divStyle("") + "<br>" +
                    new HTML(new HTML(line1).biggerFont().bold().divStyle("") + "<br>" + new HTML(line2).biggerFont().bold())).center().wrap());
            label.setBorder(new EmptyBorder(5, 0, 5, 0));
            label.setHorizontalAlignment(SwingConstants.CENTER);

            add(label, BorderLayout.CENTER);
            setBackground(Theme.EDITOR_BG_COLOR.darker());

            addMouseListener(new java.awt.event.MouseAdapter()
            {
                @Override
                public void mousePressed(MouseEvent e)
                {
                    // The flag is saved before loading, so the setting persists and the initData
                    // call below no longer takes the early-return branch.
                    ToolsetConfig.PREFS_REPOSITORIES_ENABLED.set(true);
                    Config.instance().save();

                    repoManager.loadRepositories();
                    initData();
                }
            });
        }
    }

    /**
     * Title panel for one repository and category group, inserted by addExtension under the
     * url::category key.
     */
    private final class Header extends JPanel
	{
	    public Header(String labelText)
	    {
	        super(new BorderLayout());

	        JLabel label = UI.createLabel(HTML.wrap("" + new HTML(labelText).biggerFont().bold()));
		    label.setBorder(new EmptyBorder(5, 0, 5, 0));
		    label.setHorizontalAlignment(SwingConstants.CENTER);

	        add(label, BorderLayout.CENTER);
	        setBackground(Theme.EDITOR_BG_COLOR.darker());

            //To keep the header a normal size
            setMaximumSize(new Dimension(Integer.MAX_VALUE, getPreferredSize().height) );
	    }
	}

    /**
     * Last entry of the list when not in updates-only mode. Pressing it opens AddRepositoryDialog,
     * then re-registers this listener and refreshes every repository so that a newly added one can
     * show up.
     */
    private final class AddRepositoryRow extends JPanel
    {
        public AddRepositoryRow()
        {
            super(new BorderLayout());

            JLabel label = UI.createLabel(HTML.wrap("" + new HTML("[ Click to add repository ]").biggerFont().bold()));
            label.setBorder(new EmptyBorder(5, 0, 5, 0));
            label.setHorizontalAlignment(SwingConstants.CENTER);

            add(label, BorderLayout.CENTER);
            setBackground(Theme.EDITOR_BG_COLOR.darker());

            //To keep the row a normal size
            setMaximumSize(new Dimension(Integer.MAX_VALUE, getPreferredSize().height) );

            addMouseListener(new java.awt.event.MouseAdapter()
            {
                @Override
                public void mousePressed(MouseEvent e)
                {
                    new AddRepositoryDialog();

                    reloadRepositories();
                }
            });
        }
    }

    /**
     * DOWNLOAD means not installed, UPDATE means the installed version is older than the newest
     * compatible one, and DISABLED means already current; Row.refresh chooses among them.
     */
    enum DownloadState { DOWNLOAD, UPDATE, DISABLED }

    /**
     * One extension entry: icon and description on the left, and website and install buttons with
     * a progress bar on the right. Its public state fields are read by the outer class.
     */
    private final class Row extends JPanel
    {
        private JLabel icon;
        private JLabel desc;
        private Button download;

        public ProgressBar bar;
        public DownloadState state;
        public NetExtension ext;
        public ExtensionRepository repo;

        public Row(NetExtension ext, ExtensionRepository repo)
        {
            super(new BorderLayout());
            this.ext = ext;
            this.repo = repo;

            icon = new JLabel();
            icon.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
            desc = UI.createLabel("");

            setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.EDITOR_BG_COLOR.brighter()),
                BorderFactory.createEmptyBorder(8, 8, 8, 8)
            ));

            JPanel wrapper = new JPanel(new GridBagLayout());
            wrapper.setOpaque(false);

            JPanel progress = new JPanel();
            progress.setOpaque(false);
            bar = new ProgressBar();
            progress.add(bar);

            wrapper.add(progress, new GridBagConstraints());

            JPanel buttons = new JPanel();
            buttons.setOpaque(false);
            wrapper.add(buttons, new GridBagConstraints());

            // The empty text here is only a placeholder; refresh, called at the end of the
            // constructor, sets the real icon, text and enabled state.
            download = new Button(installIcon, "");
            download.addActionListener(evt -> downloadExtension(repo, ext));

            Button website = new Button(websiteIcon, lang.get("globals.website"));
            website.addActionListener(evt -> App.showWebpage(ext.website));

            buttons.add(website.getWrapper());
            buttons.add(Box.createHorizontalStrut(4));
            buttons.add(download.getWrapper());

            setBackground(Theme.EDITOR_BG_COLOR);
            // Caps the height at 60 pixels so that BoxLayout does not stretch rows to fill the
            // scroll area.
            setMaximumSize(new Dimension(getMaximumSize().width, 60));

            add(icon, BorderLayout.WEST);
            add(desc, BorderLayout.CENTER);
            add(wrapper, BorderLayout.EAST);

            refresh();
        }

        /**
         * Recomputes the display and download state from the installed version. A missing
         * extension gives DOWNLOAD, one older than the latest compatible version gives UPDATE, and
         * anything else gives DISABLED. For example, latest 2.1 with 2.0 installed gives UPDATE,
         * while 2.1 installed gives DISABLED.
         */
        public void refresh()
        {
            icon.setIcon(new ImageIcon(ext.icon));
            desc.setText(HTML.wrap(new HTML(ext.name).hugeFont().bold().toString() + new HTML(" (" + ext.author + ")").bigFont().italic().toString() + "<br>" + ext.description));
            bar.setVisible(false);

            // Only versions whose dependencies pass SW::dependencySatisfied count, so latest can
            // be lower than the newest version in the repository.
            Version latest = repo.getLatestVersionSatisfiedByDependencies(ext, SW::dependencySatisfied);
            Version current = null;
            // Game extensions are looked up by id in the workspace engine manager; every other
            // category is looked up in the ExtensionManager.
            if(ext.cat == ExtensionInfo.ExtensionCategory.GAME)
            {
                EngineExtension installed = SW.get().getWorkspaceEngineExtensionManager().getExtensions().get(ext.id);
                if(installed != null)
                {
                    current = installed.getVersion();
                }
            }
            else
            {
                ExtensionWrapper installed = SWC.get(ExtensionManager.class).getExtensions().get(ext.id);
                if(installed != null)
                {
                    current = installed.getInfo().getVersion();
                }
            }

            if(current == null)
            {
                state = DownloadState.DOWNLOAD;
            }
            else if(latest.compareTo(current) > 0)
            {
                state = DownloadState.UPDATE;
            }
            else
            {
                state = DownloadState.DISABLED;
            }

            setDownloadState(download, state);

            // Only hides the row; refresh never calls setVisible(true).
            if(updatesOnly && state != DownloadState.UPDATE)
            {
                setVisible(false);
            }
            revalidate();
            repaint();
        }
    }

    /**
     * Flat button whose visible background and border come from the panel returned by getWrapper,
     * since the button itself paints neither.
     */
    private final class Button extends JButton
    {
        public Button(Icon icon, String text)
        {
            setForeground(Theme.TEXT_COLOR);
            setBackground(Theme.EDITOR_BG_COLOR.darker());
            setBorder(new EmptyBorder(4, 4, 4, 4));
            setOpaque(false);
            setContentAreaFilled(false);
            setBorderPainted(false);
            setFocusPainted(false);

            setIcon(icon);
            setText(text);
            setVerticalTextPosition(JLabel.BOTTOM);
            setHorizontalTextPosition(JLabel.CENTER);
        }

        /**
         * Wraps the button in a fixed 55 by 55 panel that supplies its background and border and
         * switches them on hover. The same listener goes on both the button and the panel, so
         * hovering either one highlights the box. A new panel is made on each call.
         */
        public JPanel getWrapper()
        {
            JPanel p = new JPanel(new BorderLayout());
            p.setBackground(Theme.EDITOR_BG_COLOR.darker());
            p.setBorder(new LineBorder(Theme.LIGHT_BG_COLOR, 1));
            p.add(this);

            MouseAdapter hoverAdapter = new MouseAdapter()
            {
                @Override
                public void mouseEntered(MouseEvent e)
                {
                    if(!isEnabled()) return; //disabled buttons shouldn't update when hovered by mouse
                    p.setBackground(Theme.LIGHT_BG_COLOR);
                    p.setBorder(new LineBorder(Color.LIGHT_GRAY, 1));
                    p.repaint();
                }

                @Override
                public void mouseExited(MouseEvent e)
                {
                    if(!isEnabled()) return;
                    p.setBackground(Theme.EDITOR_BG_COLOR.darker());
                    p.setBorder(new LineBorder(Theme.LIGHT_BG_COLOR, 1));
                    p.repaint();
                }
            };
            addMouseListener(hoverAdapter);
            p.addMouseListener(hoverAdapter);

            p.setPreferredSize(new Dimension(55, 55));

            return p;
        }
    }

    /**
     * This offers insertion sorting given a custom Comparator
     * for elements, and works like BoxLayout.
     *
     * Insertion sort will be run when an item is added.
     *
     * @param <T> The property to compare
     */
    private final class SortedBoxContainer<T> extends JPanel
    {
        /**
         * Client property name under which each inserted component stores its sort key.
         */
        private final String COMPARED_PROP = "SortedBoxContainer.comparedProperty";

        private Comparator<T> comparator;
        /**
         * Keys of inserted components, used by has and removeInserted. Each key is held once, so
         * two components inserted with one key count as one here.
         */
        private Set<T> set;

        public SortedBoxContainer(int axis)
        {
            setLayout(new BoxLayout(this, axis));
            set = new HashSet<>();
        }

        @Override
        public void removeAll()
        {
            super.removeAll();
            set.clear();
        }

        public void removeInserted(JComponent comp)
        {
            list.remove(comp);
            set.remove(comp.getClientProperty(COMPARED_PROP));
        }

        /**
         * Looks up the component whose stored key equals prop and removes it by index; nothing
         * happens when prop was never inserted.
         */
        public void removeInserted(T prop)
        {
            if(set.contains(prop))
            {
                int i = 0;
                for(Component c : list.getComponents())
                {
                    JComponent jc = (JComponent)c;
                    if(prop.equals(jc.getClientProperty(COMPARED_PROP)))
                    {
                        break;
                    }
                    i++;
                }
                list.remove(i);
                set.remove(prop);
            }
        }

        public void setComparator(Comparator<T> comparator)
        {
            this.comparator = comparator;
        }

        /**
         * Stores the key on the component, then walks the children and places it before the first
         * one that has no key or for which comparator.compare(newProp, prop) > 0. With the
         * reverse-order comparator set in createContentPanel, that is the first child whose key is
         * greater, so keyed children stay in ascending order. For keys a and c, inserting b gives
         * compare(b, c) = c.compareTo(b) > 0, so b lands before c.
         */
        public void insert(JComponent newComp, T newProp)
        {
            newComp.putClientProperty(COMPARED_PROP, newProp);

            int i = 0;
            for(Component c : list.getComponents())
            {
                JComponent jc = (JComponent) c;
                T prop = (T) jc.getClientProperty(COMPARED_PROP);

                //prop can be null for glue
                if(prop == null || comparator.compare(newProp, prop) > 0) break;
                i++;
            }
            list.add(newComp, i);
            set.add(newProp);
        }

        public boolean has(T prop)
        {
            return set.contains(prop);
        }
    }

    /**
     * Maps each state to the row button's icon, label and enabled flag; only DISABLED turns the
     * button off, which also stops its hover effect.
     */
    private void setDownloadState(Button button, DownloadState state)
    {
        switch(state)
        {
            case DOWNLOAD ->
            {
                button.setIcon(installIcon);
                button.setText(lang.get("globals.install"));
                button.setEnabled(true);
            }
            case UPDATE ->
            {
                button.setIcon(updateIcon);
                button.setText(lang.get("globals.forge.update"));
                button.setEnabled(true);
            }
            case DISABLED ->
            {
                button.setIcon(defaultIcon);
                button.setText(lang.get("globals.installed"));
                button.setEnabled(false);
            }
        }
    }

    /**
     * Gathers every row in UPDATE state, including hidden ones, merges the dependencies each one
     * needs into one set per repository, and offers them in a single confirmation dialog. If any
     * row's dependencies cannot be met, nothing is downloaded: an error dialog is shown and the
     * method returns before asking.
     */
    public void updateAllInstalledExtensions()
    {
        Map<ExtensionRepository, ExtensionDependencyManager.DependencySet> setMap = new HashMap<>();
        List<Pair<ExtensionRepository, ExtensionDependencyManager.DependencySet>> downloadSets = new ArrayList<>();
        for(Row r : rows.values())
        {
            if(r.state == DownloadState.UPDATE)
            {
                if(!setMap.containsKey(r.repo))
                {
                    setMap.put(r.repo, new ExtensionDependencyManager.DependencySet());
                }
                ExtensionDependencyManager.DependencySet deps = setMap.get(r.repo);
                // On failure getDepsForDownload has already shown its own warning, so the user
                // sees that first and then the error below.
                ExtensionDependencyManager.DependencySet toAdd = getDepsForDownload(r.repo, r.ext);
                if(toAdd != null)
                    deps.addAll(toAdd);
                else
                {
                    MessageDialog.showErrorDialog("Couldn't update all extensions automatically.", "Try updating each extension individually.");
                    return;
                }
                
            }
        }
        for(var entry : setMap.entrySet())
        {
            downloadSets.add(new ImmutablePair<>(entry.getKey(), entry.getValue()));
        }

        ExtensionUpdateDialog dg = new ExtensionUpdateDialog(downloadSets);
        if(dg.getResult() == Choice.YES)
        {
            downloadExtensions(downloadSets);
        }
    }

    @Override
    public JComponent createContentPanel()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBackground(Theme.LIGHT_BG_COLOR);

        list = new SortedBoxContainer<>(BoxLayout.Y_AXIS);
        list.setBackground(Theme.EDITOR_BG_COLOR);
        list.setLayout(new BoxLayout(list, BoxLayout.Y_AXIS));
        // Reverse order, together with insert's break-on-positive rule, gives ascending key order
        // on screen.
        list.setComparator(Comparator.reverseOrder());
        scroller = UI.createScrollPane(list);
        panel.add(scroller, BorderLayout.CENTER);

        rows = new HashMap<>();

        return panel;
    }

    /**
     * Builds the bottom bar with the update-all, more and done buttons; done and cancel both go
     * through close.
     */
    public JPanel createButtonPanel()
    {
        JButton doneButton = new GroupButton(0);
        doneButton.setAction(new AbstractAction(lang.get("globals.done"))
        {
            public void actionPerformed(ActionEvent e)
            {
                close();
            }
        });

        JButton moreButton = new GroupButton(0);
        moreButton.setAction(new AbstractAction(lang.get("extensions.more"))
        {
            public void actionPerformed(ActionEvent e)
            {
                App.showWebpage("https://www.callera.com/developers/market/");
            }
        });

        JButton updateAllButton = new GroupButton(0);
        updateAllButton.setAction(new AbstractAction(lang.get("extensions.update.all"))
        {
            public void actionPerformed(ActionEvent e)
            {
                updateAllInstalledExtensions();
            }
        });

        JButton[] buttons = {updateAllButton, moreButton, doneButton};

        return ButtonBarFactory.createButtonBar(this, buttons, 1);
    }

    @Override
    public void cancel()
    {
        close();
    }

    /**
     * Unregisters the listener before hiding so that later repository events queue no work for
     * this dialog.
     */
    private void close()
    {
        repoManager.removeExtensionListListener(this);
        setVisible(false);
    }

    /**
     * Registers this dialog through refreshExtensionListListener and then asks every repository to
     * update its info, so the changes it reports come back through mapChanged and
     * extensionChanged.
     */
    private void reloadRepositories()
    {
        repoManager.refreshExtensionListListener(this);
        for(ExtensionRepository repo : repoManager.getRepositories().values())
        {
            repo.updateRepositoryInfo(true);
        }
    }

    /**
     * May be called off the Swing thread, so the event is handed to invokeLater. A single add or
     * remove touches one row, while MAP_CHANGED rebuilds everything through initData.
     */
    @Override
    public void mapChanged(NotifierMap.MapEvent<NetExtension> event)
    {
        SwingUtilities.invokeLater(() -> {
            switch(event.type)
            {
                case VALUE_ADDED -> addExtension(event.value);
                case VALUE_REMOVED -> removeExtension(event.value);
                case MAP_CHANGED -> initData();
            }
        });
    }

    /**
     * Refreshes only the row for ext on the Swing thread; an extension with no row is ignored.
     */
    public void extensionChanged(NetExtension ext)
    {
        SwingUtilities.invokeLater(() -> {
            Row r = rows.get(ext);
            if(r != null)
            {
                r.refresh();
            }
        });
    }

    /**
     * Works out what has to be fetched to install ext at its newest compatible version. It takes
     * that version's recursive dependencies, adds ext itself, and compares each entry's installed
     * version with the needed one. Anything missing or older is queued at the highest compatible
     * version the repository offers. For example, needing 1.2 with 1.0 installed and 1.3 available
     * queues 1.3, while 1.2 installed queues nothing. Returns null after a warning if some entry
     * is only available below the needed version.
     */
    private ExtensionDependencyManager.DependencySet getDepsForDownload(ExtensionRepository repo, NetExtension ext)
    {
        Version latest = repo.getLatestVersionSatisfiedByDependencies(ext, SW::dependencySatisfied);
        ExtensionDependencyManager.DependencySet dependencies = depManager.getDependenciesRecursive(ext.getVersion(latest).dependencies(), repo);
        ExtensionDependencyManager.DependencySet toDownload = new ExtensionDependencyManager.DependencySet();
        boolean canInstall = true;
        // Adding ext itself as a dependency puts it through the same installed-versus-needed
        // check, so an extension that is already current is not fetched again.
        dependencies.add(new ExtensionDependency(ext.cat.toExtensionDependencyType(), ext.id, latest));
        log.info("All dependencies: " + dependencies.getAllDependencies());
        for(ExtensionDependency dep : dependencies.getAllDependencies())
        {
            Version installed = null;
            // A type matched by neither case leaves installed null, so it is treated as missing
            // and looked up in the repository.
            switch(dep.type)
            {
                case ENGINE ->
                {
                    EngineExtension ee = SW.get().getWorkspaceEngineExtensionManager().getExtensions().get(dep.id);
                    if(ee != null)
                    {
                        installed = ee.getVersion();
                    }
                }
                case TOOLSET ->
                {
                    ExtensionWrapper te = SWC.get(ExtensionManager.class).getExtensions().get(dep.id);
                    if(te != null)
                    {
                        installed = te.getInfo().getVersion();
                    }
                }
            }

            Version needed = dep.version;            
            if(installed == null || installed.compareTo(needed) < 0)
            {
                NetExtension dext = repo.getExtension(dep);
                Version highestAvailable = repo.getLatestVersionSatisfiedByDependencies(dext, SW::dependencySatisfied);
                if(highestAvailable.compareTo(needed) >= 0)
                {
                    toDownload.add(new ExtensionDependency(dep.type, dep.id, highestAvailable));
                }
                else
                {
                    MessageDialog.showWarningDialog("Can't retrieve needed extension dependency: " + dep, "Highest available is v" + highestAvailable);
                    canInstall = false;
                    break;
                }
            }
        }

        log.info("Need to download extensions: " + toDownload.getAllDependencies());

        if(canInstall)
        {
            return toDownload;
        }
        else
        {
            return null;
        }
    }

    /**
     * Single-row counterpart of updateAllInstalledExtensions: one repository, one dependency set
     * and the same confirmation dialog.
     */
    private void downloadExtension(ExtensionRepository repo, NetExtension ext)
    {
        ExtensionDependencyManager.DependencySet toDownload = getDepsForDownload(repo, ext);
        if(toDownload != null)
        {
            List<Pair<ExtensionRepository, ExtensionDependencyManager.DependencySet>> downloadSets = Arrays.asList(
                new ImmutablePair<>(repo, toDownload)
            );
            ExtensionUpdateDialog dg = new ExtensionUpdateDialog(downloadSets);
            if(dg.getResult() == Choice.YES)
            {
                downloadExtensions(downloadSets);
            }
        }
    }

    /**
     * Downloads, unpacks and loads every dependency in the given sets. Toolset extensions are
     * unloaded on the calling thread before the task starts. The task downloads each
     * extension-type dependency as a zip in the temp location, unzips it and deletes the zip, then
     * rebuilds the toolset class loader and reloads engines as needed. When the task completes,
     * every row is refreshed on the Swing thread.
     */
    public void downloadExtensions(List<Pair<ExtensionRepository, ExtensionDependencyManager.DependencySet>> downloadSets)
    {
        boolean updateToolset = false;
        boolean updateEngine = false;
        for(var downloadSet : downloadSets)
        {
            if(downloadSet.getRight().getAllDependencies().stream().anyMatch(dep -> dep.type == ExtensionDependency.Type.TOOLSET))
            {
                updateToolset = true;
            }
            if(downloadSet.getRight().getAllDependencies().stream().anyMatch(dep -> dep.type == ExtensionDependency.Type.ENGINE))
            {
                updateEngine = true;
            }
        }
        // Final copies so that the task lambda can read the flags.
        final boolean updateToolsetF = updateToolset;
        final boolean updateEngineF = updateEngine;

        ExtensionManager manager = SWC.get(ExtensionManager.class);
        EngineExtensionManager engineManager = SW.get().getWorkspaceEngineExtensionManager();
        if(updateToolset)
        {
            // Toolset extensions are unloaded before their files are replaced, and are loaded
            // again only after updateExtensionClassLoader runs inside the task.
            manager.unloadExtensions();
        }

        TaskManager.runTask("Downloading Extensions", (Task task) -> {
            List<DownloadHelper.FileToDownload> filesToDownload = new ArrayList<>();
            List<ExtensionDependency> allDepDownloads = new ArrayList<>();
            for(var downloadSet : downloadSets)
            {
                ExtensionRepository repo = downloadSet.getLeft();
                ExtensionDependencyManager.DependencySet dependencies = downloadSet.getRight();
                for(ExtensionDependency dep : dependencies.getAllDependencies())
                {
                    // Dependencies whose type is not an extension type are skipped, so they are
                    // neither downloaded nor unzipped.
                    if(!dep.type.isExtensionType()) continue;
                    allDepDownloads.add(dep);
                    File downloadLoc = LocationProvider.DefaultLocations.getFile(Locations.CALLERA_TEMP, dep.toString() + ".zip");
                    
                    String downloadUrl = repo.getDownloadUrl(dep.id, dep.version);
                    
                    filesToDownload.add(new DownloadHelper.FileToDownload(downloadUrl, repo.getExtension(dep).name, downloadLoc.getAbsolutePath()));
                }
            }
            task.io.downloadFiles("Downloading Extensions", filesToDownload);
            for(ExtensionDependency dep : allDepDownloads)
            {
                boolean isToolset = dep.type == ExtensionDependency.Type.TOOLSET;
                // The path is rebuilt from dep.toString() exactly as in the first loop, so it
                // points to the file that was downloaded.
                File downloadLoc = LocationProvider.DefaultLocations.getFile(Locations.CALLERA_TEMP, dep.toString() + ".zip");
                File unzipLoc = isToolset ?
                    LocationProvider.DefaultLocations.getFile(Locations.WS_EXTENSIONS) :
                    new File(Locations.getGameExtensionLocation(dep.id, false));
                // A game extension gets its own folder, which is emptied first so that files from
                // the old version do not remain; toolset zips unpack into the shared extensions
                // folder without clearing it.
                if(!isToolset)
                {
                    FileUtils.deleteQuietly(unzipLoc);
                }
                task.io.unzip(downloadLoc, unzipLoc);
                task.io.delete(downloadLoc);
            }
            if(updateToolsetF)
            {
                // The class loader is updated before loadExtensions so that the newly unzipped
                // toolset code is what gets loaded.
                manager.updateExtensionClassLoader(task);
                manager.loadExtensions(task);
            }
            if(updateEngineF)
            {
                engineManager.reload(task);
            }
        }).onCompletion(SwingUtilities::invokeLater, () -> {
            //refresh download state of each
            for(Row r : rows.values())
                r.refresh();
        });
    }
}
