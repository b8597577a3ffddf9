package callera.core.io;

public class XML
{
}
