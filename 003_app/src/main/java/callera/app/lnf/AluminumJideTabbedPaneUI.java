package callera.app.lnf;

public class AluminumJideTabbedPaneUI
{
}
