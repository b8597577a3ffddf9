/*
 * Swing panel for pattern-based find and replace over designer blocks: the user builds a find
 * pattern and a replace pattern as blocks in two side-by-side areas, next to a list of results.
 * The four buttons run find next, find all, replace and find next, and replace all, and editing
 * the find area re-runs the search on its own. The search methods share a cached search: the last
 * find pattern (currentSearch), its results (searchResults), the focused index and the focused
 * block. Find Next reuses that cache while the pattern is unchanged, and Replace and Find Next
 * acts only once a find has focused a result. Replace All searches every design-mode snippet of
 * the game, not only this one, and asks for confirmation first.
 */
package callera.sw.app.editors.snippet.designer.search;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import callera.app.comp.ButtonBarFactory;
import callera.app.comp.GroupButton;
import callera.app.comp.MiniSplitPane;
import callera.app.comp.Prompt;
import callera.app.comp.UI;
import callera.app.comp.dg.MessageDialog;
import callera.app.lnf.Theme;
import callera.core.api.Choice;
import callera.core.lib.code.snippet.Snippet;
import callera.sw.app.editors.snippet.designer.EditArea;
import callera.sw.app.editors.snippet.designer.EventsPane;
import callera.sw.app.editors.snippet.designer.SnippetDesigner;
import callera.sw.app.editors.snippet.designer.block.Block;
import callera.sw.app.editors.snippet.designer.block.Group;
import callera.sw.app.search.FindCodeResultsPanel;
import callera.sw.app.search.FindInDesignMode;
import callera.sw.core.lib.snippet.designer.ast.AstGroup;
import callera.sw.core.lib.snippet.designer.ast.BlockRange;
import callera.sw.core.lib.snippet.designer.ast.SnippetSource;

public class FindAndReplacePane extends JPanel
{
    private final SnippetDesigner designer;
    private final Snippet enclosingSnippet;
    MiniSplitPane splitPaneFindReplace;
    MiniSplitPane splitPaneResultsFR;
    private FindCodeResultsPanel resultsPanel;
    
    private FindReplaceArea findPane;
    private Group findGroup;
    private FindReplaceArea replacePane;
    private Group replaceGroup;
    private final JButton findNextButton;
    private final JButton findAllButton;
    private final JButton replaceAndFindNextButton;
    private final JButton replaceAllButton;
    
    /**
     * Find pattern whose results are in searchResults, or null when the last pattern was invalid.
     * findNext and replaceAndFind compare it with the current find area through matches to decide
     * whether the cached results still apply.
     */
    AstGroup currentSearch;

