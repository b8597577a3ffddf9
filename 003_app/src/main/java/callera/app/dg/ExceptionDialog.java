package callera.app.dg;

public class ExceptionDialog
{
}
