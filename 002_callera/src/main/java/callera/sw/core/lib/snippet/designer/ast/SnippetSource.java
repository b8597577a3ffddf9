package callera.sw.core.lib.snippet.designer.ast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

import callera.core.lib.code.customblock.CustomBlock;
import callera.core.lib.code.design.Definition;
import callera.core.lib.code.snippet.BehaviorEvent;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.code.snippet.Variable;
import callera.sw.core.lib.attribute.HaxeAttributeTypes;
import callera.sw.core.lib.snippet.designer.Definitions;
import callera.sw.core.lib.snippet.designer.ast.event.AddCustomBlockEvent;
import callera.sw.core.lib.snippet.designer.ast.event.AddCustomBlockOnlyEvent;
import callera.sw.core.lib.snippet.designer.ast.event.AddEditAreaEvent;
import callera.sw.core.lib.snippet.designer.ast.event.AddReceiverOnlyEvent;
import callera.sw.core.lib.snippet.designer.ast.event.AddVariableEvent;
import callera.sw.core.lib.snippet.designer.ast.event.BlockCommentEvent;
import callera.sw.core.lib.snippet.designer.ast.event.BlockFieldModifiedEvent;
import callera.sw.core.lib.snippet.designer.ast.event.BlocksInsertedEvent;
import callera.sw.core.lib.snippet.designer.ast.event.BlocksMovedEvent;
import callera.sw.core.lib.snippet.designer.ast.event.BlocksRemovedEvent;
import callera.sw.core.lib.snippet.designer.ast.event.ChangeCustomBlockEvent;
import callera.sw.core.lib.snippet.designer.ast.event.ChangeVariableEvent;
import callera.sw.core.lib.snippet.designer.ast.event.CreateAnchorEvent;
import callera.sw.core.lib.snippet.designer.ast.event.MoveAnchorEvent;
import callera.sw.core.lib.snippet.designer.ast.event.RemoveAnchorEvent;
import callera.sw.core.lib.snippet.designer.ast.event.RemoveCustomBlockEvent;
import callera.sw.core.lib.snippet.designer.ast.event.RemoveCustomBlockOnlyEvent;
import callera.sw.core.lib.snippet.designer.ast.event.RemoveEditAreaEvent;
import callera.sw.core.lib.snippet.designer.ast.event.RemoveReceiverOnlyEvent;
import callera.sw.core.lib.snippet.designer.ast.event.RemoveVariableEvent;
import callera.sw.core.lib.snippet.designer.ast.event.RenameEditAreaEvent;
import callera.sw.core.lib.snippet.designer.ast.event.SnippetSourceEvent;
import callera.sw.core.lib.snippet.designer.ast.event.SnippetSourceListener;
import callera.sw.core.lib.snippet.designer.ast.event.ToggleEditAreaEvent;

public class SnippetSource implements AstElement {

    private static final Logger log = Logger.getLogger(SnippetSource.class);

    public Map<Integer, AstEditArea> events;

    List<SnippetSourceListener> sourceListeners;

    private final Snippet behavior;

    // Read once when the class loads; changing the system property needs a restart.
    private static final boolean DEBUG_SOURCE_LISTENERS = Boolean.getBoolean("CALLERA_DEBUG_SNIPPET_SOURCE_LISTENERS");

    public SnippetSource(Snippet behavior){
        this.behavior = behavior;
        events = new HashMap<>(); //eventID = > AstEditArea
        sourceListeners = new ArrayList<>();
    }

    /**
     * Resolves the given reference into a path of AST nodes, following only the first {@code untilIndex}
     * indices of the reference. Index 0 yields just the anchor, index 1 the anchor and its root group,
     * and each further index steps into a block of a group, or into a field or the group of a block.
     * Returns {@code null} if the edit area doesn't exist or the reference can't be followed.
     */
    public BlockPath resolve(BlockReference reference, int untilIndex) {
        // untilIndex may equal the number of indices, which resolves the whole reference.
        if (untilIndex > reference.indices.length)
        {
            throw new IllegalArgumentException();
        }

        var area = events.get(reference.eventID);
        if (area == null)
        {
            return null;
        }

        var a = area.getAnchor(reference.anchorID);
        if (untilIndex == 0)
        {
            return new BlockPath(reference.eventID, new AstElement[] {a}, reference.indices);
        }

        // Past index 0, path[i] is the node reached by following indices[1] through indices[i];
        // indices[0] is not read here. For indices {0, 2, 1}, the path is the anchor, the root
        // group, block 2 of the root, and field 1 of that block.
        AstElement current = a.root;
        int nextIndex = 1;
        var path = new AstElement[untilIndex + 1];
        path[0] = a;
        path[1] = a.root;
        while (nextIndex < untilIndex)
        {
            int next = reference.indices[nextIndex++];
            if (current instanceof AstGroup g) {
                // -1 or an index past the end of the group gives null.
                if (next == -1 || g.getNumBlocks() <= next)
                {
                    return null;
                }
                current = g.getBlocks().get(next);
            } else if (current instanceof AstBlock b) {
                // On a block, -1 steps into the block's own group, and any other value selects a
                // field.
                if (next == -1)
                {
                    current = b.group;
                }
                else // field number
                {
                    current = b.getField(next);
                }
            } else { // Should be a field object
                // Nothing can be stepped into from a field, so a reference that goes on past one
                // gives null.
                return null;
            }
            path[nextIndex] = current;
        }

        return new BlockPath(reference.eventID, path, reference.indices);
    }

    public BlockPath resolve(BlockReference reference)
    {
        return resolve(reference, reference.indices.length);
    }

    public BlockPath resolveParent(BlockReference reference)
    {
        // Stops one step short, giving the path up to the group or block that holds the referenced
        // node.
        return resolve(reference, reference.indices.length - 1);
    }

