/*
 * A fixed-size card that edits one game control. It holds a name field and a one-column table of
 * key codes with add and remove buttons, painted as a rounded panel that highlights on hover and
 * shows a close image in its top-right corner. The key list passed to the constructor is stored as
 * is and edited in place by setKey and the buttons, and the table reads its rows straight from it.
 * Name edits go through verifyText, which asks the owning ControlsPage whether another card uses
 * the name and has it toggle the apply buttons. Clicking the close image hands the card to the
 * page's delete, and toControl builds an IControl from the current name, keys and ID.
 */
package callera.sw.app.editors.game.controls;

import com.explodingpixels.macwidgets.MacIcons;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

import callera.app.actions.SAction;
import callera.app.comp.HorizontalStrut;
import callera.app.comp.UI;
import callera.app.comp.text.AutoVerifyField;
import callera.app.comp.text.FieldVerifier;
import callera.app.io.IconLoader;
import callera.app.lnf.Theme;
import callera.core.api.VerificationHelper;
import callera.core.loc.LanguagePack;
import callera.core.util.OS;
import callera.sw.app.actions.ListEditorActions;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.input.IControl;

@SuppressWarnings("serial")
public class ControlItem extends JPanel implements FieldVerifier, ActionListener
{
    private static final LanguagePack lang = LanguagePack.get();
    /**
     * Fixes the name field's width and height, and sets the width of the button bar and the column
     * panel, so the right-hand column is 95 pixels wide.
     */
    private static final Dimension FIELD_SIZE = new Dimension(95, 22);
    /**
     * Empty border on all four sides, which keeps the child components inside the rounded
     * backgrounds that paintComponent draws at insets 10 and 14.
     */
    private static final int FULL_PADDING = 26;
    private static final int LARGER_PADDING = 14;
    private static final int NORMAL_PADDING = 10;
    private static final int ITEM_WIDTH = 240;
    private static final int ITEM_HEIGHT = 172;
    
    /**
     * Action commands of the add and remove buttons; actionPerformed dispatches on these strings.
     */
    private static final String ADD_KEY = "+";
    private static final String REMOVE_KEY = "-";
    
    /**
     * Outer ring colour, painted only while mouseIn is set.
     */
    private static final Color SELECTED_COLOR = new Color(200, 120, 10);
    private static final int ROUNDEDNESS = 15;
    private static final ImageIcon CLOSE_ICON = IconLoader.loadIcon("res/common/close-overlay.png");
    private static final ImageIcon CLOSE_HOVER_ICON = IconLoader.loadIcon("res/common/close-overlay-hover.png");
    
    /**
     * Size of the close image, read once in the constructor; isInDeleteArea uses it to hit-test
     * the top-right corner.
     */
    private final int iconWidth;
    private final int iconHeight;
    
    /**
     * Left-hand icon; refreshIcon fills it from the key count and the first key.
     */
    private final InputIcon icon = new InputIcon("");
    private String name;
    /**
     * Rows of the key table, one per entry; a value of -1 marks a key row that has not been set
     * yet.
     */
    private final ArrayList<Integer> keys;
    private final int ID;
    
    private final JLabel label;
    
    /**
     * Hover state: mouseIn picks the highlighted or the plain painting, and overDelete picks the
     * hover variant of the close image.
     */
    private boolean mouseIn;
    private boolean overDelete;
    
    /**
     * Alias so the anonymous listeners and the inner editor can pass this card around.
     */
    private final ControlItem self = this;
    
    private AutoVerifyField nameField;
    
    private JTable keyTable;
    
    /**
     * Owning page, used to delete this card, to check name uniqueness and to enable or disable the
     * apply buttons.
     */
    private final ControlsPage parentPanel;

