package callera.app.comp.dnd;

public interface HoverListener
{
}
