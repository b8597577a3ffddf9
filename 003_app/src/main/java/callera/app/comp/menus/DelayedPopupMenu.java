package callera.app.comp.menus;

public class DelayedPopupMenu extends javax.swing.JPopupMenu
{
}