    /**
     * Returns a new {@link AstGroup} holding the blocks in the given {@link BlockRange}.
     * The range may lie within a group, or be a single block held in a field of another block.
     * Returns {@code null} if the range can't be resolved or doesn't fit its parent.
     * @param range The {@link BlockRange} to resolve
     * @return A new {@link AstGroup} object to house the blocks in the given range.
     */
    public AstGroup resolveRangeToGroup(BlockRange range)
    {
        // Only the first reference is resolved. The last one is taken to share the same parent and
        // supplies just the end index. Indices 2 to 4 give subList(2, 5), which is three blocks.
        int startingIndex = range.getFirst().lastIndex();
        int endingIndex = range.getLast().lastIndex();

        if (resolve(range.getFirst()) instanceof BlockPath path)
        {
            if (path.parentOfLastNode() instanceof AstGroup parentGroup)
            {
                // Only the end index is checked against the group size.
                if (parentGroup.getNumBlocks() <= endingIndex)
                {
                    return null;
                }
                return new AstGroup(parentGroup.getBlocks().subList(startingIndex, endingIndex + 1));
            }
            else if (path.parentOfLastNode() instanceof AstBlock && path.lastNode() instanceof AstBlock singleBlock)
            {
                // If lastNode isn't an AstBlock, then this makes no sense at all.
                if (!range.isSingleBlock())
                {
                    return null;
                }
                return new AstGroup(List.of(singleBlock));
            }
        }

        return null;
    }

    public Map<Integer, AstEditArea> getEvents()
    {
        return events;
    }

    public AstEditArea getEvent(int areaID) {
        if (areaID == -1) {
            // -1 yields the shared EMPTY_AREA without storing it. Any other missing ID gets a
            // blank area that is stored, so the error is logged once per ID.
            return events.getOrDefault(areaID, AstEditArea.EMPTY_AREA);
        }
        else {
            return events.computeIfAbsent(areaID, id -> {
                log.error("Source doesn't exist for edit area " + id + " in " + behavior.getNiceName() + " -- substituting with a blank edit area");
                return new AstEditArea(id, new HashMap<>());
            });
        }
    }

    public void addSourceListener(SnippetSourceListener l) {
        sourceListeners.add(l);
        if (DEBUG_SOURCE_LISTENERS) {
            log.debug("Added source listener to " + behavior.getDisplayName() + " (List: " + sourceListeners + ")");
        }
    }

    public void removeSourceListener(SnippetSourceListener l) {
        sourceListeners.remove(l);
        if (DEBUG_SOURCE_LISTENERS) {
            log.debug("Removed source listener from " + behavior.getDisplayName() + " (List: " + sourceListeners + ")");
        }
    }

    private final ReentrantLock lock = new ReentrantLock();

    /**
     * Without references, no live reference is invalidated by this handle's edits.
     */
    public SnippetSourceEditHandle startEdit(Object source) {
        return new SnippetSourceEditHandle(this, source, null);
    }
    public SnippetSourceEditHandle startEdit(Object source, List<LiveReference> refs) {
        return new SnippetSourceEditHandle(this, source, refs);
    }

    /**
     * Follows one reference through the edits of a handle. valid turns false when its edit area or
     * anchor is removed. After unsubscribe, edits no longer change its flags.
     */
    public static final class LiveReference {
        private BlockPath path;
        private BlockReference ref;
        private boolean valid = true;
        private boolean dirty = false;
        private boolean replaced = false;
        private boolean live = true;

        public LiveReference(BlockPath path) {
            this.path = path;
            ref = path.ref();
        }

        public LiveReference(BlockReference ref) {
            this.ref = ref;
        }

        boolean valid() {
            return valid;
        }

        boolean dirty() {
            return dirty;
        }

        boolean replaced() {
            return replaced;
        }

        void unsubscribe() {
            this.live = false;
        }

        public BlockPath path() {
            return path;
        }

        public BlockReference ref() {
            return ref;
        }
    }

    /**
     * One batch of edits on a SnippetSource, holding its lock from construction until close. Every
     * change to the source goes through performEdit so that listeners and live references see it.
     */
    public static class SnippetSourceEditHandle implements AutoCloseable {

        private static final Logger log = Logger.getLogger(SnippetSourceEditHandle.class);

        private final SnippetSource src;
        private final List<LiveReference> refs;
        private final List<List<LiveReference>> refsByArea;

        private SnippetSourceEditHandle(SnippetSource src, Object editSource, List<LiveReference> refs) {
            // The lock is taken before listeners hear of the change and is released only in close.
            // Every handle must therefore be closed, normally with try-with-resources, and until
            // then other threads block here. The lock is reentrant, so the same thread may open a
            // nested handle, which must be closed as well.
            src.lock.lock();
            this.src = src;
            this.refs = refs;
            if (refs != null) {
                refsByArea = new ArrayList<>();
                for (LiveReference lr : refs) {
                    // refsByArea is indexed by eventID and padded with empty lists until that
                    // index exists. A reference into area 5 makes the list at least six long.
                    // Event IDs of the references must not be negative.
                    while (refsByArea.size() <= lr.ref.eventID) {
                        refsByArea.add(new ArrayList<>());
                    }
                    refsByArea.get(lr.ref.eventID).add(lr);
                }
            } else {
                refsByArea = null;
            }
            for (SnippetSourceListener l : src.sourceListeners) {
                l.snippetSourceChangeStarted(editSource);
            }
        }

      /**
       * Adds an edit area to this script, mapping the {@link BehaviorEvent} (which contains display information) to
       * the given {@link AstEditArea} (which contains block information). The {@link BehaviorEvent} instance determines
       * both the {@link BehaviorEvent#getID()} - stored as <b>eventID</b> - and the edit area's display name.
       * Runs the given edit synchronously, one at a time.
       * @param event The event <b>instance</b> which contains the desired display information.
       * @param source The edit area to add
       * @return An {@link AddEditAreaEvent} object that uniquely represents this edit.
       */
      public AddEditAreaEvent addEditArea(BehaviorEvent event, AstEditArea source)
      {
          return performEdit(new AddEditAreaEvent(event, source));
      }

        /**
         * Remove an edit area from this script.
         * Runs the given edit synchronously, one at a time.
         * @param eventID ID of the edit area to remove
         * @return An {@link RemoveEditAreaEvent} object that uniquely represents this edit.
         */
        public RemoveEditAreaEvent removeEditArea(int eventID)
        {
          BehaviorEvent event = src.behavior.getEvents().get(eventID);
          AstEditArea source = src.events.get(eventID);
          return performEdit(new RemoveEditAreaEvent(event, source));
        }

      /**
       * Toggles whether an edit area is disabled or enabled.
       * Runs the given edit synchronously, one at a time.
       * @param eventID ID of the edit area who is being toggled
       * @return An {@link ToggleEditAreaEvent} object that uniquely represents this edit.
       */
      public ToggleEditAreaEvent toggleEditArea(int eventID)
      {
        BehaviorEvent event = src.behavior.getEvents().get(eventID);
        return performEdit(new ToggleEditAreaEvent(event));
      }

