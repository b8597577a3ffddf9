package callera.sw.core.lib.actor;

public class ActorInstance 
{
}
