package callera.core.platform;

public class PlatformManager
{
}
