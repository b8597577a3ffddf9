package callera.core.platform.config;

public abstract class LaunchConfig
{
}
