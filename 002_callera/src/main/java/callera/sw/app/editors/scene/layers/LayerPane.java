/*
 * Shows a scene's layers as a single-selection JIDE TreeTable with icon, ID, name, colour,
 * visibility, lock and gear columns, plus a button bar, a right-click menu and drag-and-drop
 * reordering. Rows are built once from the EditorSceneModel's sorted layers. After each insert,
 * move or removal the pane rewrites each layer's z-order from its row index, so the top row gets
 * 0. Button, menu and key commands arrive in actionPerformed, which dispatches on the action key.
 * Moves made from buttons or by dragging are recorded as MoveLayer undo edits before they run.
 * Each selection change makes the selected layer the Designer's working layer and re-evaluates
 * which actions are enabled.
 */
package callera.sw.app.editors.scene.layers;

import com.jidesoft.combobox.ColorComboBox;
import com.jidesoft.converter.ObjectConverterManager;
import com.jidesoft.grid.CellEditorManager;
import com.jidesoft.grid.CellRendererManager;
import com.jidesoft.grid.ColorCellEditor;
import com.jidesoft.grid.ColorCellRenderer;
import com.jidesoft.grid.TreeTable;
import com.jidesoft.swing.JidePopupMenu;
import com.jidesoft.swing.TableSearchable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DropMode;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Logger;

import callera.app.actions.SAction;
import callera.app.center.AbstractResourceChooser;
import callera.app.comp.ButtonBarFactory;
import callera.app.comp.UI;
import callera.app.io.IconLoader;
import callera.app.lnf.Theme;
import callera.app.main.ModalManager;
import callera.core.SWC;
import callera.core.loc.LanguagePack;
import callera.core.util.gfx.ImageUtil;
import callera.sw.app.doc.Workspace;
import callera.sw.app.editors.scene.Designer;
import callera.sw.app.editors.scene.EditorSceneModel;
import callera.sw.app.editors.scene.SceneEditorActions;
import callera.sw.app.editors.scene.layerviews.BackgroundLayerView;
import callera.sw.app.editors.scene.layerviews.InteractiveLayerView;
import callera.sw.app.editors.scene.layerviews.LayerView;
import callera.sw.app.editors.scene.undo.layer.ChangeLayerName;
import callera.sw.app.editors.scene.undo.layer.EditLayerProperties;
import callera.sw.app.editors.scene.undo.layer.LockLayer;
import callera.sw.app.editors.scene.undo.layer.MoveLayer;
import callera.sw.core.lib.background.EditableBackground;
import callera.sw.core.lib.resource.SWResourceTypes;

@SuppressWarnings("serial")
public final class LayerPane extends JPanel implements ActionListener, MouseListener
{
	private static final LanguagePack lang = LanguagePack.get();
	private static final Logger log = Logger.getLogger(LayerPane.class);
	
	//Columns
	public static final int ICON = 0;
	/**
	 * Column indexes, counting ICON as 0 through GEAR as 6, used with getColumnModel().getColumn
	 * and compared with getCellUnderMouse().x.
	 */
	public static final int ID = 1;
	public static final int NAME = 2;
	public static final int COLOR = 3;
	public static final int VISIBLE = 4;
	public static final int LOCKED = 5;
	public static final int GEAR = 6;
	
	//Actions
	private final SAction newAction;
	/**
	 * Copies taken from SceneEditorActions in the constructor, each with this pane as listener;
	 * actionPerformed tells them apart by comparing the event command with getKey().
	 */
	private final SAction newTileLayerAction;
	private final SAction newBackgroundLayerAction;
	private final SAction deleteAction;
	private final SAction upAction;
	private final SAction downAction;
	private final SAction propertiesAction;
	private final SAction editBackgroundAction;
	        
    /**
     * Refers to the same LayerModel as tableModel once init has run, so the two names are used
     * interchangeably.
     */
    private LayerModel<LayerRow> layerModel;
    /**
     * Filled by createTableModel, which must therefore run before init installs it in the table.
     */
    private LayerModel<LayerRow> tableModel;
    
    /**
     * Editor component for the VISIBLE column: it paints only its background and, when selected,
     * the eye icon, instead of the normal check box look.
     */
    private final JCheckBox eyeCheckbox = new JCheckBox()
    {
    	private final Image icon = IconLoader.loadIcon("res/common/eye.png").getImage();
    	
		@Override
		public void paintComponent(Graphics g) 
		{
	        g.setColor(getBackground());
	        g.fillRect(0, 0, getSize().width, getSize().height);
						
			if(isSelected())
			{
				g.drawImage(icon, 4, 2, null);
			}
		}
    };
    
    /**
     * Editor component for the LOCKED column, painted like eyeCheckbox but with the lock icon
     * drawn one pixel higher.
     */
    private final JCheckBox lockCheckbox = new JCheckBox()
    {
    	private final Image icon = IconLoader.loadIcon("res/common/lock.png").getImage();
    	
		@Override
		public void paintComponent(Graphics g) 
		{
	        g.setColor(getBackground());
	        g.fillRect(0, 0, getSize().width, getSize().height);
						
			if(isSelected())
			{
				g.drawImage(icon, 4, 1, null);
			}
		}
    };
        
	/**
	 * Both icons are scaled to 14x14 to fit the 18-pixel rows; LayerIconPanel reads them directly,
	 * hence package access.
	 */
	final Image bgIcon = ImageUtil.getBufferedImage(IconLoader.loadIcon("res/libraries/background.png").getImage()).getScaledInstance(14, 14, Image.SCALE_DEFAULT);
	final Image layerIcon = ImageUtil.getBufferedImage(IconLoader.loadIcon("res/main/layers.png").getImage()).getScaledInstance(14, 14, Image.SCALE_DEFAULT);
	
