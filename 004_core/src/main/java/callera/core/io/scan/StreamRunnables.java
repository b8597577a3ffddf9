package callera.core.io.scan;

public class StreamRunnables
{
}
