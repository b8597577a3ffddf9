/*
 * Keeps the game's registry of snippet-designer block definitions, keyed by tag, and the code
 * elements those blocks use to generate Haxe code. Lookups of unknown tags create placeholder
 * definitions that later registrations fill in place. Removal turns an entry back into a
 * placeholder instead of deleting it, so the Definition object for a tag stays the same while its
 * contents change. Extension blocks, capture blocks, game-attribute getters and setters, and
 * old-tag converters all feed the one synchronized map. Changes are announced through
 * definitionsUpdated, which reaches design-mode snippets and registered listeners only once the
 * game's resources are resolved.
 */
package callera.sw.core.lib.snippet.designer;

import static callera.core.lib.code.gen.CodeBuilder.split;
import static callera.core.lib.code.gen.CodeElement.ArgumentType.STRING;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import callera.core.api.VerificationHelper;
import callera.core.api.struct.NotifierMap;
import callera.core.lib.IProject;
import callera.core.lib.ResourceType;
import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.design.Context;
import callera.core.lib.code.design.ContextSet;
import callera.core.lib.code.design.Definition;
import callera.core.lib.code.design.UnknownDefinition;
import callera.core.lib.code.design.block.BlockType;
import callera.core.lib.code.design.block.IBlock;
import callera.core.lib.code.design.field.FieldInputTypes.BlockInput;
import callera.core.lib.code.design.field.FieldInputTypes.ChoiceInput;
import callera.core.lib.code.design.field.FieldInputTypes.CodeInput;
import callera.core.lib.code.design.field.FieldInputTypes.FieldInputType;
import callera.core.lib.code.gen.CodeBuilder;
import callera.core.lib.code.gen.CodeElement;
import callera.core.lib.code.gen.UnknownBlockElement;
import callera.core.lib.code.gen.codemap.BasicCodeMap;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.code.snippet.Variable;
import callera.sw.app.editors.snippet.designer.BlockConverter;
import callera.sw.app.editors.snippet.designer.Converters;
import callera.sw.app.editors.snippet.designer.block.Block;
import callera.sw.app.editors.snippet.designer.codebuilder.DesignModeCodeBuilder;
import callera.sw.app.editors.snippet.designer.dropdown.ActorGroupDropdownConverter;
import callera.sw.app.editors.snippet.designer.dropdown.DefaultConverter;
import callera.sw.app.editors.snippet.designer.dropdown.DropdownData;
import callera.sw.app.editors.snippet.designer.dropdown.ResourceDropdownConverter;
import callera.sw.app.editors.snippet.designer.dropdown.VarDropdownConverter;
import callera.sw.app.ext.SWExtensionInstance;
import callera.sw.core.lib.attribute.HaxeAttributeTypes;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.game.GameAttribute;
import callera.sw.core.lib.snippet.SWSnippetType;
import callera.sw.core.lib.snippet.designer.ast.AstBlock;
import callera.sw.core.lib.snippet.designer.ast.AstElement;
import callera.sw.core.lib.snippet.designer.ast.AstFieldValue;
import callera.sw.core.lib.snippet.designer.ast.event.DefinitionUpdatesListener;
import callera.sw.core.lib.snippet.designer.block.BlockErrorMapper;
import callera.sw.core.lib.snippet.designer.codemap.GAttributeGetterCodeMap;
import callera.sw.core.lib.snippet.designer.codemap.GAttributeSetterCodeMap;
import callera.sw.core.lib.snippet.designer.errors.BadAttributeReferenceError;
import callera.sw.core.lib.snippet.designer.errors.IndirectAttributeReferenceError;
import callera.sw.core.lib.snippet.designer.errors.InvalidFieldError;

/**
 * A class that manages GUI and code representations of blocks
 */
public class Definitions
{
    
    ////////////// NOTIFIER MAPS ////////////////
    
    public static interface DefinitionMap extends NotifierMap<String, Definition> {}
    
    /**
     * Backed by a LinkedHashMap, so iteration follows insertion order.
     */
    public static class OrderedDefinitionMap extends NotifierMap.Wrapper<String, Definition> implements DefinitionMap
    {
        public OrderedDefinitionMap()
        {
            super(new LinkedHashMap<>());
        }
    }
    
    /**
     * Backed by a HashMap, so iteration order is not defined.
     */
    public static class UnorderedDefinitionMap extends NotifierMap.Wrapper<String, Definition> implements DefinitionMap
    {
        public UnorderedDefinitionMap()
        {
            super(new HashMap<>());
        }
    }
    
    ////////////// DEFINITIONS ////////////////
    
    private static final Logger log = Logger.getLogger(Definitions.class);
    
    public static final int version = 14;
    /**
     * Supplies the extension manager, the snippet resources to notify, and the resourcesResolved
     * flag that gates notifications.
     */
    private final Game game;
    
    /**
     * Holds game-attribute getter definitions so they can be listed apart from other blocks; each
     * one is also registered in the main map through add.
     */
    private final DefinitionMap gameAttributeGetBlocks = new UnorderedDefinitionMap();
    private final DefinitionMap gameAttributeSetBlocks = new UnorderedDefinitionMap();
    /**
     * Maps an old block tag to the converter that rewrites it. Only one converter is kept per old
     * tag, and a later registration replaces an earlier one.
     */
    private final HashMap<String, BlockConverter> converters = new HashMap<>();
    /**
     * Main tag-to-definition store, made synchronized in the constructor. Only clear drops
     * entries: remove turns an entry into a placeholder, so the Definition object for a tag
     * survives removal and re-adding.
     */
    private final Map<String, Definition> map;
    
