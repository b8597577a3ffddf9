package callera.core.io.scan;

public abstract class DefaultSubScanner
{
}
