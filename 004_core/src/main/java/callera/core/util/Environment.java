package callera.core.util;

public class Environment
{
}
