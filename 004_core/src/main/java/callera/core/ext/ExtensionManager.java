package callera.core.ext;

public class ExtensionManager
{
}
