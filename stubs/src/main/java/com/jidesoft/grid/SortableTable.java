package com.jidesoft.grid;

public class SortableTable extends javax.swing.JTable
{
}
