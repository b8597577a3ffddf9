// Replaces logview4j's org.logview4j.ui.LogView4JFrame: a window showing the log table, with a
// View menu to show or hide columns, keep the window on top and clear the log.
package org.logview4j.ui;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class LogView4JFrame extends JFrame
{
	private final LogTable logTable = new LogTable();

	public LogView4JFrame()
	{
		super("Log Viewer");
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		add(logTable);

		JMenu view = new JMenu("View");
		for(int column : new int[] {LogTable.TIME, LogTable.LEVEL, LogTable.SOURCE, LogTable.STACKTRACE})
		{
			JCheckBoxMenuItem item = new JCheckBoxMenuItem(LogTable.columnName(column), true);
			item.addActionListener(e -> logTable.setColumnVisible(column, item.isSelected()));
			view.add(item);
		}
		view.addSeparator();
		JCheckBoxMenuItem onTop = new JCheckBoxMenuItem("Always on Top");
		onTop.addActionListener(e -> setAlwaysOnTop(onTop.isSelected()));
		addPropertyChangeListener("alwaysOnTop", e -> onTop.setSelected(isAlwaysOnTop()));
		view.add(onTop);
		JMenuItem clear = new JMenuItem("Clear");
		clear.addActionListener(e -> logTable.clear());
		view.add(clear);

		JMenuBar bar = new JMenuBar();
		bar.add(view);
		setJMenuBar(bar);
		pack();
	}

	public LogTable getLogTable()
	{
		return logTable;
	}
}
