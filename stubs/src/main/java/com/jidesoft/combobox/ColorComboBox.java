package com.jidesoft.combobox;

public class ColorComboBox extends javax.swing.JPanel
{
}
