package callera.core.api.search;

public class DefaultCodeFindResult
{
}
