package com.jidesoft.docking;

public class DockableHolderPanel extends javax.swing.JPanel
{
}
