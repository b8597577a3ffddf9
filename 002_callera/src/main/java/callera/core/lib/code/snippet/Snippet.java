/*
 * Represents one snippet resource of a game: naming, ordering and attachment data plus the
 * snippet's source, held either as plain code text or, in design mode, as a block tree kept in
 * step with an XML string. The XML text (userData) and the parsed tree (designUserData) cache each
 * other. setSource and reparseDesignSource parse text into a tree, and setDesignSource and
 * getSource turn a tree back into text. Each tree swap moves the source listener, rescans issues
 * and fires DESIGN_MODE_SOURCE. In design mode the snippet also owns a definition map, filled by
 * loadDefinitions from its variables, custom blocks and receivers, which the static helpers push
 * into or pull out of the game's shared Definitions.
 */
package callera.core.lib.code.snippet;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import callera.app.io.IconLoader;
import callera.core.api.struct.NotifierHashMap;
import callera.core.io.FileHelper;
import callera.core.issues.Issue;
import callera.core.issues.Issues;
import callera.core.lib.IProject;
import callera.core.lib.ResourceType;
import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.customblock.CustomBlock;
import callera.core.lib.code.design.Context;
import callera.core.lib.code.design.Definition;
import callera.core.lib.code.design.block.BlockType;
import callera.core.lib.code.gen.DesignModeTemplate;
import callera.core.lib.io.IOHelper;
import callera.core.lib.resource.EditableResource;
import callera.core.lib.resource.Resource;
import callera.core.lib.resource.ResourceBucket;
import callera.core.loc.LanguagePack;
import callera.core.util.CollectionHelper;
import callera.core.util.gfx.GraphicsUtilities;
import callera.core.util.gfx.ImageUtil;
import callera.sw.app.editors.snippet.byob.AddBlankDialog;
import callera.sw.core.lib.attribute.HaxeAttributeTypes;
import callera.sw.core.lib.attribute.SWAttributeTypes;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.resource.SWResource;
import callera.sw.core.lib.resource.SWResourceTypes;
import callera.sw.core.lib.snippet.SWSnippetType;
import callera.sw.core.lib.snippet.designer.Definitions;
import callera.sw.core.lib.snippet.designer.ast.AstAnchor;
import callera.sw.core.lib.snippet.designer.ast.AstBlock;
import callera.sw.core.lib.snippet.designer.ast.AstEditArea;
import callera.sw.core.lib.snippet.designer.ast.SnippetSource;
import callera.sw.core.lib.snippet.designer.ast.event.SnippetSourceEvent;
import callera.sw.core.lib.snippet.designer.ast.event.SnippetSourceListener;
import callera.sw.core.lib.snippet.designer.ast.xml.XMLParser;
import callera.sw.core.lib.snippet.designer.ast.xml.XMLWriter;
import callera.sw.core.lib.snippet.designer.block.BlockErrorMapper;
import callera.sw.core.lib.snippet.designer.codemap.AttributeGetterCodeMap;
import callera.sw.core.lib.snippet.designer.codemap.AttributeSetterCodeMap;
import callera.sw.core.lib.snippet.designer.codemap.BYOBCodeMap;
import callera.sw.core.lib.snippet.designer.codemap.BYOBGetterCodeMap;
import callera.sw.core.lib.snippet.designer.errors.CustomBlockMissingReceiverError;
import callera.sw.core.lib.snippet.designer.errors.CustomBlockSpecError;
import callera.sw.core.lib.snippet.designer.errors.ReceiverMissingCustomBlockError;
import callera.sw.core.lib.snippet.designer.errors.SnippetError;
import callera.sw.core.lib.snippet.designer.errors.StaleCustomBlockError;
import callera.sw.core.lib.snippet.designer.errors.StaleReceiverError;

/**
 * Listens to its own design tree so that a finished edit session clears the cached XML text and
 * triggers an issue rescan.
 */
public final class Snippet extends EditableResource implements SWResource, SnippetSourceListener {
    public static final String DESIGN_SNIPPET_PREFIX = "Design_";

    /**
     * Loaded once when the class is initialised. getIcon falls back to it, and setIcon compares
     * new images against it to decide whether to cache the image or drop the stored one.
     */
    public static final Image DEFAULT_ICON = IconLoader.loadIcon("res/snippet/icon.png").getImage();

    /**
     * Accompanied with a `SnippetSourceEvent`
     */
    public static final String DESIGN_MODE_SOURCE = "design_mode_source";

    /**
     * Pairs the template used by design-mode snippets with the resource type a snippet of this
     * kind can attach to. The private constructor reads template directly into designModeTemplate.
     */
    public static class SnippetType {
        private final DesignModeTemplate template;
        private final callera.core.lib.ResourceType attachableToType;

        public SnippetType(DesignModeTemplate template, callera.core.lib.ResourceType attachableToType) {
            this.template = template;
            this.attachableToType = attachableToType;
        }

        public DesignModeTemplate getTemplate() {
            return template;
        }

        public ResourceType getAttachableResourceType() {
            return attachableToType;
        }
    }

    /**
     * Shared language pack used to build display names and to recognise the placeholder template
     * text of missing custom blocks in scanIssues.
     */
    private static final LanguagePack lang = LanguagePack.get();

    /**
     * Combined with className by getFullClassName, which adds the dot only when this is non-empty.
     */
    private String packageName;// A pkg can be empty `""`

    private String className;

    //The snippet icon
    private Image icon;

    /**
     * Chooses which representation is authoritative. When false, userData is plain code and the
     * design-source accessors throw IllegalStateException. When true, the constructor creates defs
     * and userData is XML derived from designUserData.
     */
    private boolean designMode;

    /**
     * Carries only DESIGN_MODE_SOURCE notifications in this class; they are fired from
     * designUserDataUpdated.
     */
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    /**
     * When true, the snippet holds the events of the resource named by attachedResourceType and
     * attachedResourceId, and the name methods show that resource's name.
     */
    private boolean attachedEvent;

    private ResourceType attachedResourceType;

    private int attachedResourceId;

    /**
     * Code (Haxe) mode <br>
     * Generated with <code>XMLWriter</code> if attachedEvent
     */
    private String userData;

    /**
     * Design mode
     */
    private SnippetSource designUserData;

    /**
     * Conditional
     */
    private boolean isSourceDirty;

    /**
     * Set only in the design-mode branch of the constructor, from the SnippetType's template;
     * stays null for code-mode snippets.
     */
    private DesignModeTemplate designModeTemplate;

    // 0 - State
    private SnippetType type;

    //1 - Module
    private int category;

    //2 - Draw_Level?
    private int drawOrder;

    //3 - Update_Order?
    private int updateOrder;

    /**
     * Keyed by custom block ID. setTo refills it from the project instead of copying blocks, while
     * copy deep-copies each block.
     */
    private NotifierHashMap<Integer, CustomBlock> customBlocks;
    /**
     * Keyed by receiver ID. Each Receiver names its custom block by customBlockID, and scanIssues
     * and loadDefinitions join this map with customBlocks on that ID.
     */
    private HashMap<Integer, Receiver> receivers;
    /**
     * Keyed by event ID; nextOrder and getSortedEvents read each event's order value.
     */
    private HashMap<Integer, BehaviorEvent> events;

