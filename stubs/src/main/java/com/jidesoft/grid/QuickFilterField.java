package com.jidesoft.grid;

public class QuickFilterField extends javax.swing.JPanel
{
}
