package com.jidesoft.document;

public class TdiGroup extends com.jidesoft.swing.JideTabbedPane
{
}
