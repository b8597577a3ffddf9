package callera.core;

public class DefaultComponents
{
}