    /**
     * Extension ID mapped to a snapshot of the blocks that extension contributed, so its tags can
     * still be reverted after the extension is gone.
     */
    private final Map<String, Map<String, Definition>> extensionMaps = new HashMap<>();
    /**
     * Keeps the registry in step with the loaded, enabled extensions: it adds blocks for a new
     * extension, reverts the tags of a removed one, and rebuilds everything when the whole map
     * changes.
     */
    private final NotifierMap.MapListener<SWExtensionInstance> extensionsListener = new NotifierMap.MapListener<>()
    {
        public void mapChanged(NotifierMap.MapEvent<SWExtensionInstance> event)
        {
            switch (event.type)
            {
                case VALUE_ADDED:
                    // An extension may return null here when it contributes no blocks; then
                    // nothing is tracked or announced.
                    var addedBlocks = event.value.getBlocks();
                    if (addedBlocks != null)
                    {
                        extensionMaps.put(event.value.getExtensionID(), new HashMap<>(addedBlocks));
                        // add refuses to replace a known definition, so an extension block whose
                        // tag is already known is logged and ignored.
                        for (Definition def : addedBlocks.values())
                            add(def);
                        definitionsUpdated(addedBlocks.keySet());
                    }
                    break;
                case VALUE_REMOVED:
                    // Returns null when the extension contributed no blocks, so there is nothing
                    // to revert.
                    var removedBlocks = extensionMaps.remove(event.value.getExtensionID());
                    if (removedBlocks != null)
                    {
                        for (String tag : removedBlocks.keySet())
                            remove(tag);
                        definitionsUpdated(removedBlocks.keySet());
                    }
                    break;
                
                case MAP_CHANGED:
                    // Rebuilds from scratch; the returned set holds both the reverted tags and the
                    // re-added tags.
                    var changedKeys = refreshExtensions();
                    definitionsUpdated(changedKeys);
                    break;
            }
        }
    };
    
    /**
     * Notified after the design-mode snippets in definitionsUpdated.
     */
    private List<DefinitionUpdatesListener> definitionUpdateListeners = new ArrayList<>();
    
    public void addDefinitionUpdatesListener(DefinitionUpdatesListener listener)
    {
        definitionUpdateListeners.add(listener);
    }
    
    public void removeDefinitionUpdatesListener(DefinitionUpdatesListener listener)
    {
        definitionUpdateListeners.remove(listener);
    }
    
    /**
     * Pushes the changed tags first to each design-mode snippet of the game, then to each
     * registered listener. Before the game's resources are resolved this does nothing, so the
     * caller gets no later retry.
     */
    public void definitionsUpdated(Set<String> changedTags)
    {
        if (game.resourcesResolved) // nothing to notify until the game's resources are resolved
        {
            for (Snippet s : game.getResources(Snippet.class))
                if (s.isDesignMode())
                    s.definitionsUpdated(changedTags);
            for (var updateListener : definitionUpdateListeners)
                updateListener.definitionsUpdated(changedTags);
        }
    }
    
    /**
     * Reverts every tracked extension tag to a placeholder, clears the tracking map, then re-adds
     * the blocks of each currently loaded, enabled extension. For example, if an extension that
     * supplied tags a and b is still enabled, both are removed and re-added, and both appear in
     * the returned set.
     */
    private Set<String> refreshExtensions()
    {
        var changedKeys = new HashSet<String>();
        for (var extMap : extensionMaps.values())
            for (var tag : extMap.keySet())
            {
                // Reverting first leaves a placeholder, so the add below can fill it through setTo
                // instead of being rejected as a replacement of a known definition.
                remove(tag);
                changedKeys.add(tag);
            }
        extensionMaps.clear();
        for (var ext : game.getExtensionManager().getLoadedEnabledExtensions().values())
        {
            var extBlocks = ext.getBlocks();
            if (extBlocks != null)
            {
                extensionMaps.put(ext.getExtensionID(), new HashMap<>(extBlocks));
                for (Definition def : extBlocks.values())
                {
                    add(def);
                    changedKeys.add(def.tag);
                }
            }
        }
        return changedKeys;
    }
    
    /**
     * Detaches the extension listener before clearing, so extension changes no longer reach this
     * instance.
     */
    public void unload()
    {
        game.getExtensionManager().getLoadedEnabledExtensions().removeListener(extensionsListener);
        clear();
        converters.clear();
        gameAttributeGetBlocks.clear();
        gameAttributeSetBlocks.clear();
    }
    
    /**
     * Empties the definitions, converters and attribute block maps. Capture blocks and converters
     * registered by the constructor are gone afterwards, and nothing here registers them again.
     */
    public void clear()
    {
        map.clear();
        converters.clear();
        gameAttributeGetBlocks.clear();
        gameAttributeSetBlocks.clear();
    }

    /**
     * Never returns null: an unseen key gets an UnknownDefinition placeholder, which is stored and
     * returned. A later add of that tag fills the same object.
     */
    public Definition get(String key)
    {
        return map.computeIfAbsent(key, UnknownDefinition::createNew);
    }

    /**
     * Strict insert that throws if the key has any entry, including a placeholder made by get.
     */
    public void put(String key, Definition value)
    {
        if (map.putIfAbsent(key, value) != null)
        {
            throw new IllegalStateException();
        }
    }
    
    /**
     * Only known definitions are accepted. A stored placeholder is overwritten in place with
     * setTo, so holders of that object see the new contents. A known entry is kept, and the
     * attempt is logged. A missing tag gets value.copy() stored rather than value itself.
     */
    public void add(Definition value)
    {
        if (!value.known)
        {
            log.error("Trying to add an unknown definition: " + value.tag);
            return;
        }
        // findsert, update
        Definition existing = map.get(value.tag);
        if (existing != null)
        {
            if (existing.known)
            {
                log.error("Trying to replace a known definition: " + value.tag);
                return;
            }
            existing.setTo(value);
        }
        else
        {
            map.put(value.tag, value.copy());
        }
    }
    
