/*
 * Builds a commit details panel: a tree of the commit's changes on the left, and the commit
 * information above a diff view on the right. The tree groups changes under Resources, Scenes,
 * Behaviors and Other Files. Selecting a node builds a diff view for it on first use and stores it
 * per DiffNode. Text files are tokenized by RSyntaxTextArea into styled spans, diffed by
 * DesignModeDiffFormatter, and shown with precomputed gutter labels and added or removed line
 * highlights. Snippets are diffed as generated .hx code, as printed design-mode code, or as
 * .design XML when printing gives no usable difference.
 */
package callera.sw.app.git;

import com.explodingpixels.macwidgets.SourceListStandardColorScheme;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.BadLocationException;
import javax.swing.tree.TreeSelectionModel;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.fife.ui.rsyntaxtextarea.FileTypeUtil;
import org.fife.ui.rsyntaxtextarea.RSyntaxDocument;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.Style;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rsyntaxtextarea.Theme;
import org.fife.ui.rsyntaxtextarea.Token;
import org.fife.ui.rtextarea.LineNumberFormatter;

import callera.app.api.nodes.HierarchyModelInterface;
import callera.app.api.nodes.select.NodeSelection;
import callera.app.api.nodes.select.NodeSelectionEvent;
import callera.app.api.nodes.select.NodeSelectionListener;
import callera.app.comp.MiniSplitPane;
import callera.app.comp.StyledTextAreaView;
import callera.app.comp.UI;
import callera.app.comp.darktree.DarkTree;
import callera.app.comp.tree.TreeUtilities;
import callera.app.lnf.Lnf;
import callera.app.sys.Mime;
import callera.core.api.pnodes.DefaultBranch;
import callera.core.api.pnodes.DefaultLeaf;
import callera.core.api.pnodes.HierarchyModel;
import callera.core.api.pnodes.UnmodifiableBranch;
import callera.core.lib.code.gen.SWRefResolver;
import callera.core.lib.code.snippet.Snippet;
import callera.core.util.StyledString;
import callera.core.util.StyledString.Span;
import callera.core.util.StyledString.StyleBit;
import callera.core.util.StyledStringBuilder;
import callera.sw.core.lib.snippet.SWSnippetType;
import callera.sw.core.lib.snippet.designer.CodePrinter;
import callera.sw.core.util.GitSupport;
import callera.sw.core.util.diff.ChangeList;
import callera.sw.core.util.diff.ChangeList.DiffNode;
import callera.sw.core.util.diff.ChangeList.DiffType;
import callera.sw.core.util.diff.ChangeList.FileDiffNode;
import callera.sw.core.util.diff.ChangeList.ResourceDiffNode;
import callera.sw.core.util.diff.ChangeList.RootDiffNode;
import callera.sw.core.util.diff.DesignModeDiffFormatter;

public class CommitDetailsPage extends JPanel
{
	private static final Logger log = Logger.getLogger(CommitDetailsPage.class);

	public MiniSplitPane splitPane;
	
	//Left side (Changes)
	private JPanel emptySidebarBottom;
	private HierarchyModel<DefaultLeaf, DefaultBranch> changesfm;
	private DarkTree<DefaultLeaf, DefaultBranch> changeTree;
	
	protected JScrollPane scroller;
	protected JPanel page;
	private JPanel diffViewWrapper;
	
	/**
	 * Keyed by node identity. When a view builder returns null, Map.computeIfAbsent records no
	 * mapping, so that node is tried again on its next selection.
	 */
	private Map<DiffNode, StyledTextAreaView> views = new IdentityHashMap<>();
	/**
	 * Old and new sides of the commit, read lazily when a diff view is first built for a node.
	 */
	private final ChangeList.ResourceDataCache oldData;
	private final ChangeList.ResourceDataCache newData;
	
	private NodeSelectionListener<DefaultLeaf,DefaultBranch> changeStateListener = new NodeSelectionListener<DefaultLeaf,DefaultBranch>()
	{
		@Override
		public void selectionChanged(NodeSelectionEvent<DefaultLeaf, DefaultBranch> e)
		{
			NodeSelection<DefaultLeaf,DefaultBranch> selection = changeTree.getSelectionState();
			
			//TODO: Support multiple selection
			
			page.removeAll();
			
			// Single selection mode is set in the constructor, so the first node is the whole
			// selection.
			DefaultLeaf di = selection.firstNode();
			// Nodes whose user data is not a DiffNode get no view.
			if(di.getUserData() instanceof DiffNode dn)
			{
				StyledTextAreaView view = views.computeIfAbsent(dn, CommitDetailsPage.this::createDiffNodeView);
				if(view != null)
					page.add(view, BorderLayout.CENTER);
			}
			
			// Needed because children were removed and added after layout; without it the old view
			// can stay painted.
			revalidate();
			repaint();
		}
	};
	
