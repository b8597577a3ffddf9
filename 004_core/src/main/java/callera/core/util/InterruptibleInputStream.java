package callera.core.util;

public class InterruptibleInputStream
{
}
