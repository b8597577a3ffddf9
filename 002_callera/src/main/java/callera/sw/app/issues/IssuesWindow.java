/*
 * Shows a list of issues in a dialog over the main window, as a five-column table filtered by a
 * list of predicates. The table is rebuilt from the window's own issue list whenever the Issues
 * supplier reports a change, and several reports that arrive before the event thread runs lead to
 * only one rebuild. "Fix all" suspends those updates and applies every quick fix shown in the
 * table through TaskManager, grouping SnippetErrors so each snippet is edited under one edit
 * handle. It then reloads the list and listens again. Hovering a row shows an information panel,
 * and hovering the last column turns it into a live button whose popup menu acts on that row's
 * issue.
 */
package callera.sw.app.issues;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import callera.app.comp.ButtonBarFactory;
import callera.app.comp.GroupButton;
import callera.app.comp.RestrictedScrollablePanel;
import callera.app.comp.UI;
import callera.app.comp.dg.HoverPanelManager;
import callera.app.comp.dg.PopupDialog;
import callera.app.io.IconLoader;
import callera.app.lnf.Theme;
import callera.app.main.MainWindow;
import callera.core.api.tasks.TaskManager;
import callera.core.api.tasks.TaskState;
import callera.core.issues.Issue;
import callera.core.issues.Issues;
import callera.core.issues.Severity;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.resource.error.ResourceError;
import callera.core.loc.LanguagePack;
import callera.sw.core.lib.snippet.designer.ast.SnippetSource;
import callera.sw.core.lib.snippet.designer.errors.BlockError;
import callera.sw.core.lib.snippet.designer.errors.OldFileFormatError;
import callera.sw.core.lib.snippet.designer.errors.SnippetError;

/**
 * A dialog, owned by the main IDE window (MainWindow), used to display
 * various issues, ranging from SnippetErrors to ResourceErrors, to the user.
 */
public class IssuesWindow extends JDialog implements MouseMotionListener
{
    private static final LanguagePack lang = LanguagePack.get();
    private final Issues issuesSupplier;
    private final List<Predicate<Issue>> filters = new ArrayList<>();
    private final List<Issue> issues;
    private final Runnable issuesListener = this::issuesUpdated;
    private JTable errorTable;
    private JScrollPane scroller;
    private AbstractAction fixAllAction;

    /**
     * Checks if there are any issues in `issuesSupplier` that match all `filters`
     * and have minimum `severity`. If yes, opens a new IssuesWindow with the supplier's issues and those filters.
     * @param issuesSupplier supplier of the issues to display in this IssuesWindow
     * @param minimumSeverity minimum severity of issues required to open the window.
     * @param filters optional predicates to filter out certain issues from display
     * @return true if there were any qualifying issues and a new IssuesWindow instance was created; false otherwise.
     */
    public static boolean checkAndPromptForIssues(Issues issuesSupplier, Severity minimumSeverity, List<Predicate<Issue>> filters)
    {
        // The copy belongs to the window, which later clears and refills it in place, so it must
        // be mutable and separate from the supplier's list.
        List<Issue> issues = new ArrayList<>(issuesSupplier.list());
        // Severity only decides whether the window opens. The window is given every issue, so
        // lower-severity issues that pass the filters are still listed.
        if(issues.stream().anyMatch(issue -> issue.getSeverity().level >= minimumSeverity.level && matchesFilters(issue, filters)))
        {
            // The constructor makes itself visible, so creating the instance is enough to show the
            // dialog.
            new IssuesWindow(issues, issuesSupplier, filters);
            return true;
        }
        return false;
    }

