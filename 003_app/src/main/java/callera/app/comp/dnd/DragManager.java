package callera.app.comp.dnd;

public class DragManager
{
}
