package callera.core.lib.code.gen;

import java.awt.Color;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.design.Context;
import callera.core.lib.code.design.block.IBlock;
import callera.core.lib.code.design.block.IField;
import callera.core.lib.code.design.field.FieldInputTypes;
import callera.core.lib.code.gen.SpecialCodeElement.HashReplaceElement;
import callera.core.lib.code.gen.SpecialCodeElement.SubElementReference;
import callera.core.lib.code.gen.SpecialCodeElement.TextElement;
import callera.core.lib.code.gen.ref.ElementReference;
import callera.core.lib.code.gen.ref.ReferenceResolver;
import callera.core.lib.code.snippet.BehaviorEvent;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.code.snippet.Variable;
import callera.sw.app.editors.snippet.designer.dropdown.DropdownData;
import callera.sw.core.lib.attribute.HaxeAttributeTypes;
import callera.sw.core.lib.snippet.SWSnippetType;
import callera.sw.core.lib.snippet.designer.Definitions;
import callera.sw.core.lib.snippet.designer.ast.AstAnchor;
import callera.sw.core.lib.snippet.designer.ast.AstBlock;
import callera.sw.core.lib.snippet.designer.ast.AstEditArea;
import callera.sw.core.lib.snippet.designer.ast.AstGroup;
import callera.sw.core.lib.snippet.designer.ast.BlockReference;
import callera.sw.core.platform.haxe.sourcemap.HXSourceReference;

/**
 * Writes a design-mode snippet as a Haxe class. Each block's code generator writes into the
 * builder; the builder keeps the block being written, its current field, the indentation and the
 * line, and can note the lines each block's code spans, so that compiler errors can be traced
 * back to blocks.
 * <p>
 * The class holds the snippet's variables, the template's constructor, an init function that
 * registers the events' listeners, and the code of every enabled event.
 */
public class CodeBuilder
{
	private static final Logger log = Logger.getLogger(CodeBuilder.class);
	
	/**
	 * Lines of the written code, from startLine to endLine, counted from 1.
	 */
	public record CodeRange(int startLine, int endLine)
	{
		public boolean contains(HXSourceReference ref)
		{
			return ref.getStartingLine() >= startLine && ref.getStartingLine() <= endLine;
		}
	}
	
	/**
	 * The lines the code of one block spans.
	 */
	public record CodeRangeAndSource(CodeRange range, BlockReference source) {}
	
	public record CodeRanges(List<CodeRangeAndSource> rangeAndSources) {}
	
	/**
	 * The event whose code is being written.
	 */
	public static final class EventGroup
	{
		public final BehaviorEvent event;
		
		public EventGroup(BehaviorEvent event)
		{
			this.event = event;
		}
	}
	
	/**
	 * What holds where code is being written.
	 */
	public static final class GenContext
	{
		/** The event being written; null outside events. */
		public EventGroup eventGroup;
		/** The function names of the events, by event ID. */
		public final Map<Integer, String> namedEvents = new HashMap<>();
		/** Whether changes of attributes are to be told to the engine (propertyChanged). */
		public boolean shouldGeneratePropertyChanged;
		/** The guard names the enclosing blocks hold: the GUARD contexts they give. */
		public final Set<String> currentGuards = new HashSet<>();
	}
	
	private static final class Frame
	{
		final IBlock block;
		int field;
		
		Frame(IBlock block)
		{
			this.block = block;
		}
	}
	
	public Snippet snippet;
	public final GenContext context = new GenContext();
	protected ReferenceResolver refResolver;
	
	private final StringBuilder out = new StringBuilder();
	private int indent;
	private boolean lineStart = true;
	private boolean openBrace;
	private int line = 1;
	private boolean success = true;
	private boolean exceptional;
	private final Deque<Frame> blocks = new ArrayDeque<>();
	private BlockReference.MutableBlockReference ref;
	private List<CodeRangeAndSource> ranges;
	
	//---------------------------------------------------------------------------------------
	// Templates
	
