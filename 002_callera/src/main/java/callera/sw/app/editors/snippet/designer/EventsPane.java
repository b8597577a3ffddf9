/*
 * Builds the snippet designer's event panel. It shows a table with one row per event of the edited
 * snippet, a button bar to add, remove and reorder events, a closable legend, and a popup for
 * picking new event types. Every refresh rebuilds the rows from the snippet's sorted events, and
 * the code treats a table row index as an index into rowList, so the two must stay in step.
 * Additions, removals, renames and enable toggles go through a SnippetSource edit handle opened in
 * try-with-resources; refresh() then rebuilds the layout and the selection is restored or moved to
 * the new row. Selecting a row makes the parent designer show that event's edit area, and
 * reordering swaps order values and is recorded as an undoable edit. Events can also be copied to
 * and pasted from the system clipboard as Base64-encoded XML.
 */
package callera.sw.app.editors.snippet.designer;

import com.explodingpixels.macwidgets.MacIcons;
import com.jidesoft.converter.ObjectConverterManager;
import com.jidesoft.grid.AbstractRow;
import com.jidesoft.grid.CellEditorManager;
import com.jidesoft.grid.CellRendererManager;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.SortableTableModel;
import com.jidesoft.grid.TreeTableModel;
import com.jidesoft.swing.JidePopupMenu;
import com.jidesoft.swing.JideSplitPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.DefaultMenuLayout;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotUndoException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import callera.app.ToolsetConfig;
import callera.app.actions.SAction;
import callera.app.comp.ButtonBarFactory;
import callera.app.comp.GradientPanel;
import callera.app.comp.GroupButton;
import callera.app.comp.HorizontalStrut;
import callera.app.comp.Prompt;
import callera.app.comp.UI;
import callera.app.comp.dg.DialogPanel;
import callera.app.comp.dg.MessageDialog;
import callera.app.comp.dg.CalleraDialog;
import callera.app.comp.dnd.DragManager;
import callera.app.comp.dnd.DragSource;
import callera.app.comp.dnd.HoverListener;
import callera.app.comp.format.HTML;
import callera.app.comp.list.AbstractListIcon;
import callera.app.comp.menus.DelayedMenu;
import callera.app.comp.menus.DelayedPopupMenu;
import callera.app.comp.text.AutoVerifyField;
import callera.app.comp.text.FieldVerifier;
import callera.app.comp.util.AwtUtil;
import callera.app.io.IconLoader;
import callera.app.lists.AbstractItemRenderer;
import callera.app.lists.AbstractList;
import callera.app.lists.AbstractListModel;
import callera.app.lists.ListListener;
import callera.app.lnf.Fonts;
import callera.app.lnf.Theme;
import callera.app.main.MainWindow;
import callera.app.main.ModalManager;
import callera.core.SWC;
import callera.core.api.Choice;
import callera.core.ext.engine.EngineExtension;
import callera.core.io.FileHelper;
import callera.core.io.XML;
import callera.core.lib.IProject;
import callera.core.lib.code.snippet.BehaviorEvent;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.code.snippet.Variable;
import callera.core.loc.LanguagePack;
import callera.core.util.OS;
import callera.sw.app.actions.ListEditorActions;
import callera.sw.app.editors.snippet.designer.block.Block;
import callera.sw.app.editors.snippet.designer.palette.tree.TreeNode;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.game.GameFileReader;
import callera.sw.core.lib.snippet.SWSnippetType;
import callera.sw.core.lib.snippet.SnippetsWriter;
import callera.sw.core.lib.snippet.designer.ast.AstAnchor;
import callera.sw.core.lib.snippet.designer.ast.AstBlock;
import callera.sw.core.lib.snippet.designer.ast.AstEditArea;
import callera.sw.core.lib.snippet.designer.ast.SnippetSource;
import callera.sw.core.lib.snippet.designer.ast.xml.DesignModeFormat;
import callera.sw.core.lib.snippet.designer.ast.xml.XMLParser;
import callera.sw.core.lib.snippet.designer.ast.xml.XMLWriter;

/**
 * The pane is its own listener for the button-bar actions, table selection and mouse presses.
 * close() detaches these listeners and nulls the fields the other methods use.
 */
public class EventsPane extends JPanel implements ActionListener, ListSelectionListener, MouseListener
{
	private static final Logger log = Logger.getLogger(EventsPane.class);

	private final static LanguagePack lang = LanguagePack.get();
	
	/**
	 * Table column layout: 0 holds the icon key, 1 the display name, REPEAT_COLUMN the repeat flag
	 * and ENABLE_COLUMN the enabled flag. EventModel reports four columns to match.
	 */
	private final static int REPEAT_COLUMN = 2;
	private final static int ENABLE_COLUMN = 3;
    
	private final static ImageIcon CLOSE_ICON_MICRO
			= IconLoader.loadIcon("res/common/close-overlay-micro.png");
	
	private final static ImageIcon CLOSE_HOVER_ICON_MICRO
			= IconLoader.loadIcon("res/common/close-overlay-micro-hover.png");
	
	/**
	 * Background for a row that a dragged block hovers over, unless that row is selected.
	 */
	private static final Color EVENT_HOVER_COLOR = Color.LIGHT_GRAY;

	/**
	 * Catalogue of available event types. It feeds the add-event popup and maps an event name to
	 * its EventItem for icons.
	 */
	public final EventTree.EventsNode eventsNode;
	
	//=====================================
	// General Properties
	//=====================================

	private Snippet behavior;
	private SnippetDesigner parentEditor;

	//=====================================
	// Events Table
	//=====================================

	private DragSwitchTable table;
	/**
	 * Rows in table order. rowList.get(table.getSelectedRow()) is how the pane finds the selected
	 * event, so only resetTableModel replaces it, together with the model.
	 */
	private ArrayList<EventRow> rowList;
	private EventModel eventModel;

	/**
	 * Events whose name cells are drawn in bold red. The list is handed out by
	 * getEventsWithErrors, and the name renderer checks it by containment while painting.
	 */
	private final ArrayList<BehaviorEvent> eventsWithErrors;

	//=====================================
	// Actions
	//=====================================

	private SAction newAction;
	private SAction deleteAction;
	private SAction upAction;
	private SAction downAction;

	//=====================================
	// Button Bar
	//=====================================

	private final JComponent buttonBar;
	/**
	 * Kept as a field because showAddEventPopup places the popup just below it.
	 */
	private JButton addButton;
	
	//=====================================
	// Legend
	//=====================================	
	
	private final JPanel viewport;
	
	/**
	 * Legend explaining the column icons. refresh() places it in the split pane beside the table.
	 */
	private JPanel legendPanel;
	
	private JideSplitPane splitPane;
	
	//=====================================
	// Create an Event
	//=====================================	

	private DelayedPopupMenu popup;
	
	/**
	 * Gates attaching the add-event popup to the add button in createButtonBar.
	 */
	public static final boolean ENABLE_EVENTS = true;
	//=====================================
	// Constructor
	//=====================================	
	
