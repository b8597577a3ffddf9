package callera.app.lnf;

public class TabColorProvider
{
}