      /**
       * Changes the display name of an edit area.
       * Runs the given edit synchronously, one at a time.
       * @param eventID ID of the edit area whose is being modified
       * @param newName The new <b>display name</b> for the edit area. This is purely a visual change, not a change to the underlying edit area ID.
       * @return An {@link RenameEditAreaEvent} object that uniquely represents this edit.
       */
      public RenameEditAreaEvent renameEditArea(int eventID, String newName)
      {
          BehaviorEvent event = src.behavior.getEvents().get(eventID);
          return performEdit(new RenameEditAreaEvent(event, event.getDisplayName(), newName));
      }

        /**
         * Adds a new custom block to this script. Despite combining a host of objects into one call, this is done as one discrete edit,
         * as follows:
         * <ol>
         *     <li>Takes the next receiver ID of the script
         *     <li>Registers the custom block and a new receiver for it with the script, and the custom block with the project
         *     <li>Registers the block's spec, the receiver's definition and its parameter getters with the script and the game
         * </ol>
         * Runs the given edit synchronously, one at a time, including creating the custom block definition itself.
         * @param cb The custom block to add
         * @return An {@link AddCustomBlockEvent} object that uniquely represents this non-paired edit.
         */
        public AddCustomBlockEvent addCustomBlock(CustomBlock cb)
        {
            // The receiver ID is taken when the event is built, so the event carries it into
            // performEdit.
            return performEdit(new AddCustomBlockEvent(cb.getID(), src.behavior.nextReceiverID(), cb));
        }

        /**
         * Removes a custom block from this script. Despite combining a host of objects into one call, this is done as one discrete edit,
         * as follows:
         * <ol>
         *     <li>Removes the custom block from the project and the script
         *     <li>Removes the receiver created from the custom block
         *     <li>Removes the custom block's definitions
         * </ol>
         * Runs the given edit synchronously, one at a time, including removing the custom block definitions themselves.
         *
         * @param cbID The ID of the custom block to remove
         * @param receiverID The ID of the receiver associated with this custom block
         * @return A {@link RemoveCustomBlockEvent} object that uniquely represents this non-paired edit.
         */
        public RemoveCustomBlockEvent removeCustomBlock(int cbID, int receiverID)
        {
            CustomBlock oldCbData = src.behavior.getCustomBlocks().get(cbID);
            return performEdit(new RemoveCustomBlockEvent(cbID, receiverID, oldCbData));
        }

        /**
         * Adds a custom block to this script. Unlike the other {@link #addCustomBlock} method, this only registers the custom block
         * and its spec definition, without creating a receiver. The corresponding {@link #addReceiverOnly} method adds the receiver.
         *
         * @param cb The custom block to register with the project's block catalog
         * @return An {@link AddCustomBlockOnlyEvent} object that uniquely represents this unpaired edit.
         */
        public AddCustomBlockOnlyEvent addCustomBlockOnly(CustomBlock cb)
        {
            return performEdit(new AddCustomBlockOnlyEvent(cb.getID(), cb));
        }

        /**
         * Removes a custom block from this script. Unlike the other {@link #removeCustomBlock} method, this only removes the custom block
         * and its spec definition, leaving any receiver in place. The corresponding {@link #removeReceiverOnly} method removes the receiver.
         *
         * @param cbID The custom block ID to remove
         * @return An {@link RemoveCustomBlockOnlyEvent} object that uniquely represents this unpaired edit.
         */
        public RemoveCustomBlockOnlyEvent removeCustomBlockOnly(int cbID)
        {
            CustomBlock cbData = src.behavior.getCustomBlocks().get(cbID);
            return performEdit(new RemoveCustomBlockOnlyEvent(cbID, cbData));
        }

        /**
         * Adds a receiver for a given custom block ID. Unlike the other {@link #addCustomBlock} method, this only registers the receiver,
         * without the custom block or any definitions. The corresponding {@link #addCustomBlockOnly} method adds the custom block.
         * @param customBlockID The custom block ID to register the receiver for
         * @param receiverID The receiver ID to use
         * @return An {@link AddReceiverOnlyEvent} object that uniquely represents this unpaired edit.
         */
        public AddReceiverOnlyEvent addReceiverOnly(int customBlockID, int receiverID)
        {
            return performEdit(new AddReceiverOnlyEvent(customBlockID, receiverID));
        }

        /**
         * Removes a receiver from this script. Unlike the other {@link #removeCustomBlock} method, this only removes the receiver,
         * leaving the custom block and its definitions in place. The corresponding {@link #removeCustomBlockOnly} method removes the custom block.
         * @param receiverID The ID of the receiver to remove
         * @return An {@link RemoveReceiverOnlyEvent} object that uniquely represents this unpaired edit.
         */
        public RemoveReceiverOnlyEvent removeReceiverOnly(int receiverID)
        {
            // The custom block ID is read from the receiver itself, so the event records the block
            // it was tied to.
            Snippet.Receiver receiverData = src.behavior.getCustomReceiver(receiverID);
            return performEdit(new RemoveReceiverOnlyEvent(receiverData.customBlockID(), receiverData.ID()));
        }

        /**
         * Changes a custom block definition, updating the receiver and getter definitions associated with it.
         * Runs the given edit synchronously, one at a time, and modifies the custom block definition itself.
         *
         * @param cbID The ID of the custom block to change
         * @param receiverID The ID of the receiver associated with this custom block
         * @param newData The new custom block definition object
         * @return A {@link ChangeCustomBlockEvent} object that uniquely represents this non-paired edit.
         */
        public ChangeCustomBlockEvent changeCustomBlock(int cbID, int receiverID, CustomBlock newData)
        {
            CustomBlock oldData = src.behavior.getCustomBlocks().get(cbID);
            // oldData is read before the change so the event carries the spec as it was. It must
            // stay a separate object from the instance that setTo changes.
            return performEdit(new ChangeCustomBlockEvent(cbID, receiverID, oldData.copy(), newData.copy()));
        }

