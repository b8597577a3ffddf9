package callera.core.loc;

public class AllLanguagesPack
{
}
