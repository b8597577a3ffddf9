/*
 * Builds a popup that explains one issue from the issues window: a breadcrumb row showing where
 * the issue sits, its description text, details that depend on the issue's concrete type (often a
 * read-only preview of the offending block and of what it converts to), and a row of action
 * buttons. Each breadcrumb entry is rendered through a map from the entry's runtime class to a
 * label-and-icon supplier, filled in the instance initializer before the constructor body runs.
 * PopupDialog calls createContents and createButtonBar. The buttons act on the Issue itself, or on
 * the IssuesWindow for bulk fixes, and quick fixes call cancel() before applying.
 */
package callera.sw.app.issues;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import callera.app.comp.dg.PopupDialog;
import callera.app.io.IconLoader;
import callera.app.lnf.Fonts;
import callera.app.lnf.Theme;
import callera.core.SWC;
import callera.core.issues.Issue;
import callera.core.lib.ResourceTypes;
import callera.core.lib.code.snippet.BehaviorEvent;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.resource.Resource;
import callera.sw.app.editors.snippet.designer.BlockDisplay;
import callera.sw.app.editors.snippet.designer.EventsPane;
import callera.sw.app.editors.snippet.designer.block.Block;
import callera.sw.core.lib.snippet.designer.ast.AstBlock;
import callera.sw.core.lib.snippet.designer.errors.BadAttributeReferenceError;
import callera.sw.core.lib.snippet.designer.errors.BlockError;
import callera.sw.core.lib.snippet.designer.errors.CustomBlockMissingReceiverError;
import callera.sw.core.lib.snippet.designer.errors.CustomBlockSpecError;
import callera.sw.core.lib.snippet.designer.errors.IndirectAttributeReferenceError;
import callera.sw.core.lib.snippet.designer.errors.OldFileFormatError;
import callera.sw.core.lib.snippet.designer.errors.SnippetError;
import callera.sw.core.lib.snippet.designer.errors.StaleCustomBlockError;
import callera.sw.core.lib.snippet.designer.errors.UnknownBlockError;

class IssueInformationDialog extends PopupDialog
{
	private static final ImageIcon gearIcon = IconLoader.loadIcon("res/common/gear.png");
	/**
	 * Loaded once when the class loads and shared by every dialog; editIcon is reused by all the
	 * fix buttons.
	 */
	private static final ImageIcon editIcon = IconLoader.loadIcon("res/common/edit.png");
	private static final ImageIcon previewIcon = IconLoader.loadIcon("res/common/preview.png");
	
	/**
	 * The issue is passed alongside the value so a supplier can use context; the BehaviorEvent
	 * supplier needs the snippet's project to find its icon.
	 */
	@FunctionalInterface
	private static interface BreadcrumbIconSupplier<ValueType>
	{
		public ImageIcon getIcon(Issue issue, ValueType value);
	}
	
	@FunctionalInterface
	private static interface BreadcrumbLabelSupplier<ValueType>
	{
		public String getLabel(Issue issue, ValueType value);
	}
	
	/**
	 * Object-typed union of both suppliers, so one map can hold suppliers for unrelated value
	 * types.
	 */
	private static interface BreadcrumbUiSupplier
		extends BreadcrumbLabelSupplier<Object>, BreadcrumbIconSupplier<Object>
	{	}

	/**
	 * Adapts a pair of typed lambdas to the Object-typed interface by casting the value back to T.
	 */
	private static record DefaultBreadcrumbUiSupplier<T>
		(
			Class<T> cls,
			BreadcrumbIconSupplier<T> icon,
			BreadcrumbLabelSupplier<T> label
		)
		implements BreadcrumbUiSupplier
	{
		//Cast is safe because we know it will only be passed what it can convert back
		@SuppressWarnings("unchecked")
		@Override
		public ImageIcon getIcon(Issue issue, Object value)
		{
			// T is erased, so this cast checks nothing here; a value of the wrong type fails only
			// once the lambda uses it.
			return icon.getIcon(issue, (T)value);
		}

		@SuppressWarnings("unchecked")
		@Override
		public String getLabel(Issue issue, Object value)
		{
			return label.getLabel(issue, (T)value);
		}
	}
	