	/**
	 * Splits a code template into its parts: text, "~" (the next field), "#{n}" (field n) and
	 * "${id}" (a code element by id). A '#' or '$' not starting such a part is text.
	 */
	public static CodeElementList split(String code)
	{
		return split(code, Map.of());
	}
	
	/**
	 * As split(String), with "${id}" looked up in subElements first, when the code is written.
	 */
	public static CodeElementList split(String code, Map<String, CodeElement> subElements)
	{
		List<CodeElement> parts = new ArrayList<>();
		StringBuilder text = new StringBuilder();
		int tildes = 0;
		int i = 0;
		while(i < code.length())
		{
			char c = code.charAt(i);
			int close = (c == '#' || c == '$') && i + 1 < code.length() && code.charAt(i + 1) == '{' ? code.indexOf('}', i + 2) : -1;
			CodeElement part = null;
			int next = i + 1;
			if(c == '~')
			{
				part = new HashReplaceElement(tildes++, true);
			}
			else if(close != -1)
			{
				String inner = code.substring(i + 2, close);
				if(c == '$')
					part = new SubElementReference(inner, subElements);
				else if(!inner.isEmpty() && inner.chars().allMatch(Character::isDigit))
					part = new HashReplaceElement(Integer.parseInt(inner), false);
				if(part != null)
					next = close + 1;
			}
			if(part == null)
			{
				text.append(c);
			}
			else
			{
				if(!text.isEmpty())
					parts.add(new TextElement(text.toString()));
				text.setLength(0);
				parts.add(part);
			}
			i = next;
		}
		if(!text.isEmpty())
			parts.add(new TextElement(text.toString()));
		return new CodeElementList(parts);
	}
	
	//---------------------------------------------------------------------------------------
	// Whole snippets
	
	/**
	 * The snippet as a Haxe class. Blocks that can't be written are noted (see wasSuccess); if
	 * writing throws, what was written so far is returned (see failedExceptionally).
	 */
	public String writeToString(Snippet s)
	{
		start(s);
		context.shouldGeneratePropertyChanged = true;
		try
		{
			writeClass(s);
		}
		catch(RuntimeException e)
		{
			log.error("Failed to write the code of " + s.getName(), e);
			exceptional = true;
			success = false;
		}
		return out.toString();
	}
	
	/**
	 * Writes the snippet as writeToString does, noting the lines of every block's code.
	 */
	public CodeRanges determineCodeRanges(Snippet s)
	{
		ranges = new ArrayList<>();
		try
		{
			writeToString(s);
			return new CodeRanges(List.copyOf(ranges));
		}
		finally
		{
			ranges = null;
		}
	}
	
	/**
	 * The given blocks of the snippet as statements, one after another.
	 */
	protected String writeBlocksToString(Snippet s, List<? extends IBlock> statements)
	{
		start(s);
		try
		{
			writeStatements(statements);
		}
		catch(RuntimeException e)
		{
			log.error("Failed to write the code of blocks of " + s.getName(), e);
			exceptional = true;
			success = false;
		}
		return out.toString();
	}
	
	private void start(Snippet s)
	{
		snippet = s;
		refResolver = new SWRefResolver(s);
		out.setLength(0);
		indent = 0;
		lineStart = true;
		openBrace = false;
		line = 1;
		success = true;
		exceptional = false;
		blocks.clear();
		context.eventGroup = null;
		context.namedEvents.clear();
		context.currentGuards.clear();
	}
	
	public boolean wasSuccess()
	{
		return success;
	}
	
	public boolean failedExceptionally()
	{
		return exceptional;
	}
	
	/**
	 * Notes that the code being written is wrong.
	 */
	public void error()
	{
		success = false;
	}
	
	private record EventAnchor(BehaviorEvent event, AstAnchor anchor, AstBlock head) {}
	
