/*
 * Shows the task manager's display graph as a Swing tree. Each row holds a status icon, the task
 * label with progress details, an optional shaded progress bar and a stop button. The constructor
 * copies the current graph into DefaultMutableTreeNodes and registers as a graph listener, both
 * while holding taskManager.taskGraphLock. Later add and remove events update an identity map from
 * display node to tree node on the calling thread, then change the tree model through invokeLater.
 * Rows react to hovering: CustomTreeUI starts editing the row under the mouse, and
 * TaskCellRenderer, acting as editor, then gives a live stop button tied to that row's node.
 */
package callera.sw.app.tasks;

import com.jidesoft.swing.StyleRange;
import com.jidesoft.swing.StyledLabel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.AbstractLayoutCache;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import callera.app.comp.UI;
import callera.app.io.IconLoader;
import callera.app.lnf.Fonts;
import callera.app.lnf.Theme;
import callera.core.SWC;
import callera.core.api.tasks.TaskManager;
import callera.core.api.tasks.TaskState;

public class TaskProgressDisplay extends JPanel implements TaskManager.TaskDisplayGraphListener
{
    /**
     * Animated spinner; each cell renderer wraps its image in its own ImageIcon so frame updates
     * can repaint that renderer's tree.
     */
    private static final ImageIcon PROGRESS_ICON = IconLoader.loadIcon("res/global/spinner3grey.gif");
    private static final ImageIcon STOP_ICON = IconLoader.loadIcon("res/global/control-stop-square.png");
    private static final ImageIcon STOP_ICON_ROLLOVER = IconLoader.loadIcon("res/global/control-stop-square-rollover.png");
    private static final ImageIcon STOP_ICON_DISABLED = IconLoader.loadIcon("res/global/control-stop-square-disabled.png");

    private static final ImageIcon SUCCESS_ICON = IconLoader.loadIcon("res/common/validate/ok.png");
    private static final ImageIcon FAILURE_ICON = IconLoader.loadIcon("res/common/validate/error.png");
    private static final ImageIcon CANCELED_ICON = IconLoader.loadIcon("res/common/validate/canceled.png");
    private static final ImageIcon WARNINGS_ICON = IconLoader.loadIcon("res/common/validate/alert.png");

    private final JTree taskTree;
    private final DefaultTreeModel taskTreeModel;
    private final DefaultMutableTreeNode rootNode;

    /**
     * Identity map, so display nodes are matched by reference, not equals. Listener callbacks read
     * and write it on their own thread, while the tree nodes it holds are attached and detached
     * later on the event thread.
     */
    private final Map<TaskManager.TaskDisplayNode, DefaultMutableTreeNode> displayNodeToTreeNode;

    public TaskProgressDisplay(TaskManager taskManager, List<TaskManager.TaskDisplayNode> displayNodeList)
    {
        setLayout(new BorderLayout());

        displayNodeToTreeNode = new IdentityHashMap<>();
        rootNode = new DefaultMutableTreeNode();
        taskTreeModel = new DefaultTreeModel(rootNode);
        // Copying the list and registering the listener under the same taskGraphLock stops other
        // code holding that lock from changing the graph between the two steps.
        synchronized (taskManager.taskGraphLock)
        {
            // Passing i as the insert index keeps the tree's child order the same as the list
            // order.
            for(int i = 0; i < displayNodeList.size(); ++i)
            {
                addNode(rootNode, displayNodeList.get(i), i);
            }
            taskManager.addDisplayGraphListener(this);
        }

        taskTree = new JTree();
        // Editable so the hovered row can show a live editor component with a clickable stop
        // button; a rendered cell is only painted and cannot receive clicks.
        taskTree.setEditable(true);
        taskTree.setRootVisible(false);
        taskTree.setDragEnabled(false);
        taskTree.setModel(taskTreeModel);
        // Rendering and editing use separate instances, so painting other rows cannot change the
        // editor's currentlyEditedDisplayNode or its button state.
        taskTree.setCellRenderer(new TaskCellRenderer(taskTree));
        taskTree.setCellEditor(new TaskCellRenderer(taskTree));
        taskTree.setToggleClickCount(1); // One-click to expand/collapse instead of usual two-click.
        taskTree.setRowHeight(20);
        // Large-model mode, together with the fixed row height of 20, lets the tree lay out rows
        // from that height instead of measuring the renderer for each row.
        taskTree.setLargeModel(true);
        taskTree.setUI(new CustomTreeUI());
        taskTree.setBackground(Theme.LIGHT_BG_COLOR);

        setPreferredSize(new Dimension(400, 180));
        setBorder(BorderFactory.createLineBorder(Theme.BORDER_COLOR,1));

        JScrollPane treeScroller = UI.createScrollPane(taskTree);
        treeScroller.setBorder(BorderFactory.createEmptyBorder(3,3,3,3));
        treeScroller.setBackground(Theme.LIGHT_BG_COLOR);
        treeScroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        add(treeScroller, BorderLayout.CENTER);

        setBackground(Theme.LIGHT_BG_COLOR);
    }

