package callera.sw.core.lib.snippet.designer.block;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import callera.core.issues.Issue;
import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.customblock.CustomBlock;
import callera.core.lib.code.design.Context;
import callera.core.lib.code.design.Definition;
import callera.core.lib.code.design.ScopedContextSet;
import callera.core.lib.code.design.field.FieldInputTypes;
import callera.core.lib.code.gen.SWRefResolver;
import callera.core.lib.code.gen.UnknownBlockElement;
import callera.core.lib.code.gen.ref.ReferenceResolver;
import callera.core.lib.code.snippet.BehaviorEvent;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.code.snippet.Variable;
import callera.sw.core.lib.snippet.designer.ast.AstAnchor;
import callera.sw.core.lib.snippet.designer.ast.AstBlock;
import callera.sw.core.lib.snippet.designer.ast.AstEditArea;
import callera.sw.core.lib.snippet.designer.ast.AstFieldValue;
import callera.sw.core.lib.snippet.designer.ast.AstGroup;
import callera.sw.core.lib.snippet.designer.ast.BlockReference;
import callera.sw.core.lib.snippet.designer.ast.SnippetSource;
import callera.sw.core.lib.snippet.designer.codebuilder.errors.AndroidConstantError;
import callera.sw.core.lib.snippet.designer.errors.BadFieldCountError;
import callera.sw.core.lib.snippet.designer.errors.DeprecatedBlockError;
import callera.sw.core.lib.snippet.designer.errors.DrawingWithoutShapeError;
import callera.sw.core.lib.snippet.designer.errors.DuplicateIdentifierError;
import callera.sw.core.lib.snippet.designer.errors.InvalidFieldError;
import callera.sw.core.lib.snippet.designer.errors.OldFileFormatError;
import callera.sw.core.lib.snippet.designer.errors.UnknownBlockError;

/**
 * Walks a snippet's design-mode AST and appends every problem it finds to a caller-supplied issue
 * list. The list is never cleared, so issues from earlier calls stay in it.
 */
public class BlockErrorMapper
{
	/**
	 * Mutable state shared by the whole walk. blockReference is moved in place by descend, next
	 * and ascend, so every recursive step must leave it at the depth where it found it.
	 */
	private static final class ErrorMapperInternalContext
	{
		private final BlockReference.MutableBlockReference blockReference;
		private final Snippet snippet;
		private final ReferenceResolver refResolver;
		private final List<Issue> issues;
		private final ErrorMapperContext externalAccess;
		private final ScopedContextSet scopedContext;

		public ErrorMapperInternalContext(Snippet snippet, List<Issue> issues)
		{
			this.blockReference = new BlockReference.MutableBlockReference();
			this.snippet = snippet;
			this.issues = issues;
			this.refResolver = new SWRefResolver(snippet);
			// Starts from the class-level contexts, so checks such as the drawing-shape rule can
			// pass at the top level without an enclosing scope.
			this.scopedContext = new ScopedContextSet();
			//Load default contexts associated with the class.
			for (Context context : snippet.getDesignModeTemplate().classContext)
			{
				scopedContext.addContext(context);
			}
			// Built last, once every field is set, because the wrapper reads them through ctx.
			this.externalAccess = new ErrorMapperContext(this);
		}
		
	}
	
	/**
	 * The restricted view handed to code generators in analyzeErrors. Through it they can read
	 * state and add issues or contexts, but cannot move the block reference.
	 */
	public static final class ErrorMapperContext
	{
		
		private final ErrorMapperInternalContext ctx;
		private ErrorMapperContext(ErrorMapperInternalContext ctx)
		{
			this.ctx = ctx;
		}
		
		/**
		 * Returns the block reference for the current location in the snippet's AST
		 * being encountered in the codegen process. This is a copy and still safe to hold.
		 */
		public BlockReference getBlockRef()
		{
			return ctx.blockReference.copy();
		}
		
		/**
		 * Adds an issue to the internal list of issues in this codegen session.
		 */
		public void addIssue(Issue issue)
		{
			ctx.issues.add(issue);
		}
		
		/**
		 * Returns the snippet being processed in the current codegen session.
		 */
		public Snippet getSnippet()
		{
			return ctx.snippet;
		}
		
		/**
		 * Fetches the reference resolver.
		 */
		public ReferenceResolver getRefResolver()
		{
			return ctx.refResolver;
		}
		
		public void addContext(Context context)
		{
			ctx.scopedContext.addContext(context);
		}
		
		public boolean hasContext(Context context)
		{
			return ctx.scopedContext.hasContext(context);
		}
		
		public ScopedContextSet getContext()
		{
			return ctx.scopedContext;
		}
	}
	