	public EventsPane(SnippetDesigner parent, EventTree.EventsNode eventNode)
	{
		// Setup order matters. createButtonBar creates deleteAction, which initTable binds to
		// Delete and Backspace. createLegend creates legendPanel, which refresh() adds to the
		// split pane. hideLegend() needs both legendPanel and the table, so it can only run after
		// initTable.
		parentEditor = parent;
		this.eventsNode = eventNode;
		eventsWithErrors = new ArrayList<BehaviorEvent>();

		//=====================================
		// Configure layout/UI
		//=====================================	

		viewport = new JPanel(new BorderLayout());
		viewport.setBackground(Theme.EDITOR_BG_COLOR);
		viewport.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR));
		viewport.setOpaque(true);
		viewport.setPreferredSize(new Dimension(1, 90));
		
		// The snippet being edited; most methods below read or change its events and its design
		// source.
		behavior = parentEditor.getModel();

		setLayout(new BorderLayout());
		setPreferredSize(new Dimension(220, 1));
		setBackground(Theme.LIGHT_BG_COLOR);

		//=====================================
		// Initialize components
		//=====================================

		buttonBar = createButtonBar();
				
		createLegend();
		
		initTable();
		refresh();

		// Starts with the first event selected, which through valueChanged also opens its edit
		// area.
		if(!rowList.isEmpty())
		{
			table.getSelectionModel().setSelectionInterval(0, 0);
		}

		if(!ToolsetConfig.ONCE_LEGEND.get())
			hideLegend();
		
		hideLegend();	
	}
	
	/**
	 * Builds the legend: a gradient title bar with a small close button, above a vertical stack of
	 * labels explaining the repeat, no-repeat, locked and enabled icons used in the table.
	 */
	private void createLegend()
	{		
		legendPanel = new JPanel(new BorderLayout());
		
		JPanel lp = new JPanel();
 		JPanel title = new GradientPanel(lang.get("sb.events.legend.title"));
		
		title.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Theme.BORDER_COLOR));
		legendPanel.add(title, BorderLayout.NORTH);
		legendPanel.add(lp, BorderLayout.CENTER);
		
		lp.setLayout(new BoxLayout(lp, BoxLayout.PAGE_AXIS));
		lp.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		lp.setPreferredSize(new Dimension(220, 90));
		lp.setBackground(Theme.DARK_BG_COLOR);
		lp.setAlignmentX(LEFT_ALIGNMENT);
		
		JLabel repeatOnLabel = new JLabel(IconLoader.loadIcon("res/snippet/events/arrow-repeat.png"));		
		repeatOnLabel.setIconTextGap(10);
		repeatOnLabel.setForeground(Color.WHITE);
		repeatOnLabel.setHorizontalAlignment(SwingConstants.LEFT);
		repeatOnLabel.setText(HTML.wrap(lang.get("sb.events.legend.repeats")));
		repeatOnLabel.setAlignmentX(LEFT_ALIGNMENT);
		repeatOnLabel.setToolTipText(lang.get("sb.events.legend.repeats.i"));

		JLabel repeatOffLabel = new JLabel(IconLoader.loadIcon("res/snippet/events/arrow-norepeat.png"));
		repeatOffLabel.setIconTextGap(10);
		repeatOffLabel.setForeground(Color.WHITE);
		repeatOffLabel.setHorizontalAlignment(SwingConstants.LEFT);
		repeatOffLabel.setText(HTML.wrap(lang.get("sb.events.legend.norepeat")));
		repeatOffLabel.setToolTipText(lang.get("sb.events.legend.norepeat.i"));
		
		JLabel always = new JLabel(IconLoader.loadIcon("res/snippet/events/lock.png"));
		always.setIconTextGap(10);
		always.setForeground(Color.WHITE);
		always.setHorizontalAlignment(SwingConstants.LEFT);
		always.setText(HTML.wrap(lang.get("sb.events.legend.lock")));
		always.setToolTipText(lang.get("sb.events.legend.lock.i"));
		
		JLabel enableOnLabel = new JLabel(IconLoader.loadIcon("res/snippet/events/ui-check-box.png"));
		enableOnLabel.setIconTextGap(9);
		enableOnLabel.setForeground(Color.WHITE);
		enableOnLabel.setHorizontalAlignment(SwingConstants.LEFT);
		enableOnLabel.setText(HTML.wrap(lang.get("sb.events.legend.enabled")));
		enableOnLabel.setToolTipText(lang.get("sb.events.legend.enabled.i"));
		
		lp.add(Box.createRigidArea(new Dimension(0, 5)));
		lp.add(repeatOnLabel);
		lp.add(Box.createRigidArea(new Dimension(0, 3)));
		lp.add(repeatOffLabel);
		lp.add(Box.createRigidArea(new Dimension(0, 3)));
		lp.add(always);
		lp.add(Box.createRigidArea(new Dimension(0, 12)));
		lp.add(enableOnLabel);
		
		JButton closeButton = new JButton();
		closeButton.setBorderPainted(false);
		closeButton.setContentAreaFilled(false);
		closeButton.setRolloverEnabled(true);
		closeButton.setFocusPainted(false);
		closeButton.setIcon(CLOSE_ICON_MICRO);
		closeButton.setRolloverIcon(CLOSE_HOVER_ICON_MICRO);
		closeButton.setMargin(new Insets(0, 0, 0, 0));

		Dimension d = new Dimension(16, 16);
		closeButton.setMinimumSize(d);
		closeButton.setPreferredSize(d);
		closeButton.setMaximumSize(d);

		// The close prompt has three outcomes. NO hides the legend and stores false in
		// ONCE_LEGEND. YES hides it and resets the table border but leaves the stored flag as it
		// was. Cancel changes nothing.
		closeButton.addActionListener((ActionEvent e) ->
		{
			Choice result = Prompt.showYesNoCancelPrompt(lang.get("sb.events.legend.ask"), "");

			if(result == Choice.NO)
			{
				hideLegend();
			}

			else if(result == Choice.YES)
			{
				legendPanel.setVisible(false);
				table.setBorder(BorderFactory.createEmptyBorder());
			}
		});
		
		title.add(closeButton);
		title.add(Box.createHorizontalStrut(1));
	}
	
	/**
	 * Hides the legend and records that in ToolsetConfig.ONCE_LEGEND, which the constructor reads.
	 */
	private void hideLegend()
	{
		ToolsetConfig.ONCE_LEGEND.set(false);
		legendPanel.setVisible(false);
		table.setBorder(BorderFactory.createEmptyBorder());
	}
	
	//=====================================
	// Setup
	//=====================================

	private static final class DragSwitchTable extends SortableTable implements HoverListener
	{
		private final EventsPane pane;
		/**
		 * Row currently under a dragged block, or -1 for none. The cell renderers read it to paint
		 * the hover colour.
		 */
		private int hoveredRow = -1;

		public DragSwitchTable(final EventsPane pane)
		{
			this.pane = pane;
		}

		/**
		 * Only designer blocks count as drags over this table; other dragged components get no
		 * hover feedback.
		 */
		@Override
		public boolean acceptsDragEvents(final DragSource source, final Component component)
		{
			return component instanceof Block;
		}

		@Override
		public void componentHovered(
				final DragSource source,
				final Component component,
				final int x,
				final int y,
				final long time)
		{
			if(component instanceof final Block block)
			{
			// rowAtPoint returns -1 when the pointer is below or outside the rows.
			final int currentlyHovered = rowAtPoint(new Point(x, y));
			if(currentlyHovered != hoveredRow)
			{
				// When the hovered row changes, the old row, the new row and the rows between them
				// are repainted across all four columns. Moving from row 2 to row 5 repaints rows
				// 2 to 5. Moving from -1 to row 4 sets low to 4, so only row 4 is repainted. The
				// drag timer is then reset so the delay below starts again for the new row.
				int low = Math.min(currentlyHovered, hoveredRow);
				final int high = Math.max(currentlyHovered, hoveredRow);
				if(low == -1)
				{
					low = high;
				}

				repaint(getCellRect(low, 0, true).union(getCellRect(high, ENABLE_COLUMN, true)));
				DragManager.get(MainWindow.get()).resetDragTimer();
			}
			else if(time >= 300)
			{
				// If the pointer stays on one row until the reported time reaches 300, and the
				// block may move there, that row is selected. Through valueChanged this switches
				// the designer to that event.
				if(pane.blockCanMoveToEvent(block, currentlyHovered))
				{
					setRowSelectionInterval(currentlyHovered, currentlyHovered);
				}
			}

			hoveredRow = currentlyHovered;
			}
		}

		@Override
		public void componentHoverEnded(
				final DragSource source,
				final Component component)
		{
			// Clears the hover highlight by repainting the last hovered row across all columns.
			if(hoveredRow != -1)
			{
				repaint(getCellRect(hoveredRow, 0, true)
						.union(getCellRect(hoveredRow, ENABLE_COLUMN, true)));
			}

			hoveredRow = -1;
		}
	}

	/**
	 * Configures the table: look, columns and widths, per-column renderers and editors, and the
	 * key bindings. It runs in the constructor before refresh() puts the table on screen.
	 */
	private void initTable()
	{
		// JIDE's converter, renderer and editor managers are initialised before the SortableTable
		// is created, so their default lookups are registered.
		ObjectConverterManager.initDefaultConverter();
		CellRendererManager.initDefaultRenderer();
		CellEditorManager.initDefaultEditor();

		table = new DragSwitchTable(this);
		UI.applyItunesTableHeader(table);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		table.setBackground(Theme.BG_COLOR);
		table.setForeground(Theme.TEXT_COLOR);

		table.setEditingColumn(1);
		table.setEditingColumn(REPEAT_COLUMN);
		table.setEditingColumn(ENABLE_COLUMN);

		table.setRowHeight(22);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		table.setShowGrid(false);
		table.setIntercellSpacing(new Dimension(0, 0));
		table.getSelectionModel().addListSelectionListener(this);

		// The model starts empty; resetTableModel fills it from the snippet straight away.
		eventModel = new EventModel(null);
		table.setModel(eventModel);
		resetTableModel();

		table.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 0, Theme.BORDER_COLOR));

		// The header is shrunk to zero size and hidden, so the table shows rows only.
		table.getTableHeader().setPreferredSize(new Dimension(0, 0));
		table.getTableHeader().setMinimumSize(new Dimension(0, 0));
		table.getTableHeader().setMaximumSize(new Dimension(0, 0));
		table.getTableHeader().setVisible(false);

		// The icon, repeat and enable columns are narrow and fixed in width, leaving the remaining
		// width to the name column.
		table.getColumnModel().getColumn(0).setMaxWidth(24);
		table.getColumnModel().getColumn(1).setPreferredWidth(100);
		table.getColumnModel().getColumn(REPEAT_COLUMN).setMaxWidth(20);
		table.getColumnModel().getColumn(ENABLE_COLUMN).setMaxWidth(20);

		table.getColumnModel().getColumn(0).setMinWidth(20);
		table.getColumnModel().getColumn(REPEAT_COLUMN).setMinWidth(20);
		table.getColumnModel().getColumn(ENABLE_COLUMN).setMinWidth(20);

		table.getColumnModel().setColumnMargin(0);

		table.getColumnModel().getColumn(0).setResizable(false);
		table.getColumnModel().getColumn(REPEAT_COLUMN).setResizable(false);
		table.getColumnModel().getColumn(ENABLE_COLUMN).setResizable(false);

		//Repeat Checkbox
		EventCheckBox repeatBox = new EventCheckBox("res/snippet/events/arrow-repeat.png",
				"res/snippet/events/arrow-norepeat.png",
				"res/snippet/events/lock.png", "res/snippet/events/lock.png");
		
		// Renderer and editor get separate checkbox instances. A renderer's component is
		// reconfigured for whichever cell is being painted, so sharing it with the editor would
		// alter the box being edited.
		EventCheckBox repeatBox2 = new EventCheckBox("res/snippet/events/arrow-repeat.png",
				"res/snippet/events/arrow-norepeat.png",
				"res/snippet/events/lock.png", "res/snippet/events/lock.png");

		//Enable Checkbox
		EventCheckBox enabledBox = new EventCheckBox("res/snippet/events/ui-check-box.png",
				"res/snippet/events/ui-check-box-uncheck.png",
				"res/snippet/events/ui-check-box.png",
				"res/snippet/events/ui-check-box-uncheck.png");

		EventCheckBox enabledBox2 = new EventCheckBox("res/snippet/events/ui-check-box.png",
				"res/snippet/events/ui-check-box-uncheck.png",
				"res/snippet/events/ui-check-box.png", "res/snippet/events/ui-check-box-uncheck.png");

		//COLUMN: Event icons
		table.getColumnModel().getColumn(0).setCellRenderer(new DefaultTableCellRenderer()
		{	
			// Column 0 renderer: turns the row's icon key into an icon label, or a warning icon
			// when the key is empty, and applies the hover colour.
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value,
					boolean isSelected, boolean hasFocus, int row, int column)
			{		
				// A null value is fetched again from the table before rendering.
				if(value == null)
				{
					value = table.getValueAt(row, column);
				}
						
				// The default renderer still runs so that its selected or plain background can be
				// copied onto the returned label.
				Component component = super
						.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
								column);
						
				String iconName = (String) value;
				JLabel iconLabel;
						
				if(iconName.isEmpty())
				{
					iconLabel = new JLabel(IconLoader.loadIcon("res/global/warning.png"));
				}
						
				else
				{
					// The key must contain a colon. The text before the first colon names the
					// engine extension and the rest names the icon, so "core:start" gives extID
					// "core" and iconID "start".
					int split = iconName.indexOf(':');
					String extID = iconName.substring(0, split);
					String iconID = iconName.substring(split + 1);
								
					EngineExtension ext = behavior
							.getGame().getExtensionManager().getExtension(extID);
								
					iconLabel = new JLabel(IconLoader.loadLocalIcon(ext.getBlockIconsLocation(iconID)));
				}
						
				iconLabel.setOpaque(true);
						
				// A row counts as hovered only while it is not selected, so the selection colour
				// wins over the drag hover colour.
				boolean isHovered = (!isSelected && (((DragSwitchTable) table).hoveredRow == row));
				iconLabel.setBackground(isHovered ? EVENT_HOVER_COLOR : component.getBackground());
						
				return iconLabel;
			}
		});

		//COLUMN: Row names
		table.getColumnModel().getColumn(1).setCellRenderer(new DefaultTableCellRenderer()
		{

			// Column 1 renderer: draws the display name, with colours chosen by the row's state.
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value,
					boolean isSelected, boolean hasFocus, int row, int column)
			{

				if(value == null)
				{
					value = table.getValueAt(row, column);
				}

				Component component = super
						.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
								column);

				String eventName = (String) value;
				JLabel eventLabel = new JLabel(eventName);
				eventLabel.setFont(SWC.get(Fonts.class).getPlainFont());
				eventLabel.setOpaque(true);

				// The enabled flag of the same row, used to grey out disabled events.
				Boolean isEnabled = (Boolean) table.getValueAt(row, ENABLE_COLUMN);
				boolean isHovered = (!isSelected && (((DragSwitchTable) table).hoveredRow == row));

				eventLabel.setBackground(isHovered ? EVENT_HOVER_COLOR : component.getBackground());

				// The label is opaque only when selected or hovered; in other rows the table
				// background shows through.
				if(isSelected || isHovered)
				{
					//We want the background to be visible
				}
				else
				{
					eventLabel.setOpaque(false);
				}

				// Foreground precedence: hover gives black, otherwise a disabled event gives grey,
				// otherwise white. An event in eventsWithErrors then overrides this with bold red,
				// hovered or not.
				if(isHovered)
				{
					eventLabel.setForeground(Color.BLACK);
				}
				else if(!isEnabled)
				{
					eventLabel.setForeground(Color.GRAY);
				}
				else
				{
					eventLabel.setForeground(Color.WHITE);
				}

				// The table's model is JIDE's sortable wrapper, so the EventModel behind it is
				// fetched to reach this row's BehaviorEvent.
				SortableTableModel wrapper = (SortableTableModel) table.getModel();
				EventModel model = (EventModel) wrapper.getActualModel();
				BehaviorEvent event = model.getEventAt(row);

				if(eventsWithErrors.contains(event))
				{
					eventLabel.setFont(SWC.get(Fonts.class).getBoldFont());
					eventLabel.setForeground(Color.RED);
				}

				return eventLabel;
			}
		});

		repeatBox.setVisible(false);
		repeatBox2.setVisible(false);

		//COLUMN: Repeat checkboxes
		table.getColumnModel().getColumn(REPEAT_COLUMN).setCellRenderer(new IconCheckboxCellRenderer(repeatBox));
		// Editing wraps the second checkbox in a DefaultCellEditor. A click commits a Boolean
		// through EventRow.setValueAt.
		table.getColumnModel().getColumn(REPEAT_COLUMN).setCellEditor(new DefaultCellEditor(repeatBox2));

		//COLUMN: Enable checkboxes
		table.getColumnModel().getColumn(ENABLE_COLUMN).setCellRenderer(new IconCheckboxCellRenderer(enabledBox));
		table.getColumnModel().getColumn(ENABLE_COLUMN).setCellEditor(new DefaultCellEditor(enabledBox2));

		table.addMouseListener(this);
		// After the enable box is toggled the table is repainted, so the name column switches
		// between white and grey at once.
		enabledBox2.addActionListener(e -> {
			repaintTable();
		});

		// While the table has focus, Delete and Backspace fire deleteAction. This is the same
		// confirm-and-remove path as the minus button.
		table.registerKeyboardAction(deleteAction, KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), WHEN_FOCUSED);
		table.registerKeyboardAction(deleteAction, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), WHEN_FOCUSED);
	}


	//Event blocks can't be dropped into another event
	public boolean blockCanMoveToEvent(final Block block, final int currentlyHovered)
	{
		if (block.isEvent())
		{
			return false;
		}

		return true;
	}

	/**
	 * Repaints the table. The renderers read state such as eventsWithErrors and hoveredRow only
	 * while painting, so changes to it show after this call.
	 */
	public void repaintTable()
	{
		table.repaint();
	}

	/**
	 * Renders the repeat and enable columns by reconfiguring one shared EventCheckBox for each
	 * painted cell.
	 */
	private static final class IconCheckboxCellRenderer extends DefaultTableCellRenderer
	{
		private final EventCheckBox checkbox;

		public IconCheckboxCellRenderer(final EventCheckBox checkbox)
		{
			this.checkbox = checkbox;
		}

		@Override
		public Component getTableCellRendererComponent(
				final JTable table,
				Object value,
				final boolean isSelected,
				final boolean hasFocus,
				final int row,
				final int column)
		{
			if(value == null)
			{
				value = table.getValueAt(row, column);
			}

			final Component component = super
					.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			// The shared checkbox keeps whatever the last painted cell set. So hideIcon, iconOn
			// and the selected state are reset here, before the per-event rules below adjust them.
			checkbox.hideIcon = false;
			checkbox.setIconOn(true);
			checkbox.setSelected((Boolean) value);
			checkbox.setOpaque(true);

			final boolean isHovered = (!isSelected && (((DragSwitchTable) table).hoveredRow == row));
			checkbox.setBackground(isHovered ? EVENT_HOVER_COLOR : component.getBackground());

			// Unwraps the sortable model, as in the name renderer, to get this row's event.
			final SortableTableModel wrapper = (SortableTableModel) table.getModel();
			final EventModel model = (EventModel) wrapper.getActualModel();
			final BehaviorEvent event = model.getEventAt(row);

			//Repeat
			if(column == REPEAT_COLUMN)
			{
				// In the repeat column these event kinds get an unchecked box with iconOn off,
				// which for the repeat box is the lock image. EventRow.isEditable also blocks
				// editing them in this column.
				if(event.getName().equals("init")
						|| event.getName().equals("event-delay")
						|| event.getName().equals("event-actor-create-kill")
						|| event.getName().equals("event-custom")
						|| event.getName().equals("event-custom-block")
						|| event.getName().equals("event-custom-block-global")
						|| event.getName().equals("event-custom-code")
						|| event.getName().equals("event-custom-import"))
				{
					checkbox.setSelected(false);
					checkbox.setIconOn(false);
				}

				else if(event.getName().equals("draw")
						|| event.getName().equals("event-periodic"))
				{
					//They "repeat"
					checkbox.setSelected(true);
					checkbox.setIconOn(false);
				}
			}

			//Enabled
			else if(column == ENABLE_COLUMN)
			{
				// Custom block events keep the enabled box checked with its icon hidden.
				// EventRow.isEditable refuses edits in this column for them.
				if(event.getName().equals("event-custom-block")
						|| event.getName().equals("event-custom-block-global"))
				{
					//Can't ever disable these
					checkbox.setSelected(true);
					checkbox.hideIcon = true;
				}
			}

			// In the repeat column the returned checkbox paints only its background, because
			// hideIcon makes paintComponent return right after the fill.
			if(column == REPEAT_COLUMN)
			{
				checkbox.setIconOn(false);
				checkbox.hideIcon = true;
				checkbox.setVisible(false);
				component.setVisible(false);
			}

			return checkbox;
		}
	}

	//=====================================
	// Event Creation
	//=====================================

	public void paste(final Element eventEle)
	{
		// Recreates an event from an event element written by the copy menu item. The event gets
		// this snippet's next free ID and next order value; its name, display name and repeats and
		// enabled flags come from the element's attributes.
		final int nextID = behavior.nextEventID();
		final int snippetFormatVersion = DesignModeFormat.readSnippetFormat(eventEle);

		// A missing repeats or enabled attribute reads as an empty string, which
		// Boolean.parseBoolean turns into false.
		final BehaviorEvent copyEvent =
			new BehaviorEvent(
				nextID,
				eventEle.getAttribute("displayName"),
				eventEle.getAttribute("name"),
				Boolean.parseBoolean(eventEle.getAttribute("repeats")),
				behavior.nextOrder(),
				Boolean.parseBoolean(eventEle.getAttribute("enabled")));

		// Only when both a groups and a vars child exist are the event and its source added and the
		// table refreshed.
		NodeList list = eventEle.getChildNodes();

		Element groupsEle = null;
		Element varEle = null;

		// Scans direct children only. If a tag appears more than once, the last one wins.
		for(int r = 0 ; r < list.getLength() ; r++)
		{
			if(list.item(r) instanceof Element e)
			{
				if(e.getTagName().equals("groups"))
					groupsEle = e;

				if(e.getTagName().equals("vars"))
					varEle = e;
			}
		}

		if(groupsEle != null && varEle != null)
		{
			SnippetSource snippetSource = behavior.getDesignSource();
			// All changes to the design source in a paste happen inside one edit handle, which
			// try-with-resources closes when the block ends.
			try (SnippetSource.SnippetSourceEditHandle edit = snippetSource.startEdit(null))
			{
				Document doc = groupsEle.getOwnerDocument();
				// The snippet ID the groups were copied from, needed to remap references in the
				// pasted blocks to this snippet's ID.
				int oldSnippetID = SnippetRemappingHelper.getOldSnippetID(doc, groupsEle);

				// Variables of the copied snippet, keyed by ID. Collectors.toMap throws
				// IllegalStateException if two of them share an ID.
				Map<Integer, Variable> sourceVariables = XML.streamElements(varEle).map(e -> GameFileReader.readVariable(behavior.getGame(), e)).collect(Collectors.toMap(Variable::getID, v -> v));
				VariableTransferHelper vars = new VariableTransferHelper(sourceVariables, behavior, edit);

				list = groupsEle.getChildNodes();
				List<AstAnchor> newEventsAnchors = new ArrayList<>();

				for(int r = 0 ; r < list.getLength() ; r++)
				{
					if(list.item(r) instanceof Element groupTag)
					{
						// Each group is first remapped to this snippet and its variables, then
						// parsed with the format version read from the event element.
						SnippetRemappingHelper.remapPastedSnippetElement(behavior.getGame(), oldSnippetID, behavior.getID(), doc, groupTag, vars);
						AstAnchor anchor = XMLParser.readGroupWithLocation(behavior.getGame(), behavior, groupTag, snippetFormatVersion);
						// Anchors are renumbered in document order, so three groups get indices 0,
						// 1 and 2 whatever indices the parsed anchors carried.
						newEventsAnchors.add(new AstAnchor(anchor.root, newEventsAnchors.size(), anchor.x, anchor.y));
					}
				}

				// The edit area takes nextID, the same ID as copyEvent.
				AstEditArea newEvent = AstEditArea.fromAnchorList(nextID, newEventsAnchors);
				edit.addEditArea(copyEvent, newEvent);
			}

			refresh();

			// In single-selection mode the Swing selection model keeps only the second index, so
			// this selects the last row. The same holds for the other setSelectionInterval(0, n)
			// calls in this class.
			table.getSelectionModel().setSelectionInterval(0, rowList.size() - 1);
		}
	}

	//=====================================
	// Button Bar
	//=====================================

	public JComponent createButtonBar()
	{
		// Builds the top bar with add, remove, up and down buttons, and creates the four actions
		// the rest of the pane uses.
		JPanel bottomBar = UI.createButtonPanel();
		bottomBar.setPreferredSize(new Dimension(1, 20));

		ListEditorActions listActions = ListEditorActions.get();

		// The shared list actions are copied, and this pane registers as listener on the copies;
		// close() removes these registrations.
		newAction = listActions.listAdd.getCopy();
		deleteAction = listActions.listRemove.getCopy();
		upAction = listActions.listUp.getCopy();
		downAction = listActions.listDown.getCopy();

		newAction.setListener(this);
		deleteAction.addListener(this);
		upAction.setListener(this);
		downAction.setListener(this);

		int leftRightMargin = 0;
		int minusMargin = 0;

		// With Windows styling the arrow buttons get 3-pixel side margins and the minus button 2;
		// on other platforms both are 0.
		if(OS.isWindowsForStyling())
		{
			leftRightMargin = 3;
			minusMargin = 2;
		}

		// The minus button is driven by deleteAction, so refreshButtonStates enables and disables
		// it. Its text is cleared to leave only the icon.
		JButton removeButton = new JButton(deleteAction);
		removeButton.setText("");
		removeButton.setToolTipText(lang.get("sb.events.remove"));
		removeButton.setIcon(MacIcons.MINUS);
		removeButton.setContentAreaFilled(false);
		removeButton.setBorderPainted(false);
		removeButton.setMargin(new Insets(0, minusMargin, 0, minusMargin));

		addButton = new JButton();
		addButton.setText(lang.get("sb.events.add"));
		addButton.setToolTipText(lang.get("sb.events.add"));
		addButton.setIcon(MacIcons.PLUS);
		addButton.setContentAreaFilled(false);
		addButton.setBorderPainted(false);
		
		//----------------------------------------

		popup = new DelayedPopupMenu();

		if(ENABLE_EVENTS)
		{
			popup.setMinimumWidth(150);
			// The popup opens on mouse press, not through an action, and its content is rebuilt
			// each time.
			addButton.addMouseListener(new MouseAdapter()
			{
				@Override
				public void mousePressed(final MouseEvent e)
				{
					showAddEventPopup();
				}
			});
		}
		
		//----------------------------------------

		JButton moveUp = new JButton(upAction);
		moveUp.setText("");
		moveUp.setToolTipText(lang.get("sb.events.moveup"));
		moveUp.setContentAreaFilled(false);
		moveUp.setBorderPainted(false);
		moveUp.setMargin(new Insets(0, leftRightMargin, 0, leftRightMargin));

		JButton moveDown = new JButton(downAction);
		moveDown.setText("");
		moveDown.setToolTipText(lang.get("sb.events.movedown"));
		moveDown.setContentAreaFilled(false);
		moveDown.setBorderPainted(false);
		moveDown.setMargin(new Insets(0, leftRightMargin, 0, leftRightMargin));

		// The add button comes first, then remove, up and down, separated by struts.
		bottomBar.add(addButton);
		bottomBar.add(Box.createHorizontalStrut(2));
		bottomBar.add(new HorizontalStrut());
		bottomBar.add(Box.createHorizontalStrut(2));
		bottomBar.add(removeButton);
		bottomBar.add(Box.createHorizontalStrut(2));
		bottomBar.add(new HorizontalStrut());
		bottomBar.add(moveUp);
		bottomBar.add(new HorizontalStrut());
		bottomBar.add(moveDown);
		bottomBar.add(new HorizontalStrut());

		return bottomBar;
	}

	/**
	 * The menu is emptied and rebuilt on each opening, so it reflects the current snippet type. It
	 * appears just below the add button.
	 */
	public void showAddEventPopup()
	{
		popup.removeAll();
		addEventsToMenu(popup, eventsNode);
		popup.show(addButton, 0, addButton.getHeight());
	}

	private void addEventsToMenu(final DelayedPopupMenu m, final EventTree.EventsNode events)
	{
		// One renderer is shared by all the section lists in this menu.
		EventItemRenderer r = new EventItemRenderer(35, 35, 30, 30, behavior.getProject());
		
		for(TreeNode node : events.getElements())
		{
			if(node instanceof final EventTree.CategoryNode catNode)
			{
				// Categories with no elements are left out. Separator nodes in the tree become
				// menu separators.
				if(catNode.getElements().isEmpty())
				{
					continue;
				}

				DelayedMenu category = new DelayedMenu(catNode.title);
				category.setIcon(fetchEventIcon(behavior.getProject(), catNode.icon));
				category.setPopupBorder(new MatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR));
				category.getPopupMenu().setLayout(new DefaultMenuLayout(category.getPopupMenu(), BoxLayout.Y_AXIS));

				for(TreeNode node2 : catNode.getElements())
				{
					// Children of a category are cast to SectionNode and children of a section to
					// EventNode; any other node type makes the cast throw.
					EventTree.SectionNode section = (EventTree.SectionNode) node2;

					//Only Actor events in Actor snippets
					if((section.condition != null && section.condition.equals("actor"))
						&& behavior.getType() != SWSnippetType.ACTOR)
					{
						continue;
					}
					
					if(section.getElements().isEmpty())
					{
						continue;
					}

					// Each event block name is mapped to its EventItem. That item supplies the
					// menu label and icon, and later the event that pickedItem creates.
					ArrayList<EventItem> items = new ArrayList<>();

					for(TreeNode node3 : section.getElements())
					{
						items.add(eventsNode.getEventItem(((EventTree.EventNode) node3).block));
					}
					
					EventListModel mod = new EventListModel(items);
					category.add(new EventItemDisplay(section.title, mod, r));
				}

				m.add(category);
			}

			else if(node instanceof EventTree.SeperatorNode)
			{
				m.addSeparator();
			}
		}
	}	
	//=====================================
	// Event Table Refresh
	//=====================================

    private void resetTableModel()
    {
		// Builds one EventRow per event in the order getSortedEvents returns. The same list
		// becomes both rowList and the model rows, which keeps table row i and rowList index i on
		// the same event.
		ArrayList<EventRow> eventList = new ArrayList<>();
		ArrayList<BehaviorEvent> l = behavior.getSortedEvents();

		for(int r = 0; r < l.size(); r++)
		{
			eventList.add(new EventRow(behavior, eventsNode, l.get(r)));
		}
	    
		rowList = eventList;
		eventModel.setOriginalRows(rowList);
    }

	/**
	 * Rebuilds the whole pane: old children are removed, the button bar is added back, and a new
	 * scroll pane and split pane wrap the table and legend. The rows are then reloaded and the
	 * earlier selection restored, falling back to the last row if the list shrank. For example,
	 * with row 4 selected and three rows left, row 2 is selected.
	 */
	public void refresh()
	{
		setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Theme.BORDER_COLOR));
		removeAll();

		add(buttonBar, BorderLayout.NORTH);

		JScrollPane scroller = UI.createScrollPane(table);
		scroller.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.BORDER_COLOR));
		scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scroller.getViewport().setOpaque(true);
		scroller.getViewport().setBackground(Theme.BG_COLOR);
		scroller.addMouseListener(this);

		splitPane = new JideSplitPane();
		splitPane.setOrientation(SwingConstants.HORIZONTAL);
		splitPane.setDividerSize(3);
		splitPane.setBackground(Theme.BORDER_COLOR);
		
		splitPane.addPane(scroller);
		splitPane.addPane(legendPanel);
		
		add(splitPane, BorderLayout.CENTER);

		// Read before resetTableModel so it can be applied again to the reloaded rows.
		int selectedRow = table.getSelectedRow();
		
		resetTableModel();

		if(selectedRow != -1)
		{
			if(selectedRow < rowList.size())
			{
				table.getSelectionModel().setSelectionInterval(0, selectedRow);
			}

			else
			{
				table.getSelectionModel().setSelectionInterval(0, rowList.size() - 1);
			}
		}

		// With no events, a centred hint label takes the center slot, and the designer is told to
		// show no edit area by passing -1.
		if(behavior.getEvents().isEmpty())
		{
			final JLabel l = new JLabel(lang.get("sb.events.inst"), SwingConstants.CENTER);
			l.setForeground(Theme.TEXT_COLOR);
			l.setOpaque(true);
			l.setBackground(Theme.BG_COLOR);
			l.setIcon(IconLoader.loadIcon("res/common/up.png"));
			l.setIconTextGap(8);
			l.setHorizontalTextPosition(SwingConstants.CENTER);
			l.setVerticalTextPosition(SwingConstants.BOTTOM);

			remove(scroller);
			add(l, BorderLayout.CENTER);
			addMouseListener(this);

			parentEditor.switchToEditArea(-1);
		}

		// The designer's event actions and this pane's buttons are updated for the final
		// selection, which may be -1.
		parentEditor.refreshEventActions(table.getSelectedRow());
		refreshButtonStates();
		revalidate();
		repaint();
	}

	/**
	 * Moves the selection down one row, wrapping from the last row to the first; with three rows,
	 * row 2 goes to row 0. With no selection nothing moves.
	 */
	public void selectNextEvent()
	{
		int selectedRow = table.getSelectedRow();

		if(selectedRow != -1)
		{
			if(selectedRow < rowList.size() - 1)
			{
				table.getSelectionModel().setSelectionInterval(0, selectedRow + 1);
			}

			else
			{
				table.getSelectionModel().setSelectionInterval(0, 0);
			}
		}

		parentEditor.refreshEventActions(table.getSelectedRow());
	}

    /**
     * Moves the selection up one row, wrapping from row 0 to the last row; with no selection
     * nothing moves.
     */
    public void selectPrevEvent()
	{
		int selectedRow = table.getSelectedRow();

        if(selectedRow > 0)
		{
			table.getSelectionModel().setSelectionInterval(0, selectedRow - 1);
		}

		else if(selectedRow == 0)
		{
            table.getSelectionModel().setSelectionInterval(0, rowList.size() - 1);
		}

		parentEditor.refreshEventActions(table.getSelectedRow());
	}

	/**
	 * Finds the row whose event has the given ID by linear search. When one is found, valueChanged
	 * updates the designer; otherwise only the event actions are refreshed for the current
	 * selection.
	 */
	public void selectEvent(int eventID)
	{
		for(int i = 0; i < rowList.size(); i++)
		{
			BehaviorEvent e = rowList.get(i).getEvent();

			if(e.getID() == eventID)
			{
				table.getSelectionModel().setSelectionInterval(0, i);
				return;
			}
		}

		parentEditor.refreshEventActions(table.getSelectedRow());
	}

	public ArrayList<BehaviorEvent> getEventsWithErrors()
	{
		return eventsWithErrors;
	}

	//=====================================
	// UI States
	//=====================================

	public void refreshButtonStates()
	{
		// Remove needs a selection, up needs a row above and down needs a row below. With three
		// rows, row 0 enables only down and row 2 enables only up.
		deleteAction.setEnabled(table.getSelectedRow() != -1);

		upAction.setEnabled(table.getSelectedRow() > 0);
		downAction.setEnabled(table.getSelectedRow() != -1 && table.getSelectedRow() < rowList.size() - 1);
	}

	//=====================================
	// Commands
	//=====================================

	private final class SwitchEventOrder extends AbstractUndoableEdit
	{
		/**
		 * The two events whose order values were exchanged.
		 */
		private final BehaviorEvent event1;
		private final BehaviorEvent event2;

		public SwitchEventOrder(final BehaviorEvent event1, final BehaviorEvent event2)
		{
			this.event1 = event1;
			this.event2 = event2;
		}

		/**
		 * Undo and redo both call switchOrders, because exchanging the same two values again
		 * restores them.
		 */
		@Override
        public void undo() throws CannotUndoException
        {
			super.undo();
			switchOrders(event1, event2);
		}

		@Override
        public void redo() throws CannotUndoException
        {
			super.redo();
			switchOrders(event1, event2);
		}
	}

	/**
	 * Exchanges the order values of two events, so orders 3 and 5 become 5 and 3. It then marks
	 * the designer dirty and refreshes, which rebuilds the rows from the sorted events.
	 */
	public void switchOrders(BehaviorEvent event1, BehaviorEvent event2)
	{
		int tempOrder = event1.getOrder();

		event1.setOrder(event2.getOrder());
		event2.setOrder(tempOrder);

		parentEditor.markDirty();
		refresh();
	}

	/**
	 * Returns the order for a new event placed right after the selected row, and shifts later
	 * events to make room. With orders 0, 1 and 2 and the row of order 1 selected, the result is 2
	 * and the event that held 2 moves to 3. With no selection it uses behavior.nextOrder(). The
	 * shift happens here, before the caller adds its event.
	 */
	public int prepareNewEventOrder(int selectedRow)
	{
		int order;

		 if(selectedRow != -1)
		 {
			BehaviorEvent selectedEvent = rowList.get(selectedRow).getEvent();
			order = selectedEvent.getOrder() + 1;

			 for(BehaviorEvent event : behavior.getEvents().values())
			 {
				 if(event.getOrder() >= order)
				 {
					 event.setOrder(event.getOrder() + 1);
				 }
			 }
		 }

		else
		{
			order = behavior.nextOrder();
		}

		return order;
	}

	//=====================================
	// Buttons
	//=====================================

	@Override
	public void actionPerformed(final ActionEvent e)
	{
		Object source = e.getSource();

		if(source.equals(deleteAction))
		{
			BehaviorEvent event = rowList.get(table.getSelectedRow()).getEvent();

			if(Prompt.showYesNoPrompt(lang.getAbbreviated("sb.events.remove.q",
					new String[]{event.getDisplayName()}), "") == Choice.YES)
			{
				removeSelectedEvent(event.getID());
		    // Focus goes back to the table so the Delete and Backspace bindings, registered
		    // WHEN_FOCUSED, keep working.
		    table.requestFocusInWindow();
			}
		}

		else if(source.equals(upAction))
		{
			// Moving up swaps the selected event's order with the row above, then selects the row
			// it moved to. switchOrders has already refreshed the rows, so the selection is set
			// after it.
			int selectedRow = table.getSelectedRow();
			BehaviorEvent event = rowList.get(selectedRow).getEvent();

			if(selectedRow > 0)
			{
				BehaviorEvent moveEvent = rowList.get(selectedRow - 1).getEvent();
				switchOrders(event, moveEvent);
				table.getSelectionModel().setSelectionInterval(0, selectedRow - 1);

				// The swap is already applied; the edit is committed to the designer's undo
				// manager so undo and redo can swap the orders again.
				SwitchEventOrder edit = new SwitchEventOrder(event, moveEvent);
				parentEditor.getUndoManager().commitEdit(edit);
			}
		}

		else if(source.equals(downAction))
		{
			int selectedRow = table.getSelectedRow();
			BehaviorEvent event = rowList.get(selectedRow).getEvent();

			if(selectedRow < rowList.size() - 1)
			{
				BehaviorEvent moveEvent = rowList.get(selectedRow + 1).getEvent();
				switchOrders(event, moveEvent);
				table.getSelectionModel().setSelectionInterval(0, selectedRow + 1);

				SwitchEventOrder edit = new SwitchEventOrder(event, moveEvent);
				parentEditor.getUndoManager().commitEdit(edit);
			}
		}
	}

	//=====================================
	// Change Behavior Event
	//=====================================

	@Override
	public void valueChanged(final ListSelectionEvent selectionEvent)
	{
		// A cleared selection is ignored. Otherwise the button states are updated and the designer
		// shows the selected event's edit area.
		if(table.getSelectedRow() == -1)
		{
			return;
		}

		refreshButtonStates();
		BehaviorEvent e = rowList.get(table.getSelectedRow()).getEvent();

		parentEditor.switchToEditArea(e.getID());
		parentEditor.refreshEventActions(table.getSelectedRow());
	}

	//=====================================
	// Garbage Collection
	//=====================================

    public void close()
    {
        // Detaches this pane from its actions, the table selection and mouse events, empties
        // rowList and the popup, and nulls the references. The pane cannot be used afterwards.
        removeAll();
        newAction.removeListener(this);
        deleteAction.removeListener(this);
        upAction.removeListener(this);
        downAction.removeListener(this);
        table.getSelectionModel().removeListSelectionListener(this);
        table.removeMouseListener(this);

        rowList.clear();

		if(popup != null)
		{
			popup.removeAll();
			popup = null;
		}

        behavior = null;
        table = null;
        eventModel = null;
        rowList = null;
        parentEditor = null;
        newAction = null;
        deleteAction = null;
        upAction = null;
        downAction = null;
    }

	/**
	 * Removes the event with the given ID from the design source. For custom block events the
	 * custom block is removed as well. The first anchor whose first block isBYOB supplies the root
	 * block, and that block's definition gives the custom block ID and receiver ID.
	 */
	public void removeSelectedEvent(final int ID)
	{
		SnippetSource snippetSource = behavior.getDesignSource();
		try (SnippetSource.SnippetSourceEditHandle edit = snippetSource.startEdit(null))
		{
			BehaviorEvent event = behavior.getEvents().get(ID);

			if(event.getName().startsWith("event-custom-block"))
			{
				AstBlock customEventRootBlock = null;

				for(AstAnchor anchor : snippetSource.getEvent(ID).getAllAnchors())
				{
					if(!anchor.root.isEmpty() && anchor.root.getFirst().isBYOB())
					{
						customEventRootBlock = anchor.root.getBlocks().get(0);
						break;
					}
				}

				edit.removeEditArea(ID);

				//Remove Custom Block
				int cbID = customEventRootBlock.getDefinition().customBlockID;
				int receiverID = customEventRootBlock.getDefinition().ID;

				edit.removeCustomBlock(cbID, receiverID);
				// Returning inside the try block still closes the edit handle.
				return;
			}

			edit.removeEditArea(ID);
		}
	}

	/**
	 * Builds a context menu on mouse press. With a row selected, only a right click or the
	 * platform popup trigger opens the full menu. With no row selected, any press opens a menu
	 * holding only paste.
	 */
	@Override
    public void mousePressed(final MouseEvent e)
	{
		SnippetDesigner designer = this.parentEditor;

		int selectedRow = table.getSelectedRow();
		int locationX = e.getX();
		int locationY = e.getY();

		if(selectedRow != -1)
		{
			if(e.getButton() == MouseEvent.BUTTON3 || e.isPopupTrigger())
			{
				// Right-clicking another row first moves the selection to it, so the menu acts on
				// the clicked row.
				if(table.rowAtPoint(e.getPoint()) != -1)
				{
					selectedRow = table.rowAtPoint(e.getPoint());
					table.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
				}

				JPopupMenu popupMenu = new JidePopupMenu();

				// b is captured by the item listeners below, so they act on the event that was
				// selected when the menu was built.
				BehaviorEvent b = rowList.get(selectedRow).getEvent();

				JMenuItem menuItem = new JMenuItem();
				// The remove item runs deleteAction itself, so it asks for confirmation just like
				// the button.
				menuItem.setAction(deleteAction);
				menuItem.setText(lang.get("globals.remove.item",
						new String[]{b.getDisplayName()}));
				popupMenu.add(menuItem);

				menuItem = new JMenuItem();
				menuItem.setText(lang.get("globals.rename.item",
						new String[]{b.getDisplayName()}));
				popupMenu.add(menuItem);
				menuItem.addActionListener(evt ->
				{
					// ModalManager calls bracket the rename dialog, and the finally block runs
					// postShowDialog even if creating the dialog throws.
					ModalManager.preShowDialog();

					try
					{
						new RenameEventDialog(MainWindow.get(), behavior, rowList.get(table.getSelectedRow()).getEvent());	
					}
					finally
					{
						ModalManager.postShowDialog();
					}
				});

				menuItem = new JMenuItem();
				menuItem.setText(lang.get("library.menu.duplicate",
						new String[]{b.getDisplayName()}));

				// Duplicate and copy are offered only for events whose names start with neither
				// event-custom-block nor receiver. Their listeners are attached either way, but
				// the items are not added to the menu.
				if(!b.getName().startsWith("event-custom-block")
						&& !b.getName().startsWith("receiver"))
				{
					popupMenu.addSeparator();
					popupMenu.add(menuItem);
				}

				menuItem.addActionListener(evt ->
				{
					// Duplicates the event under a new ID, in the slot prepareNewEventOrder opens
					// after the selected row, and copies its source edit area under the new ID.
					int nextID = behavior.nextEventID();

					BehaviorEvent event = b;
					BehaviorEvent copyEvent = event.copy(nextID);

					int selectedRow1 = table.getSelectedRow();
					int order = prepareNewEventOrder(selectedRow1);
					copyEvent.setOrder(order);

					SnippetSource snippetSource = behavior.getDesignSource();
					try (SnippetSource.SnippetSourceEditHandle edit = snippetSource.startEdit(null))
					{
						AstEditArea copyEventSource = snippetSource.events.get(event.getID()).withID(nextID);
						edit.addEditArea(copyEvent, copyEventSource);
					}

					refresh();

					// Selects the row below the original, or the last row when nothing was
					// selected.
					table.getSelectionModel().setSelectionInterval(0,
							selectedRow1 != -1 ? selectedRow1 + 1 : rowList.size() - 1);
				});

				menuItem = new JMenuItem();
				menuItem.setText(lang.get("block.act.copy"));

				if(!b.getName().startsWith("event-custom-block")
						&& !b.getName().startsWith("receiver"))
				{
					popupMenu.addSeparator();
					popupMenu.add(menuItem);
				}

				// Serialises the event into an event element with its attributes, a groups child
				// holding its block groups and a vars child with the snippet's variables, then
				// puts it on the system clipboard as Base64 XML. paste() reads the same layout
				// back.
				menuItem.addActionListener(evt -> {
					BehaviorEvent event = b;
					EditArea area = designer.getEditAreas().get(event.getID());

					try
					{
						Document doc = FileHelper.newDocument();
						String eventCopy = "";

						Element eventEle = doc.createElement("event");
						// Format 1 is written here, and the same value is passed to
						// writeGroupsToElement below.
						eventEle.setAttribute("format", String.valueOf(1));
						eventEle.setAttribute("id", String.valueOf(event.getID()));
						eventEle.setAttribute("order", String.valueOf(event.getOrder()));
						eventEle.setAttribute("name", event.getName());
						eventEle.setAttribute("displayName", event.getDisplayName());
						eventEle.setAttribute("repeats", String.valueOf(event.isRepeats()));
						eventEle.setAttribute("enabled", String.valueOf(event.isEnabled()));

						Element groupsEle = doc.createElement("groups");
						Element varEle = doc.createElement("vars");
						// The variables are written through SnippetsWriter; paste() hands them to
						// VariableTransferHelper.
						SnippetsWriter.writeVariables(behavior, doc, varEle);
						doc.appendChild(eventEle);

						eventEle.appendChild(groupsEle);
						eventEle.appendChild(varEle);

						XMLWriter.writeGroupsToElement(doc, groupsEle, area.getSource(), 1);
						eventCopy = FileHelper.writeXMLToBase64String(doc);
						Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
								new StringSelection(eventCopy), null);
					}

					catch(IOException ex)
					{
						log.error(ex.getMessage(), ex);

						MessageDialog.showErrorDialog(lang.get("sb.events.copy1"),
								lang.get("sb.events.copy2"));
					}
				});

				// Paste is added in both branches.
				popupMenu.add(createPasteMenuItem());
				table.add(popupMenu);
				popupMenu.show(table, locationX, locationY);
			}
		}

		else
		{
			JPopupMenu popupMenu = new JPopupMenu();
			popupMenu.add(createPasteMenuItem());
			table.add(popupMenu);
			popupMenu.show(table, locationX, locationY);
		}
	}

	/**
	 * The item's enabled state reflects the clipboard at the time the menu is built. On click the
	 * clipboard is read and checked again, and any read or parse failure goes to pasteError.
	 */
	private JMenuItem createPasteMenuItem()
	{
		JMenuItem menuItem = new JMenuItem();
		menuItem.setText(lang.get("block.act.paste"));

		Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
		menuItem.setEnabled(t != null && t.isDataFlavorSupported(DataFlavor.stringFlavor));

		menuItem.addActionListener(e -> {
			Transferable t1 = AwtUtil.getClipboardContent();

			if(t1 != null && t1.isDataFlavorSupported(DataFlavor.stringFlavor))
			{
				try
				{
					String sData = t1.getTransferData(DataFlavor.stringFlavor).toString();
					// The clipboard text is decoded from Base64 into an XML document whose root
					// element is passed to paste().
					paste(FileHelper.readXMLFromBase64String(sData).getDocumentElement());
				}

				catch(IOException ex)
				{
					pasteError(ex);
				}

				catch(UnsupportedFlavorException ex)
				{
					pasteError(ex);
				} catch (NullPointerException ex) {
					pasteError(ex);
				}
			}
		});

		return menuItem;
	}

	/**
	 * Logs the exception with its stack trace and shows a localised error dialog.
	 */
	private void pasteError(final Exception ex)
	{
		log.error(ex.getMessage(), ex);

		MessageDialog.showErrorDialog(lang.get("sb.events.paste1"),
				lang.get("sb.events.paste2"));
	}

	@Override
	public void mouseReleased(final MouseEvent e)
	{
		// Unused
	}

	@Override
    public void mouseEntered(final MouseEvent e)
	{
		// Unused
	}

	@Override
    public void mouseExited(final MouseEvent e)
	{
		// Unused
	}

	@Override
    public void mouseClicked(final MouseEvent e)
	{
		// Unused
	}
	
	//=====================================
	// Event Item
	//=====================================
	
	public static final class EventItem
	{
		private final String menuText;
		private final String description;
		/**
		 * icon is the key shown in the table's first column through EventRow; menuIcon is the key
		 * used by the add-event menu and fetchIconForEvent.
		 */
		private final String icon;
		private final String menuIcon;
		/**
		 * When pickedItem creates an event, blockName becomes its name and description its display
		 * name.
		 */
		private final String blockName;

		public EventItem(
				String menuText,
				String description,
				String icon,
				String menuIcon,
				String blockName)
		{
			this.menuText = menuText;
			this.description = description;
			this.icon = icon;
			this.menuIcon = menuIcon;
			this.blockName = blockName;
		}

		@Override
		public String toString()
		{
			return menuText;
		}

		public String getMenuText()
		{
			return menuText;
		}

		public String getDescription()
		{
			return description;
		}
	}
	
	//=====================================
	// Event Checkbox
	//=====================================
	
	private static final class EventCheckBox extends JCheckBox
	{
		/**
		 * Four images that paintComponent chooses between by iconOn and the selected state. An
		 * empty path leaves the blank ImageIcon image in place.
		 */
		private Image selectedIcon;
		private Image unselectedIcon;
		private Image disabledSelIcon;
		private Image disabledUnselIcon;
		/**
		 * When false, paintComponent draws one of the two disabled images instead of the normal
		 * pair.
		 */
		private boolean iconOn = true;
		/**
		 * When true, paintComponent draws only the background fill.
		 */
		public boolean hideIcon = false;
				
		public EventCheckBox(final String selUrl, final String unselUrl, final String disSelUrl,
			final String disUnselUrl)
		{
			selectedIcon = new ImageIcon().getImage();
			unselectedIcon = new ImageIcon().getImage();
			disabledSelIcon = new ImageIcon().getImage();
			disabledUnselIcon = new ImageIcon().getImage();
					
			if(!selUrl.isEmpty())
			{
				selectedIcon = IconLoader.loadIcon(selUrl).getImage();
			}
			if(!unselUrl.isEmpty())
			{
				unselectedIcon = IconLoader.loadIcon(unselUrl).getImage();
			}
			if(!disSelUrl.isEmpty())
			{
				disabledSelIcon = IconLoader.loadIcon(disSelUrl).getImage();
			}
			if(!disUnselUrl.isEmpty())
			{
				disabledUnselIcon = IconLoader.loadIcon(disUnselUrl).getImage();
			}
		}
				
		public void setIconOn(final boolean iconOn)
		{
			this.iconOn = iconOn;
		}
				
		/**
		 * Replaces the normal checkbox painting: it fills the background, then draws one image at
		 * (0, 4). With iconOn false, a selected box uses disabledSelIcon and an unselected one
		 * disabledUnselIcon; with iconOn true it uses selectedIcon or unselectedIcon. For the
		 * repeat box both disabled images are the lock icon.
		 */
		@Override
		public void paintComponent(final Graphics g)
		{
			g.setColor(getBackground());
			g.fillRect(0, 0, getSize().width, getSize().height);

			if(hideIcon)
			{
				return;
			}
					
			if(!iconOn && isSelected())
			{
				g.drawImage(disabledSelIcon, 0, 4, null);
			}

			else if(!iconOn && !isSelected())
			{
				g.drawImage(disabledUnselIcon, 0, 4, null);
			}

			else if(isSelected())
			{
				g.drawImage(selectedIcon, 0, 4, null);
			}

			else
			{
				g.drawImage(unselectedIcon, 0, 4, null);
			}
		}
	}

