package callera.core.api.search;

public interface CodeFindResult
{
}
