/*
 * Shows the game's shared shape library as a filterable icon grid and assigns the chosen shape to
 * one tile or to a list of tiles edited together. The list model is filled from the game's shape
 * map with a leading "none" entry of ID -1, and the visible JList reads the filter field's display
 * model built over it. Selecting an entry calls save, which writes the shape to the working model,
 * repaints the tile grid when it draws shapes and marks the page dirty. The side buttons add, edit
 * or delete shapes through editor dialogs, updating the shape map and the list model together.
 */
package callera.sw.app.editors.tileset;

import com.jidesoft.list.FilterableListModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jbox2d.collision.PolygonDef;
import org.jbox2d.collision.ShapeDef;
import org.jbox2d.common.Vec2;

import callera.app.actions.SAction;
import callera.app.comp.GenQuickListFilterField;
import callera.app.comp.GroupButton;
import callera.app.comp.Prompt;
import callera.app.comp.RoundedPanel;
import callera.app.comp.UI;
import callera.app.comp.format.HTML;
import callera.app.lnf.Theme;
import callera.app.main.MainWindow;
import callera.core.api.Choice;
import callera.core.loc.LanguagePack;
import callera.sw.core.lib.shapes.ShapeEntry;
import callera.sw.core.lib.shapes.ShapeFactory;
import callera.sw.core.lib.tileset.EditableTile;
import callera.sw.core.lib.tileset.EditableTileset;

/**
 * A palette to choose the shape for a tile.
 */
public final class ShapeChooserPanel extends JPanel implements ActionListener, ListSelectionListener
{
    private static final LanguagePack lang = LanguagePack.get();
    /**
     * Fixed grid cell size: the 80-pixel icon area plus 12 pixels of padding, giving 92 by 92
     * cells.
     */
    private static final int ITEM_WIDTH = 80 + 12;
    
    private static final int ITEM_HEIGHT = 80 + 12;
    
    private final SAction newAction;
    private final SAction editAction;
    private final SAction deleteAction;
    
    /**
     * Kept so the add popup can be shown relative to this button.
     */
    private GroupButton newButton;
    
    private JList<ShapeEntry> shapeList;
    private ShapeListModel listModel;
    
    /**
     * Tileset whose game owns the shape map that the list, the dialogs and the delete action all
     * read and modify.
     */
    private EditableTileset parentType;
    /**
     * Set only when the working model is a single tile; it stays null in multi-edit mode, where
     * init makes no initial selection.
     */
    private EditableTile type;
    
    /**
     * Either one EditableTile or an ArrayList of EditableTile for multi-editing; save branches on
     * which one it is.
     */
    private final Object workingModel;
    
    private final TilesetPage page;
    
    /**
     * Creates a new panel for the given model.
     */
    public ShapeChooserPanel(TilesetPage page, EditableTileset parentModel, Object model)
    {
        super();
        
        this.setLayout(new BorderLayout());
        
        final TilesetEditorActions actions = TilesetEditorActions.get();
        
        // @formatter:off
        newAction = actions.addShape.getCopy();
        editAction = actions.editShape.getCopy();
        deleteAction = actions.removeShape.getCopy();
        // @formatter:on
        
        newAction.setListener(this);
        editAction.setListener(this);
        deleteAction.setListener(this);
        
        // createBar builds a button for each of the three actions, so it must run after they are
        // assigned above.
        JPanel bar = createBar();
        
        add(bar, BorderLayout.WEST);
        
        // These fields must be set before createContentPanel, which reads the shape map through
        // parentType.
        this.page = page;
        this.workingModel = model;
        this.parentType = parentModel;
        
        if(model instanceof EditableTile)
        {
            this.type = ((EditableTile) model);
        }
        
        setMinimumSize(new Dimension(100, 200));
        setPreferredSize(new Dimension(100, 200));
        
        add(createContentPanel(), BorderLayout.CENTER);
        // refreshActions reads shapeList, so it can only run after createContentPanel has built
        // it.
        refreshActions();
    }
    
