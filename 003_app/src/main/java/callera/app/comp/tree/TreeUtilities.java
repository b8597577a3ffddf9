package callera.app.comp.tree;

public class TreeUtilities
{
}
