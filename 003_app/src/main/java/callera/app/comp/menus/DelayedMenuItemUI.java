package callera.app.comp.menus;

public class DelayedMenuItemUI extends javax.swing.plaf.basic.BasicMenuItemUI
{
}