	/**
	 * Reports block issues for every anchor, even those of disabled events, which are only flagged
	 * through the enabled flag. It then checks identifier uniqueness, file format and variable
	 * names.
	 */
	public static void findIssuesInSnippet(Snippet snippet, List<Issue> issues)
	{
		var ctx = new ErrorMapperInternalContext(snippet, issues);
		var snippetSource = snippet.getDesignSource();
		
		// Behavior ID:s must be unique identifiers across a snippet.
		// Track events by their unique ID string and check for duplicates.
		var identifiers = new HashSet<String>();
		
		// First pass.
		for (var eventSource : snippetSource.getEvents().values())
		{
			// This may be null when the design source names an event the snippet lacks. A null
			// event is still treated as enabled for the uniqueness check below.
			var evt = snippet.getEvents().get(eventSource.getEventID());
			for (var anchor : eventSource.getAnchors().values())
			{
				findIssuesInAnchor(ctx, evt, anchor);
				
				// Validate behavior uniqueness.
				if (evt != null && !evt.isEnabled())
				{
					continue;
				}
				
				// Found an enabled event, register its identifier.
				if (!(anchor.root.getFirst() instanceof AstBlock firstBlock) || !firstBlock.isEvent())
				{
					continue;
				}
				
				String ID = null;
				// Custom block events are identified by the custom block's name. If the resource
				// cannot be found, the event is not checked.
				if (firstBlock.isBYOB())
				{
					var cbID = firstBlock.getDefinition().customBlockID;
					var cb = snippet.getGame().getResource(CustomBlock.class, cbID);
					if (cb != null)
					{
						ID = cb.getName();
					}
				}
				else if (firstBlock.getDefinition().tag.equals("event-custom")
						&& firstBlock.getField(0).getInputType() == FieldInputTypes.CodeInput.class)
				{
					// The prefix keeps custom event names apart from custom block names in the
					// same set.
					ID = "_customEvent_" + firstBlock.getField(0).getInputValue();
				}
				
				if (ID != null)
				{
					// The first occurrence is registered and each later one adds an issue, so
					// three copies of an ID give two errors.
					if (identifiers.contains(ID))
					{
						issues.add(new DuplicateIdentifierError(snippet, ID));
					}
					else
					{
						identifiers.add(ID);
					}
				}
			}
		}
		
		// An event source keyed -1 is reported as an old file format error.
		if (snippetSource.getEvents().containsKey(-1))
		{
			issues.add(new OldFileFormatError(snippet, "0"));
		}
		
		// Display issues when a snippet's variables overlap with Android's built-in symbols.
		for (Variable v : snippet.getVariables().values())
		{
			// Names are matched exactly against AndroidConstantError.CONSTANTS.
			if (AndroidConstantError.CONSTANTS.contains(v.getName()))
			{
				issues.add(new AndroidConstantError(snippet, v));
			}
		}
	}
	
	/**
	 * An empty root returns before touching blockReference, so the reference stays unchanged for
	 * that anchor.
	 */
	private static void findIssuesInAnchor(ErrorMapperInternalContext ctx, BehaviorEvent event, AstAnchor anchor)
	{
		if (anchor.root.isEmpty())
		{
			return;
		}
		// Create an anchor reference so that we reference location memory.
		// If no event exists, then mark this with an event ID of -1.
		ctx.blockReference.anchor(event == null ? -1 : event.getID(), anchor.id);
		
		// Let's figure out if this root is an enabled event.
		boolean enabled = event == null || event.isEnabled(); // enabled if this
		if (enabled) // anchor isn't an event or its event is enabled
		{
			// A root that does not start with an event block is reported as disabled, even under
			// an enabled event.
			enabled = anchor.root.getFirst()
					.getDefinition()
					.isEvent(); // then further check
									// if this root is an
									// event
		}
		
		// The anchor level needs its own descend; findIssues on the group then adds a further
		// level for the block index.
		ctx.blockReference.descend();
		findIssues(ctx, anchor.root, enabled);
		ctx.blockReference.ascend();
	}
	
	private static void findIssues(ErrorMapperInternalContext ctx, AstGroup group, boolean enabled)
	{
		// Each block in the group advances the index through next, so a reference addresses the
		// block's position in its group.
		ctx.blockReference.descend();
		
		for (AstBlock block : group.getBlocks())
		{
			findIssues(ctx, block, enabled);
			ctx.blockReference.next();
		}
		
		ctx.blockReference.ascend();
	}
	
	private static void debugRef(ErrorMapperInternalContext ctx, String id)
	{
		System.out.println(StringUtils.repeat("-", ctx.blockReference.depth + 1) + " " + id + " " + ctx.snippet.getID() + "," + ctx.blockReference
				.copy()
				.toString());
	}
	
