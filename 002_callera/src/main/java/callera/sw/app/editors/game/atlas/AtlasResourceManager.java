/*
 * Swing panel that splits the game's atlas-bearing resources into two lists: those assigned to the
 * chosen atlas on the left, and all others on the right. The lists are narrowed by type, folder
 * and name. Moves are made with the two arrow buttons or by drag-and-drop. Each move rewrites
 * atlas IDs, calls memoryUsageUpdated on every atlas involved, and rebuilds both lists through
 * refreshLists. refreshLists splits resources with getResourceListsByAtlas and pushes each half
 * into a list's CustomModel. A drag out of the left list opens a popup to choose the target atlas.
 * The static transferSource records which list a drag began in, so a drop back onto that list is
 * refused.
 */
package callera.sw.app.editors.game.atlas;

import com.jidesoft.swing.JidePopupMenu;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DropMode;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

import callera.app.actions.SAction;
import callera.app.comp.FolderComboBox;
import callera.app.comp.GenQuickListFilterField;
import callera.app.comp.GroupButton;
import callera.app.comp.RoundedPanel;
import callera.app.comp.UI;
import callera.app.lnf.Theme;
import callera.core.lib.ResourceType;
import callera.core.lib.resource.EditableResource;
import callera.core.lib.resource.Folder;
import callera.core.loc.LanguagePack;
import callera.sw.core.lib.atlas.Atlas;
import callera.sw.core.lib.atlas.AtlasResource;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.resource.SWResourceTypes;
import callera.sw.core.lib.sprite.EditableSprite;

/** A panel used to move resources between atlas pages. Doesn't have its own editable resource.	
 */
@SuppressWarnings("serial")
public class AtlasResourceManager extends JPanel implements ActionListener
{
    /**
     * Supplies both the visible labels and the header text "atlas.manage.other" used each time the
     * right list is refreshed.
     */
    private static final LanguagePack lang = LanguagePack.get();
    private static final Logger log = Logger.getLogger(AtlasResourceManager.class);
    
    // Panels
    private final Game game;
    /**
     * Root component built and returned by createContentPanel; the constructor places it in the
     * centre of this panel.
     */
    private JPanel wrapper;
    
    // Quick Filtering search boxes
    private GenQuickListFilterField<EditableResource> atlasField;
    /**
     * Feeds the right list's model but has no place in the layout; its text is copied from
     * atlasField on every edit, so both lists filter by the same name.
     */
    private GenQuickListFilterField<EditableResource> nonAtlasField;
    
    // ComboBoxes
    private JComboBox<Atlas> atlasChooser;
    /**
     * Chooser of ResourceFilter entries; its selection becomes typeFilter.
     */
    private JComboBox<ResourceFilter> typeChooser;
    private FolderComboBox folderChooser;

    // Filters
    private ResourceFilter typeFilter;
    /**
     * Compared by identity against each resource's parent folder in getResourceListsByAtlas;
     * Folder.ALL_FOLDERS turns the folder test off.
     */
    private Folder folderFilter;
    
    // Buttons
    private SAction moveLeft;
    /**
     * Enabled only while the right list has a selection; it moves that selection into mainAtlas.
     */
    private SAction moveRight;
    /**
     * Enabled only while the left list has a selection and the game has more than one atlas,
     * because its popup lists only the other atlases.
     */
    private GroupButton moveLeftButton;
    private GroupButton moveRightButton;
    
    // Atlas reference
    private int mainAtlas;
    
    // Lists
    private AtlasResourceList atlasResourceList;
    /**
     * Shows every filtered resource whose atlas ID differs from mainAtlas.
     */
    private AtlasResourceList nonAtlasResourceList;
    /**
     * Static, so it is shared by every manager instance; createTransferable sets it to the list a
     * drag starts in, and canImport and importData read it to tell the direction of the drag.
     */
    private static AtlasResourceList transferSource;
        
