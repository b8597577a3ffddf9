package callera.app.comp.util;

public class PaintUtil
{
}
