package com.jidesoft.grid;

public abstract class ColorCellEditor extends javax.swing.AbstractCellEditor
{
}