	private void writeClass(Snippet s)
	{
		DesignModeTemplate template = s.getDesignModeTemplate();
		List<EventAnchor> eventAnchors = findEventAnchors(s);
		
		if(!s.getPackageName().isEmpty())
			append("package " + s.getPackageName() + ";").nl().nl();
		
		Set<String> imports = new LinkedHashSet<>();
		for(String i : template.getImports())
			imports.add("import " + i + ";");
		for(EventAnchor ea : eventAnchors)
			collectImports(ea.head(), imports);
		for(String i : imports)
			append(i).nl();
		nl();
		
		append("class " + s.getClassName());
		if(template.getSuperClass() != null)
			append(" extends " + template.getSuperClass());
		nl().append("{").nl();
		
		for(Variable v : s.getVariables().values().stream().sorted(Variable.ORDER_COMPARATOR).toList())
		{
			// Actor snippets have their actor from the superclass.
			if(s.getType() == SWSnippetType.ACTOR && v.getName().equals("actor"))
				continue;
			append("public var " + v.getName() + ":" + v.getType().getFullHaxeClassname() + ";").nl();
		}
		nl().append(template.getConstructor(s.getClassName())).nl().nl();
		
		Set<String> usedNames = new HashSet<>();
		for(BehaviorEvent e : s.getSortedEvents())
		{
			String name = e.getDisplayName().replaceAll("[^A-Za-z0-9]", "");
			if(!usedNames.add(name))
			{
				name = name + e.getID();
				usedNames.add(name);
			}
			context.namedEvents.put(e.getID(), name);
		}
		
		append(template.getInitHeader()).nl().append("{");
		for(EventAnchor ea : eventAnchors)
		{
			if(unwrap(ea.head().getDefinition().codeGenerator) instanceof Definitions.EventDefinition eventDef)
			{
				context.eventGroup = new EventGroup(ea.event());
				nl();
				blocks.push(new Frame(ea.head()));
				try
				{
					eventDef.addListener(this);
				}
				finally
				{
					blocks.pop();
				}
			}
		}
		nl().append("}").nl();
		
		for(EventAnchor ea : eventAnchors)
		{
			context.eventGroup = new EventGroup(ea.event());
			nl();
			writeAnchor(ea.event(), ea.anchor());
			nl();
		}
		context.eventGroup = null;
		
		append("}").nl();
	}
	
	/**
	 * The anchors of the enabled events that start with an event block not commented out, in
	 * event order.
	 */
	private static List<EventAnchor> findEventAnchors(Snippet s)
	{
		List<EventAnchor> found = new ArrayList<>();
		for(BehaviorEvent e : s.getSortedEvents())
		{
			if(!e.isEnabled() || !(s.getDesignSource().getEvent(e.getID()) instanceof AstEditArea area))
				continue;
			for(AstAnchor a : area.getAllAnchors())
			{
				if(!a.root.isEmpty() && a.root.getFirst() instanceof AstBlock head && head.isEvent() && !head.isCommented())
					found.add(new EventAnchor(e, a, head));
			}
		}
		return found;
	}
	
	private static CodeElement unwrap(CodeElement ce)
	{
		while(ce instanceof CodeElementWrapper w)
			ce = w.getInternal();
		return ce;
	}
	
	/**
	 * "using" lines and static imports the blocks need, from their required contexts.
	 */
	private void collectImports(IBlock b, Set<String> imports)
	{
		for(Context c : b.getDefinition().requiredContext)
		{
			if(c.kind() == Context.Kind.USING)
				imports.add("using " + c.value() + ";");
			else if(c.kind() == Context.Kind.STATICIMPORT)
				imports.add("import " + c.value() + ".*;");
		}
		for(IField f : b.getFields())
			if(f.getInputValue() instanceof IBlock nested)
				collectImports(nested, imports);
		for(IBlock child : childBlocks(b))
			collectImports(child, imports);
	}
	
	/**
	 * The anchor's blocks, their references starting at the anchor as the designer's are.
	 */
	private void writeAnchor(BehaviorEvent e, AstAnchor anchor)
	{
		if(ranges != null)
		{
			ref = new BlockReference.MutableBlockReference();
			ref.anchor(e.getID(), anchor.id);
			ref.descend();
		}
		try
		{
			writeStatements(anchor.root.getBlocks());
		}
		finally
		{
			ref = null;
		}
	}
	
