package callera.core.util;

public class ColorUtil
{
}