    public LayerPane(Designer canvas)
    {
    	super();
    	
        SceneEditorActions actions = SceneEditorActions.get();
        
    	//Actions
    	newAction = actions.layerNew.getCopy();
    	newTileLayerAction = actions.layerNewInteractive.getCopy();
    	newBackgroundLayerAction = actions.layerNewBackground.getCopy();
    	deleteAction = actions.layerDelete.getCopy();
    	upAction = actions.layerUp.getCopy();
    	downAction = actions.layerDown.getCopy();
    	propertiesAction = actions.layerProperties.getCopy();
    	editBackgroundAction = actions.layerEditBackground.getCopy();
        
    	newAction.setListener(this);
    	newTileLayerAction.setListener(this);
    	newBackgroundLayerAction.setListener(this);
    	deleteAction.setListener(this);
    	upAction.setListener(this);
    	downAction.setListener(this);
    	propertiesAction.setListener(this);
    	editBackgroundAction.setListener(this);
    	
        // Assigned before init so the selection listener and name editor installed there can reach
        // the scene model when the first row is selected below.
        this.canvas = canvas;
        
    	EditorSceneModel sceneModel = canvas.getModel();
    	createTableModel(sceneModel);
        init();
        // Registers this pane with the scene model before the model's refreshLayerActions call
        // that follows.
        sceneModel.setTable(this);
        
        canvas.getModel().refreshLayerActions();
              
        // Selecting row 0 fires RowListener, which makes the top layer the working layer and sets
        // the enabled state of the actions.
        if(layerModel.getRowCount() > 0)
        {
        	table.setSelectedRow(table.getRowAt(0));
        }
    }
    
    /**
     * Builds one LayerRow per layer in getSortedLayers order, skipping any layer whose ID is -1,
     * so such a layer is never shown and never renumbered by updateZOrders. For example, layers
     * with IDs -1, 3 and 5 give two rows.
     */
    private void createTableModel(EditorSceneModel model)
    {
        ArrayList<LayerRow> list = new ArrayList<LayerRow>();
                
        List<LayerView> layers = model.getSortedLayers();
                
    	for(LayerView l : layers)
    	{
    		if(l.getID() == -1)
    		{
    			continue;
    		}
    		
    		list.add(new LayerRow(LayerPane.this, l));
    	}
    	
        tableModel = new LayerModel<LayerRow>(list);
    }
    
