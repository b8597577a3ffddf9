package com.jidesoft.grid;

public abstract class SortableTableModel extends javax.swing.table.AbstractTableModel
{
}
