package callera.core.api;

public class ShortVersion
{
}
