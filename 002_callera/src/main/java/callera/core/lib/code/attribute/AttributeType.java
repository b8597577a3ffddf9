package callera.core.lib.code.attribute;

import java.awt.Color;
import java.util.List;

import callera.core.lib.ResourceType;
import callera.core.lib.code.attribute.api.AttributeEditor;
import callera.core.lib.code.attribute.api.AttributeValue;
import callera.core.lib.code.attribute.api.MbsSerializer;
import callera.core.lib.code.attribute.api.SimpleSerializer;
import callera.core.lib.code.design.Context;
import callera.core.lib.code.design.ContextSet;
import callera.core.lib.code.design.ScopedContextSet;
import callera.core.lib.code.design.block.IBlock;
import callera.core.lib.code.design.block.IField;
import callera.core.lib.code.design.field.FieldInputTypes.BlockInput;
import callera.core.lib.code.design.field.FieldInputTypes.ChoiceInput;
import callera.core.lib.code.design.field.FieldInputTypes.CodeInput;
import callera.core.lib.code.design.field.FieldInputTypes.ColorInput;
import callera.core.lib.code.design.field.FieldInputTypes.FieldInputType;
import callera.core.lib.code.design.field.FieldInputTypes.NullInput;
import callera.core.lib.code.design.field.FieldInputTypes.ReferenceInput;
import callera.core.lib.code.design.field.FieldInputTypes.VariableInput;
import callera.core.lib.code.gen.ref.ReferenceResolver;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.code.snippet.Variable;
import callera.core.loc.LanguagePack;

/**
 * The type of a block field, a block's result or a snippet variable: its tag in files, its Haxe
 * type and the ways a field of the type can be filled in. Types that hold a value (variables of
 * them have one) give it through value(); the base type holds none.
 */
public class AttributeType
{
	private static final LanguagePack lang = LanguagePack.get();
	
	private final String tag;
	private final String haxeClass;
	private final List<FieldInputType> inputs;
	private final boolean variableType;
	
	/** The block input, or null when no block may be plugged in. */
	public final BlockInput blockInput;
	/** The null input, or null when the field can't be left empty. */
	public final NullInput nullInput;
	/** The code input, or null when nothing can be typed in. */
	public final CodeInput codeInput;
	
	/**
	 * @param variableType whether snippet variables and game attributes can be of this type
	 */
	public AttributeType(String tag, String haxeClass, List<? extends FieldInputType> inputs, boolean variableType)
	{
		this.tag = tag;
		this.haxeClass = haxeClass;
		this.inputs = List.copyOf(inputs);
		this.variableType = variableType;
		this.blockInput = first(BlockInput.class);
		this.nullInput = first(NullInput.class);
		this.codeInput = first(CodeInput.class);
	}
	
	private <T extends FieldInputType> T first(Class<T> c)
	{
		for(FieldInputType input : inputs)
			if(c.isInstance(input))
				return c.cast(input);
		return null;
	}
	
	public String getTag()
	{
		return tag;
	}
	
	public String getDisplayName()
	{
		return lang.get("attribute.type." + tag);
	}
	
	public String getFullHaxeClassname()
	{
		return haxeClass;
	}
	
	/**
	 * The Haxe type without its package: "com.callera.models.Actor" gives "Actor".
	 */
	public String getSimpleHaxeClassname()
	{
		int generic = haxeClass.indexOf('<');
		String base = generic == -1 ? haxeClass : haxeClass.substring(0, generic);
		return haxeClass.substring(base.lastIndexOf('.') + 1);
	}
	
	public List<FieldInputType> getInputs()
	{
		return inputs;
	}
	
	public boolean isVariableType()
	{
		return variableType;
	}
	
	/**
	 * The resource type whose resources the values point at; null for other types.
	 */
	public ResourceType getResourceType()
	{
		return null;
	}
	
	public AttributeValue value()
	{
		return null;
	}
	
	public SimpleSerializer simpleSerializer()
	{
		return null;
	}
	
	public MbsSerializer mbs()
	{
		return null;
	}
	
	public AttributeEditor editor()
	{
		return null;
	}
	
	public boolean holdsValue()
	{
		return value() != null;
	}
	
