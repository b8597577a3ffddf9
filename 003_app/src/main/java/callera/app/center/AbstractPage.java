/*
 * Swing panel that lists one project resource type, either as a full library page with menus and
 * preview or as a chooser with a folder source list on the left. Construction installs page
 * plugins, then init copies the shared create actions, installs the resource actions, builds the
 * list through the subclass hooks getModel and createList, and lays out the title, list and
 * preview panels. Selection flows from the list through valueChanged and refreshSelection into
 * somethingSelected or nothingSelected, which update the bound action states and the preview text.
 * Folder navigation goes through pickedItem and refreshFolder, and currentFolder is the shared
 * state read by the breadcrumb, the up button, the create-folder action and create.
 */
package callera.app.center;

import com.explodingpixels.macwidgets.SourceList;
import com.explodingpixels.macwidgets.SourceListCategory;
import com.explodingpixels.macwidgets.SourceListClickListener;
import com.explodingpixels.macwidgets.SourceListItem;
import com.explodingpixels.macwidgets.SourceListModel;
import com.explodingpixels.macwidgets.SourceListSelectionListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.MenuElement;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

import callera.app.actions.SAction;
import callera.app.center.actions.DeleteResourceAction;
import callera.app.center.actions.EditResourceAction;
import callera.app.center.create.CreateNewDialog;
import callera.app.center.create.FolderPropertiesDialog;
import callera.app.comp.CapsuleButton;
import callera.app.comp.FlatPaintPanel;
import callera.app.comp.GenQuickListFilterField;
import callera.app.comp.GroupButton;
import callera.app.comp.RoundedPanel;
import callera.app.comp.UI;
import callera.app.doc.IWorkspace;
import callera.app.io.IconLoader;
import callera.app.lists.AbstractList;
import callera.app.lists.AbstractListModel;
import callera.app.lists.ListListener;
import callera.app.lnf.SourceListLightColorScheme;
import callera.app.lnf.Theme;
import callera.app.main.MainWindow;
import callera.app.main.ModalManager;
import callera.core.SWC;
import callera.core.lib.CoreResourceTypes;
import callera.core.lib.IProject;
import callera.core.lib.ResourceType;
import callera.core.lib.resource.EditableResource;
import callera.core.lib.resource.Folder;
import callera.core.lib.resource.Pack;
import callera.core.lib.resource.Resource;
import callera.core.loc.LanguagePack;
import callera.core.util.CollectionHelper;
import callera.core.util.gfx.ImageUtil;

/**
 * Base class for resource list pages, which can also act as choosers.
 */