    /**
     * Passing null reverts the key to a placeholder. For a present key the entry is overwritten
     * whether or not it is known, unlike add. For an absent key this falls through to add.
     */
    public void setToNullOrKnown(String key, Definition value)
    {
        if (value != null && !value.known)
        {
            log.error("Trying to set to an unknown definition: " + value.tag);
            return;
        }
        
        if (value == null)
        {
            remove(key);
        }
        else if (map.containsKey(key))
        {
            map.get(key).setTo(value);
        }
        else
        {
            add(value);        
        }
    }
    
    /**
     * Overwrites an existing known entry with a known value. The key must already have an entry,
     * because the lookup result is dereferenced directly.
     */
    public void update(String key, Definition value)
    {
        if (!value.known)
        {
            log.error("Trying to update to an unknown definition: " + value.tag);
            return;
        }
        Definition existing = map.get(key);
        if (!existing.known)
        {
            log.error("Trying to update from an unknown definition: " + value.tag);
            return;
        }
        existing.setTo(value);
    }
    
    /**
     * Reverts a known entry to a placeholder that keeps the old block shape, so blocks that use
     * the tag still fit where they are. The key must already have an entry in the map.
     */
    public void remove(String key)
    {
        Definition existing = map.get(key);
        if (!existing.known)
        {
            log.error("Trying to remove an unknown definition: " + key);
            return;
        }
        // Read before setTo, which replaces the entry's contents, including its block type.
        BlockType type = existing.blockType;
        existing.setTo(UnknownDefinition.createNew(key));
        // ACTION becomes an action placeholder, NORMAL becomes a normal placeholder returning
        // OBJECT, and every other type becomes a wrapper placeholder.
        switch (type)
        {
            case ACTION:
                UnknownDefinition.makeAction(existing);
                break;
            case NORMAL:
                UnknownDefinition.makeNormal(existing, HaxeAttributeTypes.OBJECT);
                break;
            default:
                UnknownDefinition.makeWrapper(existing);
                break;
        }
    }
    
    /**
     * Returns the live view of the synchronized map; per Collections.synchronizedMap, callers must
     * synchronize on the map while iterating.
     */
    public Collection<Definition> values()
    {
        return map.values();
    }

    
    /**
     * Dropdown with no choices and the default converter.
     */
    public static final DropdownData blank = new DropdownData
    (
        new String[]{}, 
        new DefaultConverter()
    );
    
    /**
     * Shared by all instances and filled on the first getCodeElement call.
     */
    private static Map<String, CodeElement> codeElementRefs;
    
    public static DropdownData getResourceDropdown(IProject project, ResourceType type)
    {
        return new DropdownData
        (
            new ResourceDropdownConverter(project, type), 
            new ResourceDropdownConverter.ResourceConverter(type)
        );
    }
    
    public static DropdownData getActorGroupDropdown(Game game)
    {
        return new DropdownData
        (
            new ActorGroupDropdownConverter(game),
            new ActorGroupDropdownConverter.ActorGroupConverter()
        );
    }
    
    public static DropdownData getVarDropdown(AttributeType type)
    {
        return new DropdownData
        (
            new VarDropdownConverter(type), 
            new VarDropdownConverter.VarConverter()
        ).setDocAttrType("ATTRIBUTE");
    }
    
    /**
     * Looks up a code element by id in an immutable table and returns null for an unknown id.
     * Map.of has overloads for at most ten pairs, and the table already uses ten, so another entry
     * needs Map.ofEntries.
     */
    public static CodeElement getCodeElement(String id)
    {
        if(codeElementRefs == null)
        {
            codeElementRefs = 
            Map.of
            (
                "deprecated", new UnknownBlockElement(),
                "thisActor", new ThisActor(),
                "thisActorOrEngine", new ThisActorOrEngine(),
                "objectToString", new ObjectToString(),
                "layerRef", new LayerReference(true),
                "layerRefNoFallback", new LayerReference(false),
                "eventRef", new EventDefinitionReference(),
                "attributeRef", new AttributeReference(),
                "commentWrapper", new CommentWrapper(),
                "incDec", new IncrementDecrement()
            );
        }
        
        return codeElementRefs.get(id);
    }
    
    /**
     * Checks only that a converter is registered, not whether its precondition matches a block.
     */
    public boolean hasConverter(String oldTag)
    {
        return converters.containsKey(oldTag);
    }
    
    /**
     * True only when a converter exists for the block's tag and the block's field input types pass
     * that converter's precondition.
     */
    public boolean hasConverter(IBlock oldBlock)
    {
        String oldTag = oldBlock.getDefinition().tag;
        if (converters.get(oldTag) instanceof BlockConverter bc)
            return checkPrecondition(bc, oldBlock);
        return false;
    }
    
    /**
     * Returns null when no converter is registered for the tag.
     */
    public String getConvertedTag(String tag)
    {
        BlockConverter bc = converters.get(tag);
        if (bc != null)
            return bc.getMappedTag(tag);
        return null;
    }
    
    /**
     * Emits how deeply blocks with the given tag are nested on the builder's current block stack.
     */
    static class NestedBlockCounter implements CodeElement
    {
        String tag;
        
        public NestedBlockCounter(String tag)
        {
            this.tag = tag;
        }
        
        /**
         * The sub-elements are accepted to match the annotated signature but are not used.
         */
        @CodeElementConstructor
        (
            args = @Argument(name = "tag", type = STRING)
        )
        public NestedBlockCounter(String tag, Map<String, CodeElement> subElements)
        {
            this.tag = tag;
        }
        
