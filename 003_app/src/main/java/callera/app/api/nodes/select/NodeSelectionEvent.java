package callera.app.api.nodes.select;

public class NodeSelectionEvent<L,B>
{
}
