package callera.core.ext.net;

public class NetExtension
{
}
