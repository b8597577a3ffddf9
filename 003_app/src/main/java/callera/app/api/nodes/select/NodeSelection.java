package callera.app.api.nodes.select;

public class NodeSelection<L,B>
{
}
