/*
 * Shows either atlases or scenes, depending on the class given to the constructor, in a sortable
 * table whose columns are a link checkbox, the item's text, its memory usage and a count.
 * refreshModel builds the rows from the manager's game, and each AtlasSceneRow answers cell values
 * by querying the manager's atlas-scene map against the manager's primary scene or atlas. A mouse
 * press on column 0 toggles the value through setValueAt, which adds or removes IDs on both sides
 * of the map and marks the scene dirty, then reports the row to the manager. The renderers shade
 * checked rows and dim text in rows that are disabled, or in every row while the map is off. When
 * a filter field is supplied, it wraps the model and matches on column 1 only.
 */
package callera.sw.app.editors.game.atlas;

import com.jidesoft.comparator.ObjectComparatorManager;
import com.jidesoft.grid.AbstractRow;
import com.jidesoft.grid.QuickTableFilterField;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TreeTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import callera.app.comp.UI;
import callera.app.io.IconLoader;
import callera.app.lnf.Fonts;
import callera.app.lnf.Theme;
import callera.core.SWC;
import callera.core.lib.resource.Folder;
import callera.core.loc.LanguagePack;
import callera.sw.core.lib.atlas.Atlas;
import callera.sw.core.lib.scene.SceneModel;

/**
 * Table for editing the atlas/scene mappings or selecting an atlas or scene.
 *
 */
@SuppressWarnings("serial")
public class AtlasSceneTable<T> extends SortableTable
{
	private static final LanguagePack lang = LanguagePack.get();

	/**
	 * The background color of checked rows, and text color of disabled rows.
	 */
	private static final Color HIGHLIGHT = Theme.LIGHT_BG_COLOR;

	/**
	 * The background color of unchecked and disabled rows.
	 */
	private static final Color BACKGROUND = Theme.BG_COLOR;

	/**
	 * The manager for the atlas editor.
	 */
	private final AtlasSceneManager manager;

	/**
	 * The retrieved atlas-scene map.
	 */
	private final AtlasSceneMap asm;

	/**
	 * Holds the unfiltered rows; the table may display a filter's wrapper instead, so view rows
	 * are mapped through getActualRowAt before indexing this model.
	 */
	private final AtlasSceneModel model;

	/**
	 * Only Atlas.class and SceneModel.class change behaviour; any other class leaves the headers
	 * unset, builds no rows and makes rowEnabled return false.
	 */
	private final Class<T> type;

	/**
	 * Whether the checkbox column is displayed or not.
	 */
	private boolean checkboxDisplayed;

	/**
	 * Whether the atlas-scene map is active or not.
	 */
	private boolean atlasSceneEnabled;

	/**
	 * Kept so setCheckboxDisplayed can remove column 0 and later put the same column back.
	 */
	private final TableColumn checkboxColumn;

	private JPanel display;

	/**
	 * Built on the first call and cached; because the table is added straight to a panel rather
	 * than a scroll pane, its header has to be placed above it here.
	 */
	public JPanel getTableDisplay()
	{
		if(display != null)
		{
			return display;
		}

		display = new JPanel(new BorderLayout());

		display.add(getTableHeader(), BorderLayout.NORTH);
		display.add(this, BorderLayout.CENTER);
		return display;
	}

