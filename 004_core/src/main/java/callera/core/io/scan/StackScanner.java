package callera.core.io.scan;

public class StackScanner
{
}
