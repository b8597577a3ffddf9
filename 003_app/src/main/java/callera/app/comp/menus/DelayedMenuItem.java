package callera.app.comp.menus;

public class DelayedMenuItem extends javax.swing.JMenuItem
{
}