	/**
	 * Only the two data caches are kept from changeData; the diff root is turned into the tree
	 * model up front, while file contents are read later as nodes are selected.
	 */
	public CommitDetailsPage(GitSupport.ChangeData changeData)
	{
		super(new BorderLayout());
		oldData = changeData.oldData;
		newData = changeData.newData;
		
		changesfm = createHierarchyModel(changeData.diffRoot);
		HierarchyModelInterface<DefaultLeaf, DefaultBranch> changesFmUi =
				new HierarchyModelInterface<>(changesfm);
		
		changeTree = new DarkTree<>(changesFmUi);
		changeTree.setColorScheme(new SourceListStandardColorScheme());
		changeTree.setNamingEditingAllowed(false);
		TreeUtilities.expandAllRows(changeTree.getTree());
		page = new JPanel(new BorderLayout());
		page.setBackground(StyledTextAreaView.TEXT_EDITOR_COLOR);
		changeTree.getTree().getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		
		diffViewWrapper = new JPanel(new BorderLayout());
		diffViewWrapper.setBackground(StyledTextAreaView.TEXT_EDITOR_COLOR);
		diffViewWrapper.add(page, BorderLayout.CENTER);
		diffViewWrapper.add(new CommitInformationPanel(changeData.commit), BorderLayout.NORTH);
		
		changeTree.setListEditEnabled(false);
		changeTree.disableButtonBar();
		
		// File leaves are labelled by base name only, so "a/x.txt" and "b/x.txt" both appear as
		// "x.txt" and must be allowed to share a label.
		changesfm.setUniqueLeafNames(false);
		changeTree.getSelectionState().addSelectionListener(this.changeStateListener);
		
		splitPane = new MiniSplitPane();
		splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		
		splitPane.setLeftComponent(changeTree);
		splitPane.setRightComponent(UI.createScrollPane(diffViewWrapper));
		// Gives the change tree a 150 pixel wide column.
		splitPane.setDividerLocation(150);
		
		add(splitPane, BorderLayout.CENTER);
		
		changeTree.forceRerender();
	}
	
	/**
	 * Category branches are added in a fixed order, and a category with no entries gets no branch
	 * at all.
	 */
	private static HierarchyModel<DefaultLeaf, DefaultBranch> createHierarchyModel(RootDiffNode rootDiffNode)
	{
		DefaultBranch root = new UnmodifiableBranch("");
		
		// Each resource node becomes a subtree built by createNode under a branch with the given
		// label.
		BiConsumer<String, List<ResourceDiffNode>> listResources = (label, set) ->
		{
			if(!set.isEmpty())
			{
				DefaultBranch branch = new UnmodifiableBranch(label);
				
				for(ResourceDiffNode node : set)
					branch.addItem(createNode(node));
				
				root.addItem(branch);
			}
		};
		
		List<FileDiffNode> otherFiles = new ArrayList<>();
		// Added, changed and removed paths are gathered into one list, each tagged with its
		// DiffType, so they can be sorted together.
		BiConsumer<DiffType, Collection<String>> listItems = (diffType, set) ->
		{
			if(!set.isEmpty())
			{
				for(String item : set)
					otherFiles.add(new FileDiffNode(item, diffType));
			}
		};
		
		listResources.accept("Resources", rootDiffNode.resources());
		listResources.accept("Scenes", rootDiffNode.scenes());
		listResources.accept("Behaviors", rootDiffNode.snippets());
		listItems.accept(DiffType.ADDED, rootDiffNode.addedPaths());
		listItems.accept(DiffType.CHANGED, rootDiffNode.changedPaths());
		listItems.accept(DiffType.REMOVED, rootDiffNode.removedPaths());
		
		if(!otherFiles.isEmpty())
		{
			DefaultBranch otherFilesBranch = new UnmodifiableBranch("Other Files");
			// Sorted by full path, not by the shown name, so "a/z.txt" comes before "b/a.txt" even
			// though their labels read "z.txt" and "a.txt".
			otherFiles.sort(Comparator.comparing(FileDiffNode::getPath));
			
			for(FileDiffNode n : otherFiles)
				otherFilesBranch.addItem(new DefaultLeaf(FilenameUtils.getName(n.getPath()), n));
			
			root.addItem(otherFilesBranch);
		}
		
		return new HierarchyModel<>(root, DefaultLeaf.class, DefaultBranch.class);
	}
	
