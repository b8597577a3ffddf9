package callera.core.ext.engine;

public class EngineExtension
{
}
