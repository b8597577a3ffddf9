package callera.core.util.sort;

public class NaturalOrderComparator
{
}