    private boolean shared;

    //this is the backend ID - do not use this value for anything else
    //TOOD: Still sending this deep state to the backend... :/
    private int onlineID = -1;

    //4 - Loose Collection
    private boolean arbitraryMode;

    //This tells the Engine whether or not to call ON DRAW
    private boolean isDrawable;

    // This tells us whether we attach names to __handleCol__ functions
    private boolean handleCollision;

    // This tells the Engine whether or not to call ON UPDATE
    private boolean enabled = true;

    private boolean visible = true;

    /**
     * Keyed by variable ID. In design mode loadDefinitions gives each variable one getter and one
     * setter definition, except the actor variable of actor snippets.
     */
    private HashMap<Integer, Variable> variables;

    /**
     * Starts with empty variable, custom block, receiver and event maps and with handleCollision
     * false, then delegates to the private constructor that copy also uses.
     */
    public Snippet(Game game, int ID, String name, String className, int category, String description, boolean shared, int onlineID,
                   int drawOrder, SnippetType type, boolean attachedEvent, ResourceType attachedResourceType, int attachedResourceId, boolean designMode, boolean arbitraryMode, String packageName) {
        this(game, ID, category, description, shared, onlineID, name, className,
                new HashMap<>(), false, drawOrder, type, attachedEvent,
                attachedResourceType, attachedResourceId, designMode, arbitraryMode, packageName,
                new NotifierHashMap<>(), new HashMap<>(), new HashMap<>());
    }

    /**
     * Stores the given maps by reference, which is why copy passes freshly built maps. In design
     * mode it reads the template from type, so type must then be non-null, and creates an empty
     * definition map. Code-mode snippets keep defs null, which the null checks in setTo and copy
     * rely on.
     */
    private Snippet(Game game, int ID, int category, String description, boolean shared, int onlineID, String name, String className,
                    HashMap<Integer, Variable> variables, boolean handleCollision,
                    int drawOrder, SnippetType type, boolean attachedEvent,
                    ResourceType attachedResourceType, int attachedResourceId, boolean designMode,
                    boolean arbitraryMode, String packageName, NotifierHashMap<Integer, CustomBlock> customBlocks,
                    HashMap<Integer, Receiver> receivers, HashMap<Integer, BehaviorEvent> events) {
        super(game, name, description, ID);
        this.packageName = packageName;
        this.className = className;
        this.category = category;
        this.variables = variables;
        this.handleCollision = handleCollision;
        this.drawOrder = drawOrder;
        this.type = type;
        this.attachedEvent = attachedEvent;
        this.attachedResourceType = attachedResourceType;
        this.attachedResourceId = attachedResourceId;
        this.designMode = designMode;
        this.arbitraryMode = arbitraryMode;
        this.customBlocks = customBlocks;
        this.receivers = receivers;
        this.events = events;
        if (designMode) {
            this.designModeTemplate = type.template;
            //SMELL: it seems the design uses the defs directly, and it is assumed it is always safe to modify the def in-place. Quickfix is to add a copy functionality but a deeper refactoring is required
            defs = new Definitions.UnorderedDefinitionMap();
        }
    }

    /**
     * Overwrites this snippet's state with another's; the argument must be a Snippet or the cast
     * throws ClassCastException. Variables, receivers and events become the same map objects as
     * the other snippet's. Custom blocks are looked up by ID in this snippet's project. setSource
     * runs last with clean true, so in design mode the tree is reparsed against the newly assigned
     * state once resources are resolved, and the dirty flag ends up false.
     */
    @Override
    public void setTo(Resource s) {
        Snippet i = (Snippet) s;
        setID(i.getID());
        setName(i.getName());
        packageName = i.packageName;//JAVA
        className = i.className;
        category = i.category;
        setDescription(i.getDescription());
        setIcon(i.icon);
        variables = i.variables;
        handleCollision = i.handleCollision;
        isDrawable = i.isDrawable;
        drawOrder = i.drawOrder;
        type = i.type;
        attachedEvent = i.attachedEvent;
        attachedResourceType = i.attachedResourceType;
        attachedResourceId = i.attachedResourceId;
        designMode = i.designMode;
        arbitraryMode = i.arbitraryMode;
        // Cleared in place rather than replaced, so the object returned by getCustomBlocks stays
        // the same map.
        customBlocks.clear();

        //NOTE: Design mode does not use this (only translateGames does)
        for (Integer cbID : i.customBlocks.keySet()) {
            customBlocks.put(cbID, getProject().getResource(CustomBlock.class, cbID));
        }

        receivers = i.receivers;
        events = i.events;
        // Only design-mode snippets have a definition map. Each definition is copied, so later
        // edits here do not reach the other snippet's definitions.
        if (defs != null) {
            defs.clear();
            for (Definition def : i.defs.values()) {
                defs.put(def.tag, def.copy());
            }
        }

        // getSource on the other snippet first regenerates its XML from its tree if its cached
        // text was cleared.
        setSource(i.getSource(), true);
    }

    @Override
    public Snippet copy() {
        HashMap<Integer, Variable> vars = new HashMap<>();
        for (Map.Entry<Integer, Variable> i : variables.entrySet()) {
            vars.put(i.getKey(), i.getValue().copy());
        }
        NotifierHashMap<Integer, CustomBlock> cBlocks = new NotifierHashMap<>();
        for (Map.Entry<Integer, CustomBlock> i : customBlocks.entrySet()) {
            cBlocks.put(i.getKey(), i.getValue().copy());
        }
        HashMap<Integer, Receiver> r = new HashMap<>();
        for (Map.Entry<Integer, Receiver> i : receivers.entrySet()) {
            r.put(i.getKey(), i.getValue().copy());
        }
        HashMap<Integer, BehaviorEvent> e = new HashMap<>();
        for (Map.Entry<Integer, BehaviorEvent> i : events.entrySet()) {
            e.put(i.getKey(), i.getValue().directCopy());
        }
        Snippet s = new Snippet(getGame(), getID(), category, getDescription(), shared, onlineID,
                getName(), className, vars, handleCollision,
                drawOrder, type, attachedEvent, attachedResourceType,
                attachedResourceId, designMode,
                arbitraryMode, packageName, cBlocks, r, e);
        s.setIcon(icon);
        s.attachedEvent = attachedEvent;
        s.isDrawable = isDrawable;
        s.updateOrder = updateOrder;
        s.enabled = enabled;
        s.visible = visible;

        // Assigned directly rather than through setSource, so the copy gets no tree, no issue scan
        // and no dirty-flag change. getDesignSource parses the text on first use.
        s.userData = getSource();

        // The copy has the same designMode, so its definition map exists whenever this one does
        // and starts empty before the copies go in.
        if (defs != null) {
            s.defs.clear();
            for (Definition def : defs.values()) {
                s.defs.put(def.tag, def.copy());
            }
        }

        return s;
    }

    public void setUpdateOrder(int order) {
        updateOrder = order;
    }

