package callera.core;

public class ExternalAppPaths
{
}