        /**
         * Adds an variable to this script.
         * Runs the given edit synchronously, one at a time, and creates the variable's getter and setter definitions.
         *
         * @param v The new variable to add
         * @return A {@link AddVariableEvent} object that uniquely represents this non-paired edit.
         */
        public AddVariableEvent addVariable(Variable v)
        {
            return performEdit(new AddVariableEvent(v.getID(), v));
        }

        /**
         * Removes a variable from this script.
         * Runs the given edit synchronously, one at a time, and removes the variable's getter and setter definitions.
         *
         * @param varID The ID of the variable to remove
         * @return A {@link RemoveVariableEvent} object that uniquely represents this non-paired edit.
         */
        public RemoveVariableEvent removeVariable(int varID)
        {
            Variable oldVarData = src.behavior.getVariables().get(varID);
            return performEdit(new RemoveVariableEvent(varID, oldVarData));
        }

        /**
         * Changes a variable, updating its getter and setter definitions if its name, display name or type changed.
         * Runs the given edit synchronously, and modifies the variable definition itself.
         *
         * @param varID The ID of the variable to change
         * @param newData The new variable definition object
         * @return A {@link ChangeVariableEvent} object that uniquely represents this non-paired edit.
         */
        public ChangeVariableEvent changeVariable(int varID, Variable newData)
        {
            Variable oldData = src.behavior.getVariables().get(varID);
            return performEdit(new ChangeVariableEvent(varID, oldData.copy(), newData.copy()));
        }

        /**
         * Adds a group of blocks to this edit area, registered as an {@link AstAnchor}.
         * This can be done with multiple blocks or just one.
         * The anchor ID isn't passed in; the next free anchor ID of the edit area is used.
         * Runs the given edit synchronously, one at a time, and registers the new group of blocks itself.
         * @param inEvent The edit area to add the anchor to
         * @param atX The relative X coordinate of the anchor in the edit area's bounding box
         * @param atY The relative Y coordinate of the anchor in the edit area's bounding box
         * @param root An {@link AstGroup} root that represents the new blocks to add.
         * @return An {@link CreateAnchorEvent} object that uniquely represents this non-paired edit.
         */
        public CreateAnchorEvent createAnchor(AstEditArea inEvent, int atX, int atY, AstGroup root)
        {
            // The anchor ID is taken before the edit, so the event records the ID the anchor is
            // created with.
            int nextAnchorID = inEvent.nextAnchorID();
            return performEdit(new CreateAnchorEvent(inEvent.eventID, atX, atY, nextAnchorID, root));
        }

        /**
         * Removes an anchor from this edit area, including all the blocks associated with the anchor.
         * Runs the given edit synchronously, one at a time, and removes the blocks associated with the anchor itself.
         *
         * @param inEvent The edit area to remove the anchor from
         * @param anchorID The ID of the anchor to remove
         * @return An {@link RemoveAnchorEvent} object that uniquely represents this non-paired edit.
         */
        public RemoveAnchorEvent removeAnchor(AstEditArea inEvent, int anchorID)
        {
            AstAnchor a = inEvent.getAnchor(anchorID);
            return performEdit(new RemoveAnchorEvent(inEvent.eventID, a.x, a.y, anchorID, a.root));
        }

        /**
         * Moves an anchor to a new position in an edit area.
         * Runs the given edit synchronously, one at a time, and moves the relevant anchor itself.
         *
         * @param inEvent The edit area containing the anchor
         * @param anchorID The ID of the anchor to move
         * @param x The new relative X coordinate of the anchor in the edit area's bounding box
         * @param y The new relative Y coordinate of the anchor in the edit area's bounding box
         * @return An {@link MoveAnchorEvent} object that uniquely represents this non-paired edit.
         */
        public MoveAnchorEvent moveAnchor(AstEditArea inEvent, int anchorID, int x, int y)
        {
            AstAnchor a = inEvent.getAnchor(anchorID);
            return performEdit(new MoveAnchorEvent(inEvent.eventID, anchorID, a.x, a.y, x, y));
        }

        /**
         * Removes blocks from a specific {@link BlockRange}.
         * The range must lie within a group, or be a single block held in a field of another block.
         * Runs the given edit synchronously, one at a time, and removes the relevant blocks itself.
         *
         * @param removalRange The range to remove blocks from
         * @return An {@link BlocksRemovedEvent} object that uniquely represents this non-paired edit.
         */
        public BlocksRemovedEvent removeBlocks(BlockRange removalRange)
        {
            AstGroup removedBlocks;

            // The event resolves the first block and looks at its parent, while this resolves the
            // parent directly. Both must reach the same node for the removed blocks recorded here
            // to match what the edit removes.
            if (src.resolveParent(removalRange.getFirst()).lastNode() instanceof AstGroup g)
            {
                int firstBlockIndex = removalRange.getFirst().lastIndex();
                int lastBlockIndex = removalRange.getLast().lastIndex();
                removedBlocks = new AstGroup(g.getBlocks().subList(firstBlockIndex, lastBlockIndex + 1));
            }
            else if (src.resolveParent(removalRange.getFirst()).lastNode() instanceof AstBlock b)
            {
                if (!removalRange.isSingleBlock())
                {
                    throw new IllegalArgumentException();
                }
                // A field holds a single block, and its value must be an AstBlock for this cast.
                removedBlocks = new AstGroup(List.of((AstBlock) b.fields[removalRange.getFirst().lastIndex()]));
            }
            else
            {
                throw new IllegalArgumentException();
            }

            return performEdit(new BlocksRemovedEvent(removalRange, removedBlocks));
        }

        /**
         * Inserts blocks at a specific {@link BlockReference}.
         * Runs the given edit synchronously, one at a time, and inserts the relevant blocks itself.
         *
         * @param insertionReference The reference to insert blocks at
         * @param blocks The blocks to insert
         * @return A {@link BlocksInsertedEvent} object that uniquely represents this non-paired edit.
         */
        public BlocksInsertedEvent insertBlocks(BlockReference insertionReference, AstGroup blocks)
        {
            return performEdit(new BlocksInsertedEvent(insertionReference, blocks));
        }

