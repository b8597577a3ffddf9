package callera.app.api.datatypes;

/**
 * The sheet a data editor is placed on.
 */
public interface EditorSheet
{
}