	/**
	 * The blocks a wrapper or event holds. Blocks of the design tree are known here; builders of
	 * other blocks give theirs.
	 */
	protected List<? extends IBlock> childBlocks(IBlock block)
	{
		return block.getChildGroup() instanceof AstGroup g ? g.getBlocks() : List.of();
	}
	
	private void writeStatements(List<? extends IBlock> statements)
	{
		if(ref != null)
			ref.descend();
		boolean first = true;
		for(int i = 0; i < statements.size(); i++)
		{
			IBlock b = statements.get(i);
			if(ref != null)
				ref.setLastIndex(i);
			if(b.isCommented())
				continue;
			if(!first)
				nl();
			first = false;
			writeBlock(b);
		}
		if(ref != null)
			ref.ascend();
	}
	
	/**
	 * Writes one block through its code generator.
	 */
	public void writeBlock(IBlock b)
	{
		int startLine = line;
		blocks.push(new Frame(b));
		if(ref != null)
			ref.descend();
		// Taken after descending: a copy names the node whose children are walked, here the block.
		BlockReference at = ref != null ? ref.copy() : null;
		try
		{
			if(b.getDefinition().codeGenerator == null || (b.getDefinition().known && !b.isKnownAndWellFormed()))
			{
				error();
				append("/* " + b.getDefinition().tag + " can't be written */");
			}
			else
			{
				b.getDefinition().codeGenerator.toCode(this);
			}
		}
		finally
		{
			blocks.pop();
			if(ref != null)
				ref.ascend();
		}
		if(at != null)
			ranges.add(new CodeRangeAndSource(new CodeRange(startLine, line), at));
	}
	
	//---------------------------------------------------------------------------------------
	// Writing
	
	/**
	 * Writes the text; its line breaks start new lines at the current indentation. A line that
	 * ends with "{" indents the lines after it, and a line starting with "}" is moved back out.
	 */
	public CodeBuilder append(String s)
	{
		int from = 0;
		while(true)
		{
			int nl = s.indexOf('\n', from);
			String part = nl == -1 ? s.substring(from) : s.substring(from, nl);
			if(!part.isEmpty())
			{
				if(lineStart)
				{
					if(part.stripLeading().startsWith("}") && indent > 0)
						indent--;
					out.append("\t".repeat(indent));
					lineStart = false;
				}
				out.append(part);
				if(!part.isBlank())
					openBrace = part.stripTrailing().endsWith("{");
			}
			if(nl == -1)
				return this;
			nl();
			from = nl + 1;
		}
	}
	
	public CodeBuilder append(int i)
	{
		return append(String.valueOf(i));
	}
	
	public CodeBuilder append(CodeElement ce)
	{
		ce.toCode(this);
		return this;
	}
	
	public CodeBuilder appendIf(boolean condition, String s)
	{
		return condition ? append(s) : this;
	}
	
	public CodeBuilder nl()
	{
		if(!lineStart && openBrace)
			indent++;
		openBrace = false;
		out.append('\n');
		line++;
		lineStart = true;
		return this;
	}
	
	public CodeBuilder increaseindent()
	{
		indent++;
		return this;
	}
	
	public CodeBuilder decreaseindent()
	{
		indent--;
		return this;
	}
	
	//---------------------------------------------------------------------------------------
	// The block being written
	
	/**
	 * The block whose code is being written.
	 */
	public IBlock peekBlock()
	{
		return blocks.peek().block;
	}
	
	/**
	 * The blocks being written, innermost first.
	 */
	public List<IBlock> getCurrentBlockStack()
	{
		return blocks.stream().map(f -> f.block).toList();
	}
	
	/**
	 * The field "~" fills in next: the first at the start of a block.
	 */
	public int currentFieldIndex()
	{
		return blocks.peek().field;
	}
	
	public IField getCurrentField()
	{
		return peekBlock().getField(currentFieldIndex());
	}
	
	public void nextField()
	{
		blocks.peek().field++;
	}
	
	public CodeBuilder fillinAt(int index)
	{
		return fillinAt(index, null);
	}
	