        /**
         * Moves blocks from a specific {@link BlockRange} into a specific {@link BlockReference}.
         * Runs the given edit synchronously, one at a time, and moves the relevant blocks itself.
         *
         * @param initialPosition The range of blocks to move
         * @param newPosition The reference to insert the blocks at
         * @return A {@link BlocksMovedEvent} object that uniquely represents this non-paired edit.
         */
        public BlocksMovedEvent moveBlocks(BlockRange initialPosition, BlockReference newPosition)
        {
            AstGroup movedBlocks;

            if (src.resolveParent(initialPosition.getFirst()).lastNode() instanceof AstGroup g)
            {
                int firstBlockIndex = initialPosition.getFirst().lastIndex();
                int lastBlockIndex = initialPosition.getLast().lastIndex();
                movedBlocks = new AstGroup(g.getBlocks().subList(firstBlockIndex, lastBlockIndex + 1));
            }
            else if (src.resolveParent(initialPosition.getFirst()).lastNode() instanceof AstBlock b)
            {
                if (!initialPosition.isSingleBlock())
                {
                    throw new IllegalArgumentException();
                }
                // Same rule as in removeBlocks: only a single block can be moved out of a field.
                movedBlocks = new AstGroup(List.of((AstBlock) b.fields[initialPosition.getFirst().lastIndex()]));
            }
            else
            {
                throw new IllegalStateException();
            }

            return performEdit(new BlocksMovedEvent(initialPosition, newPosition, movedBlocks));
        }

        /**
         * Sets a specific field within a block at a specific {@link BlockReference}.
         *
         * @param fieldReference The reference to modify a field at; the caller should guarantee this resolves to a field and not a block.
         * @param fieldValue The new value to set at the field reference.
         * @return A {@link BlockFieldModifiedEvent} object that uniquely represents this non-paired edit,
         *         or {@code null} if the reference's parent isn't a block.
         */
        public BlockFieldModifiedEvent setField(BlockReference fieldReference, AstFieldValue fieldValue)
        {
            if (src.resolveParent(fieldReference).lastNode() instanceof AstBlock b)
            {
                int fieldIndex = fieldReference.lastIndex();
                AstFieldValue oldValue = b.getField(fieldIndex);
                return performEdit(new BlockFieldModifiedEvent(fieldReference, oldValue, fieldValue));
            }
            return null;
        }


        /**
         * Sets the 'commented' state of a specific block at a specific {@link BlockReference}.
         *
         * @param blockReference The reference to the block's state to change.
         * @param value The new commented state of the block.
         * @return A {@link BlockCommentEvent} object that uniquely represents this non-paired edit.
         */
        public BlockCommentEvent setCommented(BlockReference blockReference, boolean value)
        {
            return performEdit(new BlockCommentEvent(blockReference, value));
        }

        @Override
        public void close() {
            // Listeners hear of the end while the lock is still held.
            for (SnippetSourceListener l : src.sourceListeners) {
                l.snippetSourceChangeEnded();
            }
            src.lock.unlock();
        }

