package callera.sw.core.lib.background;

public class EditableBackground 
{
}
