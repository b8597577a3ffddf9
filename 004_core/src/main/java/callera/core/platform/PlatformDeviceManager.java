package callera.core.platform;

public interface PlatformDeviceManager
{
}
