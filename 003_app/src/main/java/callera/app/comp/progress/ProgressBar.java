package callera.app.comp.progress;

public class ProgressBar extends javax.swing.JProgressBar
{
}