//=====================================
// Table Model
//=====================================

	private static final class EventRow extends AbstractRow implements Comparable<EventRow>
{
	/**
	 * A table row backed directly by one BehaviorEvent; inSnippet supplies the design source for
	 * edits.
	 */
	private final Snippet inSnippet;
	private final EventTree.EventsNode eventsNode;
	private final BehaviorEvent event;

	public EventRow(final Snippet inSnippet, final EventTree.EventsNode eventsNode,
		final BehaviorEvent event)
	{
		this.inSnippet = inSnippet;
		this.eventsNode = eventsNode;
		this.event = event;
	}

	@Override
    public Object getValueAt(final int columnIndex)
	{
		// Column 0 returns the event type's icon key. If the catalogue has no entry for the name
		// it returns an empty string, which the renderer shows as a warning icon.
		if(columnIndex == 0)
		{
			if(eventsNode.getEventItem(event.getName()) != null)
			{
				return eventsNode.getEventItem(event.getName()).icon;
			}

			return "";
		}

		switch(columnIndex)
		{
			case 1:
				return event.getDisplayName();

			case REPEAT_COLUMN:
				return event.isRepeats();

			case ENABLE_COLUMN:
				return event.isEnabled();

			default:
				return null;
		}
	}

	@Override
    public void setValueAt(final Object value, final int columnIndex)
	{
		// Renames go through a design source edit handle.
		if(columnIndex == 1)
		{
			try (SnippetSource.SnippetSourceEditHandle edit = inSnippet.getDesignSource().startEdit(null))
			{
				edit.renameEditArea(event.getID(), (String)value);
			}
		}
		else if(columnIndex == REPEAT_COLUMN)
		{
			// The repeat flag is written straight to the event, without an edit handle.
			event.setRepeats((Boolean) value);
		}
		else if(columnIndex == ENABLE_COLUMN)
		{
			// The enable column calls toggleEditArea and does not read value, so each committed
			// edit flips the enabled state once.
			try (SnippetSource.SnippetSourceEditHandle edit = inSnippet.getDesignSource().startEdit(null))
			{
				edit.toggleEditArea(event.getID());
			}
		}
	}

