package callera.core.log;

public class AnsiHelper
{
}
