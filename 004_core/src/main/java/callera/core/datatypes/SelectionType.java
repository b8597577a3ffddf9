package callera.core.datatypes;

import callera.core.api.datatypes.DataType;

/**
 * A value chosen from a list of labelled choices.
 */
public class SelectionType<T> extends DataType<T>
{
}
