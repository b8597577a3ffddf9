package callera.core.util.gfx;

public enum BlendMode
{
}
