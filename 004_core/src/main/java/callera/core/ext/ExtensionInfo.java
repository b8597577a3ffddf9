package callera.core.ext;

public class ExtensionInfo
{
}