    /**
     * Creates the control pad panel.
     */
    private JPanel createBar()
    {
        JPanel buttonPanel = UI.createVerticalButtonPanel1();
        
        buttonPanel.add(Box.createHorizontalGlue());
        
        Dimension d = new Dimension(23, 23);
        
        for(SAction action : new SAction[] { newAction, editAction, deleteAction })
        {
            GroupButton act =
                new GroupButton(0);
            // The text is cleared after setAction so each 23-pixel square button shows only the
            // action's icon.
            act.setAction(action);
            act.setText("");
            act.setTargetHeight(23);
            act.setMargin(new Insets(0, 0, 0, 0));
            act.setMinimumSize(d);
            act.setPreferredSize(d);
            act.setMaximumSize(d);
            
            if(action == newAction)
            {
                newButton = act;
            }
            
            buttonPanel.add(act);
            buttonPanel.add(Box.createVerticalStrut(5));
        }
        
        buttonPanel.add(Box.createHorizontalGlue());
        
        return buttonPanel;
    }
    
    /**
     * Edit and delete are enabled only while an entry with a positive ID is selected, so they stay
     * off for the none entry (ID -1) and for an empty selection; the checks short-circuit, so
     * getSelectedValue is only read once an index is selected.
     */
    public void refreshActions()
    {
        boolean canDo =
            shapeList.getModel().getSize() >= 1
                && shapeList.getSelectedIndex() != -1
                && shapeList.getSelectedValue().getID() > 0;
        
        if(canDo)
        {
            editAction.setEnabled(true);
            deleteAction.setEnabled(true);
        }
        else
        {
            editAction.setEnabled(false);
            deleteAction.setEnabled(false);
        }
    }
    
