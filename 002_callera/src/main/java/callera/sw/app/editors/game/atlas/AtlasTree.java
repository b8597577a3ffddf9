/*
 * Shows a game's atlases as a one-column-style list with an add/remove bar, and keeps the parent
 * AtlasPage's open editor in step with the selected row. The table rows come from the game's atlas
 * map, sorted and wrapped as AtlasRow objects held in rowList, which every selection lookup
 * indexes by row number. Selecting a row calls parentEditor.switchEditor with that atlas's ID, and
 * refresh rebuilds the rows, the per-atlas AtlasEditor map and the selection after atlases change.
 * Renaming goes through a custom String cell editor that rejects blank or duplicate names before
 * AtlasRow writes the name back to the atlas.
 */
package callera.sw.app.editors.game.atlas;

import com.explodingpixels.macwidgets.MacIcons;
import com.jidesoft.converter.ObjectConverterManager;
import com.jidesoft.grid.AbstractRow;
import com.jidesoft.grid.CellEditorManager;
import com.jidesoft.grid.CellRendererManager;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TreeTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

import callera.app.actions.SAction;
import callera.app.comp.HorizontalStrut;
import callera.app.comp.UI;
import callera.app.lnf.Fonts;
import callera.app.lnf.Theme;
import callera.core.SWC;
import callera.core.loc.LanguagePack;
import callera.core.util.OS;
import callera.sw.core.lib.atlas.Atlas;

public class AtlasTree extends JPanel implements ListSelectionListener, ActionListener
{
	private static final LanguagePack lang = LanguagePack.get();
	
	/**
	 * Supplies the game's atlases, the editor map keyed by atlas ID, name checks, and the add,
	 * remove and switch operations this panel triggers.
	 */
	private AtlasPage parentEditor;
	
	private SortableTable table;
	/**
	 * Replaced, not edited, by resetTableModel; row i of the table is read as rowList.get(i) for
	 * selection, so the two must be reset together.
	 */
	private ArrayList<AtlasRow> rowList;
	private AtlasModel atlasModel;
	
	private SAction newAction;
	private SAction deleteAction;
	
	/**
	 * Kept so refresh can re-add the same bar after removeAll.
	 */
	private JComponent buttonBar;
	
