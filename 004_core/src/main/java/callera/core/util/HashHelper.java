package callera.core.util;

public class HashHelper
{
}
