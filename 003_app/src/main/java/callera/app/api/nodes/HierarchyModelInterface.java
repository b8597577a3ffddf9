package callera.app.api.nodes;

public class HierarchyModelInterface<L,B>
{
}
