package callera.app.comp.menus;

public interface DelayedMenuContainer
{
}
