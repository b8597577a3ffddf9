/*
 * Shows the extension manager's extensions in a table whose Enabled column edits a local list of
 * choices, not the extensions themselves. fill copies the extensions and their enabled flags into
 * two parallel lists that the table model reads by row. apply writes the choices back, saves them
 * and reloads the extensions in a background task; after that succeeds, fill runs again on the
 * event thread to show the new state. Selecting a row shows its details below the table.
 */
package callera.sw.app.ext;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import callera.app.comp.UI;
import callera.app.comp.format.HTML;
import callera.core.SWC;
import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.api.tasks.TaskManager;
import callera.core.ext.ExtensionManager;
import callera.core.ext.ExtensionWrapper;
import callera.core.io.FileHelper;
import callera.core.loc.LanguagePack;

/**
 * The extension manager: the extensions in the workspace's extensions folder, each with its
 * version and whether it is enabled and active. Apply keeps the choices for the next start and
 * loads the extensions again, so enabled ones start and disabled ones stop at once.
 */
public class ExtensionCP extends JFrame
{
	private static final LanguagePack lang = LanguagePack.get();

	private final ExtensionManager manager = SWC.get(ExtensionManager.class);
	private final List<ExtensionWrapper> extensions = new ArrayList<>();
	/**
	 * Parallel to extensions: index i holds the pending choice for extensions.get(i), so both
	 * lists are cleared and filled together.
	 */
	private final List<Boolean> enabled = new ArrayList<>();
	private final JLabel details = new JLabel();
	private final Model model = new Model();

	public ExtensionCP()
	{
		super(lang.get("menu.extensions.manager"));
		setLayout(new BorderLayout());
		setSize(new Dimension(620, 420));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// Fills the lists before the table exists, so the table finds the rows when it is built.
		fill();
		JTable table = new JTable(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Keeps the checkbox column narrow, at most 60 pixels.
		table.getColumnModel().getColumn(0).setMaxWidth(60);
		table.getSelectionModel().addListSelectionListener(e -> showDetails(table.getSelectedRow()));

		details.setVerticalAlignment(JLabel.TOP);
		// A width of 1 leaves the width to the border layout, which stretches the label; the
		// height of 90 reserves room for the details text.
		details.setPreferredSize(new Dimension(1, 90));

		JButton folder = new JButton(lang.get("ext.manager.folder"));
		folder.addActionListener(e -> FileHelper.revealInExplorer(LocationProvider.DefaultLocations.getLocation(Locations.WS_EXTENSIONS), FileHelper.RevealAction.OPEN));
		JButton apply = new JButton(lang.get("globals.apply"));
		apply.addActionListener(e -> apply());

		JPanel buttons = new JPanel();
		buttons.add(folder);
		buttons.add(apply);

		JPanel south = new JPanel(new BorderLayout());
		south.add(details, BorderLayout.CENTER);
		south.add(buttons, BorderLayout.SOUTH);

		add(UI.createScrollPane(table), BorderLayout.CENTER);
		add(south, BorderLayout.SOUTH);

		UI.loadAppIcon(this);
		UI.bindEscapeToWindowClose(this);
		UI.configureRootPane(this);
		setLocationRelativeTo(null);
		setVisible(true);
	}

	private void fill()
	{
		extensions.clear();
		enabled.clear();
		for(ExtensionWrapper w : manager.getExtensions().values())
		{
			extensions.add(w);
			enabled.add(w.isEnabled());
		}
		// Tells the table that its rows were replaced, so a refill after apply shows the new
		// enabled and active states.
		model.fireTableDataChanged();
	}

	private void showDetails(int row)
	{
		// A row of -1 comes when the selection is cleared, which a JTable does when all its data
		// changes; the details are emptied then.
		if(row < 0 || row >= extensions.size())
		{
			details.setText("");
			return;
		}
		var info = extensions.get(row).getInfo();
		// Shows the bold name and the version, adds " - author" only when an author is given, and
		// puts the description on the next line.
		details.setText(HTML.wrap("<b>" + info.getName() + "</b> " + info.getVersion()
			+ (info.getAuthor().isEmpty() ? "" : " - " + info.getAuthor()) + "<br>" + info.getDescription()));
	}

	private void apply()
	{
		for(int i = 0; i < extensions.size(); i++)
		{
			extensions.get(i).setEnabled(enabled.get(i));
		}
		manager.saveExtensionStatus();
		// Unloading, rebuilding the class loader and loading run in this order inside one task;
		// fill then runs on the event thread only once the task succeeds.
		TaskManager.runTask("Loading Extensions", task ->
		{
			manager.unloadExtensions();
			manager.updateExtensionClassLoader(task);
			manager.loadExtensions(task);
		}).onSuccess(SwingUtilities::invokeLater, this::fill);
	}

	private final class Model extends AbstractTableModel
	{
		@Override
		public int getRowCount()
		{
			return extensions.size();
		}

		@Override
		public int getColumnCount()
		{
			// Columns: 0 is the pending enabled choice, 1 the name, 2 the version and 3 whether
			// the extension is active now.
			return 4;
		}

		@Override
		public String getColumnName(int column)
		{
			return lang.get(switch(column)
			{
				case 0 -> "ext.manager.enabled";
				case 1 -> "ext.manager.name";
				case 2 -> "ext.manager.version";
				default -> "ext.manager.active";
			});
		}

		@Override
		public Class<?> getColumnClass(int column)
		{
			// Boolean columns 0 and 3 make the table draw checkboxes; column 3 stays read-only.
			return column == 0 || column == 3 ? Boolean.class : String.class;
		}

		@Override
		public boolean isCellEditable(int row, int column)
		{
			return column == 0;
		}

		@Override
		public Object getValueAt(int row, int column)
		{
			ExtensionWrapper w = extensions.get(row);
			return switch(column)
			{
				case 0 -> enabled.get(row);
				case 1 -> w.getInfo().getName();
				case 2 -> String.valueOf(w.getInfo().getVersion());
				// Active is read live from the manager, so this column changes only after apply
				// reloads the extensions.
				default -> manager.getActiveExtensions().containsKey(w.getInfo().getId());
			};
		}

		@Override
		public void setValueAt(Object value, int row, int column)
		{
			// Only column 0 is editable, so the value is the enabled Boolean; it waits in the list
			// until apply writes it back.
			enabled.set(row, (Boolean) value);
		}
	}
}