    public void addTreeModelListener(TreeModelListener listener)
    {
        taskTree.getModel().addTreeModelListener(listener);
    }

    public void removeTreeModelListener(TreeModelListener listener)
    {
        taskTree.getModel().removeTreeModelListener(listener);
    }

    /**
     * True when the hidden root has no children. It reads the model on whatever thread calls it,
     * so it only sees insertions and removals that invokeLater has already applied.
     */
    public boolean isEmpty()
    {
        return ((DefaultMutableTreeNode)taskTree.getModel().getRoot()).isLeaf();
    }

    /**
     * Recursively mirrors child and its whole subtree under parent at index, and registers every
     * display node in the map. It is only used while building the initial tree, so it fires no
     * model events.
     */
    private void addNode(DefaultMutableTreeNode parent, TaskManager.TaskDisplayNode child, int index)
    {
        DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(child);
        parent.insert(newNode, index);
        displayNodeToTreeNode.put(child, newNode);

        for(int i = 0; i < child.children().length; ++i)
        {
            addNode(newNode, child.children()[i], i);
        }
    }



    @Override
    public void taskDisplayNodeAdded(TaskManager.TaskDisplayEvent e)
    {
        // A null parent means a top-level task, placed under the hidden root. The map entry is
        // added right away on the caller's thread, so a later event naming this child as parent
        // finds its tree node before the Swing change has run.
        DefaultMutableTreeNode parentNode = e.parent() == null ? rootNode : displayNodeToTreeNode.get(e.parent());
        DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(e.child());
        displayNodeToTreeNode.put(e.child(), newNode);

        // Tree changes run on the event thread in the order they were queued. The index is read
        // inside the task, so the node is appended after whatever children exist then; for
        // example, with two children already present the index is 2, which nodesWereInserted
        // reports.
        SwingUtilities.invokeLater(() -> {
            int addAtIndex = parentNode.getChildCount();
            parentNode.add(newNode);
            taskTreeModel.nodesWereInserted(parentNode, new int[] { addAtIndex });
            // Expands the parent so the newly added child is visible at once.
            taskTree.expandPath(new TreePath(taskTreeModel.getPathToRoot(parentNode)));
        });
    }

    @Override
    public void taskDisplayNodeRemoved(TaskManager.TaskDisplayEvent e)
    {
        DefaultMutableTreeNode parentNode = e.parent() == null ? rootNode : displayNodeToTreeNode.get(e.parent());
        // The map entry is dropped immediately; the tree node captured here is detached later on
        // the event thread.
        DefaultMutableTreeNode oldNode = displayNodeToTreeNode.remove(e.child());

        SwingUtilities.invokeLater(() -> {
            // The position is looked up when the task runs, because earlier queued changes may
            // have shifted it since the event arrived.
            int removeFromIndex = parentNode.getIndex(oldNode);
            parentNode.remove(removeFromIndex);
            taskTreeModel.nodesWereRemoved(parentNode, new int[] { removeFromIndex }, new Object[] { oldNode });
        });
    }

    /**
     * Tree UI that stretches rows to the tree's width, draws no expand handles or connecting
     * lines, and starts editing whichever row the mouse moves over.
     */
    private static final class CustomTreeUI extends BasicTreeUI implements MouseMotionListener
    {
        public CustomTreeUI()
        {
            super();
        }

        @Override
        protected void installListeners()
        {
            super.installListeners();
            // Registers itself for mouse motion so mouseMoved can drive hover editing;
            // uninstallListeners removes it again.
            tree.addMouseMotionListener(this);
        }

