package callera.app.comp.menus;

public class DelayedMenu extends javax.swing.JMenu
{
}