    /**
     * The content panel goes in the center and the button bar below it; each button calls one of
     * the four search methods.
     */
    public FindAndReplacePane(SnippetDesigner designer, Snippet snippet)
    {
        this.designer = designer;
        this.enclosingSnippet = snippet;

        setLayout(new BorderLayout());
        setBackground(Theme.LIGHT_BG_COLOR);
        setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR));

        add(createContentPanel(), BorderLayout.CENTER);
        
        findNextButton = new GroupButton(0);
        findAllButton = new GroupButton(0);
        replaceAndFindNextButton = new GroupButton(0);
        replaceAllButton = new GroupButton(0);
        
        findNextButton.setText("Find Next");
        findAllButton.setText("Find All");
        replaceAndFindNextButton.setText("Replace and Find Next");
        replaceAllButton.setText("Replace All");
        
        findNextButton.addActionListener(e -> findNext());
        findAllButton.addActionListener(e -> updateResults());
        replaceAndFindNextButton.addActionListener(e -> replaceAndFind());
        replaceAllButton.addActionListener(e -> replaceAll());
        // Two button groups: the find actions first, then the replace actions.
        JPanel buttons = ButtonBarFactory.createCurvedButtonBar(new JButton[]{findNextButton, findAllButton}, new JButton[]{replaceAndFindNextButton, replaceAllButton}, 0, true);
        add(buttons, BorderLayout.SOUTH);
    }

    private JPanel createContentPanel()
    {
        JPanel panel = new JPanel(new BorderLayout());

        splitPaneFindReplace = new MiniSplitPane();
        splitPaneFindReplace.setOrientation(1);
        
        ScrollableBlockDisplay findScroller = createScrollableBlockPane(FindReplaceArea.AreaType.FIND);
        ScrollableBlockDisplay replaceScroller = createScrollableBlockPane(FindReplaceArea.AreaType.REPLACE);
        findPane = findScroller.blockDisplay();
        replacePane = replaceScroller.blockDisplay();

        // Find pattern on the left and replace pattern on the right, so resetDivider's 0.5 splits
        // them evenly.
        splitPaneFindReplace.add(findScroller.scroller(), "left");
        splitPaneFindReplace.add(replaceScroller.scroller(), "right");
        
        splitPaneResultsFR = new MiniSplitPane();
        splitPaneResultsFR.setOrientation(1);
        resultsPanel = new FindCodeResultsPanel(enclosingSnippet.getGame());
        // A minimum width of 170 keeps the results list from being dragged narrower than that; the
        // height of 1 sets no real vertical limit.
        resultsPanel.setMinimumSize(new Dimension(170, 1));
        splitPaneResultsFR.add(resultsPanel, "left");
        // Outer split: results on one side, with the nested find/replace split on the other.
        splitPaneResultsFR.add(splitPaneFindReplace, "right");

        panel.add(splitPaneResultsFR, BorderLayout.CENTER);
        return panel;
    }
    
    /**
     * Only the divider between the find and replace areas is centered; the results divider keeps
     * its position.
     */
    public void resetDivider()
    {
        splitPaneFindReplace.setDividerLocation(0.5);
    }

    /**
     * Drops the child components and the references to both pattern areas; the cached search
     * fields are left as they are.
     */
    public void close()
    {
        removeAll();
        findPane = null;
        findGroup = null;
        replacePane = null;
        replaceGroup = null;
    }
    
    /**
     * Pairs a scroll pane with the area it wraps, so createContentPanel can place the scroller and
     * still keep a reference to the area.
     */
    public record ScrollableBlockDisplay(JScrollPane scroller, FindReplaceArea blockDisplay) {}
    
    /**
     * Each area is an anonymous subclass so that its codeUpdated hook can reach this pane.
     */
    private ScrollableBlockDisplay createScrollableBlockPane(FindReplaceArea.AreaType areaType)
    {
        var blockDisplay = new FindReplaceArea(enclosingSnippet, enclosingSnippet.getProject(), areaType)
        {
            @Override
            public void codeUpdated()
            {
                // Only edits to the find area trigger a new search; edits to the replace pattern
                // take effect at the next replace.
                if(areaType == FindReplaceArea.AreaType.FIND)
                {
                    FindAndReplacePane.this.updateResults();
                }
            }
        };
        
        JScrollPane scroller = UI.createScrollPane(blockDisplay);
        scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scroller.getViewport().setBackground(Theme.APP_COLOR2);
        
        return new ScrollableBlockDisplay(scroller, blockDisplay);
    }
    
    /**
     * Matches from the last search of the enclosing snippet, in the order doSearch produced them;
     * currentFocusedResult indexes into this list.
     */
    List<FindAndReplace.SearchResult> searchResults = new ArrayList<>();
    int currentFocusedResult; // -1 means not started yet
    /**
     * First block of the focused match, kept so the selection in its edit area can be cleared
     * before another match is selected.
     */
    Block focusedBlock;
    
    /**
     * Runs a fresh search even when the pattern is unchanged, rebuilds the highlights and the
     * results list, then focuses and selects the first match.
     */
    private void updateResults()
    {
        // When the find area does not give a single root group, the else branch clears every
        // result.
        if(FindInDesignMode.getSingleRootAstGroup(findPane) instanceof AstGroup fg)
        {
            EventsPane eventsWrapper = designer.getEventsPane();
            // Events marked with errors are unmarked before the captures are checked again.
            eventsWrapper.getEventsWithErrors().clear();
            Set<String> captureIds = new HashSet<>();
            // Only the success flag is used here; the capture ids collected into the set are
            // discarded.
            boolean success = FindAndReplace.analyzeCaptures(fg, captureIds);
            if(!success)
            {
                // captures are invalid, so clear any previous results
                designer.clearSearchResults();
                searchResults.clear();
                resultsPanel.setResults(List.of());
                currentSearch = null;
                return;
            }
            
            currentSearch = fg;
            designer.clearSearchResults();
            searchResults.clear();
            FindAndReplace.doSearch(enclosingSnippet, fg, searchResults);
            // Held at -1 so that, if nothing matches, replaceAndFind sees no focused result and
            // does nothing.
            currentFocusedResult = -1;
            for(var ref : searchResults)
            {
                // highlight each result in the designer
                designer.addSearchResult(ref);
            }
            var searchResultWrapper = searchResults.stream().map(FindAndReplace.SearchResultWrapper::new).toList();
            resultsPanel.setResults(searchResultWrapper);
            
            // don't show the search if there aren't any results
            if(searchResults.isEmpty())
            {
                return;
            }
            
            
            currentFocusedResult = 0;
            // Clears the selection left from the previously focused match, which may sit in a
            // different event's edit area.
            if(focusedBlock != null && focusedBlock.getContainer() instanceof EditArea ea)
            {
                ea.clearSelection();
            }
            // Assumes each result maps to at least one block, since getFirst and getLast are used
            // on the list.
            List<Block> blocksInSearchResult = designer.listBlocksInSearchResult(searchResults.get(currentFocusedResult));
            focusedBlock = blocksInSearchResult.getFirst();
            EditArea editArea = focusedBlock.getEditArea();
            // The event holding the match is selected first, so its edit area is the one shown
            // when it scrolls.
            designer.getEventsPane().selectEvent(editArea.getEventID());
            // The union of the first and last block bounds covers the whole match, so scrolling
            // shows all of it rather than just its first block.
            Rectangle allResultsRect = blocksInSearchResult.getFirst().getGlobalBounds().union(blocksInSearchResult.getLast().getGlobalBounds());
            editArea.scrollRectToVisible(allResultsRect);
            for(var b : blocksInSearchResult)
            {
                editArea.addToSelection(b);
            }
        }
        // invalid program state
        else
        {
            designer.clearSearchResults();
            searchResults.clear();
            resultsPanel.setResults(List.of());
            currentSearch = null;
        }
    }

    /**
     * Steps to the next match, wrapping round. The search is redone only when there is no cached
     * search or the find pattern changed; otherwise the existing results are reused.
     */
    private void findNext()
    {
        if(FindInDesignMode.getSingleRootAstGroup(findPane) instanceof AstGroup fg)
        {
            EventsPane eventsWrapper = designer.getEventsPane();
            eventsWrapper.getEventsWithErrors().clear();
            Set<String> captureIds = new HashSet<>();
            boolean success = FindAndReplace.analyzeCaptures(fg, captureIds);
            if(!success)
            {
                // captures are invalid, so clear any previous results
                designer.clearSearchResults();
                // Only the highlights and currentSearch are reset here; the list is kept, but a
                // null currentSearch makes the next call search again.
                currentSearch = null;
                return;
            }
            
            if(currentSearch == null || !currentSearch.matches(fg))
            {
                currentSearch = fg;
                searchResults.clear();
                designer.clearSearchResults();
                // A fresh search resets the index to -1, so the increment below lands on result 0
                // and the first press focuses the first match.
                FindAndReplace.doSearch(enclosingSnippet, fg, searchResults);
                currentFocusedResult = -1;
                for(var ref : searchResults)
                {
                    // highlight each result in the designer
                    designer.addSearchResult(ref);
                }
                var searchResultWrapper = searchResults.stream().map(FindAndReplace.SearchResultWrapper::new).toList();
                resultsPanel.setResults(searchResultWrapper);
            }
            
            // don't show the next one if there aren't any results
            if(searchResults.isEmpty())
            {
                return;
            }
            
            // Advances and wraps: with 3 results, index 2 becomes 3 and then 0.
            currentFocusedResult += 1;
            if(currentFocusedResult >= searchResults.size())
            {
                currentFocusedResult = 0;
            }
            if(focusedBlock != null && focusedBlock.getContainer() instanceof EditArea ea)
            {
                ea.clearSelection();
            }
            List<Block> blocksInSearchResult = designer.listBlocksInSearchResult(searchResults.get(currentFocusedResult));
            focusedBlock = blocksInSearchResult.getFirst();
            EditArea editArea = focusedBlock.getEditArea();
            designer.getEventsPane().selectEvent(editArea.getEventID());
            Rectangle allResultsRect = blocksInSearchResult.getFirst().getGlobalBounds().union(blocksInSearchResult.getLast().getGlobalBounds());
            editArea.scrollRectToVisible(allResultsRect);
            for(var b : blocksInSearchResult)
            {
                editArea.addToSelection(b);
            }
            
        }
        // invalid program state
        else
        {
            designer.clearSearchResults();
            currentSearch = null;
        }
    }
    
    /**
     * Replaces the focused match with the replace pattern and then focuses the match now at the
     * same index. Both areas must hold a single root group, the captures must be valid, and a find
     * must have focused a result for the same pattern.
     */
    private void replaceAndFind()
    {
        if(FindInDesignMode.getSingleRootAstGroup(findPane) instanceof AstGroup fg)
        {
            if(FindInDesignMode.getSingleRootAstGroup(replacePane) instanceof AstGroup rg)
            {
                // don't do anything if the find captures are invalid
                Set<String> captureIds = new HashSet<>();
                boolean success = FindAndReplace.analyzeCaptures(fg, captureIds);
                if(!success)
                {
                    return;
                }
                
                // don't do anything unless the current search matches the find blocks and a result is focused
                if(currentSearch == null || !currentSearch.matches(fg) || currentFocusedResult == -1)
                {
                    return;
                }
                
                if(searchResults.isEmpty())
                {
                    return;
                }
                // The result is taken out of the list before editing; the list is rebuilt by the
                // re-search below anyway.
                FindAndReplace.SearchResult currentResult = searchResults.remove(currentFocusedResult);
                if(focusedBlock != null && focusedBlock.getContainer() instanceof EditArea ea)
                {
                    ea.clearSelection();
                }
                
                // replace the reference here
                SnippetSource src = enclosingSnippet.getDesignSource();
                // try-with-resources closes the edit handle when the block ends, including through
                // the early returns inside it.
                try (SnippetSource.SnippetSourceEditHandle edit = src.startEdit(null))
                {
                    BlockRange range = currentResult.matched().ref();
                    // The stored range is resolved against the current source and checked against
                    // the blocks recorded at search time, so a match that has since changed is
                    // left alone.
                    if(!(src.resolveRangeToGroup(range) instanceof AstGroup groupToReplace))
                    {
                        return;
                    }
                    if(!currentResult.matched().getBlocksInPath().matches(groupToReplace))
                    {
                        return;
                    }
                    
                    // Builds the replacement from the replace pattern, filled with the values
                    // captured for this match.
                    AstGroup replaced = FindAndReplace.replaceCaptures(rg, currentResult.captures());
                    edit.removeBlocks(range);
                    // Inserting at the range's first position puts the replacement where the
                    // removed match was.
                    edit.insertBlocks(range.getFirst(), replaced);
                }
                
                // The source changed, so results are searched again to refresh positions, highlights
                // and the results list.
                searchResults.clear();
                designer.clearSearchResults();
                FindAndReplace.doSearch(enclosingSnippet, fg, searchResults);
                for(var ref : searchResults)
                {
                    // highlight each result in the designer
                    designer.addSearchResult(ref);
                }
                resultsPanel.setResults(searchResults.stream().map(FindAndReplace.SearchResultWrapper::new).toList());
                
                if(searchResults.isEmpty())
                {
                    // With no matches left the state returns to "not started", so another replace
                    // needs a new find.
                    currentFocusedResult = -1;
                    return;
                }
                // The index is kept, so the match at it is usually the one that followed the
                // replaced match. For example, with 4 results and index 1 focused, the re-search
                // gives 3 results and index 1 is now the old third. When the last match is
                // replaced, the index wraps to 0.
                if(currentFocusedResult >= searchResults.size())
                {
                    currentFocusedResult = 0;
                }
                List<Block> blocksInSearchResult = designer.listBlocksInSearchResult(searchResults.get(currentFocusedResult));
                focusedBlock = blocksInSearchResult.getFirst();
                EditArea editArea = focusedBlock.getEditArea();
                designer.getEventsPane().selectEvent(editArea.getEventID());
                Rectangle allResultsRect = blocksInSearchResult.getFirst().getGlobalBounds().union(blocksInSearchResult.getLast().getGlobalBounds());
                editArea.scrollRectToVisible(allResultsRect);
                for(var b : blocksInSearchResult)
                {
                    editArea.addToSelection(b);
                }
            }
        }
    }
    
    /**
     * Replaces every match across all design-mode snippets of the game after asking for
     * confirmation, then reports how many were replaced. The cached search of this pane is cleared
     * first, since the edits would leave it stale.
     */
    private void replaceAll()
    {
        if(FindInDesignMode.getSingleRootAstGroup(findPane) instanceof AstGroup fg)
        {
            if(FindInDesignMode.getSingleRootAstGroup(replacePane) instanceof AstGroup rg)
            {
                // don't do anything if the find captures are invalid
                Set<String> captureIds = new HashSet<>();
                boolean success = FindAndReplace.analyzeCaptures(fg, captureIds);
                if(!success)
                {
                    return;
                }
                
                searchResults.clear();
                designer.clearSearchResults();
                resultsPanel.setResults(List.of());
                currentSearch = null;
                
                List<FindAndReplace.SearchResult> allSearchResults = new ArrayList<>();
                for(var snippet : enclosingSnippet.getGame().getResources(Snippet.class))
                {
                    if(!snippet.isDesignMode())
                    {
                        continue;
                    }
                    // Results from every snippet go into one list; each result records its own
                    // snippet.
                    FindAndReplace.doSearch(snippet, fg, allSearchResults);
                }
                // groupingBy gives no set order, so the snippets are edited in no particular
                // order.
                Map<Snippet, List<FindAndReplace.SearchResult>> resultsBySnippet = allSearchResults.stream().collect(Collectors.groupingBy(FindAndReplace.SearchResult::snippet));
                
                // allow user to double check before replacing everything
                int foundGroups = allSearchResults.size();
                int foundSnippets = resultsBySnippet.keySet().size();
                int replacedGroups = 0;
                
                if(foundGroups == 0)
                {
                    MessageDialog.showGenericDialog("No matches", "No matching blocks were found.");
                    return;
                }
                else
                {
                    // Shows the counts, for example "Replace 5 matching blocks in 2 behaviors?".
                    Choice choice = Prompt.showYesNoPrompt("Replace blocks?", "Replace " + foundGroups + " matching blocks in " + foundSnippets + " behaviors?");
                    // only continue if the user chose yes
                    if (choice != Choice.YES)
                    {
                        return;
                    }
                }
                for(var x : resultsBySnippet.entrySet())
                {
                    Snippet s = x.getKey();
                    SnippetSource src = s.getDesignSource();
                    List<FindAndReplace.SearchResult> results = x.getValue();
                    
                    // One edit handle covers all replacements within a snippet.
                    try (SnippetSource.SnippetSourceEditHandle edit = src.startEdit(null))
                    {
                        for(var result : results)
                        {
                            BlockRange range = result.matched().ref();
                            // A result whose range no longer resolves to the blocks it matched is
                            // skipped and not counted, so replacedGroups can end up below
                            // foundGroups.
                            if(src.resolveRangeToGroup(range) instanceof AstGroup groupToReplace && result.matched().getBlocksInPath().matches(groupToReplace))
                            {
                                AstGroup replaced = FindAndReplace.replaceCaptures(rg, result.captures());
                                edit.removeBlocks(range);
                                edit.insertBlocks(range.getFirst(), replaced);
                                replacedGroups++;
                            }
                        }
                    }
                }
                
                // For example, 5 found with 1 skipped reports "Replaced 4/5 blocks."; the
                // highlights are not rebuilt afterwards.
                MessageDialog.showGenericDialog("Replaced Blocks", "Replaced " + replacedGroups + "/" + foundGroups + " blocks.");
            }
        }
    }
}
