package callera.core.ext.engine;

public abstract class ExtensionInstance
{
}