        /**
         * Counts matching tags on the stack, minus one, with no floor below zero. Two matching
         * blocks give 1, one gives 0, and none gives -1, which is clamped to 0.
         */
        public void toCode(CodeBuilder builder)
        {
            int repeat = -1;
            
            for (var b : builder.getCurrentBlockStack())
            {
                if (b.getDefinition().tag.equals(tag))
                    repeat++;
            }
            if (repeat == -1)
                repeat = 0;
            builder.append(repeat);
        }

        @Override
        public String getCETag()
        {
            return "nest-counter";
        }

        /**
         * Returns the single argument under the name declared on the annotated constructor.
         */
        @Override
        public Map<String, String> destruct()
        {
            return Map.of("tag", tag);
        }
    }
    
    static class IncrementDecrement implements CodeElement
    {
        /**
         * Both templates are built once per instance with CodeBuilder.split.
         */
        private CodeElement op = split("~ ~= ~;");
        private CodeElement notify = split("\npropertyChanged(\"#{0}\");");
        
        public IncrementDecrement() {}
        
        @Override
        public void toCode(CodeBuilder builder)
        {
            op.toCode(builder);
            // The propertyChanged call is emitted on a new line only when the builder's context
            // requests it.
            if (builder.context.shouldGeneratePropertyChanged)
                notify.toCode(builder);
        }
        
        @Override
        public String getCETag()
        {
            return "incDec";
        }
    }
    
    /**
     * Emits a layer lookup on the engine, by id or by name depending on the current field.
     */
    static class LayerReference implements CodeElement
    {
        private boolean withFallback;
        
        public LayerReference(boolean withFallback)
        {
            this.withFallback = withFallback;
        }
        
        @Override
        public void toCode(CodeBuilder builder)
        {
            builder.append("engine.getLayerBy");
            
            String selected = "";
            // Only a typed code input is read. Any other input type leaves selected empty, which
            // selects lookup by name.
            if (builder.getCurrentField().getInputType() == CodeInput.class)
                selected = (String) builder.getCurrentField().getInputValue();
            
            AttributeType useType;
            // A code value of "0" selects getLayerById with an INT argument. Anything else selects
            // getLayerByName with TEXT.
            if (selected.equals("0"))
            {
                builder.append("Id");
                useType = HaxeAttributeTypes.INT;
            }
            else
            {
                builder.append("Name");
                useType = HaxeAttributeTypes.TEXT;
            }
            
            // The layer argument is the field after the selector. Without fallback, a selector of
            // "0" yields engine.getLayerById(<next field>, false).
            builder.nextField();
            builder.append("(")
                   .fillinAt(builder.currentFieldIndex(), useType)
                   .appendIf(!withFallback, ", false")
                   .append(")");
        }
    }
    
    /**
     * Generates direct, typed access to a behavior attribute when the behavior and attribute names
     * are literal and resolvable, and otherwise falls back to the dynamic getValue or setValue
     * calls.
     */
    public static class AttributeReference implements CodeElement
    {
        public record FieldInfo(boolean isActor, boolean isSetter, int behaviorField, int attributeField) {}
        /**
         * The two actor variants have the actor in field 0, so the behavior is field 1 and the
         * attribute field 2. The scene variants start at field 0, so the attribute is field 1. The
         * setter value sits right after the attribute field. Any other tag throws.
         */
        public static FieldInfo info(IBlock block)
        {
            boolean isActor, isSetter;
            switch (block.getDefinition().tag)
            {
                case "get-attribute":           isActor = true;  isSetter = false; break;
                case "set-attribute":           isActor = true;  isSetter = true;  break;
                case "scene-get-attribute":     isActor = false; isSetter = false; break;
                case "scene-set-attribute":     isActor = false; isSetter = true;  break;
                default: throw new IllegalStateException("attributeRef applied to wrong block: " + block.getDefinition().tag);
            }
            int behaviorField = isActor ? 1 : 0;
            int attributeField = behaviorField + 1;
            return new FieldInfo(isActor, isSetter, behaviorField, attributeField);
        }
        
        public record ResolvedRef(Snippet snippet, Variable var) {}
        /**
         * Resolves only when both the behavior and attribute fields are typed code inputs. Any
         * dynamic input gives null.
         */
        public static ResolvedRef resolve(Game game, IBlock block)
        {
            FieldInfo info = info(block);
            if // explicit ref
            (
                block.getFields()[info.behaviorField].getInputType() == CodeInput.class &&
                block.getFields()[info.attributeField].getInputType() == CodeInput.class
            )
            {
                String behaviorNameInput = (String) block.getField(info.behaviorField).getInputValue();
                String attributeNameInput = (String) block.getField(info.attributeField).getInputValue();
                return resolve(game, behaviorNameInput, attributeNameInput);
            }
            return null; // not available for dynamic input
        }
        /**
         * Returns null when either the behavior snippet or its variable cannot be found.
         */
        public static ResolvedRef resolve(Game game, String behaviorNameInput, String attributeNameInput)
        {
            Snippet target = getAttrRefSnippet(game, behaviorNameInput);
            if (target == null) return null;
            Variable var = getAttrRefVariable(target, attributeNameInput);
            if (var == null) return null;
            return new ResolvedRef(target, var);
        }
        