    public ControlItem(ControlsPage parentPanel, String name, ArrayList<Integer> keys, int ID)
    {
        super();
        
        // Minimum, preferred and maximum are all set, so every card lays out at exactly 240 by 172
        // pixels.
        Dimension d = new Dimension(ITEM_WIDTH, ITEM_HEIGHT);
        this.setPreferredSize(d);
        this.setMinimumSize(d);
        this.setMaximumSize(d);
        
        this.parentPanel = parentPanel;
        
        this.name = name;
        this.keys = keys;
        this.ID = ID;
        
        setLayout(new BorderLayout());
        
        // label must be assigned here, because refreshIcon below revalidates and repaints it.
        add(label = new JLabel(icon), BorderLayout.WEST);
        add(createLabels(), BorderLayout.CENTER);
        add(createFields(), BorderLayout.EAST);
        
        setBorder(BorderFactory.createEmptyBorder(FULL_PADDING, FULL_PADDING, FULL_PADDING, FULL_PADDING));
        
        refreshIcon();
        
        iconWidth = CLOSE_ICON.getImage().getWidth(null);
        iconHeight = CLOSE_ICON.getImage().getHeight(null);
        
        addMouseListener(new MouseAdapter()
        {             
            @Override
            public void mousePressed(MouseEvent e)
            {
                int x = e.getX();
                int y = e.getY();
                
                // A press on the close image asks the page to remove this card; the page confirms
                // with the user first.
                if(isInDeleteArea(x,y))
                {
                    parentPanel.delete(self);
                }
            }
            
            @Override
            public void mouseEntered(MouseEvent e)
            {
                mouseIn = true;
                repaint();
            }

            @Override
            public void mouseExited(MouseEvent e)
            {
                // An exit event also arrives when the pointer moves onto a child such as the name
                // field or the table. Converting the point to parent coordinates and testing it
                // against this card's bounds separates that case, where only the close hover is
                // dropped, from really leaving the card, where the highlight is dropped.
                Point p = new Point(e.getX(), e.getY());
                p = SwingUtilities.convertPoint(self, p, getParent());
                
                if(ControlItem.this.getBounds().contains(p))
                {
                    overDelete = false;
                }
                
                else
                {
                    mouseIn = false;
                }
                
                repaint();
            }
        });
        
        addMouseMotionListener(new MouseMotionAdapter()
        {
            public void mouseMoved(MouseEvent e)
            {
                int x = e.getX();
                int y = e.getY();
                
                // Each move re-tests the corner, so the close image switches between its normal
                // and hover look as the pointer crosses it.
                overDelete = isInDeleteArea(x, y);
                
                repaint();
            }
        });
    }
    
    /**
     * ControlsPage calls this on every card when the pointer moves over the page background or the
     * create panel. That clears any highlight an exit event left set.
     */
    public void clear()
    {
        overDelete = false;
        mouseIn = false;
        
        repaint();
    }
    
    /**
     * Hit area of the close image, placed where paintComponent draws it. For a 240-wide card and
     * an image 20 pixels wide, x runs from 220 to 239 and y from 0 to the image height minus one.
     */
    private boolean isInDeleteArea(int x, int y)
    {
        Rectangle r = new Rectangle(getSize().width - iconWidth, 0, iconWidth, iconHeight);
        return r.contains(new Point(x, y));
    }

    /**
     * Static column of two right-aligned captions, name above key, separated by a 14-pixel strut.
     */
    private static JPanel createLabels()
    {
        JPanel labels = new JPanel();
        labels.setOpaque(false);
        labels.setBorder(BorderFactory.createEmptyBorder(4, NORMAL_PADDING, 0, 8));
        labels.setLayout(new BoxLayout(labels, BoxLayout.Y_AXIS));
        
        JLabel label;
        labels.add(label = UI.createHudLabel(lang.get("input.name")));
        label.setAlignmentX(JLabel.RIGHT_ALIGNMENT);
        labels.add(Box.createVerticalStrut(LARGER_PADDING));

        labels.add(label = UI.createHudLabel(lang.get("input.key")));
        label.setAlignmentX(JLabel.RIGHT_ALIGNMENT);
        
        return labels;
    }
    
