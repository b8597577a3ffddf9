package callera.app.comp.propsheet;

public class DialogPanelWrapper
{
}