        @Override
        public void toCode(CodeBuilder builder)
        {
            // resolve calls info first, so a block with an unsupported tag throws before any code
            // is emitted.
            ResolvedRef ref = resolve(builder.snippet.getGame(), builder.peekBlock());
            if (ref == null)
            {
                // unresolved reference, fall back to dynamic access
                generateDynamicAccess(builder);
                return;
            }
            
            // A resolved set-attribute emits cast(<actor>.behaviors.getBehavior(<behavior>),
            // ClassName).var = <value>; and a getter stops after .var with no semicolon.
            FieldInfo info = info(builder.peekBlock());
            // cast the resolved behavior to the resolved class, access the var directly
            builder.append("cast(");
            if (info.isActor)
                builder.fillinAt(0);
            else
                builder.append("engine");
            builder.append(".behaviors.getBehavior(")
                   .fillinAt(info.behaviorField)
                   .append("), ")
                   .append(ref.snippet.getClassName())
                   .append(")");
            builder.append(".")
                   .append(ref.var.getName());
            if (info.isSetter)
            {
                // The value is filled in with the variable's own type.
                builder.append(" = ")
                       .fillinAt(info.attributeField + 1, ref.var.getType())
                       .append(";");
            }
        }
        
        /**
         * Reports a bad explicit reference, an invalid setter value for a resolved variable, and a
         * block that reaches the attribute indirectly from the snippet that owns it. Disabled
         * blocks are skipped.
         */
        @Override
        public void analyzeErrors
        (
            BlockErrorMapper.ErrorMapperContext ctx,
            AstBlock block, 
            boolean enabled 
        ) 
        {
            if (!enabled) return;
            FieldInfo info = info(block);
            boolean isSelf;
            // For the actor variants, the choice "this" means self. For the scene variants, any
            // use inside a scene snippet counts as self.
            if (info.isActor)
                isSelf = isChoiceInput(block.fields[0], "this");
            else
                isSelf = (ctx.getSnippet().getType() == SWSnippetType.SCENE);
            AstFieldValue snippetField = block.fields[info.behaviorField];
            AstFieldValue attributeField = block.fields[info.attributeField];
            
            Game game = ctx.getSnippet().getGame();
            boolean badExplicitRef = false;
            Snippet attrInSnippet = null;
            Variable attrVar = null;
            // Only string code values are checked; dynamic inputs never produce a bad-reference
            // issue.
            if (snippetField.asCode() instanceof String attrInClass)
            {
                if ((attrInSnippet = getAttrRefSnippet(game, attrInClass)) == null)
                    badExplicitRef = !ctx.hasContext(Context.getGuard(attrInClass));
                else if (attributeField.asCode() instanceof String attrName)
                    badExplicitRef = ((attrVar = getAttrRefVariable(attrInSnippet, attrName)) == null);
            }
            
            if (badExplicitRef)
            {
                ctx.addIssue(new BadAttributeReferenceError(ctx.getSnippet(), ctx.getBlockRef(), block, enabled,
                    asCodeInput(block.fields[info.behaviorField]), 
                    asCodeInput(block.fields[info.attributeField])));
            }
            
            // The setter's value type can only be checked once the variable, and with it its type,
            // is known.
            if (attrVar != null && info.isSetter)
            {
                int setterFieldIndex = info.attributeField + 1;
                if (attrVar.getType().getInputInvalidReason(
                    ctx.getSnippet(), 
                    ctx.getRefResolver(), 
                    ctx.getContext(), 
                    block.getField(setterFieldIndex), 
                    enabled
                ) instanceof String invalidReason)
                {
                    ctx.addIssue(new InvalidFieldError
                    (
                        ctx.getSnippet(),
                        ctx.getBlockRef(), 
                        enabled, 
                        block, 
                        invalidReason, 
                        setterFieldIndex, 
                        false
                    ));
                }
            }
            
            // Reported only when the resolved snippet is the very snippet being analyzed.
            if (isSelf && attrVar != null && attrInSnippet == ctx.getSnippet())
            {
                ctx.addIssue(new IndirectAttributeReferenceError(ctx.getSnippet(), ctx.getBlockRef(), block, enabled, 
                    attrInSnippet.getFullClassName(), attrVar.getDisplayName()));
            }
        }
        
        /**
         * Returns the value only for a choice input holding a String, and null otherwise.
         */
        private static String asChoiceInput(AstFieldValue astFieldValue)
        {
            return 
                (astFieldValue.getInputType() == ChoiceInput.class)
                && astFieldValue.getInputValue() instanceof String input
                ? input : null;
        }
        
        private static boolean isChoiceInput(AstFieldValue astFieldValue, String choice)
        {
            // Written as choice.equals so that a null from asChoiceInput simply gives false.
            return choice.equals(asChoiceInput(astFieldValue));
        }
        
        private static String asCodeInput(AstFieldValue astFieldValue)
        {
            return 
                (astFieldValue.getInputType() == CodeInput.class)
                && astFieldValue.getInputValue() instanceof String input
                ? input : null;
        }
    
        /**
         * Tries the class name with the "scripts." prefix first, so "Foo" is looked up as
         * "scripts.Foo", and then a snippet resource named "Foo".
         */
        private static Snippet getAttrRefSnippet(Game game, String attrInClass)
        {
            if (game.getSnippetByClassname("scripts." + attrInClass) instanceof Snippet foundSnippet)
                return foundSnippet;
            else if (game.getResourceWithName(Snippet.class, attrInClass) instanceof Snippet foundSnippet)
                return foundSnippet;
            else
                return null;
        }
        
        /**
         * Matches either the variable's name or its display name. The first match in the
         * variables' iteration order wins.
         */
        private static Variable getAttrRefVariable(Snippet attrInSnippet, String attrName)
        {
            for (var v : attrInSnippet.getVariables().values())
                if (v.getName().equals(attrName) || v.getDisplayName().equals(attrName))
                    return v;
            return null;
        }
        