	/**
	 * The repeat column is locked for the init, delay, create-kill, custom, custom block, custom
	 * code, import, draw and periodic events, the names for which the renderer draws fixed icons.
	 * The enable column is locked for custom block events.
	 */
	@Override
    public boolean isEditable(final int column)
	{
		//Prevent repeat from being changed
		if(column == REPEAT_COLUMN
				&& (event.getName().equals("init")
				|| event.getName().equals("event-delay")
				|| event.getName().equals("event-actor-create-kill")
				|| event.getName().equals("event-custom")
				|| event.getName().equals("event-custom-block")
						|| event.getName().equals("event-custom-block-global")
						|| event.getName().equals("event-custom-code")
						|| event.getName().equals("event-custom-import")
				|| event.getName().equals("draw")
				|| event.getName().equals("event-periodic")))
		{
			return false;
		}
		
		//Cannot disable custom block events
		if(column == ENABLE_COLUMN && 
			(event.getName().equals("event-custom-block") || event.getName().equals("event-custom-block-global")))
		{
			return false;
		}
		
		return true;
	}

	public BehaviorEvent getEvent()
	{
		return event;
	}

	@Override
    public int compareTo(final EventRow row)
	{
		return 0;
	}
}

	/**
	 * JIDE table model over EventRows with four fixed columns.
	 */
	private static final class EventModel extends TreeTableModel<EventRow>
{
	public EventModel(final ArrayList<EventRow> list)
	{
		super(list);
	}

