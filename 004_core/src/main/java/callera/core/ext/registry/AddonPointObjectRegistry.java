package callera.core.ext.registry;

public class AddonPointObjectRegistry
{
}