        public AttributeType getReturnType(Game game, IBlock block)
        {
            // Falls back to OBJECT when the reference cannot be resolved statically.
            return resolve(game, block) instanceof ResolvedRef ref ? ref.var.getType() : HaxeAttributeTypes.OBJECT;
        }
        
        private void generateDynamicAccess(CodeBuilder builder)
        {
            // Field positions follow info: the actor variants pass field 0 as the target, and the
            // scene variants call scene-level helpers. Only the four tags that info accepts reach
            // here.
            switch (builder.peekBlock().getDefinition().tag)
            {
                case "get-attribute":
                    builder.fillinAt(0).append(".getValue(").fillinAt(1).append(", ").fillinAt(2).append(")");
                    break;
                case "set-attribute":
                    builder.fillinAt(0).append(".setValue(").fillinAt(1).append(", ").fillinAt(2).append(", ").fillinAt(3).append(");");
                    break;
                case "scene-get-attribute":
                    builder.append("getValueForScene(").fillinAt(0).append(", ").fillinAt(1).append(")");
                    break;
                case "scene-set-attribute":
                    builder.append("setValueForScene(").fillinAt(0).append(", ").fillinAt(1).append(", ").fillinAt(2).append(");");
                    break;
            }
        }
    }
    
    /**
     * Emits "actor" in actor snippets and "null" in every other case, including when no snippet is
     * set.
     */
    static class ThisActor implements CodeElement
    {
        @Override
        public void toCode(CodeBuilder builder)
        {
            if (builder.snippet != null && builder.snippet.getType() == SWSnippetType.ACTOR)
            {
                builder.append("actor");
            }
            else
            {
                builder.append("null");
            }
        }
    }
    
    /**
     * Same as ThisActor except that non-actor snippets get "engine".
     */
    static class ThisActorOrEngine implements CodeElement
    {
        @Override
        public void toCode(CodeBuilder builder)
        {
            if (builder.snippet != null && builder.snippet.getType() == SWSnippetType.ACTOR)
                builder.append("actor");
            else
                builder.append("engine");
        }
    }
    
    static class ObjectToString implements CodeElement
    {
        /**
         * Fills the current field, converted to TEXT.
         */
        public void toCode(CodeBuilder builder)
        {
            builder.fillinAt(builder.currentFieldIndex(), HaxeAttributeTypes.TEXT);
        }
    }
    
    static class CommentWrapper implements CodeElement
    {
        /**
         * Field 0 becomes a block comment, field 1 is emitted indented on the following line, and
         * "//---" marks the end of the wrapped code.
         */
        public void toCode(CodeBuilder builder)
        {
            builder
            .append("/* ")
            .fillinAt(0)
            .append(" */")
            .increaseindent()
            .nl()
            .fillinAt(1)
            .nl()
            .decreaseindent()
            .append("//---");
        }

        public String getCETag()
        {
            return "commentWrapper";
        }
    }

    
    public static class Callable implements CodeElement
    {
        public CodeElement innerCode;
        
        /**
         * The code string is split once, here; each toCode appends the same element.
         */
        public Callable(String code)
        {
            innerCode = CodeBuilder.split(code);
        }
        
        public void toCode(CodeBuilder builder)
        {            
            builder.append(innerCode);
        }
    }

    public static final class EventDefinitionReference implements CodeElement
    {
        /**
         * Takes the event ID from the context's event group, otherwise from the edit area of a
         * designer Block, otherwise -1. On -1 the builder is marked with an error and nothing is
         * appended.
         */
        public void toCode(CodeBuilder builder)
        {
            int eventID;
            if (builder.context.eventGroup != null)
            {
                eventID = builder.context.eventGroup.event.getID();
            }
            else if (builder.peekBlock() instanceof Block)
            {
                eventID = ((Block) builder.peekBlock()).getEditArea().getEventID();
            }
            else
            {
                eventID = -1;
            }
            
            if (eventID == -1)
            {
                builder.error();
                return;
            }
            
            // A name already assigned in the context wins. Otherwise the event's display name is
            // used, with non-alphanumeric characters removed, and either is prefixed with
            // "_event_".
            String eventName = builder.context.namedEvents.get(eventID);
            if (eventName == null)
            {
                eventName = VerificationHelper.removeNonAlphanumeric(builder.snippet.getEvents().get(eventID).getDisplayName());
            }
            
            builder.append("_event_" + eventName);
        }
    }

    public static class EventDefinition implements CodeElement
    {
        private final CodeElement addListenerElement;
        private final CodeElement eventDefinitionElement;
        private final String params, condition, innerCode, listener;
        private final Map<String, CodeElement> ctorSubElements;
        
        @CodeElementConstructor
        (
            args = {
                @Argument(name = "params", type = STRING),
                @Argument(name = "condition", type = STRING, optional = true),
                @Argument(name = "innerCode", type = STRING),
                @Argument(name = "listener", type = STRING)
            }
        )
        public EventDefinition(String params, String condition, String innerCode, String listener, Map<String, CodeElement> subElements)
        {
            // A missing condition becomes "true", so the generated guard reduces to
            // wrapper.enabled.
            if (condition == null)
                condition = "true";
            this.params = params;
            this.condition = condition;
            this.innerCode = innerCode;
            this.listener = listener;
            this.ctorSubElements = subElements;
            // Both templates are built once, from the same sub-elements. The function name comes
            // from the ${eventRef} placeholder, and getCodeElement registers
            // EventDefinitionReference under the id eventRef.
            addListenerElement = new BasicCodeMap(listener, subElements);
            eventDefinitionElement = new BasicCodeMap("public function ${eventRef}(" + params + "):Void\n"
                + "{\n"
                + "if(wrapper.enabled && " + condition + ")\n"
                + "{\n"
                + innerCode + "\n"
                + "}\n"
                + "}", subElements);
        }
        