    /**
     * Builds the whole UI at once; game.getAtlases() must map key 0 to an atlas, since that atlas
     * is shown first.
     */
    public AtlasResourceManager(Game game)
    {
        super(new BorderLayout());
        this.game = game;
        this.add(createContentPanel(), BorderLayout.CENTER);
    }

    /**
     * Order matters here: the filter fields exist before the lists, because each list takes its
     * model from its field; mainAtlas and both filters are set before the first refreshLists;
     * typeChooser's default is set before its listener is added, so that setup does not trigger a
     * refresh.
     */
    public JComponent createContentPanel()
    {
        wrapper = new JPanel(new BorderLayout());
        wrapper.setOpaque(true);
        wrapper.setBackground(Theme.EDITOR_BG_COLOR);
        
        // Quick Filtering Search                
        atlasField = UI.createListFilterField(new CustomModel());        
        // Width 1 leaves the width to the enclosing search panel; height 20 matches that panel.
        atlasField.setPreferredSize(new Dimension(1, 20));
        atlasField.setWildcardEnabled(true);
        // A delay of 0 filters on every keystroke with no wait.
        atlasField.setSearchingDelay(0);
        
        nonAtlasField = new GenQuickListFilterField<EditableResource>(new CustomModel());
        nonAtlasField.setWildcardEnabled(true);
        nonAtlasField.setFromStart(true);
        nonAtlasField.setSearchingDelay(0);
        
        // The key passed here is what actionPerformed compares against the event's action command
        // to tell the two buttons apart.
        moveLeft = new SAction("atlas.manage.left")                     
                        .withIcon("res/common/left.png")
                        .withListener(this);
        
        moveRight = new SAction("atlas.manage.right")                     
                        .withIcon("res/common/right.png")
                        .withListener(this);
        
        // The atlas with key 0 is shown by default
        mainAtlas = game.getAtlases().get(0).getAtlasID();
        
        // Show all resource types by default
        typeFilter = ResourceTypeComboModel.DEFAULT;
        folderFilter = Folder.ALL_FOLDERS;
        
        // Both lists must exist before refreshLists, which fills them; the left header starts as
        // the name of atlas 0.
        atlasResourceList = new AtlasResourceList(this, atlasField, game.getAtlas(mainAtlas).getName());
        nonAtlasResourceList = new AtlasResourceList(this, nonAtlasField, lang.get("atlas.manage.other"));
        refreshLists();
        
        // Disable the buttons if theres nothing selected or if there
        // is only a single atlas in the game

        atlasResourceList.getSelectionModel().addListSelectionListener(e -> {
            // Selecting on the left clears the right selection. That fires the right listener with
            // an empty selection, which disables moveLeft, so only one button is live at a time
            // and actionPerformed always acts on one side.
            ListSelectionModel lsm = (ListSelectionModel)e.getSource();
            if (!lsm.isSelectionEmpty())
            {
                // With a single atlas the move-right popup would be empty, so the button stays
                // off. For example, with three atlases the size is 3 and the button enables.
                moveRight.setEnabled(game.getAtlases().values().size() > 1);
                nonAtlasResourceList.getSelectionModel().clearSelection();
            }
            
            else
            {
                moveRight.setEnabled(false);
            }
        });
        		
        nonAtlasResourceList.getSelectionModel().addListSelectionListener(e -> {
            ListSelectionModel lsm = (ListSelectionModel)e.getSource();
            if (!lsm.isSelectionEmpty())
            {
                // No count check is needed here, since the target is always mainAtlas, which
                // exists.
                moveLeft.setEnabled(true);
                atlasResourceList.getSelectionModel().clearSelection();
            }
            
            else
            {
                moveLeft.setEnabled(false);
            }
        });
        
        // Selecting row 0 runs the listener above, which sets moveRight's initial state; JList
        // ignores an index past the end, so an empty list is left unselected.
        atlasResourceList.setSelectedIndex(0);
        
        // Every kind of document change copies the visible field's text into the hidden field,
        // keeping the right list filtered by the same pattern.
        atlasField.getTextField().getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) 
            {
                nonAtlasField.setText(atlasField.getText());
            }
            