	/**
	 * A node becomes a leaf only if it has no children and is not a ResourceDiffNode. Resource
	 * nodes always become branches and hold their children recursively. Leaves and branches alike
	 * carry the DiffNode as user data, so the selection listener can find it.
	 */
	private static DefaultLeaf createNode(DiffNode node)
	{
		if(node.getChildren().isEmpty() && !(node instanceof ResourceDiffNode))
			return new DefaultLeaf(node.getLabel(), node);
		
		DefaultBranch branch = new DefaultBranch(node.getLabel(), node);
		
		for(DiffNode subNode : node.getChildren())
			branch.addItem(createNode(subNode));
		
		return branch;
	}
	
	/**
	 * Returns null for a resource with no snippet on either side, for a file whose Mime type is
	 * not text, and for any other DiffNode kind.
	 */
	private StyledTextAreaView createDiffNodeView(DiffNode diffNode)
	{
		if(diffNode instanceof ResourceDiffNode n)
		{
			if(n.getOldResource() instanceof Snippet || n.getNewResource() instanceof Snippet)
				return createDiffNodeViewForSnippet(n);
		}
		else if(diffNode instanceof FileDiffNode n)
		{
			boolean isText = Mime.getTypeByName(n.getPath()) == Mime.BasicType.TEXT;
			
			if(isText)
				return createDiffNodeViewForGenericText(n);
		}
		
		return null;
	}
	
	private StyledTextAreaView createDiffNodeViewForGenericText(FileDiffNode node)
	{
		// An added file has no old side and a removed file has no new side, so each uses an empty
		// string instead of a read.
		String oldText = node.getDiffType() == DiffType.ADDED ? "" : oldData.readTextFile(node.getPath());
		String newText = node.getDiffType() == DiffType.REMOVED ? "" : newData.readTextFile(node.getPath());
		
		// Both sides are highlighted before diffing so the formatter gets styled input for each
		// side.
		StyledString initialStyled = createStyledStringForDocument(node.getPath(), oldText);
		StyledString currentStyled = createStyledStringForDocument(node.getPath(), newText);
		
		//TODO: Move diff calculation to background thread?
		StyledStringBuilder diffOutput = new StyledStringBuilder();
		
		try(DesignModeDiffFormatter formatter = new DesignModeDiffFormatter(diffOutput, null, true, false))
		{
			List<String> lineNumbers = new ArrayList<>();
			
			formatter.useGenericTextMode();
			// The formatter fills this list with one gutter label per output line, which
			// StaticLineNumberFormatter shows in place of the text area's own numbering.
			formatter.collectLineNumbers(lineNumbers);
			formatter.reportChangesByBitset();
			formatter.diffAndFormatStyled(initialStyled, currentStyled);
			
			StyledTextAreaView diffView = new StyledTextAreaView(diffOutput.toStyledString());
			diffView.getScroller().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			diffView.getScroller().getGutter().setLineNumberFormatter(new StaticLineNumberFormatter(lineNumbers));
			// The added and removed line sets are read from the formatter only after
			// diffAndFormatStyled has run.
			addLineHighlights(formatter.getAddedLines(), diffView.getTextArea(), formatter.getAddedColor());
			addLineHighlights(formatter.getRemovedLines(), diffView.getTextArea(), formatter.getRemovedColor());
			return diffView;
		}
		catch(IOException e)
		{
			// Logged only, and the method returns null, so the page stays empty.
			log.error(e.getMessage(), e);
		}
		
		return null;
	}
	
	/**
	 * Loaded lazily and kept for the life of the class, one per look and feel.
	 */
	private static Theme darkTheme;
	private static Theme lightTheme;
	
	private static Theme getTheme()
	{
		// Only the theme for the current mode is loaded, so the other is loaded the first time
		// that mode is active.
		if(Lnf.isDark() && darkTheme == null)
			darkTheme = loadTheme("themes/dark.xml");
		else if(!Lnf.isDark() && lightTheme == null)
			lightTheme = loadTheme("themes/default.xml");
		
		return Lnf.isDark() ? darkTheme : lightTheme;
	}
	