        /**
         * This is what actually does the work of editing the source, what all the other methods eventually funnel into.
         * After the edit is applied, all source listeners are notified of it.
         *
         * @param <T> The type of event to apply.
         * @return The original type of event that was returned; useful mostly for pairing different kinds of events together into one bigger event.
         */
        public <T extends SnippetSourceEvent> T performEdit(T event) {
            // Each case applies one kind of edit. The block cases resolve their references against
            // the tree as it stands when the edit runs, not when the event was built.
            switch (event) {
                case AddEditAreaEvent e -> {
                    src.behavior.getEvents().put(e.event().getID(), e.event());
                    addEventNode(e.eventID(), e.source());
                }
                case RemoveEditAreaEvent e -> {
                    // Live references into the removed area are marked invalid before the area
                    // goes. Unsubscribed references keep their flags. The range check covers areas
                    // no reference points into: with references only in areas 0 and 3, the list
                    // has four entries and area 5 is skipped.
                    if (refsByArea != null && e.eventID() >= 0 && e.eventID() < refsByArea.size()) {
                        for (var lr : refsByArea.get(e.eventID())) {
                            if (!lr.live) continue;
                            lr.valid = false;
                        }
                    }
                    src.behavior.getEvents().remove(e.eventID());
                    removeEventNode(e.eventID());
                }
                case ToggleEditAreaEvent e -> {
                    e.event().setEnabled(!e.event().isEnabled());
                }
                case RenameEditAreaEvent e -> {
                    e.event().setDisplayName(e.newName());
                }
                case CreateAnchorEvent e -> {
                    // The edit area returns the area with the anchor added, and that area replaces
                    // the stored one.
                    AstEditArea modifiedEvent = src.events.get(e.eventID()).addAnchor(new AstAnchor(e.root(), e.id(), e.atX(), e.atY()));
                    updateEventNode(e.eventID(), modifiedEvent);
                }
                case RemoveAnchorEvent e -> {
                    if (refsByArea != null && e.eventID() >= 0 && e.eventID() < refsByArea.size()) {
                        for (var lr : refsByArea.get(e.eventID())) {
                            if (!lr.live) continue;
                            // Only references through the removed anchor are invalidated. Other
                            // references in the same area stay valid.
                            if (lr.ref.anchorID != e.id()) continue;
                            lr.valid = false;
                        }
                    }

                    AstEditArea modifiedEvent = src.events.get(e.eventID()).removeAnchor(e.id());
                    updateEventNode(e.eventID(), modifiedEvent);
                }
                case MoveAnchorEvent e -> {
                    AstEditArea modifiedEvent = src.events.get(e.eventID()).changeAnchor(e.anchorID(), anchor -> anchor.withPosition(e.newX(), e.newY()));
                    updateEventNode(e.eventID(), modifiedEvent);
                }
                case AddCustomBlockEvent e -> {
                    Snippet.Receiver newReceiver = Snippet.createCustomReceiver(src.behavior, e.receiverID(), e.cb());
                    src.behavior.addCustomBlock(e.cbID(), e.cb());
                    src.behavior.addCustomReceiver(newReceiver.ID(), newReceiver);

                    src.behavior.getProject().addResource(e.cb());

                    var behaviorDefs = src.behavior.getDefinitions();
                    var projectDefs = src.behavior.getGame().getDefinitions();

                    List<Definition> newDefs = new ArrayList<>();
                    newDefs.add(e.cb().getSpec());
                    newDefs.add(newReceiver.def());
                    // Null entries in attachedDefs are skipped. Every other entry is registered
                    // with the script and the game alongside the spec and the receiver definition.
                    for (var parameter : newReceiver.def().attachedDefs) {
                        if (parameter != null) {
                            newDefs.add(parameter);
                        }
                    }

                    for (var newDef : newDefs) {
                        behaviorDefs.put(newDef.tag, newDef);
                        projectDefs.add(newDef);
                    }

                    // Listeners on the game definitions get one notification with every new tag,
                    // sent only after all of the tags are registered.
                    projectDefs.definitionsUpdated(newDefs.stream().map(d -> d.tag).collect(java.util.stream.Collectors.toSet()));
                }
                case AddCustomBlockOnlyEvent e -> {
                    src.behavior.addCustomBlock(e.cbID(), e.cb());
                    src.behavior.getProject().addResource(e.cb());

                    var behaviorDefs = src.behavior.getDefinitions();
                    var projectDefs = src.behavior.getGame().getDefinitions();

                    List<Definition> newDefs = new ArrayList<>();
                    newDefs.add(e.cb().getSpec());
                    for (var newDef : newDefs) {
                        behaviorDefs.put(newDef.tag, newDef);
                        projectDefs.add(newDef);
                    }

                    projectDefs.definitionsUpdated(newDefs.stream().map(d -> d.tag).collect(java.util.stream.Collectors.toSet()));
                }
                case AddReceiverOnlyEvent e -> {
                    Snippet.Receiver newReceiver = new Snippet.Receiver(true, e.receiverID(), e.cbID(), null);
                    src.behavior.addCustomReceiver(newReceiver.ID(), newReceiver);
                }
                case RemoveCustomBlockEvent e -> {
                    src.behavior.getProject().removeResource(CustomBlock.class, e.cbID());
                    src.behavior.getCustomBlocks().remove(e.cbID());
                    var receiver = src.behavior.getCustomReceivers().remove(e.receiverID());

                    var behaviorDefs = src.behavior.getDefinitions();
                    var projectDefs = src.behavior.getGame().getDefinitions();

                    List<String> oldDefs = new ArrayList<>();
                    oldDefs.add(e.cb().getSpec().tag);
                    oldDefs.add(receiver.def().tag);
                    // Getter tags are rebuilt from cbID and field position rather than read from
                    // the stored definitions. Positions holding a CODE_BLOCK field get no tag.
                    // This skip must stay in line with the null attachedDefs entries skipped when
                    // the block is added.
                    for (int position = 0; position < receiver.def().fields.length; position++) {
                        if (receiver.def().fields[position] != HaxeAttributeTypes.CODE_BLOCK) {
                            oldDefs.add(Snippet.getBYOBGetterTag(src.behavior, e.cbID(), position));
                        }
                    }

                    for (var oldDef : oldDefs) {
                        behaviorDefs.remove(oldDef);
                        projectDefs.remove(oldDef);
                    }

                    projectDefs.definitionsUpdated(new HashSet<>(oldDefs));
                }
                case RemoveCustomBlockOnlyEvent e -> {
                    src.behavior.getProject().removeResource(CustomBlock.class, e.cbID());
                    src.behavior.getCustomBlocks().remove(e.cbID());

                    var behaviorDefs = src.behavior.getDefinitions();
                    var projectDefs = src.behavior.getGame().getDefinitions();

                    List<String> oldDefs = new ArrayList<>();
                    oldDefs.add(e.cb().getSpec().tag);

                    for (var oldDef : oldDefs) {
                        behaviorDefs.remove(oldDef);
                        projectDefs.remove(oldDef);
                    }

                    projectDefs.definitionsUpdated(new HashSet<>(oldDefs));
                }
                case RemoveReceiverOnlyEvent e -> {
                    src.behavior.getCustomReceivers().remove(e.receiverID());
                }
                case ChangeCustomBlockEvent e -> {
                    CustomBlock cbInBehavior = src.behavior.getCustomBlocks().get(e.cbID());
                    CustomBlock cbInProject = src.behavior.getProject().getResource(CustomBlock.class, e.cbID());
                    // setTo below changes one instance only. If the script and the project held
                    // different CustomBlock objects, only the script's copy would change.
                    if (cbInBehavior != cbInProject) {
                        throw new IllegalStateException(); // The script and the project must share the same custom block instance.
                    }
                    if (e.oldData() == e.newData()) { // The old and new data must be separate objects.
                        throw new IllegalStateException();
                    }

                    // cbInBehavior is changed in place here. So oldData must not be this same
                    // instance, or the field comparison below would set the new spec against
                    // itself and find no getter to add, update or remove.
                    cbInBehavior.setTo(e.newData());

                    Definition newReceiverDefinition = Snippet.createCustomReceiverDefinition(src.behavior, e.receiverID(), e.newData());
                    src.behavior.getCustomReceivers().get(e.receiverID()).def().setTo(newReceiverDefinition);

                    List<String> removedDefs = new ArrayList<>();
                    List<Definition> updatedDefs = new ArrayList<>();
                    List<Definition> addedDefs = new ArrayList<>();

                    // The new spec and receiver definition are always updated; the parameter getters
                    // are removed, added or updated by comparing the fields of the old and new spec.
                    Definition oldSpec = e.oldData().getSpec();
                    Definition newSpec = e.newData().getSpec();
                    updatedDefs.add(newSpec);
                    updatedDefs.add(newReceiverDefinition);

                    // The loop runs to the longer of the two field lists. With 3 old fields and 2
                    // new ones, index 2 is removed unless it was a CODE_BLOCK. With 2 old and 4
                    // new, indices 2 and 3 are added wherever the new receiver definition has a
                    // non-null getter. Indices that didn't change go into none of the lists and
                    // are left out of the notification.
                    for (int i = 0; i < oldSpec.fields.length || i < newSpec.fields.length; i++) {
                        if (i >= newSpec.fields.length) {
                            // We need to remove this getter
                            if (oldSpec.fields[i] != HaxeAttributeTypes.CODE_BLOCK) {
                                var tag = Snippet.getBYOBGetterTag(src.behavior, e.cbID(), i);
                                removedDefs.add(tag);
                            }
                        }
                        else {
                            // A position counts as changed when its field type differs by identity
                            // or its field name differs by equals.
                            if (i >= oldSpec.fields.length || oldSpec.fields[i] != newSpec.fields[i] || !oldSpec.fieldNames[i].equals(newSpec.fieldNames[i])) {
                                // We need to add or update this getter
                                if (i >= oldSpec.fields.length) {
                                    // Previous getter didn't exist, add it
                                    if (newReceiverDefinition.attachedDefs[i] != null) {
                                        addedDefs.add(newReceiverDefinition.attachedDefs[i]);
                                    }
                                }
                                else {
                                    // Update the existing getter
                                    if (newReceiverDefinition.attachedDefs[i] != null) {
                                        updatedDefs.add(newReceiverDefinition.attachedDefs[i]);
                                    }
                                    else if (oldSpec.fields[i] != HaxeAttributeTypes.CODE_BLOCK) {
                                        removedDefs.add(Snippet.getBYOBGetterTag(src.behavior, e.cbID(), i));
                                    }
                                }
                            }
                        }
                    }

                    var behaviorDefs = src.behavior.getDefinitions();
                    var projectDefs = src.behavior.getGame().getDefinitions();

                    for (var tag : removedDefs) {
                        projectDefs.remove(tag);
                        behaviorDefs.remove(tag);
                    }

                    for (var def : updatedDefs) {
                        projectDefs.update(def.tag, def);
                        behaviorDefs.put(def.tag, def);
                    }

                    for (var def : addedDefs) {
                        projectDefs.add(def);
                        behaviorDefs.put(def.tag, def);
                    }

                    var addedUpdatedRemoved = new HashSet<String>();
                    addedDefs.stream().map(d -> d.tag).forEach(addedUpdatedRemoved::add);
                    updatedDefs.stream().map(d -> d.tag).forEach(addedUpdatedRemoved::add);
                    addedUpdatedRemoved.addAll(removedDefs);
                    projectDefs.definitionsUpdated(addedUpdatedRemoved);
                }
                case AddVariableEvent e -> {
                    src.behavior.getVariables().put(e.varID(), e.var());
                    // The getter and setter must exist in the script's definitions before the loop
                    // below looks them up by tag to register them with the game.
                    src.behavior.createVarGetter(e.var());
                    src.behavior.createVarSetter(e.var());

                    var defs = src.behavior.getGame().getDefinitions();
                    // Set.of rejects duplicate elements, so the getter and setter tags must differ
                    // or this throws IllegalArgumentException.
                    var tags = Set.of(Snippet.getVarGetterTag(src.behavior, e.var()), Snippet.getVarSetterTag(src.behavior, e.var()));
                    for (var tag : tags) {
                        defs.add(src.behavior.getDefinitions().get(tag));
                    }
                    defs.definitionsUpdated(tags);
                }
                case RemoveVariableEvent e -> {
                    src.behavior.getVariables().remove(e.oldVarID());
                    src.behavior.removeVarGetter(e.oldVar());
                    src.behavior.removeVarSetter(e.oldVar());

                    var defs = src.behavior.getGame().getDefinitions();
                    // Tags come from the variable carried by the event, so they can still be built
                    // after the entry has left the variables map.
                    var tags = Set.of(Snippet.getVarGetterTag(src.behavior, e.oldVar()), Snippet.getVarSetterTag(src.behavior, e.oldVar()));
                    for (var tag : tags) {
                        defs.remove(tag);
                    }
                    defs.definitionsUpdated(tags);
                }
                case ChangeVariableEvent e -> {
                    src.behavior.getVariables().put(e.varID(), e.newData());

                    // Name and display name are compared with equals, and the type by identity.
                    // When all three match, only the variables map is updated and no definition
                    // listener is told.
                    if (e.oldData().getName().equals(e.newData().getName()) && e.oldData().getDisplayName().equals(e.newData().getDisplayName()) && e.oldData().getType() == e.newData().getType()) {
                        // No need to modify everything, it's basically the same one.
                    }
                    else {
                        src.behavior.updateVarGetter(e.newData());
                        src.behavior.updateVarSetter(e.newData());

                        var defs = src.behavior.getGame().getDefinitions();
                        var tags = Set.of(Snippet.getVarGetterTag(src.behavior, e.newData()), Snippet.getVarSetterTag(src.behavior, e.newData()));
                        for (var tag : tags) {
                            defs.update(tag, src.behavior.getDefinitions().get(tag));
                        }
                        defs.definitionsUpdated(tags);
                    }
                }
                case BlocksInsertedEvent e -> {
                    BlockPath insertParentPath = src.resolveParent(e.insertionReference());
                    if (insertParentPath.lastNode() instanceof AstGroup g) {
                        int insertionIndex = e.insertionReference().lastIndex();
                        AstGroup modifiedGroup = g.insertBlocks(insertionIndex, e.inserted().getBlocks());
                        // insertParentPath ends at the parent itself, hence length - 1.
                        updateGroupNode(insertParentPath, insertParentPath.length() - 1, modifiedGroup);
                    }
                    else if (insertParentPath.lastNode() instanceof AstBlock b) {
                        // A block's field holds one block, so inserting into a field needs exactly
                        // one block.
                        if (e.inserted().getNumBlocks() != 1) {
                            throw new IllegalStateException();
                        }
                        int insertionIndex = e.insertionReference().lastIndex();
                        AstBlock modifiedBlock = b.withField(insertionIndex, e.inserted().getBlocks().get(0));
                        updateBlockNode(insertParentPath,  insertParentPath.length() - 1, modifiedBlock);
                    }
                    else {
                        throw new IllegalStateException();
                    }
                }
                case BlocksRemovedEvent e -> {
                    BlockPath removePath = src.resolve(e.removedRange().getFirst());
                    if (removePath.parentOfLastNode() instanceof AstGroup g) {
                        int firstBlockIndex = e.removedRange().getFirst().lastIndex();
                        int lastBlockIndex = e.removedRange().getLast().lastIndex();
                        AstGroup modifiedGroup = g.removeBlocks(firstBlockIndex, lastBlockIndex + 1);
                        // removePath ends at the first removed block, so its parent group is at
                        // length - 2.
                        updateGroupNode(removePath, removePath.length() - 2, modifiedGroup);
                    }
                    else if (removePath.parentOfLastNode() instanceof AstBlock b) {
                        if (!e.removedRange().isSingleBlock()) {
                            throw new IllegalStateException();
                        }
                        // The emptied field goes back to its default value.
                        AstBlock modifiedBlock = b.withDefaultField(e.removedRange().getFirst().lastIndex());
                        updateBlockNode(removePath, removePath.length() - 2, modifiedBlock);
                    }
                    else {
                        throw new IllegalStateException();
                    }
                }
                // The source blocks are taken out first and the destination is resolved only
                // afterwards, against the changed tree. So newPosition must index the tree as it
                // stands after the removal. Moving blocks 1 and 2 of a group to just before its
                // block 5 needs a newPosition ending in 3, since the two blocks ahead of it are
                // already gone.
                case BlocksMovedEvent e -> {
                    List<AstBlock> toMove;

                    BlockPath moveFromPath = src.resolve(e.initialPosition().getFirst());
                    if (moveFromPath.parentOfLastNode() instanceof AstGroup g) {
                        int firstBlockIndex = e.initialPosition().getFirst().lastIndex();
                        int lastBlockIndex = e.initialPosition().getLast().lastIndex();
                        toMove = g.getBlocks().subList(firstBlockIndex, lastBlockIndex + 1);
                        AstGroup modifiedFromGroup = g.removeBlocks(firstBlockIndex, lastBlockIndex + 1);
                        updateGroupNode(moveFromPath, moveFromPath.length() - 2, modifiedFromGroup);
                    }
                    else if (moveFromPath.parentOfLastNode() instanceof AstBlock b) {
                        if (!e.initialPosition().isSingleBlock()) {
                            throw new IllegalStateException();
                        }
                        int blockIndex = e.initialPosition().getFirst().lastIndex();
                        toMove = List.of((AstBlock) b.fields[blockIndex]);
                        AstBlock modifiedFromBlock = b.withDefaultField(blockIndex);
                        updateBlockNode(moveFromPath, moveFromPath.length() - 2, modifiedFromBlock);
                    }
                    else {
                        throw new IllegalStateException();
                    }

                    BlockPath moveToParentPath = src.resolveParent(e.newPosition());
                    if (moveToParentPath.lastNode() instanceof AstGroup g) {
                        AstGroup modifiedToGroup = g.insertBlocks(e.newPosition().lastIndex(), toMove);
                        updateGroupNode(moveToParentPath, moveToParentPath.length() - 1, modifiedToGroup);
                    }
                    else if (moveToParentPath.lastNode() instanceof AstBlock b) {
                        // A field takes only the first of the moved blocks.
                        AstBlock modifiedToBlock = b.withField(e.newPosition().lastIndex(), toMove.get(0));
                        updateBlockNode(moveToParentPath, moveToParentPath.length() - 1, modifiedToBlock);
                    }
                    else {
                        throw new IllegalStateException();
                    }
                }
                case BlockFieldModifiedEvent e -> {
                    BlockPath fieldPath = src.resolve(e.fieldReference());
                    if (fieldPath.parentOfLastNode() instanceof AstBlock b) {
                        // fieldPath ends at the field. Its parent block is rebuilt holding the new
                        // value.
                        updateFieldNode(fieldPath, fieldPath.length() - 1, e.newValue());
                    }
                    else {
                        throw new IllegalStateException();
                    }
                }
                case BlockCommentEvent e -> {
                    BlockPath blockPath = src.resolve(e.blockReference());
                    // Only a block can be commented. A reference to a group or a field throws.
                    if (blockPath.lastNode() instanceof AstBlock b) {
                        updateBlockNode(blockPath, blockPath.length() - 1, b.withCommented(e.commented()));
                    }
                    else {
                        throw new IllegalStateException();
                    }
                }
            }

            // Listeners hear of each edit after it has been applied. They run on the editing
            // thread, with the lock held, in the order they were added.
            for (SnippetSourceListener l : src.sourceListeners) {
                l.snippetSourceChanged(event);
            }

            return event;
        }