    public int getUpdateOrder() {
        return updateOrder;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    // ---------------------------------------------------------
    // Getters/Setters

    public SnippetType getType() {
        return type;
    }

    public String getClassName() {
        return className;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Example: package "pkg" and class "Foo" give "pkg.Foo"; an empty package gives just "Foo".
     */
    public String getFullClassName() {
        return packageName.isEmpty() ? className : packageName + "." + className;
    }

    public int getCategory() {
        return category;
    }

    @Override
    public Image getSmallThumbnail() {
        // No small thumbnail is provided; callers always get null.
        return null;
    }

    /**
     * Composes a 120 by 90 translucent image with the icon centred and a mode badge drawn at (98,
     * 68), choosing the design or code badge by isDesignMode. If getIcon yields null, only the
     * badge is returned, converted to a BufferedImage. Both badge images are loaded on every call.
     */
    @Override
    public Image getThumbnail() {
        Image img = getIcon();
        Image img2;

        if (isDesignMode()) {
            img2 = IconLoader.loadIcon("res/snippet/design-mode.png").getImage();
        } else {
            img2 = IconLoader.loadIcon("res/snippet/code-mode.png").getImage();
        }

        if (img == null) {
            return ImageUtil.getBufferedImage(img2);
        }

        BufferedImage tempImg = GraphicsUtilities.createCompatibleTranslucentImage(120, 90);

        Graphics2D g2 = tempImg.createGraphics();
        // Centring example: a 40 by 30 icon is drawn at (60 - 20, 45 - 15) = (40, 30), which puts
        // its centre at (60, 45), the middle of the canvas.
        g2.drawImage(img, 60 - img.getWidth(null) / 2, 45 - img.getHeight(null) / 2, null);
        g2.drawImage(img2, 98, 68, null);

        // Disposing the graphics context releases it once both images are drawn; the image itself
        // stays usable.
        g2.dispose();
        return tempImg;
    }

    /**
     * Loads lazily. The first call asks the game's image writer for the image stored under
     * snippets/<ID> and falls back to DEFAULT_ICON if none is found. Either result is kept in
     * icon, so later calls skip the lookup.
     */
    public Image getIcon() {
        if (icon == null) {
            icon = getGame().getGameImageWriter().getImage("snippets" + File.separator + getID());
        }

        if (icon == null) {
            icon = DEFAULT_ICON;
        }

        return icon;
    }

    /**
     * Updates the game's image cache before storing the reference. An image that
     * ImageUtil.isSameImage reports equal to DEFAULT_ICON schedules removal of the stored
     * snippets/<ID> image, and any other image is cached under that key. A null image only clears
     * the field, touching no cache, so the next getIcon reloads from the writer.
     */
    public void setIcon(Image img) {
        if (img != null) {
            //Cannot store the image as a BufferedImage in the cache as the image is loaded asynchronously by Java's Image loading code -- needs to flush image by drawing before calling createGraphics
            BufferedImage defaultIcon = ImageUtil.getBufferedImage(DEFAULT_ICON);
            BufferedImage bi = ImageUtil.getBufferedImage(img);
            if (ImageUtil.isSameImage(bi, defaultIcon)) {
                getGame().getGameImageWriter().cacheImageRemoval("snippets" + File.separator + getID());
            } else {
                getGame().getGameImageWriter().cacheImage(bi, "snippets" + File.separator + getID(), true);
            }
        }

        icon = img;
    }

    public void setClassName(String name) {
        className = name;
    }

    public void setPackageName(String name) {
        packageName = name;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    /**
     * For attached-event snippets the name is the attached resource's, looked up in the game on
     * every call; otherwise it is the snippet's own name.
     */
    public String getDisplayName() {
        if (attachedEvent) {
            return getGame().getResource(attachedResourceType, attachedResourceId).getName();
        }

        return getName();
    }

    /**
     * Unlike getDisplayName, this handles a missing attached resource by substituting "missing "
     * plus the type label and ID, e.g. "missing Actor 12" when the label is Actor. The result is
     * then wrapped by the build.hx.eventsfor language string.
     */
    public String getNiceName() {
        if (attachedEvent) {
            // Is ResourceBucket#getResource stable?
            Resource resource = getGame().getResource(attachedResourceType, attachedResourceId);

            String name = resource != null
                    ? resource.getName()
                    : "missing " + attachedResourceType.getLabel() + " " + attachedResourceId;
            return lang.get("build.hx.eventsfor", new String[]{name});
        }

        return getName();
    }

    /**
     * Appends the attached resource's name in parentheses to the snippet name, prefixed by the
     * resource type label when longName is true, e.g. "Foo (Actor: Bar)" versus "Foo (Bar)".
     * Snippets without an attached event return just the name.
     */
    public String getNiceNameInformative(boolean longName) {
        String text = getName();

        if (attachedEvent) {
            Resource resource = getGame().getResource(attachedResourceType, attachedResourceId);

            if (longName) {
                text += " (" + attachedResourceType.getLabel() + ": " + resource.getName() + ")";
            } else {
                text += " (" + resource.getName() + ")";
            }
        }

        return text;
    }

    public DesignModeTemplate getDesignModeTemplate() {
        return designModeTemplate;
    }

    public void setDrawable(boolean state) {
        isDrawable = state;
    }

    public boolean isDrawable() {
        return isDrawable;
    }

    public void setDrawOrder(int order) {
        drawOrder = order;
    }

    public int getDrawOrder() {
        return drawOrder;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean getVisible() {
        return visible;
    }

    /**
     * Returns one more than the largest variable ID, ignoring any variable whose ID is
     * Integer.MAX_VALUE, which also keeps the increment from overflowing. IDs 0, 3 and MAX_VALUE
     * give 4; with no variables the result is 1.
     */
    public int nextVarID() {
        int ID = 0;
        for (Variable v : variables.values()) {
            if (v.getID() == Integer.MAX_VALUE) {
                continue;
            }

            ID = Math.max(v.getID(), ID);
        }
        ID++;

        return ID;
    }

    @Override
    public String toString() {
        return getName();
    }

    public boolean handlesCollisions() {
        return handleCollision;
    }

    public HashMap<Integer, Variable> getVariables() {
        return variables;
    }

    public boolean isDesignMode() {
        return designMode;
    }

    // ---------------------------------------------------------
    // Source

    /**
     * Returns a value that has been definitely generated at some point in the
     * past. <p> Use <code>isDesignSourceDirty</code> if you need to know if it
     * has been updated.
     *
     * @return
     * @see #isDesignSourceDirty()
     */
    public String getSource() {
        // In some cases we might get a getSource() call when designUserData has been previously modified
        // but not getters/setters of some sort have not been called after the modification.
        if (designMode && userData == null && designUserData != null) {
            // Rebuilds the XML text from the tree after snippetSourceChangeEnded has cleared it.
            // In code mode, or when no tree exists, the stored text is returned as is, possibly
            // null.
            userData = unparse(designUserData);
        }

        return userData;
    }

    /**
     * Rejects null text with NullPointerException. For design snippets, clean false marks the
     * source dirty and clean true marks it in sync; code-mode snippets never change the flag. The
     * tree is reparsed only once the game has resolved its resources. Before that only the text is
     * kept, and getDesignSource parses it later.
     */
    public void setSource(String userData, boolean clean) {
        this.userData = Objects.requireNonNull(userData);
        if (designMode) {
            isSourceDirty = !clean;
        }

        if (designMode && getGame().resourcesResolved) {
            // The previous tree is handed on so designUserDataUpdated can detach this snippet's
            // listener from it.
            SnippetSource oldDesignUserData = designUserData;
            designUserData = parse(this, userData);
            designUserDataUpdated(oldDesignUserData);
        }
    }

    /**
     * Gets source from the design panel, creating one through parsing if it
     * doesn't exist. NOT safe to call before all game resources have been
     * resolved. <p> Calling this causes (a) the current version to cache the
     * source and (b) the actual source code to be updated if necessary.
     *
     * @return the design source
     * @see #isDesignSourceDirty()
     */
    public SnippetSource getDesignSource() {
        // Throws in code mode. Also throws when no tree exists yet and either no text is stored or
        // resources are unresolved. A first successful call parses, registers the listener, scans
        // issues and fires the property change with a null old value.
        if (!designMode) {
            throw new IllegalStateException();
        }

        if (designUserData == null) {
            if (userData == null || !getGame().resourcesResolved) {
                throw new IllegalStateException();
            }

            designUserData = parse(this, userData);
            designUserDataUpdated(null);
        }

        return designUserData;
    }

    /**
     * Replaces text and tree without touching the dirty flag, the source listener, the issue list
     * or property listeners. It throws in code mode, and also when the text is null or resources
     * are unresolved, by which point the text field has already been overwritten.
     */
    public void loadDesignSourceWithoutUpdates(String userData) {
        if (!designMode) {
            throw new IllegalStateException();
        }

        this.userData = userData;
        if (userData != null && getGame().resourcesResolved) {
            designUserData = parse(this, userData);
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * Adopts a tree built elsewhere and regenerates the XML text from it at once, unlike the
     * deferred path through getSource. It then marks the source dirty, moves the listener, rescans
     * issues and notifies listeners.
     */
    public void setDesignSource(SnippetSource xmlSnippet) {
        if (!designMode) {
            throw new IllegalStateException();
        }

        SnippetSource oldDesignUserData = designUserData;
        designUserData = xmlSnippet;
        userData = unparse(designUserData);
        isSourceDirty = true;
        designUserDataUpdated(oldDesignUserData);
    }

    /**
     * Discards the current tree and parses a fresh one from getSource, which first regenerates the
     * text from the old tree if the text was cleared. It requires resolved resources and at least
     * one of the two representations.
     */
    public void reparseDesignSource() {
        if (!getGame().resourcesResolved) {
            throw new IllegalStateException();
        }

        if (userData == null && designUserData == null) {
            throw new IllegalStateException();
        }

        SnippetSource oldDesignUserData = designUserData;
        designUserData = parse(this, getSource());
        designUserDataUpdated(oldDesignUserData);
    }

    // ---------------------------------------------------------
    // Design mode

    @Override
    public void resolve() {
        // Runs during resource resolution for design snippets. The snippet's own definitions must
        // be built first, because loadDefinitionsIntoProject publishes whatever defs holds into
        // the project's shared definitions.
        if (designMode) {
            loadDefinitions();
            loadDefinitionsIntoProject(getProject(), this);
        }
    }

    @Override
    public void snippetSourceChanged(SnippetSourceEvent event) {
        // Unused
    }

    /**
     * Called back by the tree this snippet listens to when an edit ends. Clearing the text instead
     * of writing XML now defers the write to the next getSource, while the dirty flag and the
     * issue rescan take effect immediately.
     */
    @Override
    public void snippetSourceChangeEnded() {
        // Let getSource() regenerate
        userData = null;
        isSourceDirty = true;

        scanIssues();
    }

    /**
     * Rescans issues when definitions have changed.
     *
     * @param changedTags
     */
    public void definitionsUpdated(Set<String> changedTags) {
        // Nothing to scan until a tree exists; scanIssues would otherwise force a parse through
        // getDesignSource, which throws when resources are unresolved.
        if (designUserData == null) {
            return;
        }

        // Receivers will only ever encounter issues from Receiver Headers because
        // their definition is copied so other translations make no difference
        // But it is easier to just scan every time rather than add conditionals and caches
        scanIssues();
    }

    /**
     * Removes only this snippet's errors, matched by identity, while holding the issue list's
     * monitor, the same lock scanIssues takes when it swaps issues.
     */
    public void disposeIssues() {
        Issues issueList = getGame().getIssues();
        synchronized (issueList) {
            issueList.removeIf(issue -> issue instanceof SnippetError se && se.snippet == this);
        }
    }

    /**
     * Global switch checked at the start of scanIssues. While it is true no snippet updates its
     * issues, including through PRIVATE_FORCE_SCAN.
     */
    public static boolean PRIVATE_NO_ISSUE_SCAN = false;

    /**
     * Runs scanIssues without the tree-null check that definitionsUpdated and gameSettingsChanged
     * make, so it can trigger a parse through getDesignSource.
     */
    public void PRIVATE_FORCE_SCAN() {
        scanIssues();
    }

    public void gameSettingsChanged() {
        if (designUserData == null) {
            return;
        }

        scanIssues();
    }

    // Scan all design AST source code for issues
    private void scanIssues() {
        if (PRIVATE_NO_ISSUE_SCAN) {
            return;
        }

        List<Issue> snippetCodeIssues = new ArrayList<>();
        BlockErrorMapper.findIssuesInSnippet(this, snippetCodeIssues);

        // STALE CUSTOM BLOCKS
        // 1. Mark receivers that are not a part of a `Custom Block` Header (scan this snippet) as `stale`
        // 2. Orphan custom blocks --- Custom blocks that don't have receivers that go with them --- these custom blocks can be moved into Strandsèse
        // However, since BYOBs can also have stale receivers, we use this scan to find (1.) dangling receivers
        // BUT, we also incorporate it into the collectIssuesFromBlocks function to find nested BYOB headers
        Set<String> receiverEventDefinitions = new HashSet<>();
        // Collects the definition tags of every anchor, across all event areas, whose first block
        // is both an event and a BYOB block.
        for (AstEditArea eventSource : getDesignSource().getEvents().values()) {
            for (AstAnchor anchor : eventSource.getAnchors().values()) {
                // Is custom block header
                if (!(anchor.root.getFirst() instanceof AstBlock firstBlock
                        && (firstBlock.isEvent() && firstBlock.isBYOB()))) {
                    continue;
                }

                receiverEventDefinitions.add(firstBlock.getDefinition().tag);
            }
        }

        // A receiver without a definition is never well defined; receivers read by handleBlocks
        // have a null def until loadDefinitions rebuilds them.
        Predicate<Receiver> wellDefinedReceiver = r -> {
            if (r.def == null) {
                return false;
            }

            return receiverEventDefinitions.contains(r.def.tag);
        };

        // Groups receivers by custom block ID. Receivers with block ID 0 and no definition are
        // dropped; other receivers with ID 0 are kept under key 0. The lists are immutable, so
        // each addition copies the old list, e.g. two receivers for block 5 give [r1] and then
        // [r1, r2].
        Map<Integer, List<Receiver>> cbIdToReceiver = new HashMap<>();
        for (Receiver receiver : receivers.values()) {
            if (receiver.customBlockID == 0 && receiver.def == null) {
                continue;
            }

            if (cbIdToReceiver.get(receiver.customBlockID) instanceof List<Receiver> oldList) {
                List<Receiver> newList = new ArrayList<Receiver>(oldList);
                newList.add(receiver);
                cbIdToReceiver.put(receiver.customBlockID, List.copyOf(newList));
            } else {
                cbIdToReceiver.put(receiver.customBlockID, List.of(receiver));
            }
        }
        // Each custom block removes its own receivers from the grouping, so whatever remains after
        // this loop points at IDs no custom block here has.
        for (CustomBlock cb : customBlocks.values()) {
            List<Receiver> receivers = cbIdToReceiver.remove(cb.getID());
            // No receiver. A block with an empty name whose template equals the localised missing
            // text is reported as stale; any other block is reported as missing its receiver.
            if (receivers == null) {
                // Stale custom definitions
                // Reported to tell developers which custom block is broken
                if (cb.getName().isEmpty() && cb.getSpec().guiTemplate.equals(lang.get("globals.missing"))) {
                    snippetCodeIssues.add(new StaleCustomBlockError(this, cb));
                } else {
                    // User-defined custom block without a receiver
                    snippetCodeIssues.add(new CustomBlockMissingReceiverError(this, cb));
                }

                continue;
            }

            // A single well-defined receiver goes on to the spec check; otherwise the receivers
            // are split. With none well defined, the block is missing a receiver and every
            // receiver is stale. With exactly one, only the others are stale. With two or more
            // well defined, nothing is reported. E.g. A well defined and B without a def give one
            // StaleReceiverError for B.
            if (receivers.size() > 1 || !wellDefinedReceiver.test(receivers.getFirst())) {
                // User-defined pseudov2 (missing receiver)
                List<Receiver> wellDefined = receivers.stream().filter(wellDefinedReceiver).toList();
                List<Receiver> notWellDefined = receivers.stream().filter(wellDefinedReceiver.negate()).toList();

                if (wellDefined.isEmpty()) {
                    snippetCodeIssues.add(new CustomBlockMissingReceiverError(this, cb));

                    // Take care of all the stale receivers
                    for (Receiver staleReceiver : notWellDefined) {
                        snippetCodeIssues.add(new StaleReceiverError(this, staleReceiver));
                    }
                } else if (wellDefined.size() == 1) {
                    // All other broken receivers are considered stale

                    for (Receiver staleReceiver : notWellDefined) {
                        snippetCodeIssues.add(new StaleReceiverError(this, staleReceiver));
                    }
                }
            } else {
                // Valid receiver; check the custom block spec
                if (Definition.getInvalidReason(cb.getSpec().guiTemplate, cb.getSpec().fields.length) instanceof String invalidReason) {
                    snippetCodeIssues.add(new CustomBlockSpecError(cb, invalidReason));
                }
            }
        }
        // Leftover receivers belong to custom block IDs this snippet lacks. Well-defined ones are
        // reported as missing their custom block, the rest as stale.
        for (Map.Entry<Integer, List<Receiver>> cbIdToReceiverEntry : cbIdToReceiver.entrySet()) {
            cbIdToReceiverEntry.getKey();
            List<Receiver> receivers = cbIdToReceiverEntry.getValue();

            for (Receiver receiver : receivers) {
                if (wellDefinedReceiver.test(receiver)) {
                    snippetCodeIssues.add(new ReceiverMissingCustomBlockError(this, receiver));
                } else {
                    // Missing custom block
                    snippetCodeIssues.add(new StaleReceiverError(this, receiver));
                }
            }
        }

        // Removing and adding under one lock means code that synchronises on the list never sees
        // this snippet with a partly replaced issue set.
        Issues issueList = getGame().getIssues();
        synchronized (issueList) {
            // Throw out all current issues and replace them with new issues
            // No need to update individual elements as synchronous
            issueList.removeIf(issue -> issue instanceof SnippetError se && se.snippet == this);
            issueList.addAll(snippetCodeIssues);
        }
    }

    /**
     * Registers for a named property; this class fires only DESIGN_MODE_SOURCE.
     */
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(propertyName, listener);
    }

    // ---------------------------------------------------------
    // Internal

    private void designUserDataUpdated(SnippetSource oldDesignUserData) {
        if (oldDesignUserData != null) {
            oldDesignUserData.removeSourceListener(this);
        }
        designUserData.addSourceListener(this);

        scanIssues();

        // PropertyChangeSupport does not fire when old and new values are non-null and equal.
        pcs.firePropertyChange(DESIGN_MODE_SOURCE, oldDesignUserData, designUserData);
    }

    private static SnippetSource parse(Snippet snippet, String snippetSource) {
        // Reads XML text into a tree bound to the given snippet; the snippet argument lets the
        // static helper serve every instance.
        return XMLParser.read(snippet, snippetSource);
    }

    /**
     * Writes the tree into a new DOM document, passing 1 to XMLWriter.writeSnippet, then
     * serialises it to a string. An IOException is rethrown as an unchecked RuntimeException.
     */
    private static String unparse(SnippetSource snippetSource) {
        Document doc = FileHelper.newDocument();
        XMLWriter.writeSnippet(doc, snippetSource, 1);

        try {
            return FileHelper.writeXMLToString(doc);
        } catch (IOException e) {
            // Shouldn't happen if we wrote it ourselves
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns `designUserData` has changed in a meaningful way since the last
     * `setSource` call.
     *
     * @return Whether or not this snippet's src is synchronized to its design source file
     */
    public boolean isDesignSourceDirty() {
        return isSourceDirty;
    }

    public void markDesignSourceClean() {
        // Clears the flag without touching text or tree; setSource with clean true has the same
        // effect on the flag.
        isSourceDirty = false;
    }

    // ---------------------------------------------------------
    // Attached Events

    public boolean isAttachedEvent() {
        return attachedEvent;
    }

    //Not a huge fan of having this on Snippet
    public Resource getAttachedResource() {
        // Returns null for snippets not attached to an event. Otherwise it looks the resource up
        // in the project on every call, whereas the name methods use the game.
        if (!attachedEvent) {
            return null;
        }

        return getProject().getResource(attachedResourceType, attachedResourceId);
    }

    public ResourceType getAttachedResourceType() {
        return attachedResourceType;
    }

    public int getAttachedResourceId() {
        return attachedResourceId;
    }

    // ---------------------------------------------------------
    // Shared vs. Local

    public boolean isLocal() {
        // Constant answer: every snippet reports itself local, and isLinked always reports false.
        return true;
    }

    public boolean isLinked() {
        return false;
    }

    @Override
    public boolean isShared() {
        return shared;
    }

    @Override
    public void markAsShared(boolean shared) {
        this.shared = shared;
    }

    @Override
    public int getOnlineID() {
        return onlineID;
    }

    @Override
    public void setOnlineID(int onlineID) {
        this.onlineID = onlineID;
    }

    // ---------------------------------------------------------
    // Custom Blocks

    public void addCustomBlock(int ID, CustomBlock block) {
        // loadDefinitions finds blocks by this key, while scanIssues matches receivers against
        // each block's own getID, so the two must agree for a block to pair with its receivers.
        customBlocks.put(ID, block);
    }


    public NotifierHashMap<Integer, CustomBlock> getCustomBlocks() {
        return customBlocks;
    }

    public int nextReceiverID() {
        // Delegates to CollectionHelper.nextID over the receiver map, with 1 as the starting
        // value.
        return CollectionHelper.nextID(receivers, 1);
    }

    public void addCustomReceiver(int ID, Receiver receiver) {
        receivers.put(ID, receiver);
    }

    public Receiver getCustomReceiver(int ID) {
        return receivers.get(ID);
    }

    public HashMap<Integer, Receiver> getCustomReceivers() {
        return receivers;
    }

    /**
     * Returns the first mounted receiver for the block in HashMap iteration order. Unmounted
     * receivers are ignored, and null means none matches.
     */
    public Receiver getReceiverForBlock(int customBlockID) {
        for (Receiver receiver : receivers.values()) {
            if (!receiver.mounted()) {
                continue;
            }

            if (receiver.customBlockID() == customBlockID) {
                return receiver;
            }
        }

        return null;
    }

    /**
     * A receiver of a custom block; `mounted` tells whether it is attached
     */
    public record Receiver(boolean mounted, int ID, int customBlockID, Definition def) {
        public Receiver copy() {
            // Copies the definition with nullableCopyOf, which receives the null def that
            // receivers read from XML carry.
            return new Receiver(mounted, ID, customBlockID, Definition.nullableCopyOf(def));
        }
    }

    // ---------------------------------------------------------
    // Event Management

    public int nextEventID() {
        // Delegates to CollectionHelper.nextID over the event map, with 1 as the starting value.
        return CollectionHelper.nextID(events, 1);
    }

    /**
     * Returns one above the highest event order and is at least 1: orders 2 and 7 give 8, and no
     * events give 1.
     */
    public int nextOrder() {
        int orderNum = 0;

        for (BehaviorEvent e : events.values()) {
            orderNum = Math.max(orderNum, e.getOrder());
        }

        return ++orderNum;
    }

    public HashMap<Integer, BehaviorEvent> getEvents() {
        return events;
    }

    public ArrayList<BehaviorEvent> getSortedEvents() {
        // Builds a new list, so sorting leaves the event map untouched; the order follows
        // BehaviorEvent.orderComparator.
        ArrayList<BehaviorEvent> sorted = new ArrayList<>(events.size());

        for (BehaviorEvent e : events.values()) {
            sorted.add(e);
        }

        Collections.sort(sorted, BehaviorEvent.orderComparator);
        return sorted;
    }

    // ---------------------------------------------------------
    // Variable Management

    public boolean containsVar(String varName) {
        // Linear search by exact, case-sensitive name over all variables.
        for (Variable var : variables.values()) {
            if (var.getName().equals(varName)) {
                return true;
            }
        }

        return false;
    }

    // TODO: look at what SWX used to be used for before nuking
    public void handleBlocks(Element field, ResourceBucket.BucketMap<Map<Integer, Integer>> idMap) {
        // Reads receivers from the element's child elements, ignoring text and other node kinds. A
        // tag beginning with "receiver" gives a mounted receiver; any other tag gives an unmounted
        // one. Each element needs integer id and blockID attributes, or parseInt throws
        // NumberFormatException. Definitions stay null until loadDefinitions rebuilds the
        // receivers.
        NodeList itemList = field.getChildNodes();

        for (int i = 0; i < itemList.getLength(); i++) {
            if (itemList.item(i) instanceof Element elt) {
                boolean isMounted = elt.getTagName().startsWith("receiver");
                int ID = Integer.parseInt(elt.getAttribute("id"));
                int blockID = Integer.parseInt(elt.getAttribute("blockID"));

                if (idMap != null) {
                    // With an ID map, the block ID is translated through the custom block bucket;
                    // a null map keeps the ID as written.
                    blockID = IOHelper.remap(blockID, idMap, SWResourceTypes.customblock.getIdBucket());
                }

                // A receiver already stored under the same ID is replaced.
                this.addCustomReceiver(ID, new Receiver(isMounted, ID, blockID, null));
            }
        }
    }

    // ---------------------------------------------------------
    // DEFINITIONS - TODO: Better Places for all of these?

    private static final Logger log = Logger.getLogger(Snippet.class);

    /**
     * Contains all shared definitions for this snippet.
     * <p>
     * This field is null for non-design mode snippets.
     */
    private Definitions.DefinitionMap defs;

    /**
     * Created lazily by getVariableGetBlocks; holds the same getter definitions that
     * createVarGetter also puts in defs.
     */
    private Definitions.DefinitionMap attributeGetBlocks;

    private Definitions.DefinitionMap attributeSetBlocks;


    //TODO: Distribute snippets out - while it's good to keep this logic here for doing what the Snippet does - why couple it into the snippet?
    // ---------------------------------------------------------
    // Definitions

    public static void loadDefinitionsIntoProject(IProject project, Snippet snippet) {
        // Adds the snippet's definitions to the game's shared Definitions, then reports all their
        // tags in one update. The project must be a Game or the cast throws, and the snippet must
        // have a definition map, which only design snippets have. An empty map returns before
        // touching the project.
        if (snippet.defs.isEmpty()) {
            return;
        }

        Definitions defs = ((Game) project).getDefinitions();

        for (Definition def : List.copyOf(snippet.defs.values())) {
            defs.add(def);
        }

        defs.definitionsUpdated(snippet.defs.keySet());
    }

    public static void loadCustomBlocksIntoProject(IProject project, Snippet snippet) {
        // Registers every custom block of the snippet as a project resource, iterating a snapshot
        // of the values.
        for (CustomBlock cb : List.copyOf(snippet.customBlocks.values())) {
            project.addResource(cb);
        }
    }

    public static void unloadDefinitionsFromProject(IProject project, Snippet snippet) {
        // Mirror of loadDefinitionsIntoProject: removes each tag from the shared Definitions, then
        // reports the same tag set as updated.
        if (snippet.defs.isEmpty()) {
            return;
        }

        Definitions defs = ((Game) project).getDefinitions();

        for (Definition def : List.copyOf(snippet.defs.values())) {
            defs.remove(def.tag);
        }

        defs.definitionsUpdated(snippet.defs.keySet());
    }

    public static void unloadCustomBlocksFromProject(IProject project, Snippet snippet) {
        // Removes every custom block of the snippet from the project, iterating a snapshot of the
        // values.
        for (CustomBlock cb : List.copyOf(snippet.customBlocks.values())) {
            project.removeResource(cb);
        }
    }

    public static void updateLoadedDefinitionsInProject(IProject project, Snippet activeSnippet, Snippet restoreToSnippet) {
        // Otherwise every tag from either snippet is passed to setToNullOrKnown with the restore
        // target's definition, which is null for tags only the active snippet has. E.g. active {a,
        // b} and target {b, c}: a gets null, b and c get the target's definitions, and one update
        // call covers all three.
        if (restoreToSnippet == null) { // Delete or Throw Snippet into Strandsèse
            unloadDefinitionsFromProject(project, activeSnippet);
        } else {
            Set<String> tags = new HashSet<>();
            tags.addAll(activeSnippet.defs.keySet());
            tags.addAll(restoreToSnippet.defs.keySet());

            // When neither snippet has definitions, the shared Definitions are not touched at all.
            if (!tags.isEmpty()) {
                Definitions defs = ((Game) project).getDefinitions();

                for (String tag : tags) {
                    defs.setToNullOrKnown(tag, restoreToSnippet.defs.get(tag));
                }

                defs.definitionsUpdated(tags);
            }
        }
    }

    /*
     * Roundtrip
     *   add original
     * Edit Custom Block On ToolTip
     *   add edits into project
     * Changed Spec
     *   Create archetypes based of edits
     * Deploy (or else GC will dispose), this is dangerous as it won't be visible
     */
    public static void updateLoadedCustomBlocksInProject(IProject project, Snippet activeSnippet, Snippet restoreToSnippet) {
        // A null target unloads all of the active snippet's custom blocks. Otherwise IDs from both
        // snippets are walked in the order sortForward gives. A block in both is updated in place
        // with setTo, one only in the active snippet is removed from the project, and one only in
        // the target is added.
        if (restoreToSnippet == null) {
            unloadCustomBlocksFromProject(project, activeSnippet);
        } else {
            Set<Integer> cbIds = new HashSet<>();
            cbIds.addAll(activeSnippet.getCustomBlocks().keySet());
            cbIds.addAll(restoreToSnippet.getCustomBlocks().keySet());

            for (int cbId : CollectionHelper.sortForward(cbIds)) {
                CustomBlock activeCB = activeSnippet.getCustomBlocks().get(cbId);
                CustomBlock restoreToCB = restoreToSnippet.getCustomBlocks().get(cbId);

                if (activeCB != null && restoreToCB != null) { // Snippet has changed
                    activeCB.setTo(restoreToCB);
                } else if (activeCB != null) {
                    project.removeResource(activeCB);
                } else if (restoreToCB != null) {
                    project.addResource(restoreToCB);
                }
            }
        }
    }

    /**
     * Fills defs, which must exist, in three passes: getters and setters for variables, then
     * receiver definitions with their parameter getters and block specs, then specs of custom
     * blocks no receiver reached. Variable definitions throw IllegalStateException on a tag
     * already present, so calling this again on a filled map fails when the snippet has variables.
     */
    public void loadDefinitions() {
        // GET & SET BLOCKS

        for (final Variable v : getVariables().values()) {
            // The `actor` variable of actor snippets needs to be skipped
            if (!v.getName().equals("actor") || getType() != SWSnippetType.ACTOR) {
                createVarGetter(v);
                createVarSetter(v);
            }
        }

        // CUSTOM RECEIVERS

        Set<Integer> encounteredCbIds = new HashSet<>();

        // No way to delete Key Set of a map
        // need to keep checking for updated definitions, because of refactoring
        // TODO Optimize
        for (final Integer receiverID : List.copyOf(receivers.keySet())) {
            final int customBlockID = receivers.get(receiverID).customBlockID();
            encounteredCbIds.add(customBlockID);

            CustomBlock cb = customBlocks.get(customBlockID);
            // A receiver whose custom block is absent is logged and left as it was, keeping its
            // old definition.
            if (cb == null) {
                log.error("No custom block associated with receiver-" + receiverID + "-"
                        + customBlockID + " in snippet " + getID() + ": " + getNiceNameInformative(true));

                continue;
            }

            // Rebuilds the receiver from the block's current spec as mounted, with a fresh
            // definition, replacing the one read from XML.
            Receiver receiver = createCustomReceiver(this, receiverID, cb);
            receivers.put(receiverID, receiver);

            defs.put(receiver.def.tag, receiver.def);
            for (Definition parameter : receiver.def.attachedDefs) {
                // Code-block fields have no parameter getter, so their attachedDefs slots are
                // null.
                if (parameter != null) {//CODE_BLOCK field = null
                    defs.put(parameter.tag, parameter);
                }
            }
            defs.put(cb.getSpec().tag, cb.getSpec());
        }

        // Custom Blocks used in Macros have definitions without receivers
        for (CustomBlock cb : customBlocks.values()) {
            // Specs of blocks reached through a receiver were added above; only blocks no receiver
            // referenced are added here.
            if (!encounteredCbIds.contains(cb.getID())) {
                defs.put(cb.getSpec().tag, cb.getSpec());
            }
        }
    }

    @Override
    public ResourceType getResourceType() {
        return SWResourceTypes.snippet;
    }

    @Override
    public File getPath() {
        // All snippets share the game's snippets folder; the ID distinguishes individual snippets
        // within it.
        return getGame().getFile("snippets");
    }

    @Override
    public File getThumbnailFile() {
        return SWResource.super.getThumbnailFile();
    }

    public Definitions.DefinitionMap getDefinitions() {
        // Returns the live map, not a copy, so callers see later loadDefinitions and variable
        // changes; null for code-mode snippets.
        return defs;
    }

    // ---------------------------------------------------------
    // DEFINITIONS - Variable

    public static String getVarGetterTag(Snippet model, Variable v) {
        // Tags embed snippet and variable IDs, so snippet 3, variable 7 gives get-val-3-7 and tags
        // stay distinct across snippets in the shared definitions.
        return "get-val-" + model.getID() + "-" + v.getID();
    }

    public static String getVarSetterTag(Snippet model, Variable v) {
        return "set-val-" + model.getID() + "-" + v.getID();
    }

    /**
     * Builds a zero-field reporter block whose return type is the variable's type, whose code
     * comes from AttributeGetterCodeMap and whose text is the variable's display name.
     */
    public static Definition defForVarGetter(Snippet snippet, Variable v) {
        String tag = getVarGetterTag(snippet, v);
        AttributeType[] types = new AttributeType[0];
        AttributeType returnType = v.getType();
        String langKey = "vars.getvalue";
        Definition d = new Definition(Definition.Category.ATTRIBUTES, tag, types, new AttributeGetterCodeMap(v), null,
                langKey, BlockType.NORMAL, returnType, null);
        d.setAttributeBlock(true);
        d.resetText(v.getDisplayName());
        return d;
    }

    /**
     * Refreshes an existing getter after the variable's type or name changes, keeping its tag and
     * code map.
     */
    public static void updateDefForVarGetter(Variable v, Definition d) {
        d.returnType = v.getType();
        d.resetText(v.getDisplayName());
    }

    /**
     * Builds a one-field action block returning VOID. A GAME_ATTRIBUTE variable takes an OBJECT
     * input instead of its own type.
     */
    public static Definition defForVarSetter(Snippet snippet, Variable v) {
        String tag = getVarSetterTag(snippet, v);
        AttributeType type = v.getType();
        AttributeType[] types;
        if (type == SWAttributeTypes.GAME_ATTRIBUTE) {
            types = new AttributeType[]{HaxeAttributeTypes.OBJECT};
        } else {
            types = new AttributeType[]{type};
        }
        Definition d = new Definition(Definition.Category.ATTRIBUTES, tag, types, new AttributeSetterCodeMap(v), null,
                "vars.setvalue", BlockType.ACTION, HaxeAttributeTypes.VOID, null);
        d.setAttributeBlock(true);
        d.resetText(v.getDisplayName());
        return d;
    }

    /**
     * Applies the same GAME_ATTRIBUTE-to-OBJECT substitution as defForVarSetter, replacing the
     * fields array.
     */
    public static void updateDefForVarSetter(Variable v, Definition d) {
        if (v.getType() == SWAttributeTypes.GAME_ATTRIBUTE) {
            d.fields = new AttributeType[]{HaxeAttributeTypes.OBJECT};
        } else {
            d.fields = new AttributeType[]{v.getType()};
        }
        d.resetText(v.getDisplayName());
    }

    /**
     * Registers the getter in both defs and the getter subcollection. If the tag is already in
     * defs it throws IllegalStateException before changing either.
     */
    public void createVarGetter(Variable v) {
        var def = defForVarGetter(this, v);
        if (defs.containsKey(def.tag)) {
            throw new IllegalStateException();
        }
        defs.put(def.tag, def);
        getVariableGetBlocks().put(def.tag, def);
    }

    /**
     * Same as createVarGetter, but for the setter tag and the setter subcollection.
     */
    public void createVarSetter(Variable v) {
        var def = defForVarSetter(this, v);
        if (defs.containsKey(def.tag)) {
            throw new IllegalStateException();
        }
        defs.put(def.tag, def);
        getVariableSetBlocks().put(def.tag, def);
    }

    public void updateVarGetter(Variable v) {
        // The getter must already be in defs; this updates that definition object in place, so the
        // subcollection sees the change too.
        var def = defs.get(getVarGetterTag(this, v));
        updateDefForVarGetter(v, def);
    }

    public void updateVarSetter(Variable v) {
        // The setter must already be in defs; this updates that definition object in place.
        var def = defs.get(getVarSetterTag(this, v));
        updateDefForVarSetter(v, def);
    }

    public void removeVarGetter(Variable v) {
        // Removes the tag from both places createVarGetter put it.
        String tag = getVarGetterTag(this, v);
        getVariableGetBlocks().remove(tag);
        defs.remove(tag);
    }

    public void removeVarSetter(Variable v) {
        // Removes the tag from both places createVarSetter put it.
        String tag = getVarSetterTag(this, v);
        getVariableSetBlocks().remove(tag);
        defs.remove(tag);
    }

    // ---------------------------------------------------------
    // DEFINITIONS - Custom Block

    public static String getBYOBGetterTag(Snippet model, int customBlockID, int position) {
        // Position is the field index, e.g. snippet 3, block 5, field 2 gives get-byobval-3-5-2,
        // one tag per parameter.
        return "get-byobval-" + model.getID() + "-" + customBlockID + "-" + position;
    }

    public static Receiver createCustomReceiver(Snippet model, int receiverID, CustomBlock customBlock) {
        // Returns null when the block or its spec is missing. Otherwise it wraps a mounted
        // Receiver around the new definition, taking the receiver and block IDs from it.
        if (customBlock == null
                || customBlock.getSpec() == null) {
            return null;
        }

        Definition def = createCustomReceiverDefinition(model, receiverID, customBlock);

        return new Receiver(true, def.ID, def.customBlockID, def);
    }

    /**
     * Returns the keyed definition<br>
     * Fields must be set up ASAP
     *
     * @param model
     * @param receiverID
     * @param customBlock
     * @return
     */
    public static Definition createCustomReceiverDefinition(Snippet model, int receiverID, CustomBlock customBlock) {
        // Builds the event definition tagged receiver-<receiverID>-<blockID>, e.g. receiver-4-5.
        // It shares the spec's field and field-name arrays by reference, creates a parameter
        // getter for each non-code-block field and appends a code blank. It also copies the spec's
        // template, adds a return keyword context when the spec returns non-VOID, and generates
        // code through BYOBCodeMap.
        if (customBlock == null
                || customBlock.getSpec() == null) {
            return null;
        }

        Definition def = new Definition(Definition.Category.EVENTS, "receiver-" + receiverID + "-" + customBlock.getID(),
                new AttributeType[]{HaxeAttributeTypes.CODE_BLOCK}, null, null,
                "event.cmsg", BlockType.EVENT, HaxeAttributeTypes.VOID, null);

        def.ID = receiverID;
        def.customBlockID = customBlock.getID();
        def.fields = customBlock.getSpec().fields;
        def.fieldNames = customBlock.getSpec().fieldNames;

        // Indexed like fields, so entry i is the getter for field i and code-block positions stay
        // null.
        Definition[] attachedDefs = new Definition[def.fields.length];
        for (int i = 0; i < def.fields.length; ++i) {
            // Code block is already setup
            if (def.fields[i] == HaxeAttributeTypes.CODE_BLOCK) {
                continue;
            }

            attachedDefs[i] = createCustomReceiverParameter(model, def.fieldNames[i], def.fields[i], def.customBlockID, i);
        }
        def.attachDefinitions(attachedDefs);

        AddBlankDialog.BlockBlank blank = new AddBlankDialog.BlockBlank();
        blank.blockName = "code";
        blank.blockType = HaxeAttributeTypes.CODE_BLOCK;
        def.addBlank(blank);

        def.guiTemplate = customBlock.getSpec().guiTemplate;

        ArrayList<Context> contexts = new ArrayList<>();

        if (customBlock.getSpec().getReturnType() != HaxeAttributeTypes.VOID) {
            contexts.add(Context.getKeyword("return"));
        }

        // Appends to any existing inner contexts; with a VOID return nothing is added.
        def.innerContext = ArrayUtils.<Context>addAll(def.innerContext, contexts.toArray(Definition.noContext));

        def.codeGenerator = new BYOBCodeMap(customBlock, model);

        return def;
    }

    public static Definition createCustomReceiverParameter(Snippet model, String name, AttributeType returnType,
                                                           int customBlockID, int position) {
        // Builds a zero-field getter block returning the field's type, with code produced by
        // BYOBGetterCodeMap from the possibly translated name.
        String tag = getBYOBGetterTag(model, customBlockID, position);
        AttributeType[] types = new AttributeType[0];
        String langKey = "vars.getvalue";
        String displayName = name;

        // A name starting with @ is a language key. The @ is dropped, the display text comes from
        // the language pack and the code name from Definitions.fetchCodeString. Other names serve
        // as both. An empty name throws at charAt(0).
        if (name.charAt(0) == '@') {
            name = name.substring(1);
            displayName = lang.get(name);
            name = Definitions.fetchCodeString(name);
        }

        BYOBGetterCodeMap generator = new BYOBGetterCodeMap(name, returnType);
        Definition d = new Definition(Definition.Category.ATTRIBUTES, tag, types, generator, null,
                langKey, BlockType.NORMAL, returnType, null);
        d.setAttributeBlock(true);
        d.resetText(displayName);
        return d;
    }

    // ---------------------------------------------------------
    // Subcollections

    public Definitions.DefinitionMap getVariableGetBlocks() {
        // Created on first use and reused afterwards, so getters and removals always act on the
        // same map.
        if (attributeGetBlocks == null) {
            attributeGetBlocks = new Definitions.UnorderedDefinitionMap();
        }

        return attributeGetBlocks;
    }

    public Definitions.DefinitionMap getVariableSetBlocks() {
        // Created on first use and reused afterwards, so setters and removals always act on the
        // same map.
        if (attributeSetBlocks == null) {
            attributeSetBlocks = new Definitions.UnorderedDefinitionMap();
        }

        return attributeSetBlocks;
    }
}
