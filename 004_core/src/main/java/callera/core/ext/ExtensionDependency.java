package callera.core.ext;

public class ExtensionDependency
{
}
