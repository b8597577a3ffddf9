package callera.core.util.git;

public class GitConfig
{
}