	private static Theme loadTheme(String name)
	{
		try
		{
			// The name is resolved relative to RSyntaxTextArea's own package, so the theme XML is
			// read from that library's resources.
			return Theme.load(RSyntaxTextArea.class.getResourceAsStream(name));
		}
		catch(IOException e)
		{
			throw new RuntimeException(e);
		}
	}
	
	private static StyledString createStyledStringForDocument(String path, String content)
	{
		// Empty content and files with no syntax style both yield the text with no spans.
		if(content.isEmpty())
			return new StyledString(content, List.of());
		
		//Haxe and design files are mapped by extension, other files are guessed.
		String extension = FilenameUtils.getExtension(path.toLowerCase(Locale.ROOT));
		String style;
		
		if(extension.equals("hx"))
			style = SyntaxConstants.SYNTAX_STYLE_ACTIONSCRIPT;
		else if(extension.equals("design"))
			style = SyntaxConstants.SYNTAX_STYLE_XML;
		else
			style = FileTypeUtil.get().guessContentType(new File(path));
		
		if(style.equals(SyntaxConstants.SYNTAX_STYLE_NONE))
			return new StyledString(content, List.of());
		
		RSyntaxDocument syntaxDoc = new RSyntaxDocument(style);
		
		try
		{
			// Inserting the text is what makes the document tokenize it in the chosen style.
			syntaxDoc.insertString(0, content, null);
		}
		catch(BadLocationException e)
		{
			throw new RuntimeException(e);
		}
		
		Theme theme = getTheme();
		List<Span> spans = new ArrayList<>();
		
		for(Token token : syntaxDoc)
		{
			// Whitespace and zero-length tokens get no span and keep the default style.
			if(!token.isWhitespace() && token.length() > 0)
			{
				Style scheme = theme.scheme.getStyle(token.getType());
				callera.core.util.StyledString.Style spanStyle = getSpanStyle(scheme, token);
				
				// A span covers the token's offset up to offset plus length. For example, a token
				// at offset 10 of length 4 covers 10 to 14.
				spans.add(new Span(spanStyle,
						token.getTextOffset(), token.getTextOffset() + token.length()));
			}
		}
		
		return new StyledString(content, spans);
	}
	
	/**
	 * Bold and italic come from the theme font when it has one; underline comes from the theme or
	 * from the token being a hyperlink. A bold italic font gives PLAIN | BOLD | ITALIC. Colors are
	 * passed through unchanged.
	 */
	private static callera.core.util.StyledString.Style getSpanStyle(Style scheme, Token token)
	{
		int styleMask = StyleBit.PLAIN.mask;
		
		if(scheme.font != null && scheme.font.isBold())
			styleMask |= StyleBit.BOLD.mask;
		
		if(scheme.font != null && scheme.font.isItalic())
			styleMask |= StyleBit.ITALIC.mask;
		
		if(scheme.underline || token.isHyperlink())
			styleMask |= StyleBit.UNDERLINE.mask;
		
		return new callera.core.util.StyledString.Style(scheme.foreground, scheme.background, styleMask);
	}
	
