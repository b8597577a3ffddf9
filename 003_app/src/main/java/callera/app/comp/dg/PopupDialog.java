package callera.app.comp.dg;

public class PopupDialog extends javax.swing.JDialog
{
}
