package callera.sw.core.lib.atlas;

public class Atlas 
{
}