	public AtlasTree(AtlasPage parentEditor)
	{
		this.parentEditor = parentEditor;

		setLayout(new BorderLayout());

		setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Theme.BORDER_COLOR));
		// Width 200 sets the sidebar width; the height of 1 leaves vertical size to the enclosing
		// layout.
		setPreferredSize(new Dimension(200, 1));

		createButtonBar();
		initTable();
		refresh();

        // Selects the first row, opening the first atlas in sorted order, if refresh has not
        // already done so.
        if(!rowList.isEmpty())
        {
    		table.getSelectionModel().setSelectionInterval(0, 0);
        }
	}

	/**
	 * Builds the add/remove bar and the two actions that actionPerformed and the table's
	 * Delete/Backspace bindings dispatch on, so it must run before initTable.
	 */
	public JComponent createButtonBar()
	{
    	JPanel buttonBar = UI.createButtonPanel();
    	buttonBar.setPreferredSize(new Dimension(1, 20));
    	
    	newAction = new SAction("atlas.main.add").withIcon("res/common/plus.png").withListener(this);
    	deleteAction = new SAction("atlas.main.remove").withIcon("res/common/minus.png").withListener(this);
    	
    	// On Windows styling the minus button gets 2 pixels of side margin; elsewhere 0.
    	int minusMargin = (OS.isWindowsForStyling() ? 2 : 0);
    	JButton removeButton = new JButton(deleteAction);
    	removeButton.setText("");
    	removeButton.setToolTipText(lang.get("atlas.main.remove"));
        removeButton.setIcon(MacIcons.MINUS);
        removeButton.setContentAreaFilled(false);
        removeButton.setBorderPainted(false);
        removeButton.setMargin(new Insets(0, minusMargin, 0, minusMargin));
        
        JButton addButton = new JButton(newAction);
        addButton.setText(lang.get("atlas.main.add"));
        addButton.setToolTipText(lang.get("atlas.main.add"));
        addButton.setIcon(MacIcons.PLUS);
        addButton.setContentAreaFilled(false);
        addButton.setBorderPainted(false);
        
    	buttonBar.add(addButton);
    	buttonBar.add(Box.createHorizontalStrut(2));
    	buttonBar.add(new HorizontalStrut());
    	buttonBar.add(Box.createHorizontalStrut(2));
    	buttonBar.add(removeButton);
    	buttonBar.add(new HorizontalStrut());
    	
    	this.buttonBar = buttonBar;
    	
    	return buttonBar;
	}
	
	private void initTable()
	{
		// The grid library's default converters, renderers and editors are set up before the table
		// is created.
		ObjectConverterManager.initDefaultConverter();
		CellRendererManager.initDefaultRenderer();
		CellEditorManager.initDefaultEditor();
	
		table = new SortableTable();

		UI.applyItunesTableHeader(table);

		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		
		table.setBackground(Theme.BG_COLOR);
		table.setForeground(Theme.TEXT_COLOR);
		table.setRowHeight(22);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setShowGrid(false);
		table.setIntercellSpacing(new Dimension(0,0));

		table.getSelectionModel().addListSelectionListener(this);
		
		// Starts empty and is filled right away by resetTableModel, which needs the model field
		// already set.
		atlasModel = new AtlasModel(null);
		table.setModel(atlasModel);
		resetTableModel();

        //==========================================================
        // RENDER : Table
        //==========================================================
        
        table.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 0, Theme.BORDER_COLOR));
                        
		//Completely hide the table header
		table.getTableHeader().setPreferredSize(new Dimension(0, 0));
		// Zero sizes plus invisibility leave no header space at the top of the scroll pane.
		table.getTableHeader().setMinimumSize(new Dimension(0, 0));
		table.getTableHeader().setMaximumSize(new Dimension(0, 0));
		table.getTableHeader().setVisible(false);
		
		//Adjust columns
        table.getColumnModel().getColumn(0).setMaxWidth(20);
        // Column 0 is the atlas ID (20 px), column 1 the name (takes the slack), column 2 the
        // memory text (at most 50 px).
        table.getColumnModel().getColumn(1).setPreferredWidth(100);
        table.getColumnModel().getColumn(2).setMaxWidth(50);

        table.getColumnModel().getColumn(0).setMinWidth(20);
        table.getColumnModel().getColumn(1).setMinWidth(20);
        table.getColumnModel().getColumn(2).setMinWidth(20);
        
        table.getColumnModel().setColumnMargin(0);

        table.getColumnModel().getColumn(0).setResizable(false);
        table.getColumnModel().getColumn(1).setResizable(false);
        table.getColumnModel().getColumn(2).setResizable(false);
        
        // Centered light-gray text for the ID column.
        DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
    	centerRenderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
        centerRenderer.setForeground(Color.LIGHT_GRAY);
    	table.getColumnModel().getColumn(0).setCellRenderer(centerRenderer);
    	
    	// Used for both the name and the memory columns; each call returns a new white-text label
    	// instead of the default component.
    	DefaultTableCellRenderer textRenderer = new DefaultTableCellRenderer()
    	{
    		public java.awt.Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    		{
    			if(value == null)
    				value = table.getValueAt(row,  column);
    	   
    			Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    	   
    			String atlasName = (String) value;

    	   		JLabel atlasLabel = new JLabel(atlasName);
    	   		atlasLabel.setFont(SWC.get(Fonts.class).getPlainFont());
    	   		atlasLabel.setOpaque(true);
    	   		atlasLabel.setBackground(component.getBackground());
    	   		
				// Unselected labels are transparent so the table background shows; selected ones
				// paint the selection color copied from the default component.
				if(!isSelected)
					atlasLabel.setOpaque(false);
				
    	   		atlasLabel.setForeground(Color.WHITE);
    	   		return atlasLabel;
    		}
    	};
    	
    	table.getColumnModel().getColumn(1).setCellRenderer(textRenderer);
    	
    	// Applies to String-class columns, but only column 1 reaches it, because
    	// AtlasRow.isEditable allows no other column.
    	table.setDefaultEditor(String.class, new DefaultCellEditor(new JTextField())
    		{
				private String oldValue;
			
				@Override
				public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
						int row, int column)
				{
					// The name before editing, so keeping the same name is not counted as a
					// duplicate.
					oldValue = (String) value;
					return super.getTableCellEditorComponent(table, value, isSelected, row, column);
				}

				//Check the atlases to be sure no other one has the same name
				@Override
				public boolean stopCellEditing()
				{
					JTextField tf = (JTextField) getComponent();
					
					// Returning false keeps the editor open with the rejected text.
					if(!verifyText(tf.getText()))
						return false;
					tf.setText(tf.getText().trim());

					return super.stopCellEditing();
				}

				public boolean verifyText(String text)
				{
					if(text != null)
						text = text.trim();
					
					// Trimmed text must be non-empty and either equal the old name or be absent
					// from the page's atlas names; e.g. old "Tiles" with input " Tiles " passes,
					// while input that matches another atlas's name fails.
					boolean result = text != null && !text.isEmpty() && (oldValue.equals(text) || !parentEditor.getAtlasNames().contains(text));
					return result;
				}
    		}
    	);
    	
    	//Memory
    	table.getColumnModel().getColumn(2).setCellRenderer(textRenderer);
                	
    	//Delete/Backspace should trigger deletion
    	table.registerKeyboardAction(deleteAction, KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), JComponent.WHEN_FOCUSED);
    	// Both keys call deleteAction while the table has focus, which removes the selected atlas
    	// through actionPerformed.
    	table.registerKeyboardAction(deleteAction, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), JComponent.WHEN_FOCUSED);
	}
	
	/**
	 * Rebuilds rows from a copy of the game's atlas map values, sorted by Atlas's natural order.
	 */
	private void resetTableModel()
	{
		ArrayList<AtlasRow> atlasList = new ArrayList<AtlasRow>();

		ArrayList<Atlas> l = new ArrayList<Atlas>(parentEditor.getGame().atlases.values());		
		Collections.sort(l);
		
		for(int r = 0; r < l.size(); r++)
		{
			atlasList.add(new AtlasRow(l.get(r)));
		}
		
		// rowList is updated before the model so selection lookups match the rows now shown.
		rowList = atlasList;
		
		atlasModel.setOriginalRows(rowList);
	}
	
	/**
	 * Re-adds the bar and a new scroll pane, reloads rows, restores the selection and rebuilds one
	 * AtlasEditor per atlas in the parent's map.
	 */
	public void refresh()
	{
		setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, Theme.BORDER_COLOR));
		removeAll();
		
		add(buttonBar, BorderLayout.NORTH);
		
		JScrollPane scroller = UI.createScrollPane(table);
		scroller.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 0, Theme.BORDER_COLOR));
		scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scroller.getViewport().setOpaque(true);
		scroller.getViewport().setBackground(Theme.BG_COLOR);
		
		add(scroller, BorderLayout.CENTER);
		
		// Read before resetTableModel, since afterwards getSelectedValue would index the new
		// rowList.
		int selectedRow = table.getSelectedRow();
		int currentAtlas = getSelectedValue();
		
        resetTableModel();
        
        if(selectedRow != -1)
        {
        	if(selectedRow < rowList.size())
        	{
        		// In single-selection mode only the second index counts, so this reselects the
        		// same row number.
        		table.getSelectionModel().setSelectionInterval(0, selectedRow);
        	}
        	
        	else
        	{
        		// If the list shrank, e.g. row 4 was selected and now 3 rows remain, the last row
        		// (index 2) is selected instead.
        		table.getSelectionModel().setSelectionInterval(0, rowList.size() - 1);
        	}
        }
        
		// Editors are recreated rather than kept, so each refers to the current atlas objects.
		parentEditor.getEditors().clear();

		for(Map.Entry<Integer, Atlas> entry : parentEditor.getGame().getAtlases().entrySet())
		{
			parentEditor.getEditors().put(entry.getKey(), new AtlasEditor(parentEditor, entry.getValue()));
		}
		
		//switch to previously selected Atlas/Editor. If none was selected or it no longer exists, open the selected row's atlas.
		if(currentAtlas == - 1 || !parentEditor.getGame().getAtlases().containsKey(currentAtlas))
		{
			if(table.getSelectedRow() == -1 && !rowList.isEmpty())
				table.getSelectionModel().setSelectionInterval(0, 0);
        	// Stays -1 only when the list is empty, in which case no editor is switched.
        	currentAtlas = getSelectedValue();
		}
        
		if(currentAtlas != -1)
			parentEditor.switchEditor(currentAtlas);
		
        revalidate();
        repaint();
	}
	
	/**
	 * Fires on every selection change; an empty selection leaves the current editor open.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		if(table.getSelectedRow() == -1)
		{
			return;
		}
		
		Atlas a = rowList.get(table.getSelectedRow()).getAtlas();
		parentEditor.switchEditor(a.getAtlasID());
	}
	
	/**
	 * Returns the selected atlas's ID, or -1 when no row is selected.
	 */
	public int getSelectedValue()
	{
		if(table.getSelectedRow() == -1)
		{
			return -1;
		}
		
		return rowList.get(table.getSelectedRow()).getAtlas().getAtlasID();
	}

	/**
	 * Detaches the listener and drops references; after this, methods that touch table or rowList,
	 * requestFocusInWindow included, will throw NullPointerException.
	 */
	public void close()
	{
		removeAll();
		table.getSelectionModel().removeListSelectionListener(this);

		rowList.clear();
		table = null;
		atlasModel = null;
		rowList = null;
		parentEditor = null;
		newAction = null;
		deleteAction = null;
	}

	/**
	 * Adapts one Atlas to the three table columns and writes edited names back to it.
	 */
	private final class AtlasRow extends AbstractRow implements Comparable<AtlasRow>
	{
		private final Atlas atlas;

		public AtlasRow(Atlas atlas)
		{
			this.atlas = atlas;
		}

		@Override
		public Object getValueAt(int columnIndex)
		{
			switch (columnIndex)
			{
				case 0:
					return atlas.getAtlasID();
				case 1:
					return atlas.getName();
				case 2:
					return AtlasPage.formatMemory(atlas.getSpaceUsage(false));
				default:
					return null;
			}
		}

		@Override
		public void setValueAt(Object value, int x)
		{
			if(x == 1)
			{
				atlas.setName((String) value);
			}
			
			// Runs for any column, and needs the parent's editor map to hold an editor for this
			// atlas ID, which refresh provides.
			parentEditor.getEditors().get(atlas.getAtlasID()).refresh();
			parentEditor.refreshAtlasNames();
		}

		/**
		 * Only the name column can be edited.
		 */
		public boolean isEditable(int column)
		{
			return (column == 1);
		}

		public Atlas getAtlas()
		{
			return atlas;
		}

		@Override
		public int compareTo(AtlasRow row)
		{
			return 0;
		}
	}

	/**
	 * A three-column model whose editability is decided per row by AtlasRow.
	 */
	private static final class AtlasModel extends TreeTableModel<AtlasRow>
	{
		public AtlasModel(ArrayList<AtlasRow> list)
		{
			super(list);
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public Class<?> getColumnClass(int columnIndex)
		{
			switch (columnIndex)
			{
				case 0:
					return Integer.class;
				case 1:
					return String.class;
				case 2:
					return String.class;
				default:
					return super.getColumnClass(columnIndex);
			}
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			return (getRowAt(rowIndex)).isEditable(columnIndex);
		}

		@Override
		public int getColumnCount()
		{
			return 3;
		}
	}

	/**
	 * Dispatches by comparing the event source with the two actions from createButtonBar.
	 */
	public void actionPerformed(ActionEvent e) 
	{
		if(e.getSource() == newAction)
		{
			parentEditor.addAtlas();
		}
		
		else if(e.getSource() == deleteAction)
		{		
			// Passes -1 when no row is selected.
			parentEditor.removeAtlas(getSelectedValue());
		}
	}
	
	/**
	 * Sends focus to the table so the Delete and Backspace bindings work.
	 */
	@Override
	public boolean requestFocusInWindow()
	{
		return table.requestFocusInWindow();
	}
}