        @Override
        protected void uninstallListeners()
        {
            super.uninstallListeners();
            tree.removeMouseMotionListener(this);
        }

        @Override
        protected AbstractLayoutCache.NodeDimensions createNodeDimensions()
        {
            // Each row gets the full width from its indent to the tree's right edge and the fixed
            // row height, so the stop button at EAST lines up on the right. For a tree 400 wide
            // and a row starting at x 20, the width is 380.
            return new NodeDimensionsHandler()
            {
                @Override
                public Rectangle getNodeDimensions(Object value, int row, int depth, boolean expanded, java.awt.Rectangle size)
                {
                    final int x = getRowX(row, depth);
                    final int width = tree.getWidth() - x;
                    final int height = CustomTreeUI.this.getRowHeight();

                    // The layout cache may pass a rectangle to reuse; only x, width and height are
                    // set, and y is left as given.
                    if(size == null)
                    {
                        return new Rectangle(x, 0, width, height);
                    }

                    size.x = x;
                    size.width = width;
                    size.height = height;

                    return size;
                }
            };
        }

        @Override
        protected boolean shouldPaintExpandControl(TreePath path, int row, boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf)
        {
            // No expand or collapse icons are painted; with toggle click count 1, a single click
            // on a row toggles it.
            return false;
        }

        /**
         * This override and paintVerticalPartOfLeg below are empty, so no tree lines are drawn.
         */
        @Override
        protected void paintHorizontalPartOfLeg(Graphics g, Rectangle clipBounds, Insets insets, Rectangle bounds, TreePath path, int row, boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf)
        {

        }

        @Override
        protected void paintVerticalPartOfLeg(Graphics g, Rectangle clipBounds, Insets insets, TreePath path)
        {

        }

        @Override
        public void mouseMoved(MouseEvent e)
        {
            // Leaving all rows cancels editing, which removes the live editor. Staying on the row
            // already being edited returns early, so the editor is not rebuilt on every mouse
            // move.
            final TreePath path = this.tree.getPathForLocation(e.getX(), e.getY());
            if(path == null)
            {
                tree.cancelEditing();
                return;
            }
            if(path.equals(editingPath))
            {
                return;
            }

            // BasicTreeUI finishes any current edit before starting this one, so the editor moves
            // to the hovered row.
            tree.startEditingAtPath(path);
        }

        @Override
        public void mouseDragged(MouseEvent e)
        {

        }
    }

    /**
     * Acts as both renderer and editor with one reused panel. Each call reconfigures the label and
     * the stop button for the given node and returns the same panel c.
     */
    private static final class TaskCellRenderer extends AbstractCellEditor implements TreeCellRenderer, TreeCellEditor
    {
        private final JPanel c;
        private final JButton stopButton;
        private final StyledLabel statusTextAndIcon;
        /**
         * Fraction from 0.0 to 1.0 of the text area to shade. It is reset to 0 for every cell and
         * set only by the three progress states.
         */
        private double progressBarPercent = 0;
        private final ImageIcon observedProgressIcon;

        /**
         * Node of the row that currently holds the hover editor; the stop button acts on it. Only
         * getTreeCellEditorComponent sets it.
         */
        private TaskManager.TaskDisplayNode currentlyEditedDisplayNode;