    /**
     * An issue matches only if every predicate accepts it. The loop stops at the first one that
     * rejects it, and an empty filter list accepts every issue.
     */
    public static boolean matchesFilters(Issue issue, List<Predicate<Issue>> filters)
    {
        for(var filter : filters)
        {
            if(!filter.test(issue))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps every issue that is not a BlockError and keeps a BlockError only while its block is
     * enabled. Because this is a single shared instance, the checkbox finds and removes it by
     * identity in the filters list.
     */
    public static final Predicate<Issue> FILTER_NO_DISABLED_BLOCKS = issue -> {
        if(issue instanceof BlockError blockError)
        {
            return blockError.enabled;
        }
        return true;
    };

    /**
     * @param issues   base list of issues
     * @param issuesSupplier supplier that is listened to for issue updates
     * @param filters  initial predicates to filter out certain issues from display
     */
    public IssuesWindow(List<Issue> issues, Issues issuesSupplier, List<Predicate<Issue>> filters)
    {
        // The dialog is owned by the main window and titled with the localized "globals.issues"
        // text.
        super(MainWindow.get(), lang.get("globals.issues"));

        setLayout(new BorderLayout());
        setBackground(Theme.LIGHT_BG_COLOR);
        setSize(new Dimension(640, 480));
        // A null reference component centres the dialog on the screen.
        setLocationRelativeTo(null);

        // The list is kept by reference and is later refreshed in place by stopFixing and
        // issuesUpdated.
        this.issues = issues;
        this.issuesSupplier = issuesSupplier;
        // The predicates are copied, so toggling the checkbox changes only this window's filters
        // and not the caller's list.
        this.filters.addAll(filters);

        // createContentPanel creates errorTable and fills it. The filter panel only calls
        // refreshErrorTable from a later click, so building it first is safe.
        add(createFilterPanel(), BorderLayout.NORTH);
        add(createContentPanel(), BorderLayout.CENTER);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        UI.bindEscapeToWindowClose(this);
        UI.configureRootPane(this);
        // The listener is registered for the window's lifetime and removed when the user closes
        // the window. startFixing and stopFixing also detach and reattach it around a fix run.
        issuesSupplier.addListener(issuesListener);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                issuesSupplier.removeListener(issuesListener);
            }
        });

