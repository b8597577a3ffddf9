package callera.core.api.pnodes;

public class UnmodifiableBranch
{
}