    /**
     * Display text of the selected entry, used in the delete confirmation; a selection must exist.
     */
    public String getSelected()
    {
        return shapeList.getSelectedValue().toString();
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Dispatches on the action command, compared with each action's key, to the add, delete or
        // edit branch.
        if(e.getActionCommand().equals(newAction.getKey()))
        {
            
            // create popup menu
            JPopupMenu popup = new JPopupMenu();
            JMenuItem menuItem =
                new JMenuItem(lang.get("tset.shapes.add.box"));
            
            // listener to create box shapes
            menuItem.addActionListener(evt ->
            {
                // The new entry takes the game's next shape ID before the dialog opens, but it
                // enters the shape map and the list only if the dialog returns a result.
                int id = parentType.getGame().getNextShapeID();
                Map<Integer, ShapeEntry> shapes =
                    parentType.getGame().getShapeMap();
                BoxEditorDialog dialog =
                    new BoxEditorDialog(new ShapeEntry(id, "",
                        ShapeFactory.createBox(0, 0, .5f, .5f)), shapes, true);
                if(dialog.getResult() != null)
                {
                    parentType.getGame().getShapeMap()
                        .put(dialog.getResult().getID(), dialog.getResult());
                    // The list model was filled once from the map, so each new shape is added to
                    // both the map and the model.
                    listModel.addElement(dialog.getResult());
                    revalidate();
                    repaint();
                }
                dialog.dispose();
            });
            popup.add(menuItem);
                
            // create polygon shape menu item
            menuItem = new JMenuItem(lang.get("tset.shapes.add.poly"));
            
            // listener to create polygon shapes
            menuItem.addActionListener(evt ->
            {
                // The default polygon is the triangle (0,0), (0,1), (1,1); with three vertices it
                // later opens in the polygon editor, not the box editor.
                PolygonDef b = new PolygonDef();
                b.addVertex(new Vec2(0, 0));
                b.addVertex(new Vec2(0, 1));
                b.addVertex(new Vec2(1, 1));
                
                // The current tile image is handed to the editor when a page is present; otherwise
                // the dialog gets null.
                Image img = null;
                
                if(page != null)
                {
                    img = page.getCurrentTileImage();
                }
                
                int id = parentType.getGame().getNextShapeID();
                Map<Integer, ShapeEntry> shapes =
                    parentType.getGame().getShapeMap();
                // Both size arguments are 8 * 15 = 120; the flag after the entry is true here and
                // false in the edit branch.
                PolyEditorDialog dialog =
                    new PolyEditorDialog(MainWindow.get(), shapes,
                        new ShapeEntry(id, "", b), true, true, img, 8 * 15, 8
                            * 15, true);
                if(dialog.getResult() != null)
                {
                    parentType.getGame().getShapeMap()
                        .put(dialog.getResult().getID(), dialog.getResult());
                    listModel.addElement(dialog.getResult());
                    revalidate();
                    repaint();
                }
                dialog.dispose();
            });
            popup.add(menuItem);
                
            Component c = newButton;
            popup.show(c, c.getX(), c.getY());
            
        }
        else if(e.getActionCommand().equals(deleteAction.getKey()))
        {
            // The prompt names the selected entry, and nothing is removed unless the answer is
            // YES.
            if(Prompt.showYesNoPrompt(
                lang.getAbbreviated("globals.confirmdelete",
                    new String[] { getSelected() }), "",
                lang.get("globals.remove"), lang.get("globals.noremove")) == Choice.YES)
            {
                // The entry is removed from the game's shape map by its ID and from the list
                // model.
                ShapeEntry se = shapeList.getSelectedValue();
                
                parentType.getGame().getShapeMap().remove(se.getID());
                listModel.removeElement(se);
                // Selecting index 0 fires valueChanged, which saves that entry to the working
                // model and refreshes the actions; in the unfiltered list, index 0 is the none
                // entry.
                shapeList.setSelectedIndex(0);
                
            }
            
        }
        else if(e.getActionCommand().equals(editAction.getKey()))
        {
            ShapeEntry s = shapeList.getSelectedValue();
            
            ShapeEntry copied = s.copy();
            
            // Every editable shape is taken to be a PolygonDef; the cast fails for any other
            // ShapeDef.
            PolygonDef p = ((PolygonDef) copied.getShape());
            PolygonDef c = p;
            
            // Four vertices count as a box when they form an axis-aligned rectangle in this order:
            // v0 and v1 share x, v1 and v2 share y, v2 and v3 share x, v3 and v0 share y. For
            // example (0,0), (0,1), (1,1), (1,0) passes. The vertex count is tested first, so
            // indexing up to 3 is safe.
            boolean isBox =
                (p.getVertexCount() == 4)
                    && c.getVertexArray()[3].y == c.getVertexArray()[0].y
                    && c.getVertexArray()[1].x == c.getVertexArray()[0].x
                    && c.getVertexArray()[2].y == c.getVertexArray()[1].y
                    && c.getVertexArray()[3].x == c.getVertexArray()[2].x;
            
            if((p.getVertexCount() == 4) && isBox)
            {
                Map<Integer, ShapeEntry> shapes =
                    parentType.getGame().getShapeMap();
                BoxEditorDialog dg = new BoxEditorDialog(copied, shapes, false);
                
                // On success, the result is written back into the entry stored in the map. Its
                // polygon is set in place and its name is updated, so the same object held by the
                // list model shows the change.
                if(dg.getResult() != null)
                {
                    ((PolygonDef) (parentType.getGame().getShapeMap()
                        .get(dg.getResult().getID())).getShape())
                            .set(((PolygonDef) dg.getResult().getShape()));
                    (parentType.getGame().getShapeMap()
                        .get(dg.getResult().getID()))
                            .setName(dg.getResult().getName());
                    
                    revalidate();
                    repaint();
                    
                }
                dg.dispose();
                
            }
            else
            {
                Image img = null;
                
                if(page != null)
                {
                    img = page.getCurrentTileImage();
                }
                
                Map<Integer, ShapeEntry> shapes =
                    parentType.getGame().getShapeMap();
                // Non-box polygons use the polygon editor with the same tile image rule and 120
                // sizes as the add path.
                PolyEditorDialog dg =
                    new PolyEditorDialog(MainWindow.get(), shapes, copied,
                        false, true, img, 8 * 15, 8 * 15, true);
                
                if(dg.getResult() != null)
                {
                    ((PolygonDef) (parentType.getGame().getShapeMap()
                        .get(dg.getResult().getID())).getShape())
                            .set(((PolygonDef) dg.getResult().getShape()));
                    (parentType.getGame().getShapeMap()
                        .get(dg.getResult().getID()))
                            .setName(dg.getResult().getName());
                    
                    revalidate();
                    repaint();
                    
                }
                dg.dispose();
            }
            
        }
        
    }
    
