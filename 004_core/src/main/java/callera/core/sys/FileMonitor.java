package callera.core.sys;

public class FileMonitor
{
}
