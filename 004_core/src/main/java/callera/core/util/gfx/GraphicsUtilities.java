package callera.core.util.gfx;

public class GraphicsUtilities
{
}
