package callera.core.datatypes;

import java.awt.Color;

import callera.core.api.datatypes.DataType;

/**
 * The built-in data types.
 */
public final class Types
{
	private Types() {}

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
