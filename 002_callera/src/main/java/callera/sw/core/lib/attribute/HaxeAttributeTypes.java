/*
 * Keeps one shared instance of each attribute type for Haxe's built-in values and for code. Each
 * is built with its tag, the Haxe type it compiles to, the ordered list of inputs a block field
 * may take, and a final flag. The value types get their parsing, saving and editing from their
 * classes in impl. CODE, CODE_BLOCK and VOID are plain AttributeType instances. CODE_BLOCK and
 * VOID take only a NullInput, so no value can be entered for them.
 */
package callera.sw.core.lib.attribute;

import static callera.core.lib.code.design.field.FieldInputTypes.CODE_INPUT_DROPDOWN;
import static callera.core.lib.code.design.field.FieldInputTypes.CODE_INPUT_INT;
import static callera.core.lib.code.design.field.FieldInputTypes.CODE_INPUT_NUMBER;
import static callera.core.lib.code.design.field.FieldInputTypes.CODE_INPUT_TEXT;

import java.util.List;

import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.design.field.FieldInputTypes.BlockInput;
import callera.core.lib.code.design.field.FieldInputTypes.CodeInput;
import callera.core.lib.code.design.field.FieldInputTypes.NullInput;
import callera.core.lib.code.design.field.FieldInputTypes.VariableInput;
import callera.sw.core.lib.attribute.impl.BooleanAT;
import callera.sw.core.lib.attribute.impl.DropdownAT;
import callera.sw.core.lib.attribute.impl.IntAT;
import callera.sw.core.lib.attribute.impl.ListAT;
import callera.sw.core.lib.attribute.impl.MapAT;
import callera.sw.core.lib.attribute.impl.NumberAT;
import callera.sw.core.lib.attribute.impl.ObjectAT;
import callera.sw.core.lib.attribute.impl.TextAT;

/**
 * The attribute types of Haxe's own values, and of code.
 */
public final class HaxeAttributeTypes
{
	/**
	 * The private constructor leaves the static fields as the only way to reach these types.
	 */
	private HaxeAttributeTypes() {}
	
	/**
	 * The number, int, text and object types include a typed code input whose second argument is
	 * its default text: "0" for numbers and empty for text. DROPDOWN accepts only a dropdown code
	 * input. INT, OBJECT, DROPDOWN and the last three types pass false as the final flag; the
	 * others pass true.
	 */
	public static final AttributeType
		BOOLEAN = new BooleanAT("boolean", "Bool", List.of(new BlockInput(), new VariableInput()), true),
		NUMBER = new NumberAT("number", "Float", List.of(new BlockInput(), new CodeInput(CODE_INPUT_NUMBER, "0"), new VariableInput()), true),
		INT = new IntAT("int", "Int", List.of(new BlockInput(), new CodeInput(CODE_INPUT_INT, "0"), new VariableInput()), false),
		TEXT = new TextAT("text", "String", List.of(new BlockInput(), new CodeInput(CODE_INPUT_TEXT, ""), new VariableInput()), true),
		LIST = new ListAT("list", "Array<Dynamic>", List.of(new BlockInput(), new VariableInput()), true),
		MAP = new MapAT("map", "Map<String, Dynamic>", List.of(new BlockInput(), new VariableInput()), true),
		OBJECT = new ObjectAT("object", "Dynamic", List.of(new BlockInput(), new CodeInput(CODE_INPUT_TEXT, ""), new VariableInput()), false),
		DROPDOWN = new DropdownAT("dropdown", "String", List.of(new CodeInput(CODE_INPUT_DROPDOWN, "")), false),
		// Haxe code typed as it is.
		CODE = new AttributeType("code", "Dynamic", List.of(new CodeInput(CODE_INPUT_TEXT, "")), false),
		// The blocks a wrapper holds.
		CODE_BLOCK = new AttributeType("code-block", "Void", List.of(new NullInput()), false),
		// What an action returns.
		VOID = new AttributeType("void", "Void", List.of(new NullInput()), false);
}