public abstract class AbstractPage<T> extends JPanel implements Page, ResourceListing, ListListener,
		ListSelectionListener, ActionListener, SourceListSelectionListener, SourceListClickListener
{
	protected static final Logger log = Logger.getLogger(AbstractPage.class);
	protected static final LanguagePack lang = LanguagePack.get();
	/**
	 * Preferred width of the chooser's folder column, applied to the source panel in init.
	 */
	protected static final int LIBRARY_WIDTH = 198;

	/**
	 * Installed against this page as a ResourceListing; refreshSelection updates their state, the
	 * popup lists them all, and important ones become preview buttons.
	 */
	protected List<BoundResourceAction> resourceActions;
	/**
	 * Filled in the constructor before init runs, because init calls initActions and
	 * listInitialized on every plugin.
	 */
	protected final List<PagePlugin> plugins;

	protected final IProject project;
	protected ResourceType type;
	protected Predicate<T> filter;
	protected AbstractList<T> list;
	protected GenQuickListFilterField<T> searchField;

	/**
	 * Per-page copies of the shared library actions; this page listens to both and actionPerformed
	 * dispatches on their keys.
	 */
	protected SAction create, createFolder;

	protected TitlePanel titlePanel;
	protected PreviewPanel previewPanel;
	protected AbstractListModel<T> listModel;
	protected SourceListModel slModel;
	protected SourceList sourceList;
	protected SourceListCategory topCategory;
	protected SourceListCategory libraryCategory;
	protected SourceListItem allItem;
	protected boolean isChooser;
	protected boolean isNano;
	/**
	 * Null means the top level; a non-null value is shown in the breadcrumb and disables
	 * createFolder.
	 */
	protected Folder currentFolder = null;
	/**
	 * Created only when the title panel has no associated resource; refreshFolder enables it
	 * whenever a folder is open.
	 */
	protected GroupButton up;
	/**
	 * Set by mountChooser; in chooser mode pickedItem passes chosen resources to it, and dispose
	 * clears it.
	 */
	protected AbstractResourceChooser<?> chooser;

	/**
	 * With initWithDefaults false, init is left for the subclass to call; the defaults are no
	 * filter, not a chooser, title shown, popup enabled and not nano.
	 */
	public AbstractPage(IProject project, ResourceType type, boolean initWithDefaults)
	{
		this.project = project;
		this.type = type;
		plugins = project.module(PagePluginProvider.class).installPlugins(this);

		if (initWithDefaults)
		{
			init(null, false, false, true, false);
		}
	}

	public AbstractPage(IProject project, ResourceType type, Predicate<T> filter, boolean isChooser, boolean hideTop, boolean showPopup, boolean isNano)
	{
		this.project = project;
		this.type = type;
		plugins = project.module(PagePluginProvider.class).installPlugins(this);
		init(filter, isChooser, hideTop, showPopup, isNano);
	}

	/**
	 * Order matters: initActions runs before the resource actions are installed, the model and
	 * search field exist before createList receives the field, and plugins hear listInitialized
	 * only once the list exists.
	 */
	public void init(Predicate<T> filter, boolean isChooser, boolean hideTop, boolean showPopup, boolean isNano)
	{
		this.isNano = isNano;
		this.isChooser = isChooser;
		this.filter = filter;

		LibraryActions actions = LibraryActions.get();
		// Copies give this page its own listeners and enabled state, so toggling createFolder here
		// does not affect other pages.
		create = actions.create.getCopy();
		createFolder = actions.createFolder.getCopy();
		create.addListener(this);
		createFolder.addListener(this);

		initActions();

		resourceActions = project.module(ResourceActionProvider.class).installActions(this);

		for(PagePlugin plugin : plugins)
		{
			plugin.initActions();
		}

		listModel = getModel();
		searchField = UI.createListFilterField(listModel);
		// A minimum width of 1 lets the box layout shrink the field freely.
		searchField.setMinimumSize(new Dimension(1, 20));

		list = createList(searchField);
		list.setBackground(Theme.EDITOR_BG_COLOR);

		for(PagePlugin plugin : plugins)
		{
			plugin.listInitialized();
		}

		// Builds an "all" item plus one item for each folder that directly holds at least one
		// resource passing the filter.
		if(isChooser)
		{
			slModel = new SourceListModel();
			topCategory = new SourceListCategory(lang.get("behavior.choose.fromgame"));
			slModel.addCategory(topCategory);
			sourceList = UI.createSourceListWithColorScheme(slModel, new SourceListLightColorScheme());
			allItem = new SourceListItem(lang.get("library.snippets.all"),
					IconLoader.loadIcon("res/libraries/library.png"));
			slModel.addItemToCategory(allItem, topCategory);
			// The first item of the top category is allItem, added just above; no selection
			// listener is attached yet, so this triggers no refresh.
			sourceList.setSelectedItem(topCategory.getItems().get(0));

			int allCount = 0;
			Map<Folder,Integer> map = new HashMap<Folder, Integer>();

			// Example: A and B in folder F and C with no folder gives allCount 3 and map {F=2}; C
			// counts only toward the all item.
			for (Resource r : project.getResources(type))
			{
				// The filter sees each resource cast unchecked to T; resources it rejects count
				// nowhere.
				if(filter != null && !filter.test((T) r))
				{
					continue;
				}

				allCount++;
				Folder f = r.getParentFolder();
				if(f != null)
				{
					if(!map.containsKey(f))
					{
						map.put(f, 0);
					}

					map.put(f, map.get(f) + 1);
				}
			}

			List<Folder> folders = new ArrayList<Folder>(map.keySet());
			// Folders appear in reverse of their natural ordering.
			folders.sort(Collections.reverseOrder());

			for (Folder f : folders)
			{
				Image icon = f.getIcon();
				ImageIcon ico;
				if (icon == null)
				{
					ico = IconLoader.loadIcon("res/libraries/folder-small.png");
				}
				else
				{
					// A custom folder icon is scaled down to 16 for the source list; folders
					// without one get the stock small folder icon.
					ico = new ImageIcon(ImageUtil.downsize(icon, 16));
				}

				SourceListItem folderItem = new SourceListItem(f.getName(), ico);
				slModel.addItemToCategory(folderItem, topCategory);
				folderItem.setCounterValue(map.get(f));
			}

			// The all item gets a counter only when something matched.
			if(allCount > 0)
			{
				allItem.setCounterValue(allCount);
			}

			// Subclass hook runs after the folder items are added and before the selection and
			// click listeners are attached.
			addChooserSources();
			sourceList.addSourceListSelectionListener(this);
			sourceList.addSourceListClickListener(this);
		}

		final AbstractPage<T> thisPage = this;
		// Selection events drive the preview, so a chooser listens only when the subclass opts in
		// to showing the preview.
		if(!isChooser || shouldShowPreviewPanelInChooser())
		{
			list.addListSelectionListener(this);
		}

		if(!isChooser)
		{
			final JPopupMenu popup = new JPopupMenu();

			if (showPopup)
			{
				class PopupListener extends MouseAdapter
				{
					public void mousePressed(MouseEvent e)
					{
						maybeShowPopup(e);
					}

					public void mouseReleased(MouseEvent e)
					{
						maybeShowPopup(e);
					}

					private void maybeShowPopup(MouseEvent e)
					{
						// Popups appear only when the press lands on the currently selected row;
						// with no selection the index is -1 and JList returns null bounds.
						Rectangle cellBounds = AbstractPage.this.list.getCellBounds(AbstractPage.this.list.getSelectedIndex(), AbstractPage.this.list.getSelectedIndex());

						// Checked on both press and release because isPopupTrigger is true on
						// different events depending on the platform.
						if (e.isPopupTrigger() && cellBounds != null && cellBounds.contains(e.getPoint()))
						{
							// Rebuilt on every show so the entries reflect the current packs,
							// folders and selection.
							popup.removeAll();
							rebuildPopup();
							popup.show(e.getComponent(), e.getX(), e.getY());
						}
					}

					private void rebuildPopup()
					{
						if (AbstractPage.this.list.getSelectedValue() instanceof Resource selected)
						{
							for (BoundResourceAction action : AbstractPage.this.resourceActions)
							{
								popup.add(new JMenuItem(action.boundAction()));
							}

							// On the pack page the popup holds only the resource actions.
							if (AbstractPage.this.type == CoreResourceTypes.pack)
							{
								return;
							}

							AbstractPage.this.addPopupMenuItems(popup);
							for (PagePlugin plugin : AbstractPage.this.plugins)
							{
								plugin.addPopupMenuActions(popup);
							}
							boolean canBeAddedToPack = selected.canBeAddedToPack();
							boolean canBeAddedToFolder = selected.canBeAddedToFolder();

							// Adding to pack
							if (canBeAddedToPack)
							{
								popup.addSeparator();

								JMenu submenu = new JMenu();
								submenu.setText(lang.get("library.menu.addtopack"));
								popup.add(submenu);

								// The submenu stays visible but disabled when the project has no
								// packs.
								if (AbstractPage.this.project.getResources(Pack.class).isEmpty())
								{
									submenu.setEnabled(false);
								}

								for (Pack pack : AbstractPage.this.project.getResources(Pack.class))
								{
									JMenuItem menuItem = new JMenuItem(pack.getName());
									menuItem.addActionListener(event -> AbstractPage.this.project.addResourceToPack(selected, pack));
									submenu.add(menuItem);
								}
							}

							// Adding to folder
							if (canBeAddedToFolder)
							{
								popup.addSeparator();

								JMenu submenu = new JMenu();
								submenu.setText(lang.get("library.menu.movetofolder"));
								popup.add(submenu);

								Collection<Folder> folders = thisPage.getFolders();
								if (folders.isEmpty())
								{
									submenu.setEnabled(false);
								}

								// The "no folder" entry is checked when the resource has no parent
								// folder; choosing it moves the page's current selection out of
								// any folder.
								JMenuItem menuItem = new JCheckBoxMenuItem(lang.get("library.menu.nofolder"));
								JCheckBoxMenuItem check = (JCheckBoxMenuItem) menuItem;
								if (selected.getParentFolder() == null)
								{
									check.setSelected(true);
								}
								menuItem.addActionListener(event -> AbstractPage.this.project.moveResource(AbstractPage.this.getSelectedValue(), null));
								submenu.add(menuItem);

								submenu.addSeparator();
								for (Folder folder : CollectionHelper.sortBackward(folders))
								{
									menuItem = check = new JCheckBoxMenuItem(folder.getName());
									HashSet<Integer> children = folder.getChildren();
									// A folder's entry is checked when its child ID set contains
									// the selected resource's ID.
									if (children != null && children.contains(selected.getID()))
									{
										check.setSelected(true);
									}
									menuItem.addActionListener(event -> AbstractPage.this.project.moveResource(selected, folder));
									submenu.add(menuItem);
								}

								// Disable the menu completely if the list is empty
								if (thisPage.listModel.isEmpty())
								{
									for (MenuElement e : popup.getSubElements())
									{
										e.getComponent().setEnabled(false);
									}
								}
							}
						}
					}
				}

				list.addMouseListener(new PopupListener());
			}
		}

		setLayout(new BorderLayout());
		JScrollPane scroller = UI.createScrollPane(list);
		// The list scrolls only vertically.
		scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		if(isChooser)
		{
			// Chooser layout puts the folder source list on the west at LIBRARY_WIDTH and the
			// resource list in the centre.
			JPanel sourcePanel = new JPanel();
			sourcePanel.setOpaque(false);
			sourcePanel.setBorder(BorderFactory.createMatteBorder(0,0,0,1, Theme.BORDER_COLOR));
			sourcePanel.setPreferredSize(new Dimension(LIBRARY_WIDTH, 1));
			sourcePanel.setLayout(new BorderLayout());
			sourcePanel.add(sourceList.getComponent(), BorderLayout.CENTER);

			JPanel inner = new JPanel();
			inner.setLayout(new BorderLayout());
			inner.add(sourcePanel, BorderLayout.WEST);
			inner.add(scroller, BorderLayout.CENTER);

			add(inner, BorderLayout.CENTER);
		}
		else
		{
			add(scroller, BorderLayout.CENTER);
		}

		// The title panel is built even when hideTop is set, because createTitlePanel stores
		// titlePanel and refreshFolder uses it.
		JPanel top = createTitlePanel(getPageName());
		if (!hideTop) add(top, BorderLayout.NORTH);


		// Same condition as the list selection listener above, so a preview only exists where
		// selection events can update it.
		if(!isChooser || shouldShowPreviewPanelInChooser())
		{
			PreviewPanel preview = createPreviewPanel();
			if (!isNano) add(preview, BorderLayout.SOUTH);

			// Nano pages build the preview but never add it, and hide the create-folder button.
			if (isNano)
			{
				preview.setVisible(false);
				titlePanel.createFolderButton.setVisible(false);
			}
		}

		// The adjusting flag makes valueChanged skip the events of the refresh and first
		// selection; refreshSelection then runs once the flag is cleared.
		list.setValueIsAdjusting(true);
		listModel.refresh();
		selectFirst();
		list.setValueIsAdjusting(false);
	}

	/**
	 * Subclasses return true to get a preview panel and selection updates in chooser mode.
	 */
	protected boolean shouldShowPreviewPanelInChooser()
	{
		return false;
	}

	/**
	 * Hook run in init before the resource actions and plugin actions are installed.
	 */
	protected void initActions()
	{

	}

	/**
	 * Hook adding page-specific entries after the resource actions, for pages other than the pack
	 * page.
	 */
	protected void addPopupMenuItems(JPopupMenu popup)
	{

	}

	/**
	 * Hook for extra chooser categories, called after the folder items are built.
	 */
	protected void addChooserSources()
	{

	}

	public Folder getCurrentFolder()
	{
		return currentFolder;
	}

	public boolean isChooser()
	{
		return isChooser;
	}

	protected abstract AbstractList<T> createList(GenQuickListFilterField<T> searchField);

	protected abstract AbstractListModel<T> getModel();

	/**
	 * Also assigns titlePanel, which refreshFolder and nano mode rely on.
	 */
	protected JPanel createTitlePanel(String name)
	{
		return titlePanel = new TitlePanel(this, name);
	}

	/**
	 * Top panel containing the title, create and create folder buttons, and the
	 * search field.
	 */
	protected class TitlePanel extends FlatPaintPanel
	{
		/**
		 * Width of the rounded search box, whose height is fixed at 22.
		 */
		private static final int SEARCH_WIDTH = 120;
		private final JLabel label;
		private String name;
		private JButton createFolderButton;
		private Resource associatedResource;

		public TitlePanel(AbstractPage<T> page, String name)
		{
			super(FlatPaintPanel.COMMAND_BAR, true);
			this.name = name;

			// A PackPage supplies its pack, which replaces the up button and create buttons with
			// that pack's important actions.
			this.associatedResource = page instanceof PackPage packPage ? packPage.getPack() : null;

			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			setPreferredSize(new Dimension(1, 35));
			setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2,0,0,0), BorderFactory.createMatteBorder(0,0,1,0,Theme.BORDER_COLOR)));

			Dimension d = new Dimension(30, 23);

			// We don't know where to go back to if we're looking at a resource
			if (associatedResource == null)
			{
				up = new GroupButton(4);
				up.setIcon(IconLoader.loadPunchIcon("res/common/back_up.png"));
				up.setTargetHeight(23);
				up.setMargin(new Insets(0, 0, 0, 0));
				up.setMinimumSize(d);
				up.setPreferredSize(d);
				up.setMaximumSize(d);
				// The up button always returns to the top level, not to a parent folder.
				up.addActionListener(e -> refreshFolder(null));
				up.setEnabled(false);
				add(Box.createHorizontalStrut(8));
				add(up);
			}

			GroupButton sortAz = new GroupButton(1);
			sortAz.setIcon(IconLoader.loadIcon("res/common/sort_alphabet.png"));
			sortAz.setTargetHeight(23);
			sortAz.setMargin(new Insets(0, 0, 0, 0));
			sortAz.setMinimumSize(d);
			sortAz.setPreferredSize(d);
			sortAz.setMaximumSize(d);
			sortAz.addActionListener(e ->
			{
			});

			GroupButton sortZa = new GroupButton(3);
			sortZa.setIcon(IconLoader.loadIcon("res/common/sort_alphabet_descending.png"));
			sortZa.setTargetHeight(23);
			sortZa.setMargin(new Insets(0, 0, 0, 0));
			sortZa.setMinimumSize(d);
			sortZa.setPreferredSize(d);
			sortZa.setMaximumSize(d);
			sortZa.addActionListener(e ->
			{
			});

			label = UI.createTitleLabel(name);

			RoundedPanel roundedPanel = UI.createSearchPanel(searchField, 15);
			UI.constrain(roundedPanel, new Dimension(SEARCH_WIDTH, 22));

			add(Box.createHorizontalStrut(16));
			add(label);
			add(Box.createHorizontalGlue());

			// Choosers get no action buttons or plugin buttons, only the title and search field.
			if (!isChooser)
			{
				if (associatedResource == null) {
					add(Box.createHorizontalStrut(8));

					CapsuleButton b = new CapsuleButton();
					b.setAction(create);
					b.setIcon(null);
					b.useGreenTheme();
					b.setAlignmentY(0.45f);
					add(b);

					add(Box.createHorizontalStrut(8));

					b = new CapsuleButton();
					b.setAction(createFolder);
					b.setIcon(null);
					b.useGreenTheme();
					b.setAlignmentY(0.45f);
					add(b);

					createFolderButton = b;
				} else {
					// These actions are bound to a listing of the associated resource rather than
					// the list selection, so their state is updated at once here.
					SingleResourceListing titlePanelResourceListing = new SingleResourceListing(associatedResource);
					for (BoundResourceAction ra : project.module(ResourceActionProvider.class).installActions(titlePanelResourceListing))
					{
						if(!ra.definition().isImportant())
						{
							continue;
						}

						ra.updateBoundActionState();

						add(Box.createHorizontalStrut(8));

						CapsuleButton b = new CapsuleButton();
						b.setAction(ra.boundAction());
						b.setIcon(null);

						if(ra.definition().isCreative())
						{
							b.useGreenTheme();
						}
						else if(ra.definition().isDestructive())
						{
							b.useRedTheme();
						}

						b.setAlignmentY(0.45f);
						add(b);
					}
				}
				add(Box.createHorizontalStrut(8));
				for(PagePlugin plugin : plugins)
				{
					plugin.addTitlePanelButtons(this);
				}
			}

			//Search
			add(Box.createHorizontalStrut(8));
			add(roundedPanel);
			add(Box.createHorizontalStrut(8));
		}

		/**
		 * Example: name "Sounds" with folder "Effects" open shows "Sounds > Effects"; at the top
		 * level only "Sounds".
		 */
		public void refreshBreadcrumb()
		{
			if(currentFolder == null)
			{
				label.setText(name);
			}

			else
			{
				label.setText(name + " > " + currentFolder.getName());
			}
		}

		/**
		 * Only stores the name; the label changes at the next refreshBreadcrumb.
		 */
		public void setName(String name)
		{
			this.name = name;
		}
	}

	/**
	 * Non-chooser previews get one button per important resource action, green for creative and
	 * otherwise red for destructive, then plugin buttons, then the subclass hook.
	 */
	protected PreviewPanel createPreviewPanel()
	{
		previewPanel = new PreviewPanel(isChooser);

		if(!isChooser)
		{
			for(BoundResourceAction ra : resourceActions)
			{
				if(!ra.definition().isImportant())
				{
					continue;
				}

				CapsuleButton b = new CapsuleButton();
				b.setAction(ra.boundAction());
				b.setIcon(null);

				if(ra.definition().isCreative())
				{
					b.useGreenTheme();
				}
				else if(ra.definition().isDestructive())
				{
					b.useRedTheme();
				}

				previewPanel.add(b);
				previewPanel.add(Box.createHorizontalStrut(8));
			}

			for(PagePlugin plugin : plugins)
			{
				plugin.addPreviewPanelButtons(previewPanel);
			}
			addPreviewPanelButtons(previewPanel);
		}

		previewPanel.add(Box.createHorizontalStrut(10));

		return previewPanel;
	}

	protected void addPreviewPanelButtons(PreviewPanel preview)
	{

	}

	/**
	 * Folder is tested first because folders are resources too; otherwise opening a folder would
	 * edit it or hand it to the chooser.
	 */
	public void pickedItem(Object value)
	{
		if(value instanceof Folder)
		{
			refreshFolder((Folder) value);
		}

		else if(value instanceof Resource resource)
		{

			if (isChooser)
			{
				((AbstractResourceChooser) chooser).itemChosen(resource);

			}
			else
			{
				edit(resource);
			}
		}
	}

	/**
	 * Switches to the given folder (null for the top level) and refreshes
	 * the list.
	 */
	public void refreshFolder(Folder value)
	{
		// createFolder is enabled only at the top level, so folders are never created inside
		// folders.
		currentFolder = value;

		createFolder.setEnabled(getCurrentFolder() == null);

		// A chooser only rebuilds the model; other pages do a full refresh that also restores the
		// selection and counts.
		if(isChooser)
		{
			if(listModel != null)
			{
				list.setValueIsAdjusting(true);
				listModel.refresh();
				list.setValueIsAdjusting(false);
			}
		}

		else
		{
			refresh();
		}

		titlePanel.refreshBreadcrumb();
		up.setEnabled(value != null);
	}

	/**
	 * Remembers the selected resource, rebuilds the model, reselects it and falls back to the
	 * first row if it is gone.
	 */
	public void refresh()
	{
		Resource selected = getSelectedValue();

		if(listModel != null)
		{
			list.setValueIsAdjusting(true);
			listModel.refresh();

			if(list != null && selected != null)
			{
				list.setSelectedValue(selected, true);
			}

			if(getSelectedValue() == null)
			{
				selectFirst();
			}

			list.setValueIsAdjusting(false);
		}

		refreshCounts();
		revalidate();
		repaint();
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		// Events from an adjusting list are skipped so the actions and preview update once per
		// change.
		if(!e.getValueIsAdjusting())
		{
			refreshSelection();
		}
    }

    public void refreshSelection()
    {
    	// Every bound action's state is updated before the preview reflects the new selection.
    	for(BoundResourceAction ra : resourceActions)
    	{
    		ra.updateBoundActionState();
    	}

    	Resource r = getSelectedValue();
		if(r != null)
		{
			somethingSelected();
		}
		else
		{
			nothingSelected();
		}
    }

    /* ==================================================================== *
     * Actions.
     * ==================================================================== */

	@Override
	public Resource getSelected()
	{
		return getSelectedValue();
	}

	@Override
	public void setSelected(Resource r)
	{
		list.setSelectedValue(r, true);
	}

	@Override
	public Pack getPack()
	{
		return null;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();

		// The create and createFolder copies fire with their keys as action commands.
		if(command.equals(create.getKey()))
		{
			create();
		}
		else if(command.equals(createFolder.getKey()))
		{
			createFolder();
		}
	}

	public final void createFolder()
	{
		// The new folder's ID is reserved before the dialog, but the folder is added to the
		// project only when the dialog returns 0.
		int nextFolderID = project.getNextResourceID(CoreResourceTypes.folder);

		Folder f = Folder.createNewFolder(project, "", "", type, nextFolderID);

		// postShowDialog sits in finally so it runs even if the dialog throws.
		ModalManager.preShowDialog();
		try
		{
			FolderPropertiesDialog dg = new FolderPropertiesDialog(MainWindow.get(), f, true);
			if (dg.getResult() == 0)
			{
				project.addResource(f);

				list.setSelectedValue(f, true);
			}
		}
		finally
		{
			ModalManager.postShowDialog();
		}
	}

	public Collection<Folder> getFolders()
	{
		return project.getFolders(type);
	}

	public ResourceType getResourceType()
	{
		return type;
	}

	public final void edit(Object value)
	{
		if(value instanceof Resource r)
		{
			EditResourceAction.editResource(r);
		}
	}

	public void create()
    {
        ModalManager.preShowDialog();
        Resource result;
		try
		{
			result = new CreateNewDialog(MainWindow.get(), project, type).getResult();
		}
		finally
		{
			ModalManager.postShowDialog();
		}

		if(result == null)
		{
			return;
		}

		// The new resource goes into the open folder only if it can be placed in folders and that
		// folder is among the folders for its type.
		if (getCurrentFolder() != null && result.canBeAddedToFolder() && project.getFolders(result.getResourceType()).contains(getCurrentFolder()))
		{
			project.moveResource(result, getCurrentFolder());
		}

        // Editable results open straight away in the workspace.
        if(result instanceof EditableResource editableResource)
		{
			IWorkspace w = SWC.get(IWorkspace.class);
			w.openResource(editableResource, true);
		}
    }

	public void delete()
	{
		Resource r = getSelectedValue();
		if(r != null)
		{
			// Passes getPack, which is null here; pack pages can override it.
			DeleteResourceAction.deleteResource(r, getPack());
		}
	}

	public void somethingSelected()
	{
		create.setEnabled(true);
		createFolder.setEnabled(getCurrentFolder() == null);

		if(previewPanel != null)
		{
			if(getSelectedValue() instanceof Resource selected)
			{
				previewPanel.setText(selected.getName());

				StringBuilder smallText = new StringBuilder();

				if(selected instanceof Folder folder)
				{
					// Folders show their child count instead of the subclass's small text.
					smallText.append(lang.get("folder.preview", new String[]{String.valueOf(folder.getChildren().size())}));
				}

				else
				{
					smallText.append(getSmallText(selected).replace("<br>", " -- "));
				}

				String s = selected.getDescription().replace("\n", " / ");

				if (!isChooser)
				{
					// Outside choosers, a description over 54 characters becomes its first 53 plus
					// "...", so 60 characters show as 56.
					if (s.length() > 54)
					{
						s = s.substring(0, 53) + "...";
					}
				}

				if(s.isEmpty())
				{
					s = "No description";
				}

				// Example: small text "16x16" with an empty description gives "16x16 -- No
				// description".
				if(!smallText.isEmpty())
				{
					smallText.append(" -- ");
				}

				smallText.append(s);

				previewPanel.setSmallText(smallText.toString());
			}
		}
	}

	/**
	 * Subclass hook; any "<br>" in the result is shown as " -- ".
	 */
	protected String getSmallText(Resource selected)
	{
		return "";
	}

	public void nothingSelected()
	{
		if(previewPanel != null)
		{
			previewPanel.setText("");
			previewPanel.setSmallText("");
		}
	}

	/**
	 * Selects the first row only when the model has any rows.
	 */
	public void selectFirst()
	{
		if(list != null && list.getModel().getSize() > 0)
		{
			list.setSelectedIndex(0);
		}
	}

	/**
	 * Null returns to the top level; otherwise the first folder with that name that is not already
	 * open is entered through pickedItem.
	 */
	public void selectFolderByName(String name)
	{
		if (name == null)
		{
			refreshFolder(null);
			return;
		}

		for (Folder f : getFolders())
		{
			if (f.getName().equals(name) && currentFolder != f)
			{
				pickedItem(f);
				return;
			}
		}
	}

	/**
	 * Hook called at the end of every refresh.
	 */
	public void refreshCounts()
	{

	}

	public abstract void dropImage(BufferedImage image, Element location, boolean replaceExisting);
	public abstract void dropPlainImage(BufferedImage image, String location, boolean replaceExisting);

	/* ==================================================================== *
     * Getters.
     * ==================================================================== */

	public IProject getProject()
	{
		return project;
	}

	public AbstractList<T> getList()
	{
		return list;
	}

	/**
	 * Returns null when nothing is selected or the selected value is not a Resource.
	 */
	public Resource getSelectedValue()
	{
		if(list.getSelectedValue() instanceof Resource r)
		{
			return r;
		}

		return null;
	}

	public AbstractListModel<T> getListModel()
	{
		return listModel;
	}

	@Override
	public void sourceListItemSelected(SourceListItem item)
	{
		// The all item returns to the top level; other items are matched to folders by their
		// display text.
		if(item == allItem)
		{
			refreshFolder(null);
		}
		else if(item != null)
		{
			selectFolderByName(item.getText());
		}
	}

	@Override
	public void sourceListItemClicked(SourceListItem item, Button button, int clickCount)
	{

	}

	@Override
	public void sourceListCategoryClicked(SourceListCategory category, Button button, int clickCount)
	{

	}

	public boolean selectedAll()
	{
		// True only in choosers while the first top-category item, the all item, is selected.
		return sourceList != null && sourceList.getSelectedItem() == topCategory.getItems().get(0);
	}

	public void mountChooser(AbstractResourceChooser<?> chooser)
	{
		this.chooser = chooser;
	}

	/**
	 * Removes all child components and drops the chooser reference.
	 */
	public void dispose()
	{
		removeAll();
		chooser = null;
	}
}
