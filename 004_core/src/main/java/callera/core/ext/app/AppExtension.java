package callera.core.ext.app;

public abstract class AppExtension
{
}