	/**
	 * Creates a new table.
	 */
	public AtlasSceneTable(AtlasSceneManager manager, Class<T> type, QuickTableFilterField filter)
	{
		this.manager = manager;
		this.asm = manager.getAtlasSceneMap();
		this.model = new AtlasSceneModel();
		this.type = type;
		this.checkboxDisplayed = true;

		UI.applyItunesTableHeader(this);
		setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		setBackground(Theme.BG_COLOR);
		setForeground(Theme.TEXT_COLOR);
		setRowHeight(22);

		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		setShowGrid(false);
		setIntercellSpacing(new Dimension(0, 0));

		addMouseListener(new MousePressListener());

		// With a filter, the filter wraps the base model, the table displays the filter's output,
		// and only column 1 (the item text) is searched.
		if(filter != null)
		{
			filter.setTableModel(model);
			setModel(filter.getDisplayTableModel());
			filter.setColumnIndices(new int[]{1});
		}
		else
		{
			setModel(model);
		}

		// Headers and the meaning of column 3 depend on the row type: the scene count for atlases,
		// the atlas count for scenes.
		if(type == Atlas.class)
		{
			getColumnModel().getColumn(0).setHeaderValue(lang.get("atlas.scene.head.hasatlas"));
			getColumnModel().getColumn(1).setHeaderValue(lang.get("atlas.scene.head.aname"));
			getColumnModel().getColumn(2).setHeaderValue(lang.get("atlas.scene.head.mem"));
			getColumnModel().getColumn(3).setHeaderValue(lang.get("atlas.scene.head.snum"));
		}
		else if(type == SceneModel.class)
		{
			getColumnModel().getColumn(0).setHeaderValue(lang.get("atlas.scene.head.inscene"));
			getColumnModel().getColumn(1).setHeaderValue(lang.get("atlas.scene.head.sname"));
			getColumnModel().getColumn(2).setHeaderValue(lang.get("atlas.scene.head.mem"));
			getColumnModel().getColumn(3).setHeaderValue(lang.get("atlas.scene.head.anum"));
		}

		// Under AUTO_RESIZE_ALL_COLUMNS these widths act as proportions, 20:90:50:30, of the
		// available width.
		getColumnModel().getColumn(0).setPreferredWidth(20);
		getColumnModel().getColumn(1).setPreferredWidth(90);
		getColumnModel().getColumn(2).setPreferredWidth(50);
		getColumnModel().getColumn(3).setPreferredWidth(30);

		getColumnModel().getColumn(0).setMinWidth(20);
		getColumnModel().getColumn(1).setMinWidth(20);
		getColumnModel().getColumn(2).setMinWidth(20);
		getColumnModel().getColumn(3).setMinWidth(20);

		getColumnModel().setColumnMargin(0);

		getColumnModel().getColumn(0).setResizable(false);
		getColumnModel().getColumn(1).setResizable(false);
		getColumnModel().getColumn(2).setResizable(false);
		getColumnModel().getColumn(3).setResizable(false);

		// Two separate instances are needed because the renderer changes onBox on every paint,
		// while offBox serves only as the editor's component.
		final AtlasCheckBox onBox = new AtlasCheckBox();
		final AtlasCheckBox offBox = new AtlasCheckBox();

		DefaultTableCellRenderer renderer1 = new DefaultTableCellRenderer()
		{
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{
				// A null value falls back to reading the cell from the table.
				if(value == null)
					value = table.getValueAt(row, column);

				AtlasCheckBox checkbox = onBox;

				// While the map is off or the row is disabled, the box is drawn unchecked on the
				// plain background whatever the stored value is.
				if(atlasSceneEnabled && rowEnabled(row))
				{
					boolean checked = value != null && (Boolean)value;
					checkbox.setBackground(checked? HIGHLIGHT : BACKGROUND);
					checkbox.setSelected(checked);
					checkbox.setOpaque(true);
				}
				else
				{
					checkbox.setBackground(BACKGROUND);
					checkbox.setSelected(false);
					checkbox.setOpaque(true);
				}

				return checkbox;
			}
		};

		DefaultTableCellRenderer renderer2 = new DefaultTableCellRenderer()
		{
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{
				if(value == null)
					value = table.getValueAt(row, column);

				// A new label is created on each call rather than one label being reused.
				JLabel l = new JLabel(value.toString());

				// In checkbox mode a row's background follows its view column 0 value; an
				// unchecked row's label is transparent, so the table's own BG_COLOR shows through.
				if(checkboxDisplayed)
				{
					if(atlasSceneEnabled && rowEnabled(row))
					{
						boolean checked = (Boolean)getValueAt(row, 0);
						l.setOpaque(checked);
						l.setBackground(checked? HIGHLIGHT : BACKGROUND);
					}
					else
					{
						l.setOpaque(true);
						l.setBackground(BACKGROUND);
					}
				}
				else
				{
					// Without checkboxes, the default renderer works out the selection colours and
					// only its background is borrowed, painted only when the row is selected.
					Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
					l.setOpaque(isSelected);
					l.setBackground(component.getBackground());
				}

				l.setFont(SWC.get(Fonts.class).getPlainFont());

				// Text is dimmed to HIGHLIGHT only in checkbox mode, when the map is off or the
				// row is disabled.
				if(checkboxDisplayed && (!atlasSceneEnabled || !rowEnabled(row)))
				{
					l.setForeground(HIGHLIGHT);
				}
				else
				{
					l.setForeground(Theme.TEXT_COLOR);
				}

				l.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
				return l;
			}
		};

		getColumnModel().getColumn(0).setCellRenderer(renderer1);
		getColumnModel().getColumn(1).setCellRenderer(renderer2);
		getColumnModel().getColumn(2).setCellRenderer(renderer2);
		getColumnModel().getColumn(3).setCellRenderer(renderer2);

		// isCellEditable returns false for every cell, so toggling is done by MousePressListener
		// rather than through this editor.
		getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(offBox));
		checkboxColumn = getColumnModel().getColumn(0);
	}

	/**
	 * Listens for clicks on the table.
	 */
	private final class MousePressListener extends MouseAdapter
	{
		/**
		 * The toggle goes through the view's setValueAt, which reaches AtlasSceneRow.setValueAt
		 * through any filter; the manager is then given the view row index.
		 */
		@Override
		public void mousePressed(MouseEvent e)
		{
			/* Only update checkboxes if the atlas-scene-map is enabled. */
			if(!atlasSceneEnabled || !checkboxDisplayed)
			{
				return;
			}

			// -1 when the press falls below the last row.
			int r = rowAtPoint(e.getPoint());

			if(r != -1)
			{
				if(!rowEnabled(r))
					return;

				boolean val = (Boolean) getValueAt(r, 0);
				setValueAt(!val, r, 0);

				manager.atlasSceneChecked(AtlasSceneTable.this, r);
			}
		}
	}

	/**
	 * Only repaints the current rows; use refreshModel to rebuild the list after atlases or scenes
	 * change.
	 */
	public void updateTable()
	{
		model.fireTableDataChanged();
		repaint();
	}

	/**
	 * Finds the view row of the primary atlas or scene. Under SINGLE_SELECTION,
	 * setSelectionInterval(0, 5) selects only row 5, so just the found row ends up selected.
	 */
	public void showSelection()
	{
		int i = -1;
		if(type == Atlas.class)
		{
			i = getRowForValue(manager.getPrimaryAtlas());
		}
		else
		{
			i = getRowForValue(manager.getPrimaryScene());
		}

		if(i != -1)
		{
			getSelectionModel().setSelectionInterval(0, i);
		}
	}

	/**
	 * Sets whether the checkbox column will be displayed.
	 */
	public void setCheckboxDisplayed(boolean show)
	{
		// addColumn appends the checkbox column after the three that remain, at index 3, and
		// moveColumn(3, 0) brings it back to the front, where both renderers read column 0 as the
		// checkbox value.
		if(checkboxDisplayed != show)
		{
			checkboxDisplayed = show;

			if(show)
			{
				getColumnModel().addColumn(checkboxColumn);
				getColumnModel().moveColumn(3, 0); //Order matters here.
			}
			else
			{
				getColumnModel().removeColumn(checkboxColumn);
			}
		}
	}

	public T getValueAtRow(int row)
	{
		return model.getRowAt(getActualRowAt(row)).getModel();
	}

	/**
	 * Compares by identity and scans only visible rows, so it returns a view index, or -1 for null
	 * or when the value is filtered out.
	 */
	public int getRowForValue(Object searchFor)
	{
		if(searchFor == null) return -1;

		for(int i = 0; i < getRowCount(); ++i)
		{
			if(model.getRowAt(getActualRowAt(i)).getModel() == searchFor)
			{
				return i;
			}
		}

		return -1;
	}

	/**
	 * Sets whether the atlas-scene-map is being used or not.
	 */
	public void setAtlasSceneEnabled(boolean atlasSceneEnabled)
	{
		this.atlasSceneEnabled = atlasSceneEnabled;
	}

	/**
	 * Returns whether the atlas-scene-map is being used.
	 */
	public boolean isAtlasSceneEnabled()
	{
		return atlasSceneEnabled;
	}

	/**
	 * Returns whether an row in the table can be edited or not, or
	 * whether it will display a checkbox.
	 */
	private boolean rowEnabled(int row)
	{
		if(type == Atlas.class)
		{
			return !((Atlas)getValueAtRow(row)).isEveryScene();
		}
		else if(type == SceneModel.class)
		{
			return !asm.getSceneRetainsAtlases((SceneModel)getValueAtRow(row));
		}

		return false;
	}

	/**
	 * Update the list of atlas/scene rows.
	 */
	public void refreshModel()
	{
		// Atlases are sorted in their natural order; scenes keep the collection's order and are
		// limited to the selected folder unless the filter is ALL_FOLDERS. Both are compared by
		// identity.
		ArrayList<AtlasSceneRow> list = new ArrayList<AtlasSceneRow>();

		if(type == Atlas.class)
		{
			ArrayList<Atlas> l = new ArrayList<Atlas>(manager.getPage().getGame().atlases.values());
			Collections.sort(l);
			for(int r = 0; r < l.size(); r++)
				list.add(new AtlasSceneRow((T) l.get(r)));
		}
		else if(type == SceneModel.class)
		{
			Collection<SceneModel> scenes = manager.getPage().getGame().getResources(SceneModel.class);
			Folder folderFilter = manager.getFolderFilter();
			for(SceneModel scene : scenes)
			{
				//Skip scenes outside the selected folder.
				if(folderFilter != Folder.ALL_FOLDERS && scene.getParentFolder() != folderFilter)
				{
					continue;
				}

				list.add(new AtlasSceneRow((T) scene));
			}
		}

		// Replaces every row at once, so each previous row object is discarded.
		model.setOriginalRows(list);
	}

	/**
	 * A custom checkbox for the atlas-scene table which draws opaque images.
	 */
	private static final class AtlasCheckBox extends JCheckBox
	{
		private final Image selectedIcon = IconLoader.loadIcon("res/common/ui-check-box.png").getImage();
		private final Image unselectedIcon = IconLoader.loadIcon("res/common/ui-check-box-uncheck.png").getImage();

		public AtlasCheckBox()
		{
		}

		@Override
		public void paintComponent(Graphics g)
		{
			g.setColor(getBackground());
			// The background is filled first so the image sits on an opaque cell, then the image
			// is drawn at the left edge, 4 pixels down.
			g.fillRect(0, 0, getSize().width, getSize().height);

			if(isSelected())
			{
				g.drawImage(selectedIcon, 0, 4, null);
			}
			else
			{
				g.drawImage(unselectedIcon, 0, 4, null);
			}
		}
	}

	private int getAtlasCountForScene(SceneModel scene)
	{
		return asm.getAtlasesForScene(scene).size();
	}

	private int getSceneCountForAtlas(Atlas atlas)
	{
		return asm.getScenesForAtlas(atlas).size();
	}

	private boolean getSceneContainsAtlas(SceneModel scene, Atlas atlas)
	{
		if(scene == null || atlas == null)
			return false;
		// The map stores IDs, so membership is tested with the atlas ID, not the object.
		return asm.getAtlasesForScene(scene).contains(atlas.getAtlasID());
	}

	/**
	 * Link or unlink an atlas to a scene.
	 */
	private void setSceneContainsAtlas(SceneModel scene, Atlas atlas, boolean value)
	{
		if(scene == null || atlas == null)
			return;

		// Both directions of the map are updated together so they stay consistent, and the
		// contains checks stop duplicate IDs from being added.
		if(value && !getSceneContainsAtlas(scene, atlas))
		{
			asm.getAtlasesForScene(scene).add(atlas.getAtlasID());
			asm.getScenesForAtlas(atlas).add(scene.getID());
		}
		else if(!value && getSceneContainsAtlas(scene, atlas))
		{
			asm.getAtlasesForScene(scene).remove(atlas.getAtlasID());
			asm.getScenesForAtlas(atlas).remove(scene.getID());
		}

		// Runs whenever both arguments are non-null, even if the link was already in the requested
		// state.
		asm.setSceneDirty(scene);
	}

	/**
	 * Wraps the per-scale memory array so the memory column sorts numerically while displaying
	 * formatted text.
	 */
	private static final class MemUsage
	{
		long[] memory;

		static
		{
			// Registered once, when the class is first initialised. A null array sorts first: with
			// m1 null and m2 set, Boolean.compare(false, true) gives -1.
			ObjectComparatorManager.registerComparator(MemUsage.class, (java.util.Comparator<MemUsage>) (m1, m2) ->
			{
				//Entries without memory usage sort first.
				if(m1.memory == null || m2.memory == null)
				{
					return Boolean.compare(m1.memory != null, m2.memory != null);
				}

				// The scale is read at comparison time, so the sort order follows the scale
				// currently selected on AtlasPage.
				int scale = AtlasPage.getSelectedScale();
				return Long.compare(m1.memory[scale], m2.memory[scale]);
			});
		}

		public MemUsage(long[] memory)
		{
			this.memory = memory;
		}

		@Override
		public String toString()
		{
			if(memory == null)
			{
				return "---";
			}

			return AtlasPage.formatMemory(memory);
		}
	}

	private final class AtlasSceneRow extends AbstractRow implements Comparable<AtlasSceneRow>
	{
		private final T model;

		public AtlasSceneRow(T model)
		{
			this.model = model;
		}

		@Override
		public Object getValueAt(int columnIndex)
		{
			// The checkbox value is relative to the manager's primary item: an atlas row shows
			// whether the primary scene contains it, a scene row whether it contains the primary
			// atlas.
			if(columnIndex == 0)
			{
				if(model instanceof Atlas)
				{
					return getSceneContainsAtlas(manager.getPrimaryScene(), (Atlas)model);
				}
				else if(model instanceof SceneModel)
				{
					return getSceneContainsAtlas((SceneModel)model, manager.getPrimaryAtlas());
				}
			}
			else if(columnIndex == 1)
			{
				return model.toString();
			}
			else if(columnIndex == 2)
			{
				if(model instanceof Atlas)
				{
					return new MemUsage(((Atlas)model).getSpaceUsage(false));
				}
				else if(model instanceof SceneModel)
				{
					/* Scenes with "retains" have no individual memory usage. */
					if(asm.getSceneRetainsAtlases((SceneModel)model))
					{
						return new MemUsage(null);
					}

					return new MemUsage(((SceneModel)model).getMemoryUsage(false));
				}
			}
			else if(columnIndex == 3)
			{
				// A string label replaces the number when the link is implied for every scene, or
				// when the scene retains atlases.
				if(model instanceof Atlas)
				{
					if(((Atlas)model).isEveryScene())
					{
						return lang.get("atlas.scene.all");
					}

					return getSceneCountForAtlas((Atlas)model);
				}
				else if(model instanceof SceneModel)
				{
					if(asm.getSceneRetainsAtlases((SceneModel)model))
					{
						return lang.get("atlas.scene.retains");
					}

					return getAtlasCountForScene((SceneModel)model);
				}
			}

			return null;
		}

		@Override
		public void setValueAt(Object value, int x)
		{
			// Writes are ignored while the checkbox column is hidden, and a value of null here
			// would fail on the Boolean unboxing.
			if(x == 0 && checkboxDisplayed)
			{
				boolean v = (Boolean) value;

				if(model instanceof Atlas)
				{
					setSceneContainsAtlas(manager.getPrimaryScene(), (Atlas)model, v);
				}
				else if(model instanceof SceneModel)
				{
					setSceneContainsAtlas((SceneModel)model, manager.getPrimaryAtlas(), v);
				}
			}
		}

		public boolean isEditable(int column)
		{
			return false;
		}

		@Override
		public int compareTo(AtlasSceneRow other)
		{
			return 0;
		}

		public T getModel()
		{
			return model;
		}
	}

	private final class AtlasSceneModel extends TreeTableModel<AtlasSceneRow>
	{
		public AtlasSceneModel()
		{
			// Starts with no rows until refreshModel supplies them.
			super(null);
		}

		@Override
		public Class<?> getColumnClass(int columnIndex)
		{
			switch(columnIndex)
			{
				case 0: return Boolean.class;
				case 1: return String.class;
				// Declaring MemUsage here lets the registered comparator sort by bytes instead of
				// by the formatted text.
				case 2: return MemUsage.class;
				case 3: return String.class;
			}

			return super.getColumnClass(columnIndex);
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			return getRowAt(rowIndex).isEditable(columnIndex);
		}

		@Override
		public int getColumnCount()
		{
			// Fixed at four, matching the column indexes that AtlasSceneRow.getValueAt answers.
			return 4;
		}
	}
}
