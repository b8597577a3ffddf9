package callera.sw.core.lib.game;

public class GameAttributeWriter 
{
}
