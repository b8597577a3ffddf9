package callera.app.comp.datatypes.selection;

public class DropdownMappedSelectionEditor<T>
{
}
