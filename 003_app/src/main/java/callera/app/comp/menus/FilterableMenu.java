package callera.app.comp.menus;

public class FilterableMenu<E>
{
}