        public TaskCellRenderer(JTree tree)
        {
            super();

            statusTextAndIcon = new StyledLabel()
            {
                @Override
                protected void paintComponent(Graphics g)
                {
                    // Shades the area right of the icon before the text is drawn, so the text
                    // appears on top of the bar. With a 16-pixel icon, a 4-pixel gap, width 300
                    // and 0.5 complete, the bar starts at x 20 and is 140 wide.
                    if(progressBarPercent > 0.0)
                    {
                        Graphics2D g2 = (Graphics2D)g;
                        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                        int offset = this.getIcon().getIconWidth() + this.getIconTextGap();
                        g2.setColor(Theme.NEUTRAL_BG_COLOR);
                        g.fillRect(offset, 0, (int)((this.getSize().width - offset) * progressBarPercent), this.getSize().height);
                    }
                    super.paintComponent(g);
                }
            };

            statusTextAndIcon.setForeground(Theme.TEXT_COLOR);
            statusTextAndIcon.setFont(SWC.get(Fonts.class).getSmallBoldFont());

            stopButton = new JButton(STOP_ICON);
            stopButton.setBorderPainted(false);
            stopButton.setBorder(null);
            stopButton.setMargin(new Insets(0,0,0,0));
            stopButton.setContentAreaFilled(false);
            stopButton.setIcon(STOP_ICON);
            stopButton.setRolloverIcon(STOP_ICON_ROLLOVER);
            stopButton.setPressedIcon(STOP_ICON_ROLLOVER);
            stopButton.setDisabledIcon(STOP_ICON_DISABLED);
            // Requests cancellation, disables the button once the node reports a pending cancel,
            // and rebuilds the status text so " (cancellation pending)" appears.
            stopButton.addActionListener((e) -> {
                this.currentlyEditedDisplayNode.requestCancellation();
                stopButton.setEnabled(!this.currentlyEditedDisplayNode.cancelPending());
                refreshStatusLine(this.currentlyEditedDisplayNode);
            });

            c = new JPanel();
            c.setLayout(new BorderLayout());
            c.add(statusTextAndIcon, BorderLayout.CENTER);
            c.add(stopButton, BorderLayout.EAST);
            c.setBackground(Theme.LIGHT_BG_COLOR);

            // A separate ImageIcon over the shared spinner image, so the observer set on it
            // belongs only to this renderer's tree.
            observedProgressIcon = new ImageIcon(PROGRESS_ICON.getImage());
            observedProgressIcon.setImageObserver(new TreeImageObserver(tree));
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
        {
            if(value instanceof DefaultMutableTreeNode)
            {
                final DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)value;
                if(treeNode.getUserObject() instanceof TaskManager.TaskDisplayNode)
                {
                    final TaskManager.TaskDisplayNode displayNode = (TaskManager.TaskDisplayNode)treeNode.getUserObject();
                    // The stop button shows only for cancellable tasks and is disabled once a
                    // cancel is pending.
                    stopButton.setVisible(displayNode.cancellable());
                    stopButton.setEnabled(!displayNode.cancelPending());
                    // Reset before refreshStatusLine so a row without progress does not show the
                    // bar left over from the previous row.
                    progressBarPercent = 0;
                    refreshStatusLine(displayNode);
                    return c;
                }
            }
            // Rejects any value that does not wrap a TaskDisplayNode.
            throw new IllegalArgumentException();
        }

        private void refreshStatusLine(TaskManager.TaskDisplayNode displayNode)
        {
            final TaskState state = displayNode.state();

            // Clears the previous row's style ranges, since one label is reused for every row.
            statusTextAndIcon.clearStyleRanges();

            // A null state means the task is no longer running: the icon follows its result and
            // the text is the bare label.
            if(state == null)
            {
                switch(displayNode.result())
                {
                    case SUCCESS: statusTextAndIcon.setIcon(SUCCESS_ICON); break;
                    case CANCELED: statusTextAndIcon.setIcon(CANCELED_ICON); break;
                    case FAILURE: statusTextAndIcon.setIcon(FAILURE_ICON); break;
                }
                statusTextAndIcon.setText(displayNode.label());
            }
            else
            {
                statusTextAndIcon.setIcon(observedProgressIcon);

                final String label = displayNode.label();
                String info;
                // The pattern-matching switch on the state's type builds "label: details"; the
                // three progress states also set the bar fraction.
                switch(state)
                {
                    case TaskState.IdleState idleState:
                    {
                        info = label;
                        break;
                    }
                    case TaskState.SpinnerState spinnerState:
                    {
                        info = label + ": " + spinnerState.getMessage();
                        break;
                    }
                    case TaskState.TimedProgressState timedState:
                    {
                        // For 1.5 MB received of 3 MB with 90 s left, this gives "label: 1.5/3.0
                        // MB, 1 min left".
                        info = label + ": " + toHumanTransferSize(timedState.getCurrent(), timedState.getTotal()) + ", " + toHmsTime(timedState.getMsRemaining());
                        progressBarPercent = timedState.getPercentComplete();
                        break;
                    }
                    case TaskState.DiscreteProgressState discreteState:
                    {
                        info = label + ": " + discreteState.getCurrentCount() + "/" + discreteState.getTotalCount() + " - " + discreteState.getCurrentLabel();
                        progressBarPercent = discreteState.getPercentComplete();
                        break;
                    }
                    case TaskState.PercentProgressState percentState:
                    {
                        // Rounds to one decimal place: 0.4567 becomes round(456.7) = 457, divided
                        // by 10 gives 45.7%.
                        info = label + ": " + (Math.round(percentState.getPercentComplete() * 1000) / 10.0F) + "% - " + percentState.getCurrentLabel();
                        progressBarPercent = percentState.getPercentComplete();
                        break;
                    }
                    default:
                    {
                        info = label + ": ????";
                    }
                }
                if(displayNode.cancelPending())
                {
                    info = info + " (cancellation pending)";
                }
                statusTextAndIcon.setText(info);
                // Everything after the label gets style 0 (plain), so the label keeps the bold
                // font and the details do not.
                if(label.length() < info.length())
                {
                    statusTextAndIcon.addStyleRange(new StyleRange(label.length(), info.length() - label.length(), 0));
                }
            }
        }

