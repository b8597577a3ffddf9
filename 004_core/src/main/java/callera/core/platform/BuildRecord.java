package callera.core.platform;

public class BuildRecord
{
}