    private void registerRenderers()
    {
        // Preferred widths only; init later raises NAME to 90 and caps every other column with
        // setMaxWidth.
        table.getColumnModel().getColumn(ICON).setPreferredWidth(24);
        table.getColumnModel().getColumn(NAME).setPreferredWidth(85);
        table.getColumnModel().getColumn(ID).setPreferredWidth(20);
        table.getColumnModel().getColumn(COLOR).setPreferredWidth(24);
        table.getColumnModel().getColumn(VISIBLE).setPreferredWidth(24);
        table.getColumnModel().getColumn(LOCKED).setPreferredWidth(24);
        table.getColumnModel().getColumn(GEAR).setPreferredWidth(24);

    	// Hides the tree expand handles.
    	table.setShowsRootHandles(false);
    	    	
		//Define a renderer to display the icons
		table.getColumnModel().getColumn(ICON).setCellRenderer(new DefaultTableCellRenderer() 
		{
			// One panel is reused for every row, as is usual for Swing renderers: each call resets
			// its state before returning it.
			LayerIconPanel icon = new LayerIconPanel(LayerPane.this);
			
			@Override
			public Component getTableCellRendererComponent(
				JTable table, 
				Object value, 
				boolean isSelected, 
				boolean hasFocus,
				int row, 
				int column)
			{
				// The superclass call works out the selection and focus colours; copying its
				// background lets the icon cell match the row highlight.
				Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
								
				icon.isBackground = tableModel.getRowAt(row).getLayer() instanceof BackgroundLayerView;
		        icon.setBackground(component.getBackground());
				
				return icon;
			}
		});
		       	
		// Keeps the editor open, by returning false from stopCellEditing, when the typed name is
		// empty or already belongs to another layer. An unchanged name is always accepted. For
		// example, clearing the text keeps editing, while re-entering the current name commits
		// even though hasLayerWithName would report it.
		class LayerNameCellEditor extends DefaultCellEditor
		{
			private final JTextField textField;
			private String oldName;
			
			public LayerNameCellEditor(JTextField name)
			{
				super(name);
				this.textField = name;
			}
			
			@Override
			public boolean stopCellEditing()
			{
				String text = textField.getText();
				
				// This check must come first because hasLayerWithName would otherwise find the
				// edited layer itself and reject its own name.
				if(text.equals(oldName))
				{
					return super.stopCellEditing();
				}
				
				if(text.length() != 0 && !canvas.getModel().hasLayerWithName(text))
				{
					return super.stopCellEditing();
				}
				
				// Leaves the editor active, so the user must correct the name or cancel editing.
				return false;
			}
			
			@Override
			public Component getTableCellEditorComponent(
				JTable table, 
				Object value,
				boolean isSelected, 
				int row, 
				int column)
			{	
				super.getTableCellEditorComponent(table, value, isSelected, row, column);
				// The value shown when editing starts is remembered for the unchanged-name check
				// in stopCellEditing.
				oldName = textField.getText();
				
				textField.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
				
				return textField;
			}
		}
		
		table.getColumnModel().getColumn(NAME).setCellEditor(new LayerNameCellEditor(new JTextField()));
		
		// Shared by the ID column only, to centre the number.
		DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
		centerRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		
		//Define a renderer to display the ID centered
        table.getColumnModel().getColumn(ID).setCellRenderer(centerRenderer);
		
		// Background layers get a blank panel in the row's colour, because they have no colour
		// value. Other layers get the JIDE colour renderer with its value text and drop-down
		// button hidden, leaving only the swatch.
		table.getColumnModel().getColumn(COLOR).setCellRenderer(new ColorCellRenderer()
		{			
			JPanel blankPanel = new JPanel();

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
			{
				Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				
				//Background layer: no color value
				if(tableModel.getRowAt(row).getLayer() instanceof BackgroundLayerView)
				{
					blankPanel.setBackground(component.getBackground());
					
					return blankPanel;
				}
				
				if (component instanceof ColorComboBox)
				{
					((ColorComboBox) component).setColorValueVisible(false);
					((ColorComboBox) component).setButtonVisible(false);
				}

				return component;
			}
		});
		
		// The editor's combo box is configured the same way as the renderer, so a cell looks the
		// same while it is being edited.
		table.getColumnModel().getColumn(COLOR).setCellEditor(new ColorCellEditor()
		{			
			@Override
			protected ColorComboBox createColorComboBox()
			{
				ColorComboBox colorComboBox = super.createColorComboBox();
				colorComboBox.setColorValueVisible(false);
				colorComboBox.setButtonVisible(false);
				return colorComboBox;
			}
		});
		
		// Builds a new check box on each call and paints the eye icon only when the cell value is
		// true, on the row's selection-aware background.
		table.getColumnModel().getColumn(VISIBLE).setCellRenderer(new DefaultTableCellRenderer() 
		{
			public Component getTableCellRendererComponent(
				JTable table, 
				Object value, 
				boolean isSelected, 
				boolean hasFocus,
				int row, 
				int column) 
			{
				// When the table passes a null value, the cell is read back from the table so the
				// check box still reflects the model.
				if(value == null)
				{
					value = table.getValueAt(row, column);
				}
								
				Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				                        
    	    	JCheckBox checkbox = new JCheckBox() 
    	    	{
    	        	private final Image icon = IconLoader.loadIcon("res/common/eye.png").getImage();
    	        	
    	    		@Override
    	    		public void paintComponent(Graphics g) 
    	    		{
    	    	        g.setColor(getBackground());
    	    	        g.fillRect(0, 0, getSize().width, getSize().height);
    	    					
    	    			if(isSelected())
    	    			{
    	    				g.drawImage(icon, 4, 2, null);
    	    			}
    	    		}
    	        };
    	        
    	        checkbox.setSelected((boolean)value);
    	        checkbox.setOpaque(true);
    	        checkbox.setBackground(component.getBackground());
    	        
    			return checkbox;
			}
		});
			
		// Editing uses the shared eyeCheckbox; a DefaultCellEditor built on a JCheckBox ends
		// editing as soon as the box is toggled.
		table.getColumnModel().getColumn(VISIBLE).setCellEditor(new DefaultCellEditor(eyeCheckbox));
		
		// Same scheme as the VISIBLE column, drawing the lock icon instead.
		table.getColumnModel().getColumn(LOCKED).setCellRenderer(new DefaultTableCellRenderer() 
		{
			public Component getTableCellRendererComponent(
				JTable table, 
				Object value, 
				boolean isSelected, 
				boolean hasFocus,
				int row, 
				int column) 
			{
				if(value == null)
				{
					value = table.getValueAt(row, column);
				}
																
				Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
								
		    	JCheckBox checkbox = new JCheckBox() 
		    	{
		        	private final Image icon = IconLoader.loadIcon("res/common/lock.png").getImage();
		        	
		    		@Override
		    		public void paintComponent(Graphics g) 
		    		{
		    	        g.setColor(getBackground());
		    	        g.fillRect(0, 0, getSize().width, getSize().height);
		    					
		    			if(isSelected())
		    			{
		    				g.drawImage(icon, 4, 1, null);
		    			}
		    		}
		        };
		        
		        checkbox.setSelected((boolean)value);
		        checkbox.setOpaque(true);
		        checkbox.setBackground(component.getBackground());
		        
				return checkbox;
			}
		});
		
		// Same single-click commit as the VISIBLE column, using lockCheckbox.
		table.getColumnModel().getColumn(LOCKED).setCellEditor(new DefaultCellEditor(lockCheckbox));
		
		// One label serves every GEAR cell and always draws the gear icon; clicks on this column
		// are handled in mousePressed, not by an editor.
		final JLabel gearLabel = new JLabel()
		{
			private final Image icon = IconLoader.loadIcon("res/common/gear.png").getImage();
			
			public void paintComponent(Graphics g)
			{
		        g.setColor(getBackground());
		        g.fillRect(0, 0, getSize().width, getSize().height);
		        
		        g.drawImage(icon, 4, 1, null);
	        }
		};
		
		gearLabel.setOpaque(true);
		
		table.getColumnModel().getColumn(GEAR).setCellRenderer(new DefaultTableCellRenderer()
		{			
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
			{
				Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				
				gearLabel.setBackground(component.getBackground());
				
				return gearLabel;
			}
		});
		
		// Starting states for the shared editor check boxes; DefaultCellEditor overwrites them
		// with the cell value each time editing begins.
		eyeCheckbox.setSelected(true);
		lockCheckbox.setSelected(false);
    }
    
    private TreeTable table;
    private JPanel buttonBar;
	private final Designer canvas;