	private static void findIssues(ErrorMapperInternalContext ctx, AstBlock block, boolean enabledIn)
	{
		// One level is opened for the field indices of this block and closed at the end of the
		// method.
		ctx.blockReference.descend();
		// A block can only genuinely be enabled if its parent is enabled
		// and the block as well is also not commented out.
		// e.g. event blocks commented out
		boolean enabled = enabledIn && !block.isCommented();
		// To check our block is valid:
		// 1. Can it be identified & matched to a known definition?
		// 2. Does it have the correct number of fields?
		// 3. Are all values provided when required and are they correctly formatted?
		// If we don't know what this block is, or if the field count is off, no use
		// doing more checks on it and its sub-expressions.
		boolean isKnownAndWellFormed = block.isKnownAndWellFormed();
		
		// First: check if this is a valid block.
		if (!block.getDefinition().deprecated && block.getDefinition().known)
		{
			if (!isKnownAndWellFormed)
			{
				ctx.issues.add(new BadFieldCountError(ctx.snippet, ctx.blockReference.copy(), block, enabled));
			}
			
		}
		else if (ctx.snippet.getGame().getDefinitions().hasConverter(block) || block.getDefinition().deprecated)
			// Otherwise check if we know of a deprecated definition
			// that can be swapped out our unknown block for.
		{
			ctx.issues.add(new DeprecatedBlockError(ctx.snippet, ctx.blockReference.copy(), block, enabled,
					!(block.getDefinition().codeGenerator instanceof UnknownBlockElement)));
		}
		else
		{
			ctx.issues.add(new UnknownBlockError(ctx.snippet, ctx.blockReference.copy(), block, enabled));
		}
		// If the block is an attribute definition, does the snippet match?
		if (block.getDefinition().isAttributeBlock && (block.getDefinition().tag.startsWith("get-val-")
				|| block.getDefinition().tag.startsWith("set-val-")))
		{
			// For a tag such as "get-val-42-7" this yields "42", which must equal the snippet ID.
			// A mismatch adds an UnknownBlockError on top of any error raised above.
			var idString = block.getDefinition().tag.split("-")[2];
			if (!idString.equals(String.valueOf(ctx.snippet.getID())))
			{
				ctx.issues.add(new UnknownBlockError(ctx.snippet, ctx.blockReference.copy(), block, enabled));
			}
		}
		
		// Only analyze if the block has a code generator.
		if (isKnownAndWellFormed && block.def.codeGenerator != null)
		{
			block.def.codeGenerator.analyzeErrors(ctx.externalAccess, block, enabled);
		}
		
		// Special case for drawing blocks.
		if (!ctx.snippet.getGame().drawToLayers && drawingBlocks.contains(block.def.tag)
				&& !ctx.scopedContext.hasContext(Context.getHas("graphics:openfl.display.Graphics")))
		{
			ctx.issues.add(new DrawingWithoutShapeError(ctx.snippet, ctx.blockReference.copy(), block, enabled));
		}
		
		// If it's a wrapper, we will want to look at its potential determining context.
		// This is effectively anything that guards its child group execution.
		// As of now this is only implemented for if statements and shape blocks.
		if (block.isWrapper())
		{
			// A scope is entered only when there is something to add, and scoped records this so
			// that exitScope stays paired with enterScope.
			boolean scoped = false;
			if (block.def.tag.equals("if") || block.def.tag.equals("else-if"))
			{
				// Find guards such as has-snippet statements.
				var nextScopeContext = new ArrayList<String>(2);
				gatherGuards(block, nextScopeContext);
				
				if (!nextScopeContext.isEmpty())
				{
					ctx.scopedContext.enterScope();
					scoped = true;
					for (var guard : nextScopeContext)
					{
						ctx.scopedContext.addContext(Context.getGuard(guard));
					}
				}
			}
			else if (block.def.tag.equals("draw-shape"))
			{
				// Shape blocks have implicitly a
				// graphics object.
				ctx.scopedContext.enterScope();
				scoped = true;
				ctx.scopedContext.addContext(Context.getHas("graphics:openfl.display.Graphics"));
			}
			// The child group is addressed at index -1 so it does not collide with field indices,
			// which restart at 0 below.
			ctx.blockReference.setLastIndex(-1);
			findIssues(ctx, block.getChildGroup(), enabled);
			ctx.blockReference.setLastIndex(0);
			if (scoped)
			{
				ctx.scopedContext.exitScope();
			}
		}
		// When the block is known, check it's fields for errors.
		int i = 0;
		for (AstFieldValue field : block.getFields())
		{
			// A block's field is not well-formed if it doesn't meet a set of requirements.
			
			// Requirement 1: is the field value valid (requiredness, field is a number, etc.)?
			if (isKnownAndWellFormed)
			{
				// Indexing fields by i is only done when the block is well formed, since only then
				// does the definition's field count match.
				AttributeType fieldType = block.getDefinition().fields[i];
				
				// Requirement 2: does the definition specify blocks that should be attached
				// to the field socket (e.g. required only an object of this tag)?
				if (i < block.getDefinition().attachedDefs.length && block.getDefinition().attachedDefs[i] instanceof Definition)
				{
					var shouldBeAttached = block.getDefinition().attachedDefs[i];
					var isCorrectBlockAttached = block.getField(i)
							.getInputType() == FieldInputTypes.NullInput.class
							|| (block.getField(i)
									.getInputValue() instanceof AstBlock attached && attached.def.tag.equals(shouldBeAttached.tag));
					if (!isCorrectBlockAttached)
					{
						var tokens = block.def.guiTemplate.split(" ");
						// Only fields shown in the GUI template as a "%i" token are reported. For
						// i = 1, the template "set %0 to %1" contains "%1".
						var fieldVisible = Arrays.asList(tokens).contains("%" + i);
						if (fieldVisible)
						{
							ctx.issues.add(new InvalidFieldError(ctx.snippet, ctx.blockReference.copy(), enabled, block,
									"should be [" + shouldBeAttached.tag + "]", i, true));
						}
					}
				}
				// If not, the field is malformed?
				// (Our validator will let you know why it is malformed.)
				else if (fieldType.getInputInvalidReason(ctx.snippet, ctx.refResolver, ctx.scopedContext, field,
						enabled) instanceof String invalidReason)
				{
					if (ctx.snippet.getGame().getDefinitions().hasConverter(block))
					{
						ctx.issues.add(new DeprecatedBlockError(ctx.snippet, ctx.blockReference.copy(), block, enabled,
								false));
					}
					else
					{
						ctx.issues.add(new InvalidFieldError(ctx.snippet, ctx.blockReference.copy(), enabled, block,
								invalidReason, i, false));
					}
				}
			}
			
			// We pass enabled again because if this block is within a commented element,
			// either of its blocks are commented out.
			if (field.getInputValue() instanceof AstBlock nestedBlock)
			{
				findIssues(ctx, nestedBlock, enabled);
			}
			i++;
			ctx.blockReference.next();
		}
		ctx.blockReference.ascend();
	}
	
