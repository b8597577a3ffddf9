package callera.core.util;

public class CodesignHelper
{
}
