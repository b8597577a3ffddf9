package callera.core.api.datatypes.properties;

public class PropertyKey
{
}
