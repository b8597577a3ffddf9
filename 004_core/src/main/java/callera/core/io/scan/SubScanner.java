package callera.core.io.scan;

public interface SubScanner
{
}