	public boolean usesSimpleSerialization()
	{
		return simpleSerializer() != null;
	}
	
	/**
	 * A value that is written as more than one string, such as a list.
	 */
	public boolean usesComplexSerialization()
	{
		return holdsValue() && !usesSimpleSerialization();
	}
	
	public boolean hasEditor()
	{
		return editor() != null;
	}
	
	/**
	 * The type this one converts to without a cast, as Int does to Float; null when none.
	 */
	protected AttributeType getHxSuperclass()
	{
		return null;
	}
	
	/**
	 * Whether other is a Haxe supertype of this type.
	 */
	public boolean isHxSuperclass(AttributeType other)
	{
		for(AttributeType t = getHxSuperclass(); t != null; t = t.getHxSuperclass())
			if(t == other)
				return true;
		return false;
	}
	
	public boolean isDynamic()
	{
		return haxeClass.equals("Dynamic");
	}
	
	public boolean isVoid()
	{
		return haxeClass.equals("Void");
	}
	
	/**
	 * Whether a block returning the type can be plugged into a field of this type: the same or a
	 * converting Haxe type, or either side Dynamic.
	 */
	public boolean fieldCanAcceptType(AttributeType returnType)
	{
		if(returnType == null || returnType.isVoid() || blockInput == null)
			return false;
		return returnType == this || isDynamic() || returnType.isDynamic() || returnType.isHxSuperclass(this)
			|| haxeClass.equals(returnType.haxeClass);
	}
	
	/**
	 * The input of this type a field filled in that way uses: the choice with the given id, or
	 * the type's input of that kind. Null when the type has none.
	 */
	public FieldInputType determineInput(Class<? extends FieldInputType> inputType, Object inputValue)
	{
		for(FieldInputType input : inputs)
		{
			if(input.getClass() != inputType)
				continue;
			if(input instanceof ChoiceInput choice && !choice.id().equals(inputValue))
				continue;
			return input;
		}
		return null;
	}
	
	/**
	 * Why a field of this type may not hold what it holds, or null when it may.
	 */
	public String getInputInvalidReason(Snippet snippet, ReferenceResolver refs, ScopedContextSet context, IField field, boolean enabled)
	{
		Object value = field.getInputValue();
		FieldInputType input = determineInput(field.getInputType(), value);
		if(input == null)
			return field.getInputType() == NullInput.class ? lang.get("blockerror.field.empty") : lang.get("blockerror.field.input", getDisplayName());
		
		return switch(input)
		{
			case BlockInput b -> value instanceof IBlock block && fieldCanAcceptType(block.getDefinition().returnType) ? null
				: lang.get("blockerror.field.block", getDisplayName());
			case CodeInput c -> value instanceof String text && c.constraint().verify(text) ? null
				: lang.get("blockerror.field.code", getDisplayName());
			case ChoiceInput c -> available(c.context(), context) ? null : lang.get("blockerror.field.context", c.label());
			case ReferenceInput r -> !(value instanceof Integer id) || refs.resolve(r.refType(), id) == null ? lang.get("blockerror.field.reference", getDisplayName())
				: available(r.context(), context) ? null : lang.get("blockerror.field.context", r.label());
			case ColorInput c -> value instanceof Color ? null : lang.get("blockerror.field.code", getDisplayName());
			case VariableInput v -> value instanceof Integer id && snippet.getVariables().get(id) instanceof Variable var && fieldCanAcceptType(var.getType()) ? null
				: lang.get("blockerror.field.variable");
			case NullInput n -> null;
		};
	}
	
	private static boolean available(ContextSet needed, ScopedContextSet context)
	{
		for(Context c : needed)
			if(!context.hasContext(c))
				return false;
		return true;
	}
	
	/**
	 * Typed text of a code input as Haxe: text types become string literals, others are written
	 * as they are.
	 */
	public String toHaxeLiteral(String text)
	{
		return haxeClass.equals("String") ? quote(text) : text;
	}
	
	/**
	 * A Haxe string literal of the text.
	 */
	public static String quote(String text)
	{
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t") + "\"";
	}
	
	@Override
	public String toString()
	{
		return tag;
	}
}