        @Override
        public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row)
        {
            if(value instanceof DefaultMutableTreeNode)
            {
                final DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)value;
                if(treeNode.getUserObject() instanceof TaskManager.TaskDisplayNode)
                {
                    final TaskManager.TaskDisplayNode displayNode = (TaskManager.TaskDisplayNode)treeNode.getUserObject();
                    this.currentlyEditedDisplayNode = displayNode;
                    // Remembers the node for the stop button, then reuses the renderer logic with
                    // hasFocus false.
                    return getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, false);

                }
            }
            throw new IllegalArgumentException();
        }


        private static final long KB = 1024;
        private static final long MB = KB * KB;
        private static final long GB = KB * KB * KB;

        /**
         * Chooses the unit from the total so both numbers share it. Totals of 1 GB or more use GB
         * and totals from 1 MB use MB, both with one decimal; smaller totals use whole KB by
         * integer division. For example, 1500 of 3000 bytes gives "1/2 KB".
         */
        private static String toHumanTransferSize(long bytesReceived, long bytesTotal)
        {
            if(bytesTotal >=GB)
            {
                return String.format("%.1f/%.1f GB",(float)bytesReceived / GB, (float)bytesTotal / GB);
            }
            else if(bytesTotal >= MB)
            {
                return String.format("%.1f/%.1f MB",(float)bytesReceived / MB, (float)bytesTotal / MB);
            }
            else
            {
                return String.format("%d/%d KB",bytesReceived / KB, bytesTotal / KB);
            }
        }

        private static final long SECOND = 1000;
        private static final long MINUTE = 60 * SECOND;
        private static final long HOUR = 60 * MINUTE;

        private static String toHmsTime(long ms)
        {
            // Splits ms into whole hours, then the leftover minutes, then the leftover seconds.
            final long hours = ms / HOUR;
            final long minutes = (ms - (hours * HOUR)) / MINUTE;
            final long seconds = (ms - (hours * HOUR) - (minutes * MINUTE)) / SECOND;

            if(hours > 0)
            {
                // The tenths digit is minutes/6, so 2 h 45 min gives "2.7 hours left".
                return hours + "." + Math.floorDiv(minutes, 6) + " hours left";
            }
            else if(minutes >= 1)
            {
                if(minutes == 1)
                {
                    return minutes + " min left";
                }
                else
                {
                    return minutes + " mins left";
                }
            }
            else
            {
                // Below one minute only whole seconds are shown, so 0 to 999 ms gives "0 secs
                // left".
                if(seconds == 1)
                {
                    return seconds + " sec left";
                }
                else
                {
                    return seconds + " secs left";
                }
            }
        }


        @Override
        public Object getCellEditorValue()
        {
            // The node being edited is returned as the editor value.
            return currentlyEditedDisplayNode;
        }

        /**
         * Repaints the whole tree when a new animation frame or the full image arrives, so the
         * spinner animates in every row that shows it.
         */
        private static final class TreeImageObserver implements ImageObserver
        {
            private final JTree tree;

            private TreeImageObserver(JTree tree)
            {
                this.tree = tree;
            }

            @Override
            public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h)
            {
                if((flags & (FRAMEBITS | ALLBITS)) != 0)
                {
                    tree.repaint();
                }
                // Returning true keeps updates coming; they stop once the image is complete or
                // loading has aborted.
                return (flags & (ALLBITS | ABORT)) == 0;
            }
        }
    }

}
