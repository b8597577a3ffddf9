package callera.core.io.attribute;

public class AttributeValues
{
}
