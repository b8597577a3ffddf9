package callera.app.comp.propsheet;

public class PropertiesSheetSupport
{
}
