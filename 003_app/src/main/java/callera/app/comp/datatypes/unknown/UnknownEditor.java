/*
 * An editor that only holds a message string: set stores it and getValue returns it.
 */
package callera.app.comp.datatypes.unknown;

import callera.app.comp.datatypes.InvalidEditor;
import callera.core.api.datatypes.properties.DataTypeProperties;

public class UnknownEditor extends InvalidEditor<String>
{
    public static UnknownEditor createEditor(DataTypeProperties props)
    {
        // The properties are ignored, so each editor starts with an empty message.
        return new UnknownEditor("");
    }

    public UnknownEditor(String msg)
    {
        super(msg);
    }

    @Override
    public void set(String t)
    {
        msg = t;
    }

    @Override
    public String getValue()
    {
        return msg;
    }
}
