package callera.core.ext;

public class ExtensionDependencyManager
{
}
