package callera.core.lib.code.design.field;

import callera.core.lib.code.design.ContextSet;
import callera.core.lib.code.gen.codemap.BasicCodeMap;
import callera.core.lib.code.gen.codemap.ColorCodeMap;
import callera.core.lib.code.gen.codemap.ReferenceCodeMap;

/**
 * The ways a block field can be filled in: a plugged block, typed code, a fixed choice, a colour,
 * a reference to a resource or scene object, a snippet variable, or nothing at all.
 */
public final class FieldInputTypes
{
	private FieldInputTypes() {}
	
	/**
	 * What typed text a code input accepts.
	 */
	public interface CodeConstraint
	{
		boolean verify(String text);
	}
	
	/** Not typed into: the field shows its text and is disabled. */
	public static final CodeConstraint CODE_INPUT_NONE = text -> true;
	/** Any text. */
	public static final CodeConstraint CODE_INPUT_TEXT = text -> true;
	/** A name of an object, such as a game attribute: any text that isn't blank. */
	public static final CodeConstraint CODE_INPUT_OBJECT = text -> !text.isBlank();
	/** A number. */
	public static final CodeConstraint CODE_INPUT_NUMBER = text -> text.trim().matches("-?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
	/** A whole number. */
	public static final CodeConstraint CODE_INPUT_INT = text -> text.trim().matches("-?\\d+");
	/** Picked from a list, never typed: the index of a fixed choice or the ID of a project's item. */
	public static final CodeConstraint CODE_INPUT_DROPDOWN = text -> text.matches("-?\\d+");
	
	public sealed interface FieldInputType permits BlockInput, ChoiceInput, CodeInput, ColorInput, NullInput, ReferenceInput, VariableInput
	{
	}
	
	/** A block plugged into the field; its value is the block. */
	public record BlockInput() implements FieldInputType {}
	
	/**
	 * One of a type's fixed choices, offered where the context set holds; its value is the id.
	 */
	public record ChoiceInput(String label, String id, BasicCodeMap codeMap, ContextSet context) implements FieldInputType {}
	
	/** Typed text; its value is the text. */
	public record CodeInput(CodeConstraint constraint, String defaultText) implements FieldInputType {}
	
	/** A colour picked by the chooser; its value is a java.awt.Color. */
	public record ColorInput(String label, Object chooser, ColorCodeMap codeMap) implements FieldInputType {}
	
	/** An empty field that generates nothing by itself. */
	public record NullInput() implements FieldInputType {}
	
	/**
	 * A resource or scene object of refType picked by the chooser, offered where the context set
	 * holds; its value is the ID.
	 */
	public record ReferenceInput(String label, Object chooser, String refType, ReferenceCodeMap codeMap, ContextSet context) implements FieldInputType {}
	
	/** A variable of the snippet; its value is the variable's ID. */
	public record VariableInput() implements FieldInputType {}
}
