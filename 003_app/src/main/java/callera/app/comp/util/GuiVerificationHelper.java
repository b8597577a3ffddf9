package callera.app.comp.util;

public class GuiVerificationHelper
{
}
