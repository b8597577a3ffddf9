package callera.sw.app.editors.snippet.designer.codebuilder;

import java.util.List;

import callera.core.lib.code.design.block.IBlock;
import callera.core.lib.code.gen.CodeBuilder;
import callera.core.lib.code.snippet.BehaviorEvent;
import callera.core.lib.code.snippet.Snippet;
import callera.sw.app.editors.snippet.designer.EditArea;
import callera.sw.app.editors.snippet.designer.SnippetDesigner;
import callera.sw.app.editors.snippet.designer.block.BlockSelection;
import callera.sw.app.editors.snippet.designer.block.Group;

/**
 * Writes the code of blocks shown in a designer, for the code views: selected blocks as
 * statements, or the whole snippet. Blocks written on their own, outside an event's code, count
 * as being in the event the designer shows.
 */
public class DesignModeCodeBuilder extends CodeBuilder
{
    /**
     * Event blocks also write how their listener is registered.
     */
    public boolean relatedCodeGen;

    private final SnippetDesigner designer;

    public DesignModeCodeBuilder(SnippetDesigner designer)
    {
        this.designer = designer;
    }

    public String writeToString(Snippet s, BlockSelection selection)
    {
        return writeBlocksToString(s, selection.getBlocks());
    }

    @Override
    public void writeBlock(IBlock b)
    {
        if(context.eventGroup == null && designer.getEditArea() instanceof EditArea area && snippet.getEvents().get(area.getEventID()) instanceof BehaviorEvent event)
        {
            context.eventGroup = new EventGroup(event);
        }
        super.writeBlock(b);
    }

    /**
     * Blocks of the designer hold their blocks in a Group.
     */
    @Override
    protected List<? extends IBlock> childBlocks(IBlock block)
    {
        return block.getChildGroup() instanceof Group g ? g.getBlocks() : super.childBlocks(block);
    }
}
