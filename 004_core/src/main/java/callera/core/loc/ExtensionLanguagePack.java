package callera.core.loc;

public class ExtensionLanguagePack
{
}
