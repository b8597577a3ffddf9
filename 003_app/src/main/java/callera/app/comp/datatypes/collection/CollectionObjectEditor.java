package callera.app.comp.datatypes.collection;

public class CollectionObjectEditor
{
}
