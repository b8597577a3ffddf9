package callera.core.platform;

public abstract class Platform
{
}
