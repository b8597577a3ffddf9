package callera.core.api.data;

public class MappedSelectionList
{
}
