package callera.core.api.pnodes;

public class HierarchyModel
{
}