    /**
     * Builds the right-hand column: the name field, a 6-pixel gap, then the key table in a scroll
     * pane with the button bar docked beneath it. This assigns nameField and keyTable, which the
     * other methods use, so it must run in the constructor before anything touches them.
     */
    private JPanel createFields()
    {
        JPanel labels = new JPanel();
        
        Dimension d = FIELD_SIZE;
        labels.setPreferredSize(new Dimension(FIELD_SIZE.width, 50));
        
        labels.setOpaque(false);
        labels.setLayout(new BoxLayout(labels, BoxLayout.Y_AXIS));
        
        labels.add(nameField = new AutoVerifyField(this, ""));
        nameField.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        
        nameField.getTextField().setBackground(Theme.BG_COLOR.darker());
        nameField.getTextField().setForeground(Theme.TEXT_COLOR);
        
        // A one-pixel line border plus 3 pixels of left padding, so the text does not touch the
        // edge.
        nameField.getTextField().setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Theme.LIGHT_BG_COLOR, 1), BorderFactory.createEmptyBorder(0, 3, 0, 0)));
        
        nameField.getTextField().setMinimumSize(d);
        nameField.getTextField().setPreferredSize(d);
        nameField.getTextField().setMaximumSize(d);
        
        nameField.setMinimumSize(d);
        nameField.setPreferredSize(d);
        nameField.setMaximumSize(d);
        
        // Loads the current name into the field; verify() at the end of this method then checks
        // that initial text.
        nameField.getTextField().setText(name);
        
        labels.add(Box.createVerticalStrut(6));
        
        keyTable = new JTable(new KeyTableModel());
        keyTable.setShowGrid(false);
        keyTable.setIntercellSpacing(new Dimension(0, 0));
        // The header is hidden and sized to zero in every dimension, so only the key rows take
        // space.
        keyTable.setEditingColumn(0);
        keyTable.getTableHeader().setPreferredSize(new Dimension(0, 0));
        keyTable.getTableHeader().setMinimumSize(new Dimension(0, 0));
        keyTable.getTableHeader().setMaximumSize(new Dimension(0, 0));
        keyTable.getTableHeader().setVisible(false);
        
        // The renderer shows key names. The editor replaces the cell with an InputComponent built
        // for that row.
        keyTable.getColumnModel().getColumn(0).setCellRenderer(new KeyTableRenderer());
        keyTable.getColumnModel().getColumn(0).setCellEditor(new KeyTableCellEditor());
        keyTable.setBackground(Theme.BG_COLOR.darker());
        keyTable.setForeground(Theme.TEXT_COLOR);
        
        JScrollPane scrollPane = UI.createScrollPane(keyTable);
        scrollPane.getViewport().setBackground(Theme.BG_COLOR.darker());
        scrollPane.setBackground(Theme.BG_COLOR.darker());
        scrollPane.setAlignmentY(JScrollPane.TOP_ALIGNMENT);
        scrollPane.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, Theme.BORDER_COLOR));
        // No horizontal scrolling, because the column width is fixed; a vertical bar appears once
        // the rows outgrow the space.
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        JPanel combinePanel = new JPanel();
        combinePanel.setBackground(Theme.BG_COLOR.darker());
        combinePanel.setLayout(new BorderLayout());
        combinePanel.add(createButtonBar(), BorderLayout.SOUTH);
        combinePanel.add(scrollPane, BorderLayout.CENTER);
        labels.add(combinePanel);
        
        verify();
        
        return labels;
    }
    
    /**
     * Two icon-only buttons whose action commands route to actionPerformed on this card.
     */
    public JPanel createButtonBar()
    {
        JPanel buttonBar = UI.createButtonPanel(BorderFactory.createMatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR));
        buttonBar.setPreferredSize(new Dimension(FIELD_SIZE.width, 20));
        buttonBar.setMinimumSize(new Dimension(FIELD_SIZE.width, 20));
        buttonBar.setMaximumSize(new Dimension(FIELD_SIZE.width, 20));
        
        ListEditorActions listActions = ListEditorActions.get();
        
        SAction newAction = listActions.listAdd.getCopy();
        SAction deleteAction = listActions.listRemove.getCopy();
        
        newAction.setListener(this);
        deleteAction.setListener(this);
        
        // On Windows styling the buttons get a 2-pixel horizontal margin on each side; otherwise
        // they get none.
        int minusMargin = OS.isWindowsForStyling() ? 2 : 0;
        
        JButton removeButton = new JButton();
        removeButton.setActionCommand(REMOVE_KEY);
        removeButton.setText("");
        removeButton.setToolTipText(lang.get("control.remove"));
        removeButton.setIcon(MacIcons.MINUS);
        removeButton.setContentAreaFilled(false);
        removeButton.setBorderPainted(false);
        removeButton.setMargin(new Insets(0, minusMargin, 0, minusMargin));
        
        JButton addButton = new JButton();
        addButton.setActionCommand(ADD_KEY);
        addButton.setText("");
        addButton.setToolTipText(lang.get("control.add"));
        addButton.setIcon(MacIcons.PLUS);
        addButton.setContentAreaFilled(false);
        addButton.setBorderPainted(false);
        addButton.setMargin(new Insets(0, minusMargin, 0, minusMargin)); 
        addButton.addActionListener(this);
        
        removeButton.addActionListener(this);
        buttonBar.add(addButton);
        buttonBar.add(new HorizontalStrut());
        buttonBar.add(removeButton);
        buttonBar.add(new HorizontalStrut());
        
        return buttonBar;
    }

    /**
     * Returns the last name that passed verifyText, not the raw field text. ControlsPage uses it
     * for duplicate checks and for save.
     */
    public String getKeyName()
    {
        return name;
    }
    
    /**
     * A value of -1 here means the row's key is not set.
     */
    public int getKeyCode(int pos)
    {
        return keys.get(pos);
    }
    
    public int getID()
    {
        return ID;
    }

    /**
     * Writes into the stored list. The model fires no change event, so the table is revalidated
     * and repainted to make it read the rows again.
     */
    public void setKey(int pos, int key)
    {
        keys.set(pos, key);
        keyTable.revalidate();
        keyTable.repaint();
    }
    
    /**
     * Passes the icon the number of keys, the display text of the first key and the first key
     * code.
     */
    public void refreshIcon()
    {        
        icon.refresh(keys.size(), KeyEvent.getKeyText(keys.get(0)), keys.get(0));
        label.revalidate();
        label.repaint();
    }
    
    public void paintComponent(Graphics g)
    {
        // The whole card is first filled with the parent's background so the area outside the
        // rounded shapes matches the page, and antialiasing smooths the corners.
        super.paintComponent(g);
        
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_ON);
        
        g.setColor(getParent().getBackground());
        g.fillRect(0, 0, getSize().width, getSize().height);
        
        // While hovered, an orange rounded rectangle at inset 10 and a light one at inset 14 leave
        // a 4-pixel ring. On a 240 by 172 card these are 220 by 152 at (10,10) and 212 by 144 at
        // (14,14).
        if(mouseIn)
        {
            int borderSize = NORMAL_PADDING;
            g.setColor(SELECTED_COLOR);
            g.fillRoundRect(borderSize, borderSize, getSize().width - borderSize * 2,
                    getSize().height - borderSize * 2, ROUNDEDNESS, ROUNDEDNESS);
            
            borderSize = LARGER_PADDING;
            g.setColor(Theme.LIGHT_BG_COLOR);
            g.fillRoundRect(borderSize, borderSize, getSize().width - borderSize * 2,
                    getSize().height - borderSize * 2, ROUNDEDNESS - 2, ROUNDEDNESS - 2);
            
            if(overDelete)
            {
                // Both close images are placed by the normal image's width, matching the area
                // isInDeleteArea tests.
                g.drawImage(CLOSE_HOVER_ICON.getImage(), getSize().width - CLOSE_ICON.getImage()
                        .getWidth(null), 0, null);
            }
            
            else
            {
                g.drawImage(CLOSE_ICON.getImage(), getSize().width - CLOSE_ICON.getImage()
                        .getWidth(null), 0, null);
            }
        }
        
        else
        {
            // Not hovered: a single light rounded rectangle at inset 10, with no ring and no close
            // image.
            int borderSize = NORMAL_PADDING;
            g.setColor(Theme.LIGHT_BG_COLOR);
            g.fillRoundRect(borderSize, borderSize, getSize().width - borderSize * 2,
                    getSize().height - borderSize * 2, ROUNDEDNESS, ROUNDEDNESS);
        }
    }
    
    private boolean verify()
    {
        if(! nameField.verify())
        {
            return false;
        }
        
        return true;
    }
    
    /**
     * Trims the text, then requires allowed characters and a name no other control uses. name
     * follows the text only when the check passes; the result also decides whether the apply
     * buttons are enabled.
     */
    public boolean verifyText(JTextField field, String text)
    {
        // Null text skips the trim and reaches the helper unchanged.
        if(text != null)
        {
            text = text.trim();
        }
        
        // Example: on a card named Jump, the text " Jump " trims to Jump. containsKey returns
        // false because it equals this card's own name, so the check passes.
        boolean result = VerificationHelper.isAlphanumericUnderscoreDashSpace(text) && !containsKey(text);
        
        if(result)
        {
            name = text;
        }
        // The apply buttons follow the result of the field edited most recently.
        this.parentPanel.setEnabledButton(result);
        
        return result;
    }

    /**
     * The page's containsKey also matches this card, so the card's current name is excluded first;
     * otherwise keeping one's own name would count as a duplicate.
     */
    private boolean containsKey(String key)
    {
        return !name.equals(key) && parentPanel.containsKey(key);
    }
    
    /**
     * The new control gets the same key list object this card edits.
     */
    public IControl toControl(Game game)
    {
        return new IControl(game, name, keys, ID);
    }
    
    /**
     * Display names of all keys in list order, unset -1 entries included.
     */
    public ArrayList<String> getKeyTextList()
    {
        ArrayList<String> list = new ArrayList<String>();
        for(int i : keys)
        {
            list.add(KeyEvent.getKeyText(i));
        }
        
        return list;
    }

    public void refresh()
    {
        refreshIcon();
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Add appends a -1 placeholder, which the renderer shows as the localized prompt until a
        // key is set.
        if(e.getActionCommand().equals(ADD_KEY))
        {
            keys.add(-1);
            keyTable.revalidate();
            keyTable.repaint();
        }
        
        else if(e.getActionCommand().equals(REMOVE_KEY))
        {
            int selectedPos = keyTable.getSelectedRow();
            
            // Removing needs a selected row and at least two keys, so this path never leaves the
            // list empty.
            if(keys.size() > 1 && selectedPos != -1)
            {                
                keys.remove(selectedPos);
            
                // The old selection is cleared and any open editor is stopped before a new row is
                // selected and edited.
                keyTable.getSelectionModel().clearSelection();
                if(keyTable.isEditing())
                {
                    keyTable.getCellEditor().stopCellEditing();
                }
                
                // Example: with 3 keys, removing row 2 leaves 2, and min(2, 1) selects row 1, the
                // new last row. Removing row 0 keeps row 0 selected.
                int select = Math.min(selectedPos, keys.size() - 1);
                
                keyTable.getSelectionModel().setSelectionInterval(select, select);
                // Opens the capture editor on the reselected row right away.
                keyTable.editCellAt(select, 0);
                
                keyTable.revalidate();
                keyTable.repaint();
            }
        }
    }
    
    /**
     * Reads straight from keys and has no setValueAt of its own. Values therefore change only when
     * keys itself is modified, as in setKey or the add and remove buttons.
     */
    private final class KeyTableModel extends AbstractTableModel
    {
        public String getColumnName(int col) { return ""; }
        public int getColumnCount()          { return 1; }
        public int getRowCount()             { return keys.size(); }
        public Object getValueAt(int row, int col) { return keys.get(row); }
        public Class<Integer> getColumnClass(int c) { return Integer.class; }
        public boolean isCellEditable(int row, int col) { return true; }
    }
    
    private final class KeyTableCellEditor extends AbstractCellEditor
            implements TableCellEditor
    {
        public Object getCellEditorValue()
        {
            return null;
        }

        /**
         * Each edit gets a new InputComponent bound to this card, the row and the current key
         * code, shown in the list selection colour.
         */
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
        {
            if(value != null)
            {
                InputComponent ic = new InputComponent(self, row, (Integer)value);
                ic.setBorder(BorderFactory.createEmptyBorder(3,3,3,3));
                ic.setOpaque(true);
                ic.setBackground(UIManager.getDefaults().getColor("List.selectionBackground"));
                ic.setForeground(Theme.TEXT_COLOR);
                
                return ic;
            }
            
            // A null value gets an empty label in place of the capture component.
            return new JLabel();
        }
    }

    private static final class KeyTableRenderer extends DefaultTableCellRenderer
    {
        /**
         * Builds a new label for every cell. A null or -1 value shows the localized prompt; any
         * other value shows the key's name.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            JLabel label = new JLabel();
            
            if(value != null && ((Integer)value).intValue() != -1)
            {
                label.setText(KeyEvent.getKeyText((Integer) value));
            }
            
            else
            {
                label.setText(lang.get("library.menu.inputkey"));
            }
            
            label.setBorder(BorderFactory.createEmptyBorder(3,3,3,3));
            label.setOpaque(true);
            label.setBackground(new Color(5592405));
            label.setForeground(Theme.TEXT_COLOR);
            
            // Selected rows use the same list selection background as the editor component.
            if(isSelected)
            {
                label.setBackground(UIManager.getDefaults().getColor("List.selectionBackground"));
            }
            
            return label;
        }
    }
}
