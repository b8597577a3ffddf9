package callera.core.io;

public class PlistHelper
{
}