	/**
	 * Looked up by exact runtime class (value.getClass()), not by inheritance, so every class that
	 * can appear in a breadcrumb must be registered here under that exact class.
	 */
	private Map<Class<?>, BreadcrumbUiSupplier> breadcrumbUiMap = new HashMap<>();
	{
		var resourceUi =
			new DefaultBreadcrumbUiSupplier<>(
				Resource.class,
				(issue, resource) -> {
					var type = resource.getResourceType();
					// Types with per-resource images use the resource's thumbnail when it is an
					// Image; otherwise, including a null thumbnail (instanceof is false on null),
					// the type's library icon is used.
					if (type.hasImageForEachResource())
					{
						var thumbnail = resource.getSmallThumbnail();
						if (thumbnail instanceof Image img)
						{
							return new ImageIcon(img);
						}
					}
					return new ImageIcon(type.getLibraryIcon());
				},
				(issue, resource) -> resource.getName()
			);
			
		var snippetUi =
			new DefaultBreadcrumbUiSupplier<>(
				Snippet.class,
				(issue, snippet) -> new ImageIcon(snippet.getResourceType().getLibraryIcon()),
				(issue, snippet) -> snippet.isAttachedEvent() ? "Events" : snippet.getName()
			);
		
		// One shared resource supplier is registered under each resource type's class.
		for(var type : ResourceTypes.getTypes())
		{
			breadcrumbUiMap.put(type.getResourceClass(), resourceUi);
		}
		
		// Put after the loop, so this entry replaces the resource supplier if any resource type's
		// class is Snippet.
		breadcrumbUiMap.put(Snippet.class, snippetUi);
		
		
		breadcrumbUiMap.put(
			BehaviorEvent.class,
			new DefaultBreadcrumbUiSupplier<>(
				BehaviorEvent.class,
				(issue, behaviorEvent) -> EventsPane.fetchIconForEvent(((SnippetError)issue).snippet.getProject(), behaviorEvent),
				(issue, behaviorEvent) -> behaviorEvent.getDisplayName()
			)
		);
	}
	
	private final IssuesWindow issuesWindow;
	private final Issue issue;
	
	public IssueInformationDialog(IssuesWindow issuesWindow, Issue issue)
	{
		this.issuesWindow = issuesWindow;
		this.issue = issue;
	}