        public void toCode(CodeBuilder builder)
        {
            // Listener registration is emitted before the function only for a design-mode builder
            // that has relatedCodeGen set; other builders get the function alone.
            if (builder instanceof DesignModeCodeBuilder && ((DesignModeCodeBuilder) builder).relatedCodeGen)
            {
                this.addListener(builder);
                builder.nl().nl();
            }
            
            eventDefinitionElement.toCode(builder);
        }
        
        public void addListener(CodeBuilder builder)
        {
            addListenerElement.toCode(builder);
        }

        @Override
        public String getCETag()
        {
            return "event-def";
        }

        /**
         * Omits the condition when it is "true", matching the optional constructor argument. An
         * explicit "true" condition therefore cannot be told apart from an absent one.
         */
        @Override
        public Map<String, String> destruct()
        {
            var map = new HashMap<String, String>();
            map.put("listener", listener);
            map.put("params", params);
            map.put("innerCode", innerCode);
            if (!condition.equals("true"))
            {
                map.put("condition", condition);
            }
            return map;
        }

        @Override
        public Map<String, CodeElement> getSubElements()
        {
            return ctorSubElements;
        }
    }
    
    /**
     * The map must exist before initCaptures writes to it. The listener is attached before
     * refreshExtensions, and that first refresh loads the blocks of the already enabled extensions
     * without announcing them.
     */
    public Definitions(Game game)
    {
        this.game = game;
        this.map = Collections.synchronizedMap(new HashMap<>());
        
        initCaptures();
        initBlockConverters();
        game.getExtensionManager().getLoadedEnabledExtensions().addListener(extensionsListener);
        refreshExtensions();
    }
    
    /**
     * Create, setup, and register gamevar block getter for attribute.
     */
    public static void createGameVarGetter(GameAttribute attribute)
    {
        // The tag comes from the attribute's ID, so renaming the attribute keeps its tag. An ID of
        // 7 gives "get-game-val-7".
        String tag = getGameVarGetterTag(attribute);
        AttributeType[] types = {};
        AttributeType returnType = attribute.getType();

        // Boolean attributes use a separate GUI text key.
        String langKey = (returnType == HaxeAttributeTypes.BOOLEAN) ? "vars.getvalue2" : "vars.getvalue";
        
        // The static entry point reaches the registry of the attribute's own game.
        Definitions defs = attribute.getGame().getDefinitions();
        defs.createGetGameVariableBlock
        (
            tag,
            Definition.Category.GATTRIBUTES,
            types,
            new GAttributeGetterCodeMap(attribute),
            langKey,
            BlockType.NORMAL,
            returnType,
            attribute.getName()
        );
    }
    
    /**
     * Create, setup, and register gamevar block setter for attribute.
     */
    public static void createGameVarSetter(GameAttribute attribute)
    {
        String tag = getGameVarSetterTag(attribute);
        AttributeType type = attribute.getType();
        // The setter takes one input, typed like the attribute.
        AttributeType[] types = {type}; 
        
        Definitions defs = attribute.getGame().getDefinitions();
        defs.createSetGameVariableBlock
        (
            tag,
            Definition.Category.GATTRIBUTES,
            types,
            null,
            new GAttributeSetterCodeMap(attribute),
            "vars.setvalue",
            BlockType.ACTION,
            HaxeAttributeTypes.VOID,
            attribute.getName()
        );
    }
    
    /**
     * Drops the getter from its listing and reverts its main entry to a placeholder shaped like a
     * NORMAL block.
     */
    public static void removeGameVarGetter(GameAttribute attribute)
    {
        attribute.getGame().getDefinitions().removeGetGameBlock(getGameVarGetterTag(attribute));
    }
    
    public static void removeGameVarSetter(GameAttribute attribute)
    {
        attribute.getGame().getDefinitions().removeSetGameBlock(getGameVarSetterTag(attribute));
    }
    
    public static String getGameVarGetterTag(GameAttribute attribute)
    {
        return "get-game-val-" + attribute.getID();
    }
    
    public static String getGameVarSetterTag(GameAttribute attribute)
    {
        return "set-game-val-" + attribute.getID();
    }
    
    /**
     * Create, setup, and register the gamevar getter block for the given name, code, and input type.
     */
    public void createGetGameVariableBlock
    (
        String tag,
        Definition.Category cat,
        AttributeType[] fields,
        CodeElement javaCode,
        String gui,
        BlockType blockType,
        AttributeType returnType,
        String varName
    )
    {
        Definition d =
            new Definition(cat, tag, fields, javaCode, null, gui, blockType, returnType, null);
        // Marks the definition as an attribute block and sets its text to the variable name.
        d.setAttributeBlock(true);
        d.resetText(new String[] {varName});
        // Listed under the getter map, then registered in the main map through add.
        gameAttributeGetBlocks.put(tag, d);
        add(d);
    }
    
    public void createSetGameVariableBlock
    (
        String tag,
        Definition.Category cat,
        AttributeType[] fields,
        DropdownData[] data,
        CodeElement code,
        String gui,
        BlockType blockType,
        AttributeType returnType,
        String varName
    )
    {
        Definition d =
            new Definition(cat, tag, fields, code, null, gui, blockType, returnType, null);
        d.setAttributeBlock(true);
        d.resetText(new String[] {varName});
        // Dropdowns are set up only when data is given; createGameVarSetter passes null.
        if (data != null)
            d.initDropdowns(data);
        gameAttributeSetBlocks.put(tag, d);
        add(d);
    }
    