        private void updateFieldNode(BlockPath astPath, int index, AstFieldValue newField) {
            AstBlock parent = (AstBlock) astPath.node(index - 1);
            int fieldIndex = astPath.indexToNext(index - 1);
            updateBlockNode(astPath, index - 1, parent.withField(fieldIndex, newField));
        }

        /**
         * Each step builds the parent holding the new child and hands that parent one level up.
         * This continues until the anchor is swapped into its edit area and the area is put back
         * into events. index is the position in the path of the node being replaced, and its
         * parent sits at index - 1. For the path [anchor, root group, block 2, field 0],
         * updateFieldNode(path, 3) rebuilds block 2, then the root group through replaceBlock(2,
         * ...), then the anchor through withRoot.
         */
        private void updateBlockNode(BlockPath astPath, int index, AstBlock newBlock) {
            var parent = astPath.node(index - 1);
            if (parent instanceof AstGroup parentGroup) {
                int blockIndex = astPath.indexToNext(index - 1);
                updateGroupNode(astPath, index - 1, parentGroup.replaceBlock(blockIndex, newBlock));
            }
            else if (parent instanceof AstBlock parentBlock) {
                int fieldIndex = astPath.indexToNext(index - 1);
                updateBlockNode(astPath, index - 1, parentBlock.withField(fieldIndex, newBlock));
            }
            else {
                throw new IllegalStateException();
            }
        }