	/**
	 * Writes the code of a field of the block: the plugged block, the typed code as the field's
	 * type (or asType) has it, the choice, reference or colour through the type's code map, the
	 * variable's name, or the blocks a code-block field holds.
	 *
	 * @param asType the type the code is wanted as; null for the field's own type
	 */
	public CodeBuilder fillinAt(int index, AttributeType asType)
	{
		IBlock b = peekBlock();
		if(index < 0 || index >= b.getFields().length)
		{
			error();
			return append("/* missing field " + index + " */");
		}
		AttributeType type = b.getDefinition().known ? b.getDefinition().fields[index] : HaxeAttributeTypes.OBJECT;
		AttributeType wanted = asType != null ? asType : type;
		IField field = b.getField(index);
		Object value = field.getInputValue();
		if(ref != null)
			ref.setLastIndex(type == HaxeAttributeTypes.CODE_BLOCK ? -1 : index);
		
		if(type == HaxeAttributeTypes.CODE_BLOCK)
		{
			writeChildGroup(b);
		}
		else if(value instanceof IBlock nested)
		{
			AttributeType returned = nested.getDefinition().returnType;
			boolean toText = wanted.getFullHaxeClassname().equals("String") && !returned.getFullHaxeClassname().equals("String") && !returned.isDynamic();
			appendIf(toText, "(\"\" + ");
			writeBlock(nested);
			appendIf(toText, ")");
		}
		else if(type == HaxeAttributeTypes.DROPDOWN && b.getDefinition().dropdowns != null && b.getDefinition().dropdowns[index] != null)
		{
			writeDropdown(b.getDefinition().dropdowns[index], value);
		}
		else if(field.getInputType() == FieldInputTypes.CodeInput.class && value instanceof String text)
		{
			append(wanted.toHaxeLiteral(text));
		}
		else if(field.getInputType() == FieldInputTypes.VariableInput.class && value instanceof Integer id && snippet.getVariables().get(id) instanceof Variable v)
		{
			append(v.getName());
		}
		else if(field.getInputType() != FieldInputTypes.NullInput.class || type.nullInput == null)
		{
			// A field that may stay empty writes nothing when it is.
			writeTypedInput(type, field.getInputType(), value);
		}
		return this;
	}
	
	private void writeTypedInput(AttributeType type, Class<? extends FieldInputTypes.FieldInputType> inputType, Object value)
	{
		switch(type.determineInput(inputType, value))
		{
			case FieldInputTypes.ChoiceInput c -> c.codeMap().toCode(this);
			case FieldInputTypes.ColorInput c when value instanceof Color color -> c.codeMap().toCode(this, color);
			case FieldInputTypes.ReferenceInput r when value instanceof Integer id && refResolver.resolve(r.refType(), id) instanceof ElementReference er ->
				r.codeMap().toCode(this, er);
			case null, default ->
			{
				error();
				append("null");
			}
		}
	}
	
	/**
	 * A dropdown holds the index of its choice as text, or the ID of a variable.
	 */
	private void writeDropdown(DropdownData dropdown, Object value)
	{
		int selection = value instanceof String s && s.matches("-?\\d+") ? Integer.parseInt(s) : -1;
		if(dropdown.containsVariable())
		{
			if(snippet.getVariables().get(selection) instanceof Variable v)
			{
				append(v.getName());
				return;
			}
		}
		else if(dropdown.getFixedCode() != null && selection >= 0 && selection < dropdown.getFixedCode().length)
		{
			append(dropdown.getFixedCode()[selection]);
			return;
		}
		else if(value instanceof String s && !s.isEmpty())
		{
			append(s);
			return;
		}
		error();
		append("null");
	}
	
	/**
	 * The blocks a wrapper holds, with the guards it gives in force.
	 */
	private void writeChildGroup(IBlock b)
	{
		Set<String> added = new HashSet<>();
		for(Context c : b.getDefinition().innerContext)
			if(c.kind() == Context.Kind.GUARD && context.currentGuards.add(c.value()))
				added.add(c.value());
		try
		{
			writeStatements(childBlocks(b));
		}
		finally
		{
			context.currentGuards.removeAll(added);
		}
	}
}