            @Override
            public void insertUpdate(DocumentEvent e) 
            {
                nonAtlasField.setText(atlasField.getText());
            }
            
            @Override
            public void removeUpdate(DocumentEvent e) 
            {
                nonAtlasField.setText(atlasField.getText());
            }
        });
                      
        Dimension buttonSize = new Dimension(28, 22);
        moveLeftButton = new GroupButton(0);
        moveLeftButton.setAction(moveLeft);
        // setAction copies the action's name into the button, so the text is cleared to leave only
        // the icon.
        moveLeftButton.setText("");
        moveLeftButton.setMaximumSize(buttonSize);
        moveLeftButton.setAlignmentX(0.5f);
        
        moveRightButton = new GroupButton(0);
        moveRightButton.setAction(moveRight);
        moveRightButton.setText("");
        moveRightButton.setMaximumSize(buttonSize);
        moveRightButton.setAlignmentX(0.5f);
        
        JPanel listButtonPanel = new JPanel();
        listButtonPanel.setLayout(new BoxLayout(listButtonPanel, BoxLayout.Y_AXIS));
        listButtonPanel.add(Box.createVerticalGlue());
        listButtonPanel.add(moveLeftButton);
        listButtonPanel.add(Box.createVerticalStrut(10));
        listButtonPanel.add(moveRightButton);
        listButtonPanel.add(Box.createVerticalGlue());
        listButtonPanel.setBackground(Theme.EDITOR_BG_COLOR);
        
        // Only atlasField is placed in the toolbar; typing there drives both lists through the
        // listener above.
        RoundedPanel roundedPanel = UI.createSearchPanel(atlasField, 20);
        roundedPanel.setPreferredSize(new Dimension(1, 20));
        roundedPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
        
        // Choosing an atlas makes it mainAtlas and rebuilds both lists, which also renames the
        // left header.
        atlasChooser = new JComboBox<>(new AtlasComboBoxModel(game));
        atlasChooser.addActionListener(e -> {
            Atlas a = (Atlas) atlasChooser.getSelectedItem();
            if(a != null)
            {
                mainAtlas = a.getAtlasID();
                refreshLists();
            }
        });
        // Looks up the atlas by its ID in the game's atlas map so the chooser shows the atlas the
        // lists were built for.
        atlasChooser.setSelectedItem(game.getAtlases().get(mainAtlas));
        atlasChooser.setPreferredSize(new Dimension(200, atlasChooser.getPreferredSize().height));
                
        typeChooser = new JComboBox<ResourceFilter>(new ResourceTypeComboModel());
        // Set before the listener is attached, so no refresh runs during setup.
        typeChooser.setSelectedItem(ResourceTypeComboModel.DEFAULT);
        typeChooser.addActionListener(e -> {
            typeFilter = (ResourceFilter) typeChooser.getSelectedItem();
            refreshLists();
            // Passes the filter's type, which is null for the "all" entry, so the folder chooser
            // can follow the type choice.
            folderChooser.setType(typeFilter.type);
        });
        
        folderChooser = new FolderComboBox(game, null);
        folderChooser.setSelectedItem(Folder.ALL_FOLDERS);
        folderChooser.addActionListener(e -> {
            folderFilter = folderChooser.getFolder();
            refreshLists();
        });        
        folderFilter = Folder.ALL_FOLDERS;
        
        // Toolbar across the top, with label and control pairs for atlas, type, folder and name,
        // separated by fixed struts.
        JPanel panel = UI.createButtonPanel(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.BORDER_COLOR), 
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        panel.add(Box.createHorizontalStrut(5));
        panel.add(UI.createToolbarLabel(lang.get("atlas.manage.filter.atlas")));
        panel.add(Box.createHorizontalStrut(5));
        panel.add(atlasChooser);
        panel.add(Box.createHorizontalStrut(15));
        panel.add(UI.createToolbarLabel(lang.get("atlas.manage.filter.type")));
        panel.add(Box.createHorizontalStrut(5));
        panel.add(typeChooser);
        panel.add(Box.createHorizontalStrut(15));
        panel.add(UI.createToolbarLabel(lang.get("atlas.manage.filter.folder")));
        panel.add(Box.createHorizontalStrut(5));
        panel.add(folderChooser);
        panel.add(Box.createHorizontalStrut(15));
        panel.add(UI.createToolbarLabel(lang.get("atlas.manage.filter.name")));
        panel.add(Box.createHorizontalStrut(5));
        panel.add(roundedPanel);
        panel.add(Box.createHorizontalStrut(5));
        
        wrapper.add(panel, BorderLayout.NORTH);
        
        // Left list, button column and right list side by side; BorderLayout gives the centre
        // column whatever width the two 350-pixel scroll panes leave.
        JPanel dualPane = new JPanel(new BorderLayout());
        JScrollPane scroll1 = UI.createScrollPane(atlasResourceList.getDisplayPanel());
        // Each scroll pane draws a one-pixel line only on its side facing the button column.
        scroll1.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Theme.BORDER_COLOR));
        scroll1.setBackground(Theme.LIGHT_BG_COLOR);
        scroll1.setPreferredSize(new Dimension(350, Integer.MAX_VALUE));
        
        JScrollPane scroll2 = UI.createScrollPane(nonAtlasResourceList.getDisplayPanel());
        scroll2.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Theme.BORDER_COLOR));
        scroll2.setBackground(Theme.LIGHT_BG_COLOR);
        scroll2.setPreferredSize(new Dimension(350, Integer.MAX_VALUE));
                
        dualPane.add(scroll1, BorderLayout.WEST);
        dualPane.add(listButtonPanel, BorderLayout.CENTER);
        dualPane.add(scroll2, BorderLayout.EAST);
        
        wrapper.add(dualPane, BorderLayout.CENTER);
        
        return wrapper;
    }
    
    /**
     * Pairs a display name with a resource type; a null type means every atlas resource type.
     */
    private static class ResourceFilter
    {
        private final String name;
        private final ResourceType type;
        
        public ResourceFilter(String name, ResourceType type)
        {
            this.name = name;
            this.type = type;
        }
        
        @Override
        public String toString()
        {
            // JComboBox shows the element's toString, so the name is what appears in the chooser.
            return name;
        }
    }
    
    private static class ResourceTypeComboModel extends DefaultComboBoxModel<ResourceFilter>
    {
        /**
         * Entry 0, with a null type, is the "all" option that getResourceListsByAtlas treats as
         * every AtlasResource.
         */
        private static final ResourceFilter[] types = new ResourceFilter[] {
                new ResourceFilter(lang.get("library.all"), null),
                new ResourceFilter(lang.get("library.actortypes"), SWResourceTypes.actortype),
                new ResourceFilter(lang.get("library.backgrounds"), SWResourceTypes.background),
                new ResourceFilter(lang.get("library.fonts"), SWResourceTypes.font),
                new ResourceFilter(lang.get("library.tilesets"), SWResourceTypes.tileset),
                new ResourceFilter(lang.get("library.sounds"), SWResourceTypes.sound),
        };
        
        /**
         * The entry selected at start and used as the initial typeFilter.
         */
        private static final ResourceFilter DEFAULT = types[0];
        
        /**
         * Elements come from the shared static array rather than the superclass's storage;
         * DefaultComboBoxModel still keeps the selected item.
         */
        @Override
        public ResourceFilter getElementAt(int index) 
        {
            return types[index];
        }

        @Override
        public int getSize() 
        {
            return types.length;
        }
    }
    
    /**
     * A JList that carries its own header label and holder panel, so one class serves both sides;
     * the panel, not the list, goes into the scroll pane.
     */
    private static final class AtlasResourceList extends JList<EditableResource>
    {
        private final CustomModel customModel;
        private final JPanel displayPanel;
        private final JLabel headerLabel;
        
        public JPanel getDisplayPanel()
        {
            return displayPanel;
        }
                
        public AtlasResourceList(AtlasResourceManager manager, GenQuickListFilterField<EditableResource> field, String header) 
        {
            // The list shows the field's filtered model, while the field's source model is cast
            // back to CustomModel so refreshList can replace its contents; the field must have
            // been built with a CustomModel.
            super(field.getGenDisplayListModel());
            customModel = (CustomModel) field.getListModel();
            setCellRenderer(new CustomRenderer());
            setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            setBackground(Theme.LIGHT_BG_COLOR);
            setForeground(Color.WHITE);
            // A fixed 22-pixel row lets JList skip measuring every renderer call.
            setFixedCellHeight(22);
            setVisibleRowCount(-1);
            setDragEnabled(true);
            // Drops land on items, but the handler ignores the row and treats any drop as a drop
            // onto the whole list.
            setDropMode(DropMode.ON);
            // The handler is an inner class of the manager, so it is created through the manager
            // instance to reach its lists and refresh methods.
            setTransferHandler(manager.new ResourceTransferHandler(this));
            
            headerLabel = new JLabel(header);
            headerLabel.setBackground(Theme.LIGHT_BG_COLOR);
            headerLabel.setForeground(Theme.TEXT_COLOR);
            headerLabel.setFont(headerLabel.getFont().deriveFont(20f));
            headerLabel.setHorizontalAlignment(SwingConstants.CENTER);
            headerLabel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
            
            displayPanel = new JPanel(new BorderLayout());
            displayPanel.setBackground(Theme.LIGHT_BG_COLOR);
            displayPanel.add(headerLabel, BorderLayout.NORTH);
            displayPanel.add(this, BorderLayout.CENTER);
        }
        
        /**
         * Replaces the rows through the model and updates the header, for example to a newly
         * chosen atlas's name.
         */
        public void refreshList(ArrayList<EditableResource> resources, String header)
        {
            customModel.refresh(resources);
            headerLabel.setText(header);
        }
    }    
    
    /**
     * Takes the selection as the list shows it, which is the filtered rows the user picked.
     */
    public void moveResources(AtlasResourceList selectedFrom, int toAtlas)
    {
        List<EditableResource> values = selectedFrom.getSelectedValuesList();
        moveResources(values, toAtlas);
    }
    
    /**
     * Old atlas IDs and the target go into one set, so each affected atlas is told once. For
     * example, moving resources from atlases 2 and 3 into 1 calls memoryUsageUpdated on 1, 2 and
     * 3, and a resource already in 1 adds nothing new. Every element must be an AtlasResource or
     * the cast fails.
     */
    public void moveResources(Collection<EditableResource> resources, int toAtlas)
    {
        HashSet<Integer> atlases = new HashSet<>();
        atlases.add(toAtlas);
        for (EditableResource r : resources)
        {
            AtlasResource ar = (AtlasResource)r;
            atlases.add(ar.getAtlasID());
            ar.setAtlasID(toAtlas);
        }
        
        for (int atlasID : atlases)
            game.getAtlas(atlasID).memoryUsageUpdated();
        
        refreshLists();
    }
    
    /**
     * Backing array for one list, replaced wholesale on each refresh; the filter field listens to
     * it and rebuilds its filtered view.
     */
    private static final class CustomModel extends AbstractListModel<EditableResource>
    {        
        private EditableResource[] list;
        
        public CustomModel()
        {
            list = new EditableResource[0];
        }
        
        /**
         * Sorts the caller's list in place by natural order and then reverses it, so rows show in
         * descending natural order, overriding the ID order applied earlier. It then reports the
         * whole old range removed and the whole new range added; for example, 3 old and 5 new rows
         * fire removed 0..2 then added 0..4. Each event is skipped when its range is empty, since
         * an end index of -1 is not a valid interval.
         */
        public void refresh(ArrayList<EditableResource> resources)
        {
            int oldLength = list.length;
            list = new EditableResource[resources.size()];
            Collections.sort(resources);
            Collections.reverse(resources);

            int i = 0;
            for (EditableResource r : resources)
            {
                list[i++] = r;
            }
            
            if(oldLength > 0)
            {
                fireIntervalRemoved(this, 0, oldLength - 1);
            }
            
            if(getSize() > 0)
            {
                fireIntervalAdded(this, 0, getSize() - 1);
            }
        }
        
        @Override
        public EditableResource getElementAt(int i) 
        {
            return list[i];
        }

        @Override
        public int getSize() 
        {
            return list.length;
        }  
    }
    
    /**
     * One panel is reused for every row, and each call overwrites its labels, icon and background.
     */
    private static final class CustomRenderer extends JPanel implements ListCellRenderer<EditableResource> 
    {
        JLabel mainLabel;
        JLabel atlasLabel;
        /**
         * A single icon object whose image is swapped per row, so the label never needs a new
         * icon.
         */
        ImageIcon mainLabelIcon;
        
        public CustomRenderer()
        {
            super(new BorderLayout());
            mainLabel = new JLabel();
            atlasLabel = new JLabel();
            add(mainLabel, BorderLayout.WEST);
            add(atlasLabel, BorderLayout.EAST);
            setOpaque(true);
            
            mainLabelIcon = new ImageIcon();
            mainLabel.setIcon(mainLabelIcon);
        }

        @Override
        public Component getListCellRendererComponent(
                JList<? extends EditableResource> list,
                EditableResource r,
                int index,
                boolean isSelected,
                boolean cellHasFocus)
        {
            // A null value returns the panel exactly as the previous row left it.
            if(r == null)
            {
                return this;
            }
            
            mainLabel.setForeground(list.getForeground());
            // The atlas column uses a darker shade of the list foreground so it reads as secondary
            // to the name.
            atlasLabel.setForeground(list.getForeground().darker());
            
            if(isSelected)
            {
                setBackground(new Color(0x336699));
            }
            
            else
            {
                setBackground(list.getBackground());
            }
            
            mainLabelIcon.setImage(r.getSmallThumbnail());
            mainLabel.setText(r.getName());

            AtlasResource ar = (AtlasResource)r;
            // The static renderer cannot reach the manager's game, so it finds the Game through
            // the resource's project.
            String atlasName = r.getProject().module(Game.class).getAtlas(ar.getAtlasID()).getName();
            String atlasMem = AtlasPage.formatMemory(ar.getMemoryUsage(false));
            // Right-hand text is the formatted memory use followed by the atlas name.
            atlasLabel.setText(atlasMem + "   " + atlasName);
            setToolTipText(r.getName());
            
            return this;
        }
    }
    
    /**
     * Returns a two-element list: index 0 holds resources assigned to atlasID and index 1 holds
     * the rest. Both have already passed the type and folder filters, sprites are always left out,
     * and the ID sort order is kept.
     */
    public ArrayList<ArrayList<EditableResource>> getResourceListsByAtlas(int atlasID)
    {
        ArrayList<ArrayList<EditableResource>> resources = new ArrayList<>();
        ArrayList<EditableResource> included = new ArrayList<>();
        ArrayList<EditableResource> excluded = new ArrayList<>();
        
        resources.add(included);
        resources.add(excluded);
        
        // Stream.toList returns an unmodifiable list, so it is copied into an ArrayList that
        // Collections.sort can reorder. A null type takes every AtlasResource, and any other type
        // takes only that type's resources.
        ArrayList<? extends EditableResource> atlasResources = typeFilter.type == null ? new ArrayList<>(game.getResourcesOfArbitraryType(AtlasResource.class).stream().map(EditableResource.class::cast).toList()) : new ArrayList<>(game.getResources(typeFilter.type).stream().map(EditableResource.class::cast).toList());
        Collections.sort(atlasResources, Game.resourceIDComparator);

        // Each half can at most hold every resource, so both are sized once up front.
        included.ensureCapacity(atlasResources.size());
        excluded.ensureCapacity(atlasResources.size());
        
        for (EditableResource o : atlasResources)
        {
            // Skip resources outside the selected folder, and sprites
            if((folderFilter != Folder.ALL_FOLDERS && o.getParentFolder() != folderFilter) || (o instanceof EditableSprite))
                continue;
            
            // Assumes every resource of the chosen type is an AtlasResource.
            AtlasResource r = (AtlasResource)o;
            if (r.getAtlasID() == atlasID)
            {
                included.add((EditableResource)r);
            }
            else
            {
                excluded.add((EditableResource)r);
            }
        }
        
        return resources;
    }

    /**
     * Tells the buttons apart by matching the action command to each SAction key. Left moves the
     * right list's selection into mainAtlas. Right opens a popup of the other atlases.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        String msg = e.getActionCommand();
        if(msg.equals(moveLeft.getKey()))
        {
            moveResources(nonAtlasResourceList, mainAtlas);
        }
        
        else if(msg.equals(moveRight.getKey()))
        {
            JidePopupMenu atlasPopup = new JidePopupMenu();
            atlasPopup.setBorder(new CompoundBorder(new MatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR), new EmptyBorder(0, 0, 3, 0)));
            
            JMenuItem item;
            for(Atlas a : game.getAtlases().values())
            {
                if(a.getAtlasID() == mainAtlas)
                {
                    continue;
                }
                
                item = new JMenuItem(a.getName());
                // The selection is read when a menu item is clicked, not when the popup opens.
                item.addActionListener(evt -> moveResources(atlasResourceList, a.getAtlasID()));
                atlasPopup.add(item);
            }
            
            
            // Anchored at the button's centre so the menu opens over the button just pressed.
            atlasPopup.show(moveRightButton, moveRightButton.getWidth() / 2, moveRightButton.getHeight() / 2);
        }
    }
    
    /**
     * Called after every move and filter change; the left header follows the current mainAtlas
     * name.
     */
    public void refreshLists()
    {
        ArrayList<ArrayList<EditableResource>> resources = getResourceListsByAtlas(mainAtlas);
        atlasResourceList.refreshList(resources.get(0), game.getAtlas(mainAtlas).getName());
        nonAtlasResourceList.refreshList(resources.get(1), lang.get("atlas.manage.other"));
    }        
    
    /**
     * Used when a drag from the left list is dropped on the right list. The dropped resources are
     * captured now, and the move runs only if the user picks an atlas from the popup.
     */
    public void beginDeferredTransfer(List<EditableResource> resources)
    {
        JPopupMenu atlasPopup = new JPopupMenu();
        atlasPopup.setBorder(new CompoundBorder(new MatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR), new EmptyBorder(0, 0, 3, 0)));

        JMenuItem item;
        for(Atlas a : game.getAtlases().values())
        {
            if(a.getAtlasID() == mainAtlas)
            {
                continue;
            }

            item = new JMenuItem(a.getName());
            item.addActionListener(e -> moveResources(resources, a.getAtlasID()));
            atlasPopup.add(item);
        }

        // The pointer location comes in screen coordinates, while show expects coordinates
        // relative to this panel.
        Point mouse = MouseInfo.getPointerInfo().getLocation();
        SwingUtilities.convertPointFromScreen(mouse, this);
        atlasPopup.show(this, mouse.x, mouse.y);
    }
    
    /**
     * One handler per list; source is the list it is installed on, which is also the drop target
     * when importData runs on it.
     */
    private final class ResourceTransferHandler extends TransferHandler
    {
        DataFlavor resourcesFlavor;
        DataFlavor[] flavors = new DataFlavor[1];
        AtlasResourceList source;

        public ResourceTransferHandler(AtlasResourceList source)
        {
            try 
            {
                // A JVM-local MIME type means the transferred data stays inside this JVM and
                // getTransferData hands back the object itself.
                String mimeType = DataFlavor.javaJVMLocalObjectMimeType +
                                  ";class=\"" +
                                  AtlasResource[].class.getName() +
                                  "\"";
                resourcesFlavor = new DataFlavor(mimeType);
                flavors[0] = resourcesFlavor;
                this.source = source;
                
            } catch (ClassNotFoundException e) 
            {
                log.error(e.getMessage(), e);
            }
        }

        @Override
        public boolean canImport(TransferHandler.TransferSupport support) 
        {
            // Only drag-and-drop is accepted, not clipboard paste.
            if (!support.isDrop())
                return false;
            
            if (!support.isDataFlavorSupported(resourcesFlavor))
                return false;
            
            if (!(support.getComponent() instanceof AtlasResourceList))
                return false;

            // Refuses a drop onto the list the drag came from. For example, a drag that starts in
            // the left list and hovers over the left list is rejected.
            if (transferSource == source)
                return false;            

            return true;
        }

        @Override
        protected Transferable createTransferable(JComponent c)
        {
            AtlasResourceList source = (AtlasResourceList) c;
            // Recorded before the drop so canImport and importData know the direction.
            transferSource = source;
            
            // The selection is captured when the drag starts, so a later selection change does not
            // alter what is carried.
            return new ResourcesTransferable(source.getSelectedValuesList());
        }

        @Override
        protected void exportDone(JComponent source, Transferable data, int action) 
        {
            // Runs when the drag ends. On the deferred path the popup move has not happened yet;
            // moveResources refreshes again once an item is chosen.
            refreshLists();
        }

        @Override
        public int getSourceActions(JComponent c)
        {
            // Only MOVE is offered, since resources change atlas rather than being duplicated.
            return MOVE;
        }

        @SuppressWarnings("unchecked")
        @Override
        public boolean importData(TransferHandler.TransferSupport support) 
        {
            // Repeats the checks, because importData can be called without a prior canImport.
            if(!canImport(support))
                return false;
            
            List<EditableResource> resources = null;
            
            try 
            {
                Transferable t = support.getTransferable();
                // If either exception is caught, resources stays null.
                resources = (List<EditableResource>)t.getTransferData(resourcesFlavor);
            } 
            
            catch (UnsupportedFlavorException e) 
            {
                log.error(e.getMessage(), e);
            } 
            
            catch (IOException e) 
            {
                log.error(e.getMessage(), e);
            }
            
            // Dragged out of the main atlas: ask which atlas to move to
            if (transferSource == atlasResourceList)
            {
                beginDeferredTransfer(resources);
                // False reports that nothing moved yet; the popup item performs the move later
                // through moveResources.
                return false;
            }
            
            // Drop into the left list: every dropped resource moves to mainAtlas, and each old
            // atlas plus the target is notified once. exportDone rebuilds the lists afterwards.
            HashSet<Integer> atlases = new HashSet<>();
            atlases.add(mainAtlas);

            for (int i = 0; i < resources.size(); i++)
            {
                AtlasResource ar = (AtlasResource)resources.get(i);
                atlases.add(ar.getAtlasID());
                ar.setAtlasID(mainAtlas);                
            }

            for (int atlasID : atlases)
                game.getAtlas(atlasID).memoryUsageUpdated();
            
            return true;
        }

        @Override
        public String toString()
        {
            // Returns the handler's class name rather than the default identity text.
            return getClass().getName();
        }

        /**
         * Carries the dragged list under the single resources flavour.
         */
        public class ResourcesTransferable implements Transferable 
        {
            List<EditableResource> resources;

            public ResourcesTransferable(List<EditableResource> list)
            {
                resources = list;
            }

            @Override
            public Object getTransferData(DataFlavor flavor)
                throws UnsupportedFlavorException {
                
                if(!isDataFlavorSupported(flavor))
                    throw new UnsupportedFlavorException(flavor);

                // Hands back the same list object captured at drag start.
                return resources;
            }

            @Override
            public DataFlavor[] getTransferDataFlavors() 
            {
                // Shares the handler's one-element flavour array.
                return flavors;
            }

            @Override
            public boolean isDataFlavorSupported(DataFlavor flavor) 
            {
                return resourcesFlavor.equals(flavor);
            }
        }
    }
}
