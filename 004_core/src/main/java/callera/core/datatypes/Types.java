/*
 * Holds a single shared list of the built-in data types, while each type itself is a static
 * constant that code can use directly. The list starts empty and is filled only when addBasicTypes
 * is called.
 */
package callera.core.datatypes;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import callera.core.api.datatypes.DataType;

/**
 * The built-in data types.
 */
public final class Types
{
	/**
	 * This is built before the type constants below are set, which works because the constructor
	 * reads none of them.
	 */
	private static final Types instance = new Types();

	private final List<DataType<?>> types = new ArrayList<>();

	private Types() {}

	public static Types get()
	{
		return instance;
	}

	/**
	 * Registers the built-in types, once at start.
	 */
	public void addBasicTypes()
	{
		// Each call appends again, so calling it a second time lists every type twice.
		types.addAll(List.of(_String, _Bool, _Int, _Float, _Color, _FilePath, _BoolSelection, _IntSelection, _StringSelection));
	}

	public static final StringType _String = new StringType();
	public static final DataType<Boolean> _Bool = new DataType<>() {};
	public static final DataType<Integer> _Int = new DataType<>() {};
	public static final DataType<Double> _Float = new DataType<>() {};
	public static final DataType<Color> _Color = new DataType<>() {};
	/**
	 * The path of a file or folder, as text.
	 */
	public static final DataType<String> _FilePath = new DataType<>() {};

	public static final SelectionType<Boolean> _BoolSelection = new SelectionType<>();
	public static final SelectionType<Integer> _IntSelection = new SelectionType<>();
	public static final SelectionType<String> _StringSelection = new SelectionType<>();
}
