package callera.app.lists;

public class AbstractItemRenderer<T> extends javax.swing.JLabel
{
}