        /**
         * A group's parent is either a block, when it is that block's inner group, or the anchor,
         * when it is the root. The anchor case ends the climb.
         */
        private void updateGroupNode(BlockPath astPath, int index, AstGroup newGroup) {
            var parent = astPath.node(index - 1);
            if (parent instanceof AstBlock parentBlock) {
                updateBlockNode(astPath, index - 1, parentBlock.withGroup(newGroup));
            }
            else if (parent instanceof AstAnchor anchor) {
                updateAnchorNode(astPath, index - 1, anchor.withRoot(newGroup));
            }
            else {
                throw new IllegalStateException();
            }
        }

        /**
         * index isn't used here. The anchor is matched by its id within the edit area.
         */
        private void updateAnchorNode(BlockPath astPath, int index, AstAnchor newAnchor) {
            var modifiedEvent = src.events.get(astPath.getEventID()).changeAnchor(newAnchor.id, oldAnchor -> newAnchor);
            updateEventNode(astPath.getEventID(), modifiedEvent);
        }

        private void updateEventNode(int eventID, AstEditArea newEvent) {
            src.events.put(eventID, newEvent);
        }

        private void addEventNode(int eventID, AstEditArea newEvent) {
            src.events.put(eventID, newEvent);
        }

        private void removeEventNode(int eventID) {
            src.events.remove(eventID);
        }
    }
}
