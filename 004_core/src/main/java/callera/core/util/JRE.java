package callera.core.util;

public class JRE
{
}
