package com.jidesoft.grid;

public class ColorCellRenderer extends javax.swing.table.DefaultTableCellRenderer
{
}