	private void init()
	{
		// The JIDE converter, renderer and editor managers are initialised before the TreeTable is
		// created.
		ObjectConverterManager.initDefaultConverter();
		CellRendererManager.initDefaultRenderer();
		CellEditorManager.initDefaultEditor();
		
		table = new TreeTable();		
		UI.applyItunesTableHeader(table);
		
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.setBackground(Theme.BG_COLOR);
		table.setForeground(Theme.TEXT_COLOR);
		// Sorting stays off because updateZOrders takes each layer's z-order from its row index,
		// so a re-sorted view would renumber layers.
		table.setSortable(false);
		table.setExpandAllAllowed(false);
		table.setRowHeight(18);
		// Only one layer can be selected at a time.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setShowTreeLines(false);
		table.setShowGrid(false);
		table.setIntercellSpacing(new Dimension(0, 0));
		table.setSelectRowWhenToggling(false);
		// The listener is added before the model is installed, so every later selection change
		// reaches RowListener.
		table.getSelectionModel().addListSelectionListener(new RowListener());
		
		layerModel = tableModel;
		
		table.setModel(layerModel);
		
		registerRenderers();
				
		// With DropMode.INSERT the drop location is an insertion index between rows, which
		// importData turns into a target position.
		table.setDragEnabled(true);
		table.setDropMode(DropMode.INSERT);
		table.setTransferHandler(new LayerTransferHandler());

		table.setBorder(BorderFactory.createEmptyBorder());
		// The header is hidden and sized to zero so the table starts directly under the scroll
		// pane border.
		table.getTableHeader().setPreferredSize(new Dimension(0, 0));
		table.getTableHeader().setMinimumSize(new Dimension(0, 0));
		table.getTableHeader().setMaximumSize(new Dimension(0, 0));
		table.getTableHeader().setVisible(false);
		
		// Every column except NAME is capped, so AUTO_RESIZE_ALL_COLUMNS hands spare width to
		// NAME.
		table.getColumnModel().getColumn(ICON).setMaxWidth(24);
        table.getColumnModel().getColumn(NAME).setPreferredWidth(90);
        table.getColumnModel().getColumn(ID).setMaxWidth(20);
        table.getColumnModel().getColumn(COLOR).setMaxWidth(24);
        table.getColumnModel().getColumn(VISIBLE).setMaxWidth(24);
        table.getColumnModel().getColumn(LOCKED).setMaxWidth(24);
        table.getColumnModel().getColumn(GEAR).setMaxWidth(24);
		
		table.getColumnModel().getColumn(ICON).setResizable(false);
        table.getColumnModel().getColumn(NAME).setResizable(false);
        table.getColumnModel().getColumn(ID).setResizable(false);
        table.getColumnModel().getColumn(COLOR).setResizable(false);
        table.getColumnModel().getColumn(VISIBLE).setResizable(false);
        table.getColumnModel().getColumn(LOCKED).setResizable(false);
        table.getColumnModel().getColumn(GEAR).setResizable(false);
        
        // Type-to-find searching matches LayerRow elements by layer name rather than by the row
        // object's string form.
        TableSearchable searchable = new TableSearchable(table) 
        {
			@Override
			protected String convertElementToString(Object item) 
			{
				if(item instanceof LayerRow)
				{
					return ((LayerRow) item).getLayer().getName();
				}
				else
				{
					return super.convertElementToString(item);
				}
			}
		};
		
        searchable.setMainIndex(NAME);

		JScrollPane scrollPane = UI.createScrollPane(table);
		scrollPane.getViewport().setBackground(Theme.BG_COLOR);
		
		scrollPane.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, Theme.BG_COLOR));
		// Clears any earlier children before laying out the scroll pane and button bar.
		removeAll();
		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);

		// Kept in a field because showNewLayerPopup uses its height to place the popup.
		add(buttonBar = createBar(), BorderLayout.PAGE_END);
		
		table.addMouseListener(this);
		
		// Backspace while the table has focus runs deleteLayer, with the same guards as the delete
		// button.
		table.registerKeyboardAction(new AbstractAction() 
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				deleteLayer();
			}
			
		}, KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), JComponent.WHEN_FOCUSED);
	}

    private JPanel createBar()
    {
        // The bar holds five actions; the tile and background creators are reached through the
        // popup opened by newAction, and properties through the GEAR column.
        return ButtonBarFactory.createThinHorizontalBar(new SAction[] 
        {
        	newAction,
			deleteAction,
			upAction,
			downAction,
			editBackgroundAction
        }, 
        this, 
        true);
    }
	
    public SAction getUpAction()
    {
        return upAction;
    }

    public SAction getDownAction()
    {
        return downAction;
    }

    public SAction getDeleteAction()
    {
        return deleteAction;
    }
    
    /**
     * The properties action is what callers receive as the rename action.
     */
    public SAction getRenameAction()
    {
    	return propertiesAction;
    }
    
    /**
     * Enables actions from the current selection. With fewer than two rows, or no selection, all
     * five are disabled, so the last remaining layer cannot be deleted or moved. Otherwise up is
     * disabled on row 0 and down on the last row, and background editing is enabled only for a
     * BackgroundLayerView. For example, with 3 rows and row 2 selected, up is enabled and down is
     * disabled.
     */
    public void refreshLayerActions()
    {
    	int selectedRow = table.getSelectedRow();
    	
    	if (getRowCount() > 1 && selectedRow != -1)
    	{
    		deleteAction.setEnabled(true);
    		propertiesAction.setEnabled(true);
    		upAction.setEnabled(selectedRow != 0);
    		downAction.setEnabled(selectedRow != table.getModel().getRowCount() - 1);
    		
    		LayerView selectedLayer = tableModel.getRowAt(selectedRow).getLayer();
    		editBackgroundAction.setEnabled(selectedLayer instanceof BackgroundLayerView);
    	}
    	
    	else 
    	{
    		upAction.setEnabled(false);
    		downAction.setEnabled(false);
    		deleteAction.setEnabled(false);
    		propertiesAction.setEnabled(false);
    		editBackgroundAction.setEnabled(false);
    	}
    } 

    /**
     * Each action key is checked in its own if with no else, so a command matching one key runs
     * only that branch, but every branch is tested.
     */
    public void actionPerformed(ActionEvent e)
    {			
        if(e.getActionCommand().equals(newAction.getKey()))
        {	
        	showNewLayerPopup();
        }
        
        if(e.getActionCommand().equals(newTileLayerAction.getKey()))
        {	
        	// The tile layer is added through the scene model, which then refreshes action states.
        	canvas.getModel().addTileLayer();
        	canvas.getModel().refreshLayerActions();
        }
        
        if(e.getActionCommand().equals(newBackgroundLayerAction.getKey()))
        {
        	beginAddBackground();
        }
        
        if(e.getActionCommand().equals(propertiesAction.getKey()))
        {
        	showEditLayerPopup();
        }
            
    	if(e.getActionCommand().equals(deleteAction.getKey()))
        {
        	deleteLayer();
        }
            
    	if(e.getActionCommand().equals(upAction.getKey()))
        {
        	upLayer();
        }
        		
    	if(e.getActionCommand().equals(downAction.getKey()))
        {
        	downLayer();
        }
    	
    	if(e.getActionCommand().equals(editBackgroundAction.getKey()))
        {
    		// This action is enabled only when the selected row holds a BackgroundLayerView, which
    		// is what makes these casts on the working layer hold. The background is then opened
    		// in the Workspace.
    		int layerID = canvas.getWorkingLayer();
    		BackgroundLayerView l = (BackgroundLayerView) canvas.getModel().getLayer(layerID);
    		EditableBackground curr = (EditableBackground) l.getBackground();
    	
    		SWC.get(Workspace.class).openResource(curr, false);
        }
    }
    
	public void commitEdits(EditLayerProperties edits)
	{
		// A null edit is ignored; otherwise the edit is applied through redo and then committed to
		// the undo manager.
		if (edits != null)
		{
			edits.redo();
			canvas.getUndoManager().commitEdit(edits);
		}
	}
	
	public void editLayerName(LayerView layer, String newName)
	{
		// Captures the current name as the undo value before applying the rename through redo,
		// then commits the edit for undo.
		ChangeLayerName edit = new ChangeLayerName(this, layer, layer.getName(), newName);
		edit.redo();
		canvas.getUndoManager().commitEdit(edit);
	}
	
	public void editLayerLocked(LayerView layer, boolean newValue)
	{
		// Same apply-then-commit pattern as editLayerName, using the layer's current lock state as
		// the undo value.
		LockLayer edit = new LockLayer(this, layer, layer.isLocked(), newValue);
		edit.redo();
		canvas.getUndoManager().commitEdit(edit);
	}
    
    public void renameLayer(LayerView layer, String newName)
    {
    	// Updates the scene model's record of the name before the layer itself, then refreshes the
    	// table through the currently selected row.
    	canvas.getModel().updateLayerName(layer, newName);
    	layer.setName(newName);
    	
    	int currRow = table.getSelectedRow();
        LayerRow row = (LayerRow) table.getRowAt(currRow);
        
  	  	table.setValueAt(newName, currRow, 0);
  	  	// fireTableDataChanged makes JTable clear its selection, so the row saved beforehand is
  	  	// selected again.
  	  	layerModel.fireTableDataChanged();
  	  	table.setSelectedRow(row);
  	  	
  	  	canvas.getModel().updateInformation(layer);
    }
    
    public void setLayerLocked(LayerView layer, boolean value)
    {
    	// Works through the selected row and reselects it after the full table refresh, as
    	// renameLayer does.
    	layer.setLocked(value);
    	
    	int currRow = table.getSelectedRow();
        LayerRow row = (LayerRow) table.getRowAt(currRow);
        
  	  	table.setValueAt(value, currRow, 0);
  	  	layerModel.fireTableDataChanged();
  	  	table.setSelectedRow(row);
  	  	
  	  	canvas.getModel().updateInformation(layer);
    }
    
	public int getRowCount()
	{
		return table.getRowCount();
	}
    
    // These are not undoable, and will be wrapped into MoveLayer (and thus undoable) which receives the effects of these moves
  	public boolean moveRow(LayerRow row, int newPosition)
  	{
  		// Returns false without touching the table when the row is already at newPosition.
  		// Otherwise it removes the row, inserts it at newPosition, reselects it and renumbers
  		// z-orders. For example, moving A in A, B, C to position 2 gives B, C, A, with z-orders 0,
  		// 1, 2.
  		int current = layerModel.getRowIndex(row);
  		
  		if (current == newPosition)
  		{
  			return false;
  		}
  		else
  		{
			layerModel.removeRow(row);
			layerModel.addRow(newPosition, row, true);
			layerModel.fireTableDataChanged();
			table.setSelectedRow(row);
			
			updateZOrders();
			return true;
  		}
  	}
  	
  	/**
  	 * The z-order equals the row index, so the top row is 0 and the bottom row is getRowCount() -
  	 * 1.
  	 */
  	public void updateZOrders()
  	{
  		for (int i = 0; i < table.getRowCount(); i++)
  		{
  			((LayerRow) table.getRowAt(i)).getLayer().setZOrder(i);
  		}
  	}
    
    public void moveLayerAction(LayerRow row, int newPosition)            	
	{
    	// Action states and the scene model are updated only when moveRow reports a real move.
    	boolean success = moveRow(row, newPosition);
    	
    	if (success)
		{
	    	refreshLayerActions();
		
	    	canvas.getModel().layersMoved();
		}
	}
    
    public void moveLayer(LayerRow row, int newPosition)
	{
    	// Both indexes are read from tableModel before anything moves. The MoveLayer edit is
    	// committed first, and then the move is performed directly, not through redo.
    	if (tableModel.getRowIndex(row) == newPosition)
    	{
    		return;
    	}
    	
    	MoveLayer action = new MoveLayer(row, tableModel.getRowIndex(row), newPosition, this);
    	canvas.getUndoManager().commitEdit(action);
    	moveLayerAction(row, newPosition);
	}
    
    public void upLayer()
    {
    	int index = table.getSelectedRow();
    	
    	// A selection of -1 fails this test, so nothing moves when no row is selected.
    	if(index > 0)
    	{      		
    		moveLayer(tableModel.getRowAt(index), index-1);
    	}
    }
    
    public void downLayer()
    {
    	int index = table.getSelectedRow();
    	
    	// Moves the selected row one place down unless it is already the last row.
    	if(index < table.getRowCount() - 1)
    	{      		
    		moveLayer(tableModel.getRowAt(index), index+1);
    	}
    }
    
    public void addLayer(LayerRow row, int position)
    {
    	// Inserts the row at position, selects it and renumbers z-orders; this is not recorded as
    	// an undo edit here.
    	layerModel.addRow(position, row, true);
    	layerModel.fireTableDataChanged();
    	table.setSelectedRow(row);
    	
    	updateZOrders();
    }
    
    public void beginAddBackground()
    {
    	EditableBackground b = null;
    	Window baseWindow = (Window) SwingUtilities.getRoot(this);
    	// The finally block guarantees postShowDialog runs even if the resource chooser throws.
    	ModalManager.preShowDialog();
    	
		try
		{
			AbstractResourceChooser<EditableBackground> bc = new AbstractResourceChooser<>(baseWindow, SWResourceTypes.background, canvas.getGame(), null, null);
			b = bc.getChosenResource();
			bc.dispose();
		}
		finally
		{
			ModalManager.postShowDialog();
		}
		
    	// A null result means no background was chosen, and nothing is added.
    	if (b != null)
    	{
    		canvas.getModel().addBackground(b);
    		refreshLayerActions();
    		updateZOrders();
    	}
    }
    
    public void removeLayer (int layerID)
    {
    	// Removes the first row whose layer has layerID and selects the row that moved into its
    	// place. If the removed row was the last one, i equals the new row count and the previous
    	// row is selected instead. For example, removing index 2 of 3 rows selects row 1.
    	for (int i = 0; i < table.getRowCount(); i++)
    	{
    		LayerRow row = (LayerRow) table.getRowAt(i);
    		
    		if (row.getLayer().getID() == layerID)
    		{
    			layerModel.removeRow(i);
    			layerModel.fireTableDataChanged();
    			table.setSelectedRow(table.getRowAt(i));
    			
    			if (i == table.getRowCount())
    			{
    				table.setSelectedRow(table.getRowAt(i - 1));
    			}
    			
    			updateZOrders();
    			return;
    		}
    	}
    }
    
    public void deleteLayer (int layerID)
    {
    	for (int i = 0; i < table.getRowCount(); i++)
    	{
    		LayerRow row = (LayerRow) table.getRowAt(i);
    		
    		if (row.getLayer().getID() == layerID)
    		{
    			// The scene model performs the deletion, given both the row and its current index.
    			canvas.getModel().deleteLayer(row, i);
    			refreshLayerActions();
    			
    			updateZOrders();
    		}
    	}
    }
    
	public void deleteLayer()
	{
    	int index = table.getSelectedRow();
    	
    	// These guards match refreshLayerActions, so the last remaining layer is never deleted and
    	// nothing happens without a selection.
    	if (getRowCount() < 2 || index == -1)
    	{
    		return;
    	}
    	
   		canvas.getModel().deleteLayer(tableModel.getRowAt(index), index);
   		refreshLayerActions();
   		
   		updateZOrders();
	}
    
    // Get the top or bottom layer, optionally only looking for InteractiveLayerViews
    public LayerView getTopLayer(boolean tilelayer)
    {
    	// The top is row 0. When only interactive layers are wanted and row 0 is not one, the
    	// search continues downward through getLayerBelow.
    	LayerRow row = (LayerRow) table.getRowAt(0);
    	
    	if (!tilelayer || row.getLayer() instanceof InteractiveLayerView)
    	{
    		return row.getLayer();
    	}
    	else
    	{
    		return getLayerBelow(row.getLayer().getID(), true);
    	}
    }
    
    public LayerView getBottomLayer(boolean tilelayer)
    {
    	// The bottom is the last row; when it is not interactive and tilelayer is set, the search
    	// continues upward.
    	LayerRow row = (LayerRow) table.getRowAt(table.getRowCount() - 1);
    	
    	if (!tilelayer || row.getLayer() instanceof InteractiveLayerView)
    	{
    		return row.getLayer();
    	}
    	else
    	{
    		return getLayerAbove(row.getLayer().getID(), true);
    	}
    }
    
    // Get the next layer below or above ours, optionally only looking for InteractiveLayerViews
    public LayerView getLayerBelow(int layerID, boolean tilelayer)
    {
    	// "Below" means a higher row index. The scan steps one row at a time until getRowAt yields
    	// null. For example, with rows bg, tile1, bg, tile2 and tilelayer set, asking below tile1
    	// skips the bg row and returns tile2.
    	int i = getLayerIndex(layerID);
    	
    	if (i == -1)
    	{
    		return null;
    	}
    	
    	LayerRow row = (LayerRow) table.getRowAt(++i);
    	
    	while (row != null)
    	{
    		if (!tilelayer || row.getLayer() instanceof InteractiveLayerView)
        	{
    			return row.getLayer();
        	}
    		
    		row = (LayerRow) table.getRowAt(++i);
    	}
    	
    	return null;
    }
    
    public LayerView getLayerAbove(int layerID, boolean tilelayer)
    {
    	// Mirrors getLayerBelow, stepping to lower row indexes.
    	int i = getLayerIndex(layerID);
    	
    	if (i == -1)
    	{
    		return null;
    	}
    	
    	LayerRow row = (LayerRow) table.getRowAt(--i);
    	
    	while (row != null)
    	{
    		if (!tilelayer || row.getLayer() instanceof InteractiveLayerView)
        	{
    			return row.getLayer();
        	}
    		
    		row = (LayerRow) table.getRowAt(--i);
    	}
    	
    	return null;
    }
    
    private int getLayerIndex(int layerID)
    {
    	// Linear scan of the table rows; returns -1 when no row holds layerID.
    	for (int i = 0; i < table.getRowCount(); i++)
    	{
    		LayerRow row = (LayerRow) table.getRowAt(i);

    		if (row.getLayer().getID() == layerID)
    		{
    			return i;
    		}
    	}
    	
    	return -1;
    }
    
    public void selectLayer(int layerID)
    {
    	for (int i = 0; i < table.getRowCount(); i++)
    	{
    		LayerRow row = (LayerRow) table.getRowAt(i);
    		
    		if (row.getLayer().getID() == layerID)
    		{
    			// Selecting the row fires RowListener, so the canvas working layer follows.
    			table.setSelectedRow(row);
    			return;
    		}
    	}
    }
    
    public void makeLayerVisible(int layerID)
    {
    	for (int i = 0; i < table.getRowCount(); i++)
    	{
    		LayerRow row = (LayerRow) table.getRowAt(i);
    		
    		if (row.getLayer().getID() == layerID)
    		{
    			// Writes true into the VISIBLE cell through the model and fires an update for that
    			// single cell.
    			layerModel.setValueAt(true, i, VISIBLE);
    			layerModel.fireTableCellUpdated(i, VISIBLE);
    			return;
    		}
    	}
    }

	private class RowListener implements ListSelectionListener
	{
		public void valueChanged(ListSelectionEvent e)
		{
			// Intermediate events of a selection drag are ignored, so the working layer changes
			// once per completed selection.
			if (e.getValueIsAdjusting())
			{
				return;
			}

			int row = table.getSelectedRow();
			LayerRow r = (LayerRow) table.getRowAt(row);
			
			// With no selection r is null and the canvas is untouched, but action states are still
			// refreshed so they become disabled.
			if (r != null)
			{
				canvas.setWorkingLayer(r.getLayer().getID());
				canvas.repaint();
			}

			refreshLayerActions();
		}
	}
    
	@Override
	public void mouseClicked(MouseEvent arg0) {
	}

	@Override
	public void mouseEntered(MouseEvent arg0) {
	}

	@Override
	public void mouseExited(MouseEvent arg0) {
	}

	@Override
	public void mousePressed(MouseEvent e) 
	{				
		// The row under the pointer is selected before any menu logic, so a right-click acts on
		// the row it hits.
		int row = table.rowAtPoint(e.getPoint());
		
		table.setSelectedRow(table.getRowAt(row));
		
		row = table.getSelectedRow();
			
		if(row != -1)
		{
			if(e.getButton() == MouseEvent.BUTTON3 ||e.isPopupTrigger())
			{			
					//Show right-click menu
					int lx = e.getX();
					int ly = e.getY();
					
					JPopupMenu popupMenu = new JidePopupMenu();
						
					// An Add submenu labelled with newAction's name and icon groups the tile and
					// background creators, as showNewLayerPopup does.
					JMenu addLayer = new JMenu(newAction.getValue("Name").toString());
					addLayer.setIcon(newAction.getIcon());
					addLayer.setIconTextGap(8);
					
					JMenuItem addTileLayer = UI.createMenuItem(newTileLayerAction);
					JMenuItem addBackgroundLayer = UI.createMenuItem(newBackgroundLayerAction);
					addLayer.add(addTileLayer);
					addLayer.add(addBackgroundLayer);
					
					JMenuItem delete = UI.createMenuItem(deleteAction);
					JMenuItem up = UI.createMenuItem(upAction);
					JMenuItem down = UI.createMenuItem(downAction);
					JMenuItem editBackground = UI.createMenuItem(editBackgroundAction);
					
					popupMenu.add(addLayer);
					popupMenu.add(delete);
					popupMenu.add(up);
					popupMenu.add(down);
					popupMenu.add(editBackground);
					
					table.add(popupMenu);
					popupMenu.show(table, lx, ly);
				}
			
			else
			{
				// A left press on the GEAR column opens the properties popup for the working
				// layer, which the selection above has just set.
				if(getCellUnderMouse().x == GEAR)
				{
					showEditLayerPopup();
				}
			}
		}
	}
	
	//Returns the cell under the mouse as (column, row), or (-1, -1) if the mouse is outside the table
	public Point getCellUnderMouse()
	{
		// Uses the table's current mouse position, not an event's, so it also works when a drag
		// starts.
		Point p = table.getMousePosition();
		
		if (p == null)
		{
		    return new Point(-1, -1);
		}
		else
		{
		    return new Point(table.columnAtPoint(p), table.rowAtPoint(p));
		}
	}

	@Override
	public void mouseReleased(MouseEvent arg0) {
	}
	
	private void showNewLayerPopup()
	{
		// Offers the two layer kinds when the New button is pressed.
		JPopupMenu popupMenu = new JidePopupMenu();
		
		JMenuItem addTileLayer = UI.createMenuItem(newTileLayerAction);
		JMenuItem addBackgroundLayer = UI.createMenuItem(newBackgroundLayerAction);
		
		popupMenu.add(addTileLayer);
		popupMenu.add(addBackgroundLayer);
		
		table.add(popupMenu);
		// Places the popup at the left edge, just above the button bar: for a 300-pixel pane, a
		// 50-pixel popup and a 24-pixel bar, y is 300 - 50 - 24 = 226.
		popupMenu.show(this, 0, getHeight() - popupMenu.getPreferredSize().height - buttonBar.getHeight());
	}
	
    public void showEditLayerPopup()
    {	
    	// The popup edits the canvas working layer, which RowListener keeps equal to the selected
    	// row.
    	int layerID = canvas.getWorkingLayer();
		LayerView l = canvas.getModel().getLayer(layerID);
		
		//Need to calculate where to show the popup menu
    	Point p = this.getMousePosition();
		// Converts the point in place from pane coordinates to screen coordinates before it is
		// passed to LayerProperties.
		SwingUtilities.convertPointToScreen(p, this);
		
		LayerProperties.show(l, this, p);
    }
    
	/**
	 * Supports in-table drag-and-drop of rows. The flavor uses the JVM-local object MIME type, so
	 * the LayerRow instance itself travels from drag to drop. If creating the flavor fails, the
	 * error is logged and layerRowFlavor stays null.
	 */
	private final class LayerTransferHandler extends TransferHandler
	{
	    DataFlavor layerRowFlavor;
	    DataFlavor[] flavors = new DataFlavor[1];
	    
	    public LayerTransferHandler() 
	    {
	        try 
	        {
	        	String mimeType = DataFlavor.javaJVMLocalObjectMimeType + ";class=\"" + LayerRow.class.getName() + "\"";
	            layerRowFlavor = new DataFlavor(mimeType);
	            flavors[0] = layerRowFlavor;
	        } 
	        catch (ClassNotFoundException e) 
	        {
	            log.error(e.getMessage(), e);
	        }
	    }

		@Override
		public boolean canImport(TransferSupport support) 
		{
			// Accepts only drops, not clipboard pastes, and only data in the layer-row flavor; it
			// asks for the insertion line to be drawn.
			if (!support.isDrop())
			{
				return false;
			}
			
			if (!support.isDataFlavorSupported(layerRowFlavor))
			{
				return false;
			}

			support.setShowDropLocation(true);
			return true;
		}
	    
		@Override
		protected Transferable createTransferable(JComponent c)
		{
			TreeTable source = (TreeTable) c;
			
			Point p = getCellUnderMouse();
			
			// Returning null starts no drag, so presses on the colour, visibility, lock and gear
			// columns stay with their editors and the gear popup.
			if (p.x == COLOR || p.x == VISIBLE || p.x == LOCKED || p.x == GEAR)
			{
				return null;
			}

			// The dragged row is the selected one, which mousePressed has just set to the row
			// under the pointer.
			LayerRow row = tableModel.getRowAt(source.getSelectedRow());
			
			return new LayerRowTransferable(row);
		}

	    @Override 
	    public int getSourceActions(JComponent c)
	    {
	        // Rows can only be moved, never copied.
	        return MOVE;
	    }
	    
	    @Override
	    public boolean importData(TransferSupport info) 
	    {
	    	if (!canImport(info)) 	
	    	{
	            return false;
	        }
	    	
	    	LayerRow row = null;

	        try 
	        {
	            Transferable t = info.getTransferable();
	            row = (LayerRow) t.getTransferData(layerRowFlavor);
	        } 
	        
	        catch (UnsupportedFlavorException e) 
	        {
	            log.error(e.getMessage(), e);
	        } 
	        
	        catch (IOException e) 
	        {
	            log.error(e.getMessage(), e);
	        }

	        // The drop row is an insertion index in the list before the move. Because moveRow
	        // removes the row before inserting it, targets below the current position shift up by
	        // one. For example, dragging A in A, B, C, D to the gap before D gives drop row 3, so
	        // position 2 and the order B, C, A, D. Dropping right below A gives position 0, which
	        // moveLayer treats as no move.
	        int position = ((JTable.DropLocation) info.getDropLocation()).getRow();
	        int current = tableModel.getRowIndex(row);
	    	
	    	if (position > current)
	    	{
	    		position--;
	    	}
	    	
	    	// Routed through moveLayer so a drag is recorded as an undoable MoveLayer like the up
	    	// and down buttons.
	    	moveLayer(row, position);

	        return true;
	    }
	    
	    @Override
	    public String toString() 
	    {
	        return getClass().getName();
	    }
	    
	    /**
	     * Carries the dragged LayerRow and hands back that same instance for the handler's single
	     * flavor.
	     */
	    public class LayerRowTransferable implements Transferable
	    {
	    	LayerRow row;
	    	
	    	public LayerRowTransferable(LayerRow row)
	    	{
	    		this.row = row;
	    	}
	    	
			@Override
			public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException 
			{
				if (isDataFlavorSupported(flavor))
				{
					return row;
				}
				else
				{
					throw new UnsupportedFlavorException(flavor);
				}
			}

			@Override
			public DataFlavor[] getTransferDataFlavors() 
			{
				// Returns the handler's shared one-element flavors array.
				return flavors;
			}

			@Override
			public boolean isDataFlavorSupported(DataFlavor flavor) 
			{
				return layerRowFlavor.equals(flavor);
			}
	    }
	}
}
