package callera.app.comp.util;

public class SwingUtilities4
{
}
