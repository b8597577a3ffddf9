package com.jidesoft.grid;

public abstract class TreeTableModel<R extends AbstractRow> extends javax.swing.table.AbstractTableModel
{
}
