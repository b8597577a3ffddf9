package callera.app.comp.menus;

public class LazyDelayedMenu extends DelayedMenu
{
}
