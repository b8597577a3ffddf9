/*
 * Shows a project's commit history in a frame: the left of a split pane holds a CommitGraph filled
 * by walking from HEAD, and the right shows details for the selected commit. Selecting a row
 * compares that commit with its first parent through GitSupport and puts a CommitDetailsPage in
 * the right pane. The frame owns the open Repository, the PlotWalk and the current change data,
 * closes each before replacing it, and closes them all in dispose. The refresh button reloads the
 * whole list with a new repository handle.
 */
package callera.sw.app.git;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revplot.PlotWalk;
import org.eclipse.jgit.revwalk.RevCommit;

import callera.app.comp.ButtonBarFactory;
import callera.app.comp.MiniSplitPane;
import callera.app.comp.StyledTextAreaView;
import callera.app.comp.UI;
import callera.app.lnf.Theme;
import callera.core.lib.ProjectManager;
import callera.sw.core.lib.game.Game;
import callera.sw.core.util.GitSupport;

public class GitLogWindow
    extends JFrame
{
    private static final Logger log = Logger.getLogger(GitLogWindow.class);
    
    /**
     * Must be set before createContentPanel runs, since the first refresh reads the repository
     * path from it.
     */
    private Game game;

    private Repository db;
    private PlotWalk plotWalk;
    private CommitGraph graph;
    private GitSupport.ChangeData selectedChangeData;
    private MiniSplitPane splitPane;
    /**
     * Holds the page built for the current selection, or null when the right pane shows the empty
     * placeholder.
     */
    private CommitDetailsPage detailsPage;

    public GitLogWindow (Game game)
    {
        super("Git Log");
        setLayout(new BorderLayout());
        setBackground(Theme.LIGHT_BG_COLOR);
        setSize(new Dimension(640, 480));
        setLocationRelativeTo(null);
        this.game = game;
        // Runs after game is assigned, because building the content panel loads the commit list at
        // once.
        add(createContentPanel(), BorderLayout.CENTER);
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        UI.loadAppIcon(this);
        UI.bindEscapeToWindowClose(this);
        UI.configureRootPane(this);

        JButton refresh = new JButton("refresh");
        refresh.addActionListener(evt -> refreshCommitGraph());

        JPanel buttons = ButtonBarFactory.createCurvedButtonBar(new JButton[]{}, new JButton[]{refresh}, 0, true);
        add(buttons, BorderLayout.SOUTH);

        setVisible(true);
    }

    @Override
    public void dispose()
    {
        // The window is disposed first, then the resources the frame owns are closed; each may
        // still be null if loading never got that far.
        super.dispose();

        if(selectedChangeData != null)
        {
            selectedChangeData.close();
        }

        if(plotWalk != null)
        {
            plotWalk.close();
        }

        if(db != null)
        {
            db.close();
        }
    }

    private class CommitGraphSelectionListener implements ListSelectionListener
    {
        @Override
        public void valueChanged(ListSelectionEvent e)
        {
            // The previous change data is closed before anything else, so at most one is open at a
            // time even when loading the new one fails.
            if(selectedChangeData != null)
            {
                selectedChangeData.close();
                selectedChangeData = null;
                detailsPage = null;
            }

            int index = graph.getSelectedIndex();

            if(index != -1)
            {
                // Only RevCommit rows are compared; a root commit has no parent and so gets the
                // empty placeholder.
                if(graph.getCommitList().get(index) instanceof RevCommit commit)
                {
                    if(commit.getParentCount() > 0)
                    {
                        try
                        {
                            // Compares the commit with its first parent, so for a merge only the
                            // changes against the first parent are shown.
                            selectedChangeData = GitSupport.getChangeData(game, commit.getParent(0), commit);
                        }

                        catch (GitAPIException | IOException ex)
                        {
                            // On failure selectedChangeData stays null and the code below falls
                            // through to the empty panel.
                            log.error(ex.getMessage(), ex);
                        }
                    }
                }
            }

            JPanel rightPanel;

            if(selectedChangeData != null)
            {
                rightPanel = detailsPage = new CommitDetailsPage(selectedChangeData);
            }

            else
            {
                rightPanel = new JPanel();
                rightPanel.setBackground(StyledTextAreaView.TEXT_EDITOR_COLOR);
            }

            // The divider position is saved and restored around the swap, so the split stays where
            // it was when the selection changes.
            int dividerLocation = splitPane.getDividerLocation();
            splitPane.setRightComponent(rightPanel);
            splitPane.setDividerLocation(dividerLocation);
        }
    }

    private JPanel createContentPanel()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        graph = new CommitGraph();
        detailsPage = null;
        // The graph is filled before the split pane exists; refreshCommitGraph touches only the
        // graph and the git objects, so this order works.
        refreshCommitGraph();

        splitPane = new MiniSplitPane();
        splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setLeftComponent(UI.createScrollPane(graph));
        splitPane.setRightComponent(new JPanel());
        splitPane.setDividerLocation(200);

        // The listener is attached only after the split pane is built, because valueChanged writes
        // into splitPane.
        graph.addListSelectionListener(new CommitGraphSelectionListener());

        // Selecting the first row fires the listener, so the newest commit's details show as soon
        // as the window opens; an empty list leaves the blank panel.
        if(graph.getModel().getSize() > 0)
        {
            graph.setSelectedIndex(0);
        }

        panel.add(splitPane, BorderLayout.CENTER);

        return panel;
    }

    private void refreshCommitGraph()
    {
        // The list is cleared even when no project is open, so the graph never keeps commits from
        // an earlier load.
        graph.getCommitList().clear();

        if(!ProjectManager.noProjectOpened())
        {
            try
            {
                // The old walk and repository are closed before new ones are opened, so repeated
                // refreshes do not leave handles open.
                if(plotWalk != null) plotWalk.close();
                if(db != null) db.close();
                db = GitSupport.getRepository(game.getFile("").toPath());
                plotWalk = new PlotWalk(db);
                ObjectId head = db.resolve(Constants.HEAD);

                // HEAD resolves to null in a repository with no commits; the list then stays empty
                // but the branch is still set.
                if(head != null)
                {
                    plotWalk.markStart(plotWalk.parseCommit(head));
                    graph.getCommitList().source(plotWalk);
                    // Integer.MAX_VALUE makes fillTo load every commit reachable from HEAD at
                    // once, not just one page.
                    graph.getCommitList().fillTo(Integer.MAX_VALUE);
                }
                graph.setCheckedOutBranch(db.getFullBranch());
            }

            catch(IOException ex)
            {
                // An IOException leaves the graph cleared, with the previous walk and repository
                // already closed.
                log.error(ex.getMessage(), ex);
            }
        }

        graph.repaint();
    }
}
