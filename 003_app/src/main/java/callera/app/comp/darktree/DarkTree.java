package callera.app.comp.darktree;

public class DarkTree<L,B> extends javax.swing.JPanel
{
}