        fixAllAction = new AbstractAction("Fix all")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Accepts every issue, so every displayed issue that has a quick fix is fixed.
                fixAll(issue -> true);
            }
        };

        JButton fixAllButton = new GroupButton(0);
        fixAllButton.setAction(fixAllAction);
        JPanel buttons = ButtonBarFactory.createCurvedButtonBar(new JButton[]{}, new JButton[]{fixAllButton}, 0, true);

        add(buttons, BorderLayout.SOUTH);
        setVisible(true);
    }

    /**
     * Returns the filtered array held by the current table model, not the full issue list. Fixes
     * and counts therefore act only on what the user can see.
     */
    private Issue[] getDisplayedIssues()
    {
        return ((IssueTableModel) errorTable.getModel()).issues;
    }

    /**
     * Counts only displayed issues that have a quick fix and also pass the extra predicate.
     */
    public long countIssues(Predicate<Issue> filter)
    {
        return Arrays.stream(getDisplayedIssues()).filter(Issue::hasQuickFix).filter(filter).count();
    }

    public void fixAll(Predicate<Issue> filter)
    {
        // Runs before the task starts, so the table model that the task reads cannot be replaced
        // by an update while the fixes are in progress.
        startFixing();
        // The fix loop runs inside the TaskManager task, and stopFixing is scheduled through
        // SwingUtilities.invokeLater when the task completes.
        TaskManager.runTask("Fixing issues", task -> {
            TaskState.DiscreteProgressState progress = new TaskState.DiscreteProgressState("Fixed");
            task.setTaskState(progress);
            // Quick fixes for SnippetErrors are grouped by snippet so that the edits can be batched.
            List<SnippetError> snippetIssues = new ArrayList<>();
            List<Issue> otherIssues = new ArrayList<>();
            // Issues are read from the table model that was current when startFixing detached the
            // listener.
            for(Issue issue : getDisplayedIssues())
            {
                if(issue.hasQuickFix() && filter.test(issue))
                {
                    if(issue instanceof SnippetError snippetError)
                    {
                        snippetIssues.add(snippetError);
                    }
                    else
                    {
                        otherIssues.add(issue);
                    }
                }
            }
            int numFixed = 0;
            // The total counts every fix across both groups. For example, with three snippet
            // errors and two other issues the bar reads 1/5 up to 5/5.
            int total = snippetIssues.size() + otherIssues.size();
            // groupingBy keeps each issue's displayed order within its snippet's list.
            Map<Snippet, List<SnippetError>> snippetToIssuesMap = snippetIssues.stream().collect(Collectors.groupingBy(SnippetError::getSnippet));
            for(var snippetToIssues : snippetToIssuesMap.entrySet())
            {
                Snippet snippet = snippetToIssues.getKey();
                List<SnippetError> errors = snippetToIssues.getValue();
                // Errors are grouped by class, and OldFileFormatErrors are always applied last.
                Map<Class<? extends SnippetError>, List<SnippetError>> errorsByClass =
                        errors.stream().collect(Collectors.groupingBy(SnippetError::getClass));
                // Force errors of class OldFileFormatError to be applied last:
                List<SnippetError> oldFormatErrors = errorsByClass.remove(OldFileFormatError.class);
                // The other error classes come out of a hash map, so their order relative to each
                // other is not fixed, but each class keeps its displayed order. For example, two
                // BlockErrors and one OldFileFormatError on one snippet are applied as both
                // BlockErrors, then the OldFileFormatError.
                List<SnippetError> sortedErrors = new ArrayList<>();
                for(List<SnippetError> errorList : errorsByClass.values())
                {
                    sortedErrors.addAll(errorList);
                }
                if(oldFormatErrors != null)
                {
                    sortedErrors.addAll(oldFormatErrors);
                }
                // One edit handle is opened per snippet and closed by try-with-resources after
                // that snippet's last fix, even if a fix throws.
                try(SnippetSource.SnippetSourceEditHandle edit = snippet.getDesignSource().startEdit(null))
                {
                    for(SnippetError error : sortedErrors)
                    {
                        error.applyFix(edit);
                        numFixed++;
                        progress.setProgress(numFixed, total, lang.get("issue." + error.getIssueType() + ".title"));
                    }
                }
            }
            // Issues that are not SnippetErrors are fixed one by one after all snippet edits, each
            // through its own applyFix.
            for(Issue issue : otherIssues)
            {
                issue.applyFix();
                numFixed++;
                progress.setProgress(numFixed, total, lang.get("issue." + issue.getIssueType() + ".title"));
            }
        }).onCompletion(SwingUtilities::invokeLater, this::stopFixing);
    }

    private void startFixing()
    {
        // Do not update content when applying fixes.
        fixAllAction.setEnabled(false);
        issuesSupplier.removeListener(issuesListener);
    }

    /**
     * Any supplier changes made while the listener was detached are picked up here by reloading
     * the whole list before listening again.
     */
    private void stopFixing()
    {
        // Update content and reenable updates
        issues.clear();
        issues.addAll(issuesSupplier.list);
        refreshErrorTable();
        issuesSupplier.addListener(issuesListener);
        fixAllAction.setEnabled(true);
    }

    /**
     * Set while a refresh is queued on the event thread, so further notifications do not queue
     * more.
     */
    private boolean needsUpdate = false;

    /**
     * Coalesces supplier notifications. The first one queues a refresh and the rest are ignored
     * until it runs. The flag is cleared at the start of the queued refresh, so a notification
     * arriving during the refresh queues one more.
     */
    private void issuesUpdated()
    {
        if(!needsUpdate)
        {
            needsUpdate = true;
            SwingUtilities.invokeLater(() -> {
                needsUpdate = false;
                issues.clear();
                issues.addAll(issuesSupplier.list());
                refreshErrorTable();
                revalidate();
                repaint();
            });
        }
    }

    /**
     * Holds a fixed array of issues. Each refresh builds a new model instead of firing change
     * events, so each model's array is set once and then only read.
     */
    private static final class IssueTableModel extends AbstractTableModel
    {
        private Issue[] issues;

        private void updateIssues(Issue[] issues)
        {
            this.issues = issues;
        }

        @Override
        public int getRowCount()
        {
            return this.issues.length;
        }

        @Override
        public int getColumnCount()
        {
            // Columns are severity, resource name, issue category, description and the action
            // button, in that order.
            return 5;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            // rowIndex must lie within the current array. Any column other than 0 to 4 throws.
            Issue issue = this.issues[rowIndex];
            return switch (columnIndex)
            {
                case 0 -> { // Severity icon
                    yield issue.getSeverity();
                }
                case 1 -> { // Resource name
                    // Only ResourceErrors name a resource. Every other issue shows an empty file
                    // cell.
                    yield issue instanceof ResourceError resourceError
                            ? resourceError.resource.getName()
                            : "";
                }
                case 2 -> { // Error type
                    yield lang.get("issue." + issue.getIssueType() + ".title");
                }
                case 3 -> { // Description
                    yield issue.getInfoText();
                }
                case 4 -> { // Action
                    // The action column carries no value, because its renderer and editor draw a
                    // button whatever they are given.
                    yield null;
                }
                default -> throw new IllegalArgumentException();
            };
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            // `setValueAt` will never be called on this table.
            // However, we do need to be able to edit cells so we can hook onto them with `TableCellEditor`.
            return columnIndex == 4;
        }
    }

    /**
     * The predicates are chained in list order, and the original issue order is kept in the array.
     * With no filters every issue is shown.
     */
    private IssueTableModel createIssueTableModel()
    {
        // Filter issues here
        Stream<Issue> issueStream = issues.stream();
        for(var filter : filters)
        {
            issueStream = issueStream.filter(filter);
        }
        IssueTableModel issueTableModel = new IssueTableModel();
        issueTableModel.updateIssues(issueStream.toArray(Issue[]::new));
        return issueTableModel;
    }

    private JPanel createFilterPanel()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.setBorder(new EmptyBorder(0, 2, 0, 2));

        JCheckBox enabledBlocksFilter = new JCheckBox();
        // The checkbox starts ticked only when the caller passed this exact predicate instance in
        // the initial filters.
        enabledBlocksFilter.setSelected(filters.contains(FILTER_NO_DISABLED_BLOCKS));
        enabledBlocksFilter.addActionListener(evt -> {
            // Toggle filter
            filters.remove(FILTER_NO_DISABLED_BLOCKS);
            if(enabledBlocksFilter.isSelected())
            {
                filters.add(FILTER_NO_DISABLED_BLOCKS);
            }

            // Refresh error table
            refreshErrorTable();
        });

        panel.add(UI.createToolbarLabel("Filters:"));
        panel.add(Box.createHorizontalStrut(10));
        panel.add(enabledBlocksFilter);
        panel.add(UI.createToolbarLabel("Ignore disabled blocks"));
        panel.add(Box.createHorizontalGlue());

        return panel;
    }

    private JPanel createContentPanel()
    {
        JPanel panel = new JPanel(new BorderLayout());

        errorTable = new JTable();
        // The table's tooltips are switched off so that the hover panel registered on the next
        // line takes their place.
        ToolTipManager.sharedInstance().unregisterComponent(errorTable);
        HoverPanelManager.sharedInstance().registerComponent(errorTable, new IssueHoverPanelSupplier());
        HoverPanelManager.sharedInstance().setInitialDelay(100);
        errorTable.setShowGrid(false);
        errorTable.setRowHeight(18);
        errorTable.setBackground(Theme.APP_COLOR2);
        // The window itself handles mouse movement over the table, starting an edit on the action
        // cell so the live button is in place before a click.
        errorTable.addMouseMotionListener(this);
        refreshErrorTable();

        // The table is wrapped in another panel, so it is not the viewport's direct view. JTable
        // then does not install its own header in the scroll pane, and the header is added by hand
        // at the top of the panel.
        scroller = UI.createScrollPane(new RestrictedScrollablePanel(1, errorTable));
        scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scroller.getViewport().setBackground(Theme.APP_COLOR2);

        panel.add(scroller, BorderLayout.CENTER);
        panel.add(errorTable.getTableHeader(), BorderLayout.NORTH);

        return panel;
    }

    private void refreshErrorTable()
    {
        // With automatic column creation, a new model rebuilds the table's columns. Headers,
        // renderers, the editor and widths must therefore be set again after every model change.
        errorTable.setModel(createIssueTableModel());

        // One instance serves as both renderer and editor for the action column, so the live
        // button and the painted button come from the same object.
        ErrorActionsRenderer actionCellHandler = new ErrorActionsRenderer();
        ErrorTextRenderer textRenderer = new ErrorTextRenderer();

        errorTable.getColumnModel().getColumn(0).setHeaderValue("");
        errorTable.getColumnModel().getColumn(1).setHeaderValue("File");
        errorTable.getColumnModel().getColumn(2).setHeaderValue("Category");
        errorTable.getColumnModel().getColumn(3).setHeaderValue("Description");
        errorTable.getColumnModel().getColumn(4).setHeaderValue("");

        errorTable.getColumnModel().getColumn(0).setCellRenderer(new ErrorSeverityRenderer());
        errorTable.getColumnModel().getColumn(1).setCellRenderer(textRenderer);
        errorTable.getColumnModel().getColumn(2).setCellRenderer(textRenderer);
        errorTable.getColumnModel().getColumn(3).setCellRenderer(textRenderer);
        errorTable.getColumnModel().getColumn(4).setCellRenderer(actionCellHandler);
        errorTable.getColumnModel().getColumn(4).setCellEditor(actionCellHandler);

        // Columns 0 and 4 each hold only a small icon, so they are capped narrow and the
        // description column takes the remaining width.
        errorTable.getColumnModel().getColumn(0).setMaxWidth(16);
        errorTable.getColumnModel().getColumn(1).setMinWidth(100);
        errorTable.getColumnModel().getColumn(1).setMaxWidth(150);
        errorTable.getColumnModel().getColumn(2).setMinWidth(150);
        errorTable.getColumnModel().getColumn(2).setMaxWidth(250);
        errorTable.getColumnModel().getColumn(4).setMaxWidth(16);
    }

    /**
     * Reuses one label for every cell and sets its icon from the Severity value that column 0
     * returns. The switch covers ERROR, WARNING and INFO.
     */
    private static final class ErrorSeverityRenderer implements TableCellRenderer
    {

        private static final ImageIcon infoIcon = IconLoader.loadIcon("res/common/question.png");
        private static final ImageIcon errorIcon = IconLoader.loadIcon("res/common/validate/error.png");
        private static final ImageIcon warningIcon = IconLoader.loadIcon("res/common/validate/alert.png");

        private final JLabel label = new JLabel();

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            label.setIcon(switch ((Severity) value) {
                case ERROR -> errorIcon;
                case WARNING -> warningIcon;
                case INFO -> infoIcon;
            });
            return label;
        }
    }

    /**
     * Shared by columns 1 to 3, which all supply text. Selection and focus are ignored, so
     * selected rows draw the same as the rest.
     */
    private static class ErrorTextRenderer implements TableCellRenderer
    {
        private final JLabel textLabel;

        public ErrorTextRenderer()
        {
            this.textLabel = UI.createNormalLabel("");
            this.textLabel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            textLabel.setText((String) value);
            return textLabel;
        }
    }

    /**
     * Acts as both renderer and editor for the action column. The plain button is only painted
     * into each row. The live button is the real component placed in the cell while it is being
     * edited, and it alone receives clicks. editingRow lets mouseMoved see that the hovered row
     * already holds the live button.
     */
    private static final class ErrorActionsRenderer extends AbstractCellEditor implements TableCellRenderer, TableCellEditor, ActionListener
    {
        private static final ImageIcon gearIcon = IconLoader.loadIcon("res/common/gear.png");
        private static final ImageIcon editIcon = IconLoader.loadIcon("res/common/edit.png");
        private static final ImageIcon previewIcon = IconLoader.loadIcon("res/common/preview.png");
        private final JButton button;
        private final JButton liveButton;
        private Issue liveIssue;
        private int editingRow;

        public ErrorActionsRenderer()
        {
            this.button = new JButton(gearIcon);
            this.button.setBorderPainted(false);
            this.button.setBorder(null);
            this.button.setMargin(new Insets(0, 0, 0, 0));
            this.button.setContentAreaFilled(false);

            this.liveButton = new JButton(gearIcon);
            this.liveButton.setBorderPainted(false);
            this.liveButton.setBorder(null);
            this.liveButton.setMargin(new Insets(0, 0, 0, 0));
            this.liveButton.setContentAreaFilled(false);
            this.liveButton.addActionListener(this);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            return button;
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
        {
            this.editingRow = row;
            // Records the row's issue so a click on the live button can build a menu for that
            // issue.
            this.liveIssue = ((IssueTableModel) table.getModel()).issues[row];
            return this.liveButton;
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // The issue is copied to a local variable because ending the edit clears liveIssue,
            // while the menu items' actions may run later.
            Issue selectedIssue = this.liveIssue;
            if(liveIssue == null)
            {
                return;
            }

            JPopupMenu popupMenu = new JPopupMenu();

            JMenuItem goToSource = new JMenuItem("Go to source", previewIcon);
            JMenuItem applyQuickFix = new JMenuItem("Quick Fix", editIcon);
            JMenuItem applyManualFix = new JMenuItem("Fix", editIcon);

            popupMenu.add(goToSource);
            goToSource.addActionListener(evt -> selectedIssue.goToSource());

            // "Go to source" is always offered. Quick and manual fixes are added only when the
            // issue reports support for them.
            if(selectedIssue.hasQuickFix())
            {
                popupMenu.add(applyQuickFix);
                applyQuickFix.addActionListener(evt -> selectedIssue.applyFix());
            }
            if(selectedIssue.hasManualFix())
            {
                popupMenu.add(applyManualFix);
                applyManualFix.addActionListener(evt -> selectedIssue.applyManualFix());
            }

            // The pointer's position relative to the button is used when it is over the button.
            // Otherwise the screen pointer location is converted into the button's coordinates, so
            // the menu still opens near the pointer.
            Point p = this.liveButton.getMousePosition(true);
            if(p == null)
            {
                p = MouseInfo.getPointerInfo().getLocation();
                SwingUtilities.convertPointFromScreen(p, this.liveButton);
            }
            popupMenu.show(this.liveButton, p.x, p.y);
        }

        @Override
        public Object getCellEditorValue()
        {
            // Nothing is ever stored back into the model, so the editor has no value.
            return null;
        }

        @Override
        public boolean isCellEditable(EventObject anEvent)
        {
            // Any event may start editing, including the event-less editCellAt calls that
            // mouseMoved makes on hover.
            return true;
        }

        @Override
        public boolean shouldSelectCell(EventObject anEvent)
        {
            return true;
        }

        @Override
        public boolean stopCellEditing()
        {
            this.liveIssue = null;
            this.editingRow = -1;
            // There is no value to store, so the table is told as for a cancel: it takes the live
            // button out of the cell, and the next hover over the cell brings it back for its row.
            fireEditingCanceled();
            return true;
        }

        @Override
        public void cancelCellEditing()
        {
            this.liveIssue = null;
            this.editingRow = -1;
            fireEditingCanceled();
        }
    }

    /**
     * Supplies hover panels keyed by the row index under the pointer. No panel is shown when the
     * pointer is outside the rows.
     */
    private class IssueHoverPanelSupplier implements HoverPanelManager.HoverPanelSupplier
    {
        @Override
        public Object getPanelId(MouseEvent me)
        {
            int row = errorTable.rowAtPoint(me.getPoint());
            if(row == -1)
            {
                return null;
            }
            return row;
        }

        @Override
        public Point getPanelLocation(MouseEvent me)
        {
            int row = errorTable.rowAtPoint(me.getPoint());
            if(row == -1)
            {
                return me.getPoint();
            }
            else
            {
                // The panel is placed just below the hovered row, 5 pixels right of the pointer.
                Rectangle rect = errorTable.getCellRect(row, 0, true);
                rect.x = me.getX() + 5;
                rect.y += rect.height;
                return rect.getLocation();
            }
        }

        @Override
        public Rectangle getHoverBounds(Object panelId)
        {
            int row = ((Integer) panelId);
            // The union of the first and last cells spans the whole row, so the panel stays up
            // while the pointer is anywhere on that row.
            return errorTable.getCellRect(row, 0, true).union(errorTable.getCellRect(row, 4, true));
        }

        @Override
        public PopupDialog createPanel(Object panelId)
        {
            int row = (Integer) panelId;
            IssueTableModel issueModel = (IssueTableModel) errorTable.getModel();
            // The row index is resolved against whatever model is installed when the panel is
            // created.
            Issue hoveredIssue = issueModel.issues[row];
            return new IssueInformationDialog(IssuesWindow.this, hoveredIssue);
        }
    }

    // BEGIN MouseMotionListener

    @Override
    public void mouseDragged(MouseEvent e)
    {
    }

    @Override
    public void mouseMoved(MouseEvent e)
    {
        // Below the last row rowAtPoint gives -1. The model still calls column 4 editable, but
        // editCellAt refuses an out-of-range row and starts no edit.
        JTable table = (JTable) e.getSource();
        int row = table.rowAtPoint(e.getPoint());
        int column = table.columnAtPoint(e.getPoint());
        if(table.isCellEditable(row, column))
        {
            // The edit is not restarted on a row that already holds the live button, so the button
            // under the pointer is not replaced on every mouse move.
            if(table.getCellEditor() instanceof ErrorActionsRenderer ear && ear.editingRow == row)
            {
                return;
            }
            table.editCellAt(row, column);
        }
    }

    // END MouseMotionListener

}