    /**
     * Points the filterable model at listModel. It then preselects the single tile's current
     * shape, or index 0 when the tile has none, and makes no selection in multi-edit mode. It runs
     * before createContentPanel adds the selection listener, so this preselection does not call
     * save or mark the page dirty.
     */
    public void init(FilterableListModel model, Map<Integer, ShapeEntry> list)
    {
        model.setActualModel(listModel);
        
        if(type != null && shapeList.getModel().getSize() > 0 && type.getShape() != null)
        {
            selectShape(type.getShape());
        }
        else if(type != null)
        {
            shapeList.setSelectedIndex(0);
        }
    }
    
    /**
     * Holds the none entry followed by every entry of the shape map, in the map's iteration order.
     */
    private static final class ShapeListModel extends DefaultListModel<ShapeEntry>
    {
        public ShapeListModel(Map<Integer, ShapeEntry> shapes)
        {
            refresh(shapes);
        }
        
        public void refresh(Map<Integer, ShapeEntry> shapes)
        {
            // Placeholder with ID -1 and a null shape; save turns it into clearing a tile's shape,
            // and refreshActions keeps edit and delete off for it.
            addElement(new ShapeEntry(-1, lang.get("shape.none"), null));
            
            for(ShapeEntry entry : shapes.values())
            {
                addElement(entry);
            }
        }
    }
    
