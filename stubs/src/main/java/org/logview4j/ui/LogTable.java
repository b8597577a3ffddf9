// Replaces logview4j's log table: shows the logging events it receives, one row each, with
// columns that can be hidden.
package org.logview4j.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import org.logview4j.dto.LogView4JLoggingEvent;
import org.logview4j.event.LogView4JEvent;
import org.logview4j.event.LogView4JEventId;
import org.logview4j.event.LogView4JEventKey;

public class LogTable extends JPanel
{
	static final int TIME = 0, LEVEL = 1, SOURCE = 2, MESSAGE = 3, STACKTRACE = 4;
	private static final String[] NAMES = {"Time", "Level", "Source", "Message", "Stack trace"};
	/** Oldest rows are dropped beyond this many. */
	private static final int MAX_ROWS = 10000;

	private final List<LogView4JLoggingEvent> rows = new ArrayList<>();
	private final Model model = new Model();
	private final JTable table = new JTable(model);
	private final TableColumn[] columns = new TableColumn[NAMES.length];
	private final boolean[] visible = {true, true, true, true, true};
	private final JScrollPane scroller = new JScrollPane(table);

	public LogTable()
	{
		super(new BorderLayout());
		for(int i = 0; i < columns.length; i++)
		{
			columns[i] = table.getColumnModel().getColumn(i);
		}
		columns[TIME].setPreferredWidth(90);
		columns[LEVEL].setPreferredWidth(50);
		columns[SOURCE].setPreferredWidth(200);
		columns[MESSAGE].setPreferredWidth(500);
		columns[STACKTRACE].setPreferredWidth(200);
		columns[LEVEL].setCellRenderer(new DefaultTableCellRenderer()
		{
			@Override
			public Component getTableCellRendererComponent(JTable t, Object value, boolean selected, boolean focus, int row, int column)
			{
				Component c = super.getTableCellRendererComponent(t, value, selected, focus, row, column);
				if(!selected)
				{
					c.setForeground("ERROR".equals(value) || "FATAL".equals(value) ? Color.RED
						: "WARN".equals(value) ? new Color(0xC06000) : t.getForeground());
				}
				return c;
			}
		});
		table.setAutoCreateColumnsFromModel(false);
		table.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				int row = table.rowAtPoint(e.getPoint());
				if(e.getClickCount() == 2 && row != -1)
				{
					showDetails(rows.get(row));
				}
			}
		});
		add(scroller, BorderLayout.CENTER);
	}

	/** Adds the events a LOGGING_EVENTS_RECEIVED event carries. Safe to call from any thread. */
	public void eventReceived(LogView4JEvent event)
	{
		if(event.getId() != LogView4JEventId.LOGGING_EVENTS_RECEIVED)
		{
			return;
		}
		@SuppressWarnings("unchecked")
		List<LogView4JLoggingEvent> received = (List<LogView4JLoggingEvent>) event.get(LogView4JEventKey.LOGGING_EVENTS);
		if(received == null || received.isEmpty())
		{
			return;
		}
		List<LogView4JLoggingEvent> copy = new ArrayList<>(received);
		if(SwingUtilities.isEventDispatchThread())
		{
			append(copy);
		}
		else
		{
			SwingUtilities.invokeLater(() -> append(copy));
		}
	}

	private void append(List<LogView4JLoggingEvent> events)
	{
		JScrollBar bar = scroller.getVerticalScrollBar();
		boolean atBottom = bar.getValue() + bar.getVisibleAmount() >= bar.getMaximum() - 2;
		int first = rows.size();
		rows.addAll(events);
		model.fireTableRowsInserted(first, rows.size() - 1);
		if(rows.size() > MAX_ROWS)
		{
			int excess = rows.size() - MAX_ROWS;
			rows.subList(0, excess).clear();
			model.fireTableRowsDeleted(0, excess - 1);
		}
		if(atBottom)
		{
			SwingUtilities.invokeLater(() -> table.scrollRectToVisible(table.getCellRect(rows.size() - 1, 0, true)));
		}
	}

	public void clear()
	{
		rows.clear();
		model.fireTableDataChanged();
	}

	private void showDetails(LogView4JLoggingEvent e)
	{
		JTextArea text = new JTextArea(e.getMessage() + (e.getStackTrace().isEmpty() ? "" : "\n\n" + e.getStackTrace()), 20, 80);
		text.setEditable(false);
		JOptionPane.showMessageDialog(this, new JScrollPane(text), e.getLevel() + " - " + e.getSource(), JOptionPane.PLAIN_MESSAGE);
	}

	void setColumnVisible(int column, boolean show)
	{
		visible[column] = show;
		for(TableColumn c : columns)
		{
			table.getColumnModel().removeColumn(c);
		}
		for(int i = 0; i < columns.length; i++)
		{
			if(visible[i])
			{
				table.getColumnModel().addColumn(columns[i]);
			}
		}
	}

	static String columnName(int column)
	{
		return NAMES[column];
	}

	public boolean isTimeVisible()
	{
		return visible[TIME];
	}

	public boolean isLevelVisible()
	{
		return visible[LEVEL];
	}

	public boolean isSourceVisible()
	{
		return visible[SOURCE];
	}

	public boolean isStackTraceVisible()
	{
		return visible[STACKTRACE];
	}

	private final class Model extends AbstractTableModel
	{
		private final SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss.SSS");

		@Override
		public int getRowCount()
		{
			return rows.size();
		}

		@Override
		public int getColumnCount()
		{
			return NAMES.length;
		}

		@Override
		public String getColumnName(int column)
		{
			return NAMES[column];
		}

		@Override
		public Object getValueAt(int row, int column)
		{
			LogView4JLoggingEvent e = rows.get(row);
			return switch(column)
			{
				case TIME -> time.format(new Date(e.getTimeStamp()));
				case LEVEL -> e.getLevel();
				case SOURCE -> e.getSource();
				case MESSAGE -> e.getMessage();
				default -> e.getStackTrace().replace('\n', ' ');
			};
		}
	}
}
