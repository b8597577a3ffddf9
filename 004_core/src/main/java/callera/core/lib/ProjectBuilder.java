package callera.core.lib;

public class ProjectBuilder
{
}
