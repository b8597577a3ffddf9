package callera.app.comp.util;

public class FileDropHelper
{
}