	private StyledTextAreaView createDiffNodeViewForSnippet(ResourceDiffNode node)
	{
		// Each side is looked up by the resource ID in its own cache; a side with no resource
		// stays null, as for an added or removed snippet.
		Snippet s1 = (node.getOldResource() == null) ? null : oldData.getSnippet(node.getOldResource().getID());
		Snippet s2 = (node.getNewResource() == null) ? null : newData.getSnippet(node.getNewResource().getID());
		
		boolean useCodeView = false;
		
		// If either side is not in design mode, the generated .hx source is diffed as text
		// instead.
		if(s1 != null && !s1.isDesignMode())
			useCodeView = true;
		
		if(s2 != null && !s2.isDesignMode())
			useCodeView = true;
		
		if(useCodeView)
		{
			// The class name is taken from the old side when it exists. ARBITRARY snippets live
			// under code/ and all others under snippets/.
			Snippet s = (s1 != null) ? s1 : s2;
			String path;
			
			if(s.getType() == SWSnippetType.ARBITRARY)
				path = "code/" + s.getClassName() + ".hx";
			else
				path = "snippets/" + s.getClassName() + ".hx";
			
			return createDiffNodeViewForGenericText(new FileDiffNode(path, node.getDiffType()));
		}
		
		// Design-mode snippets that are not directly changed get no view.
		if(node.isDirectlyChanged())
		{
			Snippet nonNullSnippet = (s2 != null) ? s2 : s1;
			
			// Each snippet is loaded with its own side's .design text before printing, so the two
			// printouts reflect the two versions.
			if(s1 != null)
				s1.loadDesignSourceWithoutUpdates(oldData.readTextFile("snippets/" + s1.getClassName() + ".design"));
			
			if(s2 != null)
				s2.loadDesignSourceWithoutUpdates(newData.readTextFile("snippets/" + s2.getClassName() + ".design"));
			
			// Prints a snippet as styled code. The block callback passed to the context always
			// returns null.
			Function<Snippet, StyledString> codePrinter = (s3) ->
			{
				CodePrinter.CodePrintContext ctx = new CodePrinter.CodePrintContext(s3, block ->
				{
					//TODO
					return null;
				}, new SWRefResolver(s3), null);
				
				return CodePrinter.printSnippet(ctx, s3, true);
			};
			
			// Both stay null if printing throws, which sends control to the XML fallback below.
			StyledString initialStyled = null;
			StyledString currentStyled = null;
			
			try
			{
				initialStyled = (s1 == null) ? new StyledString("", List.of()) : codePrinter.apply(s1);
				currentStyled = (s2 == null) ? new StyledString("", List.of()) : codePrinter.apply(s2);
			}
			catch(Exception ex)
			{
				log.error("Failed to print design mode code for diffing "
						+ nonNullSnippet.getNiceNameInformative(true) + ".", ex);
			}
			
			// A diff is made only when both printouts exist and their text differs. Identical
			// printouts also fall back to the .design diff.
			if(initialStyled != null && currentStyled != null
					&& !initialStyled.string().equals(currentStyled.string()))
			{
				StyledStringBuilder diffOutput = new StyledStringBuilder();
				
				try(DesignModeDiffFormatter formatter = new DesignModeDiffFormatter(diffOutput, null, true, false))
				{
					List<String> lineNumbers = new ArrayList<>();
					
					// Unlike the generic text path, useGenericTextMode is not called here.
					formatter.collectLineNumbers(lineNumbers);
					formatter.reportChangesByBitset();
					formatter.diffAndFormatStyled(initialStyled, currentStyled);
					
					StyledTextAreaView diffView = new StyledTextAreaView(diffOutput.toStyledString());
					diffView.getScroller().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
					diffView.getScroller().getGutter().setLineNumberFormatter(new StaticLineNumberFormatter(lineNumbers));
					addLineHighlights(formatter.getAddedLines(), diffView.getTextArea(), formatter.getAddedColor());
					addLineHighlights(formatter.getRemovedLines(), diffView.getTextArea(), formatter.getRemovedColor());
					return diffView;
				}
				catch(IOException e)
				{
					log.error(e.getMessage(), e);
				}
			}
			else
			{
				log.error("Unable to determine differences between design mode code for "
						+ nonNullSnippet.getNiceNameInformative(true) + ". Falling back on xml diff.");
				
				// The .design path is named from the new side when it exists, otherwise from the
				// old one.
				return createDiffNodeViewForGenericText(new FileDiffNode("snippets/" +
						nonNullSnippet.getClassName() + ".design", node.getDiffType()));
			}
		}
		
		return null;
	}
	
	/**
	 * Supplies the formatter's precomputed labels to the gutter. The gutter width is fixed to the
	 * length of the first label.
	 */
	private static final class StaticLineNumberFormatter implements LineNumberFormatter
	{
		private final List<String> lineNumbers;
		private final int maxLength;
		private final String unnumbered;
		
		public StaticLineNumberFormatter(List<String> lineNumbers)
		{
			this.lineNumbers = lineNumbers;
			this.maxLength = lineNumbers.isEmpty() ? 0 : lineNumbers.getFirst().length();
			this.unnumbered = StringUtils.repeat(' ', maxLength);
		}
		
		@Override
		public String format(int lineNumber)
		{
			if(lineNumber > 0 && lineNumber <= lineNumbers.size())
				return lineNumbers.get(lineNumber - 1);
			else
				return unnumbered;
		}

		@Override
		public int getMaxLength(int maxLineNumber)
		{
			return maxLength;
		}
	}
	
	/**
	 * Each set bit is taken as a zero-based line index in the text area.
	 */
	private static void addLineHighlights(BitSet bs, RSyntaxTextArea textArea, Color c)
	{
		for(int i = bs.nextSetBit(0); i >= 0; i = bs.nextSetBit(i+1))
		{
			try
			{
				textArea.addLineHighlight(i, c);
			}
			catch(BadLocationException e)
			{
				//Log bad lines and proceed with the rest.
				log.error(e.getMessage(), e);
			}
		}
	}
}
