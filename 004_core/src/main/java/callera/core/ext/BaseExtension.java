package callera.core.ext;

public abstract class BaseExtension
{
}