    public JComponent createContentPanel()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBackground(Theme.BG_COLOR);
        panel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1,
            Theme.BORDER_COLOR));
        
        // The list model must exist before the filter field that wraps it and before init.
        listModel = new ShapeListModel(parentType.getGame().getShapeMap());
        GenQuickListFilterField<ShapeEntry> field =
            UI.createListFilterField(listModel);
        field.setMinimumSize(new Dimension(1, 20));
        
        // The JList reads the filter field's display model instead of listModel directly.
        shapeList =
            new JList<ShapeEntry>(field.getGenDisplayListModel());
        shapeList.setCellRenderer(new ShapeItemRenderer());
        shapeList.setBorder(null);
        shapeList.setBackground(Theme.EDITOR_BG_COLOR);
        shapeList
            .setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Horizontal wrap with visibleRowCount -1 lays the 92-pixel cells across the available
        // width. With the horizontal scrollbar disabled, entries wrap into rows and scroll
        // vertically.
        shapeList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
        shapeList.setFixedCellWidth(ITEM_WIDTH);
        shapeList.setFixedCellHeight(ITEM_HEIGHT);
        shapeList.setVisibleRowCount(-1);
        
        JScrollPane scroller = UI.createScrollPane(shapeList);
        scroller
            .setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        panel.add(scroller, BorderLayout.CENTER);
        
        init(field.getDisplayListModel(), parentType.getGame()
            .getShapeMap());
        // Added after init so the initial selection isn't saved.
        shapeList.addListSelectionListener(this);
        
        RoundedPanel roundedPanel = UI.createSearchPanel(field, 25);
        roundedPanel.setMaximumSize(new Dimension(100, 20));
        
        JPanel topPanel =
            UI.createButtonPanel(BorderFactory.createEmptyBorder(2, 2, 2, 5));
        topPanel.add(Box.createVerticalStrut(25));
        topPanel.add(Box.createHorizontalGlue());
        topPanel.add(roundedPanel);
        panel.add(topPanel, BorderLayout.NORTH);
        
        return panel;
    }
    
    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        // Intermediate events are skipped while a selection is still changing. A cleared selection
        // is replaced by index 0, and that selection's own event does the save; otherwise the
        // selected entry is saved at once. refreshActions runs for every event, adjusting or not.
        if(!e.getValueIsAdjusting())
        {
            if(shapeList.getSelectedIndex() == -1)
            {
                shapeList.setSelectedIndex(0);
            }
            else
            {
                save();
            }
        }
        
        refreshActions();
    }
    
    /**
     * Writes the selected entry to the working model: null for the none entry, whose shape is
     * null, and otherwise the entry object itself. A selection and a page must exist.
     */
    @SuppressWarnings("unchecked")
    public void save()
    {
        ShapeEntry shape = shapeList.getSelectedValue();
        
        if(workingModel instanceof EditableTile)
        {
            if(shape.getShape() == null)
            {
                ((EditableTile) workingModel).setShape(null);
            }
            else
            {
                ((EditableTile) workingModel)
                    .setShape(shape);
            }
        }
        
        // ArrayList, for multi-editing
        else
        {
            // Anything other than a single tile is cast to a list of tiles, and each tile gets the
            // same shape.
            ArrayList<EditableTile> list =
                (ArrayList<EditableTile>) workingModel;
            for(EditableTile tile : list)
            {
                if(shape.getShape() == null)
                {
                    tile.setShape(null);
                }
                else
                {
                    tile.setShape(shape);
                }
            }
        }
        
        // The grid is repainted only when it draws shapes, but the page is marked dirty on every
        // save, even when the same shape is chosen again.
        TileGrid display = page.getMainPanel().getDataPanel();
        if(display.drawsShapes())
        {
            display.repaint();
        }
        page.setDirty();
    }
    
    /**
     * Scans listModel for an entry equal to s and selects its position; null elements still
     * advance the index. Indices are counted in listModel but applied to the JList's displayed
     * model, so they agree while every entry is shown. With several equal entries, the last one
     * stays selected.
     */
    private void selectShape(ShapeEntry s)
    {
        int i = 0;
        
        Enumeration<?> e = listModel.elements();
        
        while(e.hasMoreElements())
        {
            Object o = e.nextElement();
            if(o != null)
            {
                ShapeEntry ds = (ShapeEntry) o;
                
                if(ds.equals(s))
                {
                    shapeList.setSelectedIndex(i);
                }
            }
            
            i++;
        }
    }
    
    /**
     * Scale base for shape drawing: half of it, 40 pixels, is one shape unit.
     */
    private static final int ICON_SIZE = 80;
    
    /**
     * Used to display a shape in a list.
     */
    private static final class ShapeIcon implements Icon
    {
        private final ShapeEntry shape;
        /**
         * Set by the renderer before painting; when true, the highlight background is drawn.
         */
        private boolean selected;
        
        private static final int BORDER_THICKNESS = 2;
        /**
         * The icon reports 60 by 60, and shapes are drawn from a 10-pixel offset at 40 pixels per
         * unit.
         */
        private static final int DEFAULT_WIDTH = 60;
        private static final int DEFAULT_HEIGHT = 60;
        
        public ShapeIcon(ShapeEntry shape)
        {
            this.shape = shape;
        }
        
        @Override
        public int getIconHeight()
        {
            return DEFAULT_HEIGHT;
        }
        
        @Override
        public int getIconWidth()
        {
            return DEFAULT_WIDTH;
        }
        
        @Override
        public void paintIcon(Component c, Graphics g, int x, int y)
        {
            
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
            ((Graphics2D) g)
                .setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            
            int width = DEFAULT_WIDTH;
            int height = DEFAULT_HEIGHT;
            
            // All drawing is relative to (x, y); both translations are undone at the end, so the
            // caller's Graphics keeps its origin.
            g.translate(x, y);
            
            if(this.selected)
            {
                g.setColor(new Color(220, 155, 55));
                g.fillRoundRect(0, 0, width, height, 15, 15);
            }
            
            g.setColor(new Color(50, 50, 50));
            // Layered rounded rectangles: the highlight covers the full 60 pixels when selected,
            // the dark frame is inset 3 pixels, and the gray face inset 4 pixels leaves a
            // one-pixel dark edge.
            g.fillRoundRect(BORDER_THICKNESS + 1, BORDER_THICKNESS + 1, width
                - 2 * BORDER_THICKNESS - 2, height - 2 * BORDER_THICKNESS - 2, 15, 15);
            
            g.setColor(Color.GRAY);
            g.fillRoundRect(2 * BORDER_THICKNESS, 2 * BORDER_THICKNESS, width
                - 2 * BORDER_THICKNESS - 4, height - 2 * BORDER_THICKNESS - 4, 15, 15);
            
            // Shape coordinates start 10 pixels in from the icon's corner.
            g.translate(5 * BORDER_THICKNESS, 5 * BORDER_THICKNESS);
            
            if(this.shape.getShape() != null)
            {
                ShapeDef bounds = this.shape.getShape();
                g.setColor(Color.ORANGE);
                
                // Shape types other than PolygonDef draw nothing beyond the background.
                if(bounds instanceof PolygonDef)
                {
                    PolygonDef shape = (PolygonDef) bounds;
                    
                    Vec2[] verts = shape.getVertexArray();
                    int[] xp = new int[verts.length];
                    int[] yp = new int[verts.length];
                    
                    for(int i = 0; i < verts.length; ++i)
                    {
                        // Each unit maps to 40 pixels, truncated to int: a vertex at (1, 1) lands
                        // at (40, 40), which is (50, 50) within the 60-pixel icon.
                        xp[i] = (int) (verts[i].x * .5f * ICON_SIZE);
                        yp[i] = (int) (verts[i].y * .5f * ICON_SIZE);
                    }
                    
                    g.fillPolygon(xp, yp, verts.length);
                }
            }
            else
            {
                // draw an X
                
                g.setColor(Color.LIGHT_GRAY);
                // The none entry, with its null shape, is drawn as a 40-pixel box crossed by both
                // diagonals.
                g.drawRect(0, 0, ICON_SIZE / 2, ICON_SIZE / 2);
                g.drawLine(0, 0, ICON_SIZE / 2, ICON_SIZE / 2);
                g.drawLine(ICON_SIZE / 2, 0, 0, ICON_SIZE / 2);
            }
            
            g.translate(-5 * BORDER_THICKNESS, -5 * BORDER_THICKNESS);
            
            g.translate(-x, -y);
        }
    }
    
    /**
     * Used to display a shape index item in the custom list.
     */
    private static final class ShapeItemRenderer extends JLabel
        implements
        ListCellRenderer<ShapeEntry>
    {
        public ShapeItemRenderer()
        {
            setOpaque(false);
            setHorizontalAlignment(CENTER);
            setVerticalAlignment(CENTER);
            setHorizontalTextPosition(CENTER);
            setVerticalTextPosition(SwingConstants.BOTTOM);
            setForeground(Color.WHITE);
        }
        
        @Override
        public Component getListCellRendererComponent(
            JList<? extends ShapeEntry> list, ShapeEntry s,
            int index, boolean isSelected, boolean cellHasFocus)
        {
            
            // Builds a new icon on each call, carrying the selection state for its highlight.
            ShapeIcon icon = new ShapeIcon(s);
            icon.selected = isSelected;
            setIcon(icon);
            
            // Entries with no name show a dash; a named entry's text is replaced with the name
            // wrapped as bold HTML.
            setText(s.getName() != null ? s.getName() : "-");
            
            if(s.getName() != null)
            {
                setText(new HTML(s.getName()).bold().wrap());
            }
            
            return this;
        }
    }
}
