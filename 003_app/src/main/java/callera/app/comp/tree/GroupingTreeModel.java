package callera.app.comp.tree;

public class GroupingTreeModel<T,C>
{
}
