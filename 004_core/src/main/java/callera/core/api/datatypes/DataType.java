package callera.core.api.datatypes;

public class DataType
{
}
