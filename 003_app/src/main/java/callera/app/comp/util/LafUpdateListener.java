package callera.app.comp.util;

public interface LafUpdateListener
{
}
