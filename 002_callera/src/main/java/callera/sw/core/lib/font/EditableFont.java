package callera.sw.core.lib.font;

public class EditableFont 
{
}