    public void removeGetGameBlock(String tag)
    {
        gameAttributeGetBlocks.remove(tag);
        remove(tag);
    }
    
    public void removeSetGameBlock(String tag)
    {
        gameAttributeSetBlocks.remove(tag);
        remove(tag);
    }
    
    public DefinitionMap getVariableGetGameBlocks()
    {
        return gameAttributeGetBlocks;
    }
    
    public DefinitionMap getVariableSetGameBlocks()
    {
        return gameAttributeSetBlocks;
    }

    private static final Context[] noContext = new Context[] {};
    /**
     * Capture blocks exist only for matching, so generating code from one marks the builder with
     * an error and emits a comment naming the tag.
     */
    private static final CodeElement CAPTURE_ERROR = new CodeElement()
    {
        public void toCode(CodeBuilder builder)
        {
            builder.error();
            builder.append(" /* " + builder.peekBlock().getDefinition().tag + " is for capturing only */");
        }
    };

    /**
     * Writes straight into the map, overwriting any entry for the tag without the checks that add
     * applies.
     */
    private Definition createCaptureBlock(String tag, AttributeType[] fields, String guiKey, BlockType blockType, AttributeType returnType)
    {
        Definition def = new Definition(Definition.Category.CAPTURE, tag, fields, CAPTURE_ERROR, noContext, guiKey, blockType, returnType, "");
        this.map.put(def.tag, def);
        return def;
    }

    public void initCaptures()
    {
        ContextSet anyContext = ContextSet.get();
        // A capture field accepts either a block or the choice "any", which generates empty code
        // in any context.
        AttributeType CAPTURE = new AttributeType("capture", "Capture", List.of(new BlockInput(), new ChoiceInput("any", "any", new BasicCodeMap(""), anyContext)), false);

        // Field matchers: any field, a literal code text, or a regex over code text.
        createCaptureBlock("dm-field-any", new AttributeType[] {}, "dm.field.any", BlockType.NORMAL, CAPTURE);
        createCaptureBlock("dm-field-code-literal", new AttributeType[] {HaxeAttributeTypes.TEXT}, "dm.field.code.literal", BlockType.NORMAL, CAPTURE);
        createCaptureBlock("dm-field-code-regex", new AttributeType[] {HaxeAttributeTypes.TEXT}, "dm.field.code.regex", BlockType.NORMAL, CAPTURE);

        createCaptureBlock("dm-action-any", new AttributeType[] {}, "dm.action.any", BlockType.ACTION, HaxeAttributeTypes.VOID);

        // Named captures of a field or of an action body, followed by blocks that refer back to
        // such captures.
        createCaptureBlock("dm-capture-field", new AttributeType[] {HaxeAttributeTypes.TEXT, CAPTURE}, "dm.capture.field", BlockType.NORMAL, HaxeAttributeTypes.OBJECT);
        createCaptureBlock("dm-capture-actions", new AttributeType[] {HaxeAttributeTypes.TEXT, HaxeAttributeTypes.CODE_BLOCK}, "dm.capture.actions", BlockType.WRAPPER, HaxeAttributeTypes.VOID);

        createCaptureBlock("dm-ref-capture-field", new AttributeType[] {HaxeAttributeTypes.TEXT}, "dm.ref.capture.field", BlockType.NORMAL, HaxeAttributeTypes.OBJECT);
        createCaptureBlock("dm-ref-capture-actions", new AttributeType[] {HaxeAttributeTypes.TEXT}, "dm.ref.capture.actions", BlockType.ACTION, HaxeAttributeTypes.VOID);
    }
    
    public void initBlockConverters()
    {
        // Hands this instance to Converters.
        new Converters(this);
    }
    
    /**
     * Registers bc for the old tag, replacing any earlier converter, and tells it the old-to-new
     * mapping.
     */
    public void addBlockConverter(BlockConverter bc, String oldTag, String newTag, Object[] data)
    {
        converters.put(oldTag, bc);
        bc.mapDefinition(oldTag, newTag, data);
    }
    
    public void addBlockConverter(BlockConverter bc, String oldTag, List<Class<? extends FieldInputType>> precondition, String newTag, Object[] data)
    {
        converters.put(oldTag, bc);
        bc.mapDefinition(oldTag, precondition, newTag, data);
    }
    
    public AstElement convertBlock(Snippet snippet, String oldTag, AstBlock old)
    {
        // Returns null when no converter is registered or the block fails the precondition.
        if (converters.get(oldTag) instanceof BlockConverter converter)
        {
            if (!checkPrecondition(converter, old))
                return null;
            return converter.convertBlock(snippet, oldTag, old);
        }
        return null;
    }
    
    /**
     * A converter without a precondition accepts any block. Otherwise the field count must equal
     * the list length, and each field's input type must equal its entry unless the entry is
     * ANY_INPUT. A list of [CodeInput, ANY_INPUT] accepts a two-field block whose first field is
     * code input and rejects any three-field block.
     */
    private boolean checkPrecondition(BlockConverter converter, IBlock old)
    {
        if (converter.getPrecondition(old.getDefinition().tag) instanceof List<Class<? extends FieldInputType>> precondition)
        {
            if (precondition.size() != old.getFields().length)
                return false;
            for (int i = 0; i < precondition.size(); i++)
            {
                var type = precondition.get(i);
                if (type != BlockConverter.ANY_INPUT && type != old.getField(i).getInputType())
                    return false;
            }
            return true;
        }
        return true;
    }

    // maps code string ids to the code they generate

    public static String fetchCodeString(String name)
    {
        // Only "block.thisactor" is mapped, to "Self"; every other name gives null.
        switch (name)
        {
            case "block.thisactor":
                return "Self";
        }
        
        return null;
    }
}
