package callera.core.platform;

public interface LocalExporter
{
}