	/**
	 * Collects snippet names that are certainly present when the condition holds. A negation or an
	 * either-or gives no such guarantee. A conjunction guarantees the guards of both sides.
	 */
	private static void gatherGuards(AstBlock block, List<String> guards)
	{
		if (block.def.tag.equals("not"))
		{
			// We can't gather guards if we don't know them for sure.
			return;
		}
		else if (block.def.tag.equals("or"))
		{
			// We can't gather guards if we don't know them for sure.
			return;
		}
		else if (block.def.tag.equals("and"))
		{
			// Both sides are conditions, so the loop below gathers the guards of each.
		}
		// TODO: Detect more complex conditions more than just has-snippet blocks.
		for (AstFieldValue condition : block.fields)
		{
			if (condition instanceof AstBlock condBlock)
			{
				// FIXME: Detect substituations for has-snippet via variables/getters/etc.
				if (condBlock.def.tag.equals("has-snippet"))
				{
					// For has-snippet the name is taken from field 1; for scene-has-snippet it
					// comes from field 0. Only values readable as code strings count.
					if (condBlock.fields[1].asCode() instanceof String snippetName)
					{
						guards.add(snippetName);
					}
				}
				else if (condBlock.def.tag.equals("scene-has-snippet"))
				{
					if (condBlock.fields[0].asCode() instanceof String snippetName)
					{
						guards.add(snippetName);
					}
				}
				else if (condBlock.def.tag.equals("and"))
				{
					gatherGuards(condBlock, guards);
				}
			}
		}
	}
	
	/**
	 * Tags that need a graphics context when the game does not draw to layers.
	 */
	private static final Set<String> drawingBlocks = Set
			.of("draw-line", "draw-pixel", "draw-image-actor", "drawfill-rect", "drawfill-roundrect", "drawfill-circle",
					"drawfill-poly", "draw-rect", "fill-rect",
					"draw-roundrect", "fill-roundrect", "draw-circle", "fill-circle", "begin-drawfill-poly",
					"begin-draw-poly", "begin-fill-poly", "end-poly");
}