	/**
	 * Breadcrumb chip: opaque light background, a rounded 1px line border in the same colour, and
	 * 2/3 px padding.
	 */
	private JLabel breadcrumbLabel(String text, ImageIcon icon)
	{
		var label = new JLabel(text, icon, JLabel.CENTER);
		label.setFont(SWC.get(Fonts.class).getNormalFont());
		label.setForeground(Theme.TEXT_COLOR);
		label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Theme.LIGHT_BG_COLOR, 1, true), BorderFactory.createEmptyBorder(2, 3, 2, 3)));
		label.setOpaque(true);
		label.setBackground(Theme.LIGHT_BG_COLOR);
		return label;
	}
	
	private JLabel label(String text, ImageIcon icon)
	{
		var label = new JLabel(text, icon, JLabel.CENTER);
		label.setFont(SWC.get(Fonts.class).getNormalFont());
		label.setForeground(Theme.TEXT_COLOR);
		return label;
	}

	/**
	 * Body-text variant: derives a PLAIN font from the normal font.
	 */
	private JLabel plainLabel(String text, ImageIcon icon)
	{
		var label = new JLabel(text, icon, JLabel.CENTER);
		label.setFont(SWC.get(Fonts.class).getNormalFont().deriveFont(Font.PLAIN));
		label.setForeground(Theme.TEXT_COLOR);
		return label;
	}
	
	@Override
	public JPanel createContents()
	{
		var infoPanel = new JPanel();
		infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.Y_AXIS));
		infoPanel.setBackground(Theme.NEUTRAL_BG_COLOR);
		infoPanel.setBorder(BorderFactory.createEmptyBorder(3, 6, 3, 6));

		{
			var breadcrumbPanel = new JPanel();
			breadcrumbPanel.setBackground(Theme.NEUTRAL_BG_COLOR);
			breadcrumbPanel.setLayout(new BoxLayout(breadcrumbPanel, BoxLayout.X_AXIS));
			breadcrumbPanel.add(label("Issue in ", null));
			// Puts " > " before every entry except the first, so entries A, B, C read "Issue in A
			// > B > C"; an empty breadcrumb shows only "Issue in ".
			boolean first = true;
			for(var value : issue.getBreadcrumb())
			{
				if (first)
				{
					first = false;
				}
				else
				{
					breadcrumbPanel.add(label(" > ", null));
				}
				// A null entry gets a literal "null" chip and skips the map lookup, which would
				// throw on value.getClass().
				if (value == null)
				{
					breadcrumbPanel.add(breadcrumbLabel("null", null));
					continue;
				}
				var ui = breadcrumbUiMap.get(value.getClass());
				breadcrumbPanel.add(breadcrumbLabel(ui.getLabel(this.issue, value), ui.getIcon(this.issue, value)));
			}
			breadcrumbPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
			breadcrumbPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
			infoPanel.add(breadcrumbPanel);
		}
		{
			// A 1px strut made opaque with a darker background serves as a horizontal divider; the
			// cast is needed because createVerticalStrut is declared to return Component.
			var filler = (Box.Filler)Box.createVerticalStrut(1);
			filler.setOpaque(true);
			filler.setBackground(Theme.NEUTRAL_BG_COLOR.darker());
			infoPanel.add(filler);
		}
		infoPanel.add(Box.createVerticalStrut(5));
		
		infoPanel.add(label("Description:", null));
		
		{
			var issueSummary = plainLabel(issue.getInfoText(), null);
			issueSummary.setAlignmentX(JLabel.LEFT_ALIGNMENT);
			infoPanel.add(issueSummary);
		}
		
		infoPanel.add(Box.createVerticalStrut(5));
		infoPanel.add(label("Details:", null));
		
		// The first matching branch wins. Every BlockError first tries automatic conversion, and
		// only when that yields nothing does its subclass pick the extra text below.
		if (issue instanceof BlockError blockError)
		{
			infoPanel.add(createBlockDisplay(blockError.getSnippet(), blockError.block));
			var defs = blockError.snippet.getGame().getDefinitions();
			JLabel conversionInfo;
			
			// Conversion counts only if a converter exists and its result is an AstBlock; a null
			// or other result fails the instanceof and falls through to the subclass checks.
			if (defs.hasConverter(blockError.block) && defs.convertBlock(
				blockError.getSnippet(),
				blockError.block.def.tag,
				blockError.block
			) instanceof AstBlock newBlock)
			{
				conversionInfo = plainLabel("The block can be automatically converted into the following block:", null);
				conversionInfo.setAlignmentX(JLabel.LEFT_ALIGNMENT);
				infoPanel.add(conversionInfo);
				infoPanel.add(createBlockDisplay(blockError.getSnippet(), newBlock));
			}
			else if (blockError instanceof UnknownBlockError && !blockError.hasQuickFix())
			{
				var unknownInfo = plainLabel("Perhaps this block is provided by an engine extension.", null);
				unknownInfo.setAlignmentX(JLabel.LEFT_ALIGNMENT);
				infoPanel.add(unknownInfo);
			}
			else if (blockError instanceof IndirectAttributeReferenceError indirectAttrRef)
			{
				conversionInfo = plainLabel("The block can be automatically converted into the following block:", null);
				conversionInfo.setAlignmentX(JLabel.LEFT_ALIGNMENT);
				infoPanel.add(conversionInfo);
				infoPanel.add(createBlockDisplay(blockError.getSnippet(), indirectAttrRef.getReplacement()));
			}
			else if (blockError instanceof BadAttributeReferenceError)
			{
				var issueDetails = plainLabel("This block refers to a behavior or attribute that doesn't exist.", null);
				issueDetails.setAlignmentX(JLabel.LEFT_ALIGNMENT);
				infoPanel.add(issueDetails);
			}
		}
		else if (issue instanceof OldFileFormatError oldFormatError)
		{
			var issueDetails = plainLabel(oldFormatError.snippet.getName() + " was created in Callera 1.0 and uses an old file format. It's recommended to update the file format.", null);
			issueDetails.setAlignmentX(JLabel.LEFT_ALIGNMENT);
			infoPanel.add(issueDetails);
		}
		else if (issue instanceof CustomBlockSpecError specError)
		{
			var issueDetails = plainLabel("The current specification: " + specError.getCustomBlock().getSpec().guiTemplate, null);
			issueDetails.setAlignmentX(JLabel.LEFT_ALIGNMENT);
			infoPanel.add(issueDetails);
			// Renders the custom block's current spec as a standalone block, inside its parent
			// snippet's display.
			infoPanel.add(createBlockDisplay(specError.getCustomBlock().getParentSnippet(), AstBlock.fromDefinition(specError.getCustomBlock().getSpec())));
		}
		else if (issue instanceof CustomBlockMissingReceiverError cbMissingReceiverError)
		{
			var issueDetails = plainLabel("This custom block was likely only partially deleted in an old version of Callera.", null);
			issueDetails.setAlignmentX(JLabel.LEFT_ALIGNMENT);
			infoPanel.add(issueDetails);
			infoPanel.add(createBlockDisplay(cbMissingReceiverError.getCustomBlock().getParentSnippet(), AstBlock.fromDefinition(cbMissingReceiverError.getCustomBlock().getSpec())));
		}
		else if (issue instanceof StaleCustomBlockError staleCbError)
		{
			var issueDetails = plainLabel("This custom block was likely only partially deleted in an old version of Callera.", null);
			issueDetails.setAlignmentX(JLabel.LEFT_ALIGNMENT);
			infoPanel.add(issueDetails);
			infoPanel.add(createBlockDisplay(staleCbError.getCustomBlock().getParentSnippet(), AstBlock.fromDefinition(staleCbError.getCustomBlock().getSpec())));
		}
		else
		{
			var label = plainLabel("No further information available for this issue.", null);
			label.setBackground(Theme.NEUTRAL_BG_COLOR);
			label.setAlignmentX(JLabel.LEFT_ALIGNMENT);
			infoPanel.add(label);
		}
		
		return infoPanel;
	}
	
	/**
	 * Builds a read-only preview: fields are disabled and the panel is sized to the block plus
	 * 20px. For example, a block 120 wide and 40 high gives a 140x60 panel with the block placed
	 * at (10, 10), leaving a 10px margin on every side.
	 */
	private BlockDisplay createBlockDisplay(Snippet snippet, AstBlock block)
	{
		var blocksPanel = new BlockDisplay(snippet);
		blocksPanel.setBackground(Theme.NEUTRAL_BG_COLOR);
		var content = Block.fromAst(block, blocksPanel);
		content.disableFields();
		var preferredSize = new Dimension(content.getPreferredSize().width, content.getPreferredHeight());
		blocksPanel.setPreferredSize(new Dimension(preferredSize.width + 20, preferredSize.height + 20));
		// Setting the minimum size to the preferred size keeps the vertical BoxLayout from
		// shrinking the preview below the block's size.
		blocksPanel.setMinimumSize(blocksPanel.getPreferredSize());
		blocksPanel.addBlock(content, 10, 10, true);
		blocksPanel.setBorder(new EmptyBorder(0, 5, 0, 5));
		blocksPanel.setAlignmentX(BlockDisplay.LEFT_ALIGNMENT);
		return blocksPanel;
	}
	
	@Override
	public JPanel createButtonBar()
	{
		var goToSource = new JButton("Go to source", previewIcon);
		var applyQuickFix = new JButton("Quick Fix", editIcon);
		var applyManualFix = new JButton("Fix", editIcon);
		
		var buttons = new JPanel();
		buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));
		buttons.setBorder(BorderFactory.createEmptyBorder(5, 7, 5, 7));
		buttons.setBackground(getBackground());
		
		// Leading glue pushes all the buttons to the right edge.
		buttons.add(Box.createHorizontalGlue());
		
		buttons.add(goToSource);
		buttons.add(Box.createHorizontalStrut(10));
		goToSource.addActionListener(evt -> issue.goToSource());
		
		if (issue.hasQuickFix())
		{
			buttons.add(applyQuickFix);
			buttons.add(Box.createHorizontalStrut(10));
			// cancel() is called before the fix, so the popup is dismissed before the fix runs.
			applyQuickFix.addActionListener(evt -> {
				cancel();
				issue.applyFix();
			});
		}
		
		String fixCategory = issue.getFixCategory();
		// Issues count as similar when their fix category equals this issue's; the filter is
		// captured once and reused for both the count and the bulk fix.
		Predicate<Issue> similarIssuesFilter = checkIssue -> checkIssue.getFixCategory().equals(fixCategory);
		
		var count = issuesWindow.countIssues(similarIssuesFilter);
		// Shown only when at least two issues match; with three matches the button reads "Quick
		// Fix 3 Similar Issues". It does not depend on this issue's hasQuickFix.
		if (count > 1)
		{
			var applyQuickFixAll = new JButton("Quick Fix " + count + " Similar Issues", editIcon);
			buttons.add(applyQuickFixAll);
			buttons.add(Box.createHorizontalStrut(10));
			applyQuickFixAll.addActionListener(evt -> {
				cancel();
				issuesWindow.fixAll(similarIssuesFilter);
			});
		}
		
		if (issue.hasManualFix())
		{
			buttons.add(applyManualFix);
			buttons.add(Box.createHorizontalStrut(10));
			// Unlike the quick fixes, this does not call cancel(), so the popup stays open while
			// the manual fix runs.
			applyManualFix.addActionListener(evt -> issue.applyManualFix());
		}
		
		return buttons;
	}
}