	/**
	 * The repeat and enable columns report Boolean; the icon and name columns report String.
	 */
	@Override
	public Class<?> getColumnClass(final int columnIndex)
	{
		switch(columnIndex)
		{
			case 0:
				return String.class;

			case 1:
				return String.class;

			case REPEAT_COLUMN:
				return Boolean.class;

			case ENABLE_COLUMN:
				return Boolean.class;

			default:
				return super.getColumnClass(columnIndex);
		}
	}

	/**
	 * Column 0 is never editable; other columns defer to the row's isEditable.
	 */
	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex)
	{
		return (columnIndex != 0)
			&& (getRowAt(rowIndex).isEditable(columnIndex));
	}

	@Override
	public int getColumnCount()
	{
		return 4;
	}

	/**
	 * The row index is into the model's own rows; the renderers pass the table row straight in.
	 */
	public BehaviorEvent getEventAt(final int row)
	{
		return getRowAt(row).getEvent();
	}
}

	//=====================================
	// Event Display / Middle Panel
	//=====================================	
	
	private final class EventItemDisplay extends JPanel implements MouseListener, ListListener
	{
		/**
		 * List of event items for one section of the add-event menu.
		 */
		public AbstractList<EventItem> some;

		public EventItemDisplay(String title, EventListModel m, EventItemRenderer r)
		{
			// Width grows with the item count. Each cell is iconW + wPadding = 110 pixels wide and
			// 55 tall, plus 15 overall, so three items give 345.
			int iconW = 30;
			int iconH = 30;
			
			int hPadding = 25;
			int wPadding = 80;
			
			int w = ((iconW + wPadding) * m.getSize()) + 15; 
			
			some = new AbstractList<>(null, false, r, this, m, iconW, iconH);
			some.disableCreateNew();
			some.setFixedCellHeight(iconH + hPadding);
			some.setFixedCellWidth(iconW + wPadding);
			some.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
			some.setPreferredSize(new Dimension(w,1));
			some.setFont(SWC.get(Fonts.class).getBoldFont());
			some.setOpaque(true);
			some.addMouseListener(this);
			
			GradientPanel eventTitle = new GradientPanel(title);
			eventTitle.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.BORDER_COLOR));
			eventTitle.setPreferredSize(new Dimension(w, 17));
						
			setLayout(new BorderLayout());
			add(eventTitle, BorderLayout.PAGE_START);
			add(some, BorderLayout.CENTER);

			JPanel filler = new JPanel();

			filler.setPreferredSize(new Dimension(1, 10));
			filler.setBackground(some.getBackground());

			add(filler, BorderLayout.SOUTH);
		}

		@Override
		public void mouseClicked(MouseEvent e)
		{
			//Unused		
		}

		@Override
		public void mouseEntered(MouseEvent e)
		{
			//Unused
		}

		@Override
		public void mouseExited(MouseEvent e)
		{	
			//Unused		
		}

		/**
		 * A press on an item picks it as soon as the list reports a selection.
		 */
		@Override
		public void mousePressed(MouseEvent e)
		{
			int index = some.getSelectedIndex();
			
			if(index != -1)
			{				
				pickedItem(some.getSelectedValue());
			}
		}

		@Override
		public void mouseReleased(MouseEvent e)
		{
			//Unused
		}

		/**
		 * Creates an event from the picked menu item. The menu is closed and a slot after the
		 * selected row is prepared. A new event with a fresh ID, repeats and enabled set, is then
		 * added with a new source built from the game's definitions.
		 */
		@Override
		public void pickedItem(Object value)
		{
			EventItem evt = (EventItem) value;
			some.clearSelection();
			
			popup.setVisible(false);
			
			int selectedRow = table.getSelectedRow();
			int order = prepareNewEventOrder(selectedRow);
			
			int ID = behavior.nextEventID();
			BehaviorEvent event = new BehaviorEvent(ID, evt.description, evt.blockName, true, order, true);

			SnippetSource snippetSource = behavior.getDesignSource();
			try (SnippetSource.SnippetSourceEditHandle edit = snippetSource.startEdit(null))
			{
				AstEditArea eventSource = EditArea.createEvent(behavior.getGame().getDefinitions(), evt.blockName, ID);
				edit.addEditArea(event, eventSource);
			}

			refresh();
			// Selects the row after the previous selection, or the last row when nothing was
			// selected.
			table.getSelectionModel().setSelectionInterval(0,
					selectedRow != -1 ? selectedRow + 1 : rowList.size() - 1);
		}
	}
	
	//=====================================
	// Event Renderer
	//=====================================	
	
	private static final class EventItemRenderer extends AbstractItemRenderer<EventItem>
	{
		/**
		 * Draws the items of the add-event menu, loading their icons through the project's
		 * extensions.
		 */
		private final IProject project;

		public EventItemRenderer(int w, int h, int iconWidth, int iconHeight, IProject project)
		{
			super(w, h, iconWidth, iconHeight);
			this.project = project;

			setOpaque(false);
			icon.setTopPadding(0);
			icon.setArcSize(12);

			setFont(SWC.get(Fonts.class).getSmallBoldFont());
			setIconTextGap(0);
			
			fontSize = 2.0f;
		}

		/**
		 * Prerenders the item's menu icon with no overlay.
		 */
		@Override
		public Image fetchIcon(EventItem value)
		{
			return icon.prerenderIcon(
				fetchEventIcon(project, value.menuIcon).getImage(),
				AbstractListIcon.OverlayIcon.NONE);
		}
	}

	//=====================================
	// Event Icon
	//=====================================
	
	private static ImageIcon fetchEventIcon(final IProject project, final String eventIcon)
	{
		// An empty key gives the warning icon. Otherwise the key is split at its first colon into
		// an extension ID and an icon ID, and the icon is loaded from that extension's block icon
		// location.
		if(eventIcon.isEmpty())
		{
			return IconLoader.loadIcon("res/common/warning.png");
		}

		int split = eventIcon.indexOf(':');
		String extID = eventIcon.substring(0, split);
		String iconID = eventIcon.substring(split + 1);

		EngineExtension ext = project.getExtensionManager().getExtension(extID);

		return IconLoader.loadLocalIcon(ext.getBlockIconsLocation(iconID));
	}

	/**
	 * Looks up the event type's menu icon key by event name and loads it, falling back to the
	 * warning icon when the name is not in the catalogue.
	 */
	public static ImageIcon fetchIconForEvent(final IProject project, final BehaviorEvent event)
	{
		// The project is cast to Game, so a project of another type throws ClassCastException
		// here.
		EventTree.EventsNode eventsNode = ((Game) project).getCalleraBehaviorEvents();

		String eventIconName;
		if(eventsNode.getEventItem(event.getName()) != null)
		{
			eventIconName = eventsNode.getEventItem(event.getName()).menuIcon;
		}
		else
		{
			eventIconName = "";
		}

		return fetchEventIcon(project, eventIconName);
	}

	//=====================================
	// Event List Model
	//=====================================	
	
	private static final class EventListModel extends AbstractListModel<EventItem>
	{
		/**
		 * Items shown by the list; refresh() copies them into the model.
		 */
		public ArrayList<EventItem> itemList;

		public EventListModel(ArrayList<EventItem> itemList)
		{
			super(false);
			this.itemList = itemList;
			refresh();
		}

		/**
		 * Clears the model and adds itemList again; a null list leaves it empty.
		 */
		@Override
		public void refresh()
		{
			removeAllElements();

			if(itemList != null)
			{
				addAll(itemList);
			}
		}
	}
	
	//=====================================
	// Rename Event Dialog
	//=====================================	

	private static final class RenameEventDialog extends CalleraDialog implements FieldVerifier
	{
		public static final int WIDTH = 250;
		public static final int HEIGHT = 125;
				
		private AbstractButton okButton;
		private Snippet inSnippet;
		private BehaviorEvent event;
		
		private AutoVerifyField nameField;
		
		/**
		 * Creating the dialog also shows it, since the constructor ends with setVisible(true).
		 */
		public RenameEventDialog(JFrame owner, Snippet inSnippet, BehaviorEvent model)
		{
			super(owner, lang.get("sb.events.rename"), WIDTH, HEIGHT, false);
			this.inSnippet = inSnippet;
			event = model;
			
			add(createContentPanel(), BorderLayout.CENTER);
			setVisible(true);
		}
		
		@Override
		public JComponent createContentPanel()
		{
			DialogPanel panel = new DialogPanel(Theme.EDITOR_BG_COLOR);
			
			// The field passes its text to verifyText, which keeps the save button enabled only
			// for a non-blank name.
			nameField = new AutoVerifyField(this, "");
			nameField.setText(event.getDisplayName());
			
			panel.addTextField(lang.get("globals.name"), nameField);
			panel.finishBlock();
			
			panel.addVerticalGlue();
			return panel;
		}
			
		@Override
		public JPanel createButtonPanel()
		{
			okButton = new GroupButton(0);
			JButton cancelButton = new GroupButton(0);
			
			okButton.setAction(new AbstractAction(lang.get("globals.savechanges"))
			{	
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// Save checks the name again, renames the event through a design source edit
					// handle and closes the dialog. An invalid name keeps the dialog open.
					if(verify())
					{
						try (SnippetSource.SnippetSourceEditHandle edit = inSnippet.getDesignSource().startEdit(null))
						{
							edit.renameEditArea(event.getID(), nameField.getText());
						}
						RenameEventDialog.this.setVisible(false);
					}
				}
			});
			
			cancelButton.setAction(new AbstractAction(lang.get("globals.cancel"))
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					RenameEventDialog.this.cancel();
				}
			});
				
			return ButtonBarFactory.createButtonBar(this, new AbstractButton[] {okButton, cancelButton}, 0);
		}
		
		/**
		 * Cancel drops the event reference and hides the dialog without renaming.
		 */
		public void cancel()
		{
			event = null;
			setVisible(false);
		}
		
		private boolean verify()
		{			
			return nameField.verify();
		}
		
		/**
		 * Trims the text and accepts it when anything remains: "  " is rejected and disables save,
		 * while " Start " is accepted.
		 */
		@Override
		public boolean verifyText(JTextField field, String text)
		{
			text = text.trim();
			boolean result = (text.length() != 0);
			
			okButton.setEnabled(result);
			return result;
		}
	}
}
