package callera.app.api.nodes.select;

public interface NodeSelectionListener<L,B>
{
}
