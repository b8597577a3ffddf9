package callera.core.ext;

public class ExtensionWrapper
{
}
