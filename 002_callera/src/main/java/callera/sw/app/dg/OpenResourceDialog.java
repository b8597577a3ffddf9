/*
 * Shows a filterable list of the active project's editable resources and opens the chosen one in
 * the workspace. createResourceListModel gathers and sorts the resources from getResourceList, the
 * filter field wraps that model, and ResourceList shows the field's filtered display model. Typing
 * refilters the list and a deferred call reselects row 0; Enter, a double click or the open button
 * all go through openSelectedResources, which takes the selection or falls back to row 0.
 * setSelectionMode and start use field and list, so they can only be called after
 * createContentPanel has built them.
 */
package callera.sw.app.dg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import callera.app.comp.ButtonBarFactory;
import callera.app.comp.GenFilterableListModel;
import callera.app.comp.GenQuickListFilterField;
import callera.app.comp.GroupButton;
import callera.app.comp.RoundedPanel;
import callera.app.comp.UI;
import callera.app.comp.dg.CalleraDialog;
import callera.app.lnf.Theme;
import callera.core.SWC;
import callera.core.lib.ProjectManager;
import callera.core.lib.ResourceType;
import callera.core.lib.ResourceTypes;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.resource.EditableResource;
import callera.core.lib.resource.Resource;
import callera.core.loc.LanguagePack;
import callera.sw.app.doc.Workspace;

public class OpenResourceDialog extends CalleraDialog
{
	private static final LanguagePack lang = LanguagePack.get();

	private static final int WIDTH = 320;
	private static final int HEIGHT = 480;

	private JButton okButton;
	/**
	 * Set to 0 by the open button and to 2 by cancel; read through getResult.
	 */
	private int result = 0;

	private JPanel wrapper;
	private GenQuickListFilterField<EditableResource> field;
	private ResourceList list;
	
	/**
	 * True when any selection mode other than single selection is set, which sends
	 * openSelectedResources down the array path.
	 */
	private boolean multiSelect = false;

	public OpenResourceDialog(JFrame owner, boolean initContent)
	{
		super(owner, lang.get("menu.file.open"), WIDTH, HEIGHT, initContent);

		setModal(false);
		setAlwaysOnTop(true);

		setVisible(true);
	}
	
	public int getResult()
	{
		return result;
	}

	@Override
	public JComponent createContentPanel()
	{
		wrapper = new JPanel(new BorderLayout());
		wrapper.setOpaque(true);
		wrapper.setBackground(Theme.EDITOR_BG_COLOR);
		
		// The filter field takes the full sorted model; the list below is built on the field's
		// display model, so filtering changes what the list shows without touching the source
		// model.
		field = UI.createListFilterField(createResourceListModel());
		field.setPreferredSize(new Dimension(1, 20));
		field.setWildcardEnabled(true);
		field.setSearchingDelay(0);
		// Matching uses the same converter the renderer uses, so the user filters on the text they
		// see, such as a snippet's informative name.
		field.setTextConverter(textConverter);

		list = new ResourceList(field.getGenDisplayListModel());
		// The list starts with no selection, so row 0 is picked here to give Enter something to
		// open.
		selectFirstIfNothingSelected();
	
		field.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
				{
					openSelectedResources();
				}
			}
		});

		/* Prevent the list from having no selection */
		list.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {}

			@Override
			public void focusGained(FocusEvent e)
			{
				// Deferred so it runs after focus handling has finished; a list with rows never
				// keeps an empty selection once it gains focus.
				SwingUtilities.invokeLater(OpenResourceDialog.this :: selectFirstIfNothingSelected);
			}
		});
		
		/* Arrows and Enter in text field trigger list/dialog actions*/
		field.getTextField().registerKeyboardAction(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				list.requestFocus();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), JComponent.WHEN_FOCUSED);
		
		field.getTextField().registerKeyboardAction(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				list.requestFocus();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), JComponent.WHEN_FOCUSED);
		
		// Enter in the field opens the list's current selection without moving focus away from the
		// text.
		field.getTextField().registerKeyboardAction(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				openSelectedResources();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);
		
		list.registerKeyboardAction(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				openSelectedResources();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);
		
		/* Select the first list item when the list changes */
		field.getDisplayListModel().addListDataListener(new ListDataListener() {

			@Override
			public void intervalAdded(ListDataEvent e)
			{
				updateLabel();
			}

			@Override
			public void intervalRemoved(ListDataEvent e)
			{
				updateLabel();
			}

			@Override
			public void contentsChanged(ListDataEvent e)
			{
				updateLabel();
			}

			private void updateLabel()
			{
				// Deferred so the list has already handled the same model event; after each
				// refilter the top match is selected, replacing any earlier selection. For
				// example, typing that narrows ten rows to three selects the first of those three.
				SwingUtilities.invokeLater(OpenResourceDialog.this :: selectFirst);
			}
		});

		RoundedPanel roundedPanel = UI.createSearchPanel(field, 20);

		JPanel panel = UI.createButtonPanel(BorderFactory.createCompoundBorder(
		BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.BORDER_COLOR),
		BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		panel.add(roundedPanel);
		wrapper.add(panel, BorderLayout.NORTH);

		JScrollPane scroll = UI.createScrollPane(list);
		scroll.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, Theme.BORDER_COLOR));
		scroll.setBackground(Theme.LIGHT_BG_COLOR);
		wrapper.add(scroll, BorderLayout.CENTER);
		
		return wrapper;
	}
	
	/**
	 * Unlike selectFirstIfNothingSelected, this overwrites an existing selection; on an empty
	 * model it does nothing.
	 */
	private void selectFirst()
	{
		if (list.getModel().getSize() > 0)
			list.setSelectedIndex(0);
	}
	
	private void selectFirstIfNothingSelected()
	{
		if (list.getSelectedIndex() == -1 && list.getModel().getSize() > 0)
			list.setSelectedIndex(0);
	}

	/**
	 * ListSelectionModel.SINGLE_SELECTION is 0, so only single selection keeps the single-item
	 * path in openSelectedResources.
	 */
	public void setSelectionMode(int value)
	{
		multiSelect = value != 0;
		list.setSelectionMode(value);
	}

	public void start()
	{
		// Focus goes to the filter field so the user can start typing at once.
		field.getTextField().requestFocus();
	}

	public JPanel createButtonPanel()
	{
		okButton = new GroupButton(0);
		JButton cancelButton = new GroupButton(0);

		okButton.setAction(new AbstractAction(lang.get("globals.open"))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				OpenResourceDialog.this.openSelectedResources();
				// Order matters: in single mode resourceSelected ends by calling cancel, which
				// sets result to 2, so this assignment afterwards leaves result at 0.
				OpenResourceDialog.this.result = 0;
				OpenResourceDialog.this.setVisible(false);
			}
		});

		cancelButton.setAction(new AbstractAction(lang.get("globals.cancel"))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cancel();
			}
		});

		return ButtonBarFactory.createCurvedButtonBar(this, new AbstractButton[] { cancelButton, okButton }, 0);
	}
	
	public void cancel()
	{
		// Hides without disposing, so the dialog keeps its list and can be shown again.
		result = 2;
		setVisible(false);
	}
	
	/**
	 * Null gives an empty string; snippets use their informative name and every other resource its
	 * plain name.
	 */
	private static final Function<EditableResource, String> textConverter = r ->
	{
		if (r == null)
			return "";

		String text = r.getName();
		if (r instanceof Snippet snip)
			text = snip.getNiceNameInformative(true);
		return text;
	};

	private final class ResourceList extends JList<EditableResource>
	{
		public ResourceList(GenFilterableListModel<EditableResource> model)
		{
			super(model);
			setCellRenderer(new CustomRenderer());
			setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			setBackground(Theme.LIGHT_BG_COLOR);
			setForeground(Theme.TEXT_COLOR);
			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// Fixed cell sizes let the list lay out rows without asking the renderer for each
			// row's size.
			setFixedCellWidth(WIDTH);
			setFixedCellHeight(22);
			setVisibleRowCount(-1);

			// Allow double clicking on results to open quickly
			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e)
				{
					// The first click of a double click already selects the row, so the second
					// click opens that row.
					if (e.getClickCount() == 2)
						openSelectedResources();
				}
			});
		}
	}

	protected void resourcesSelected(EditableResource[] r)
	{

	}

	protected void resourceSelected(EditableResource r)
	{
		// A null resource, which only arises from an empty list, leaves the dialog open.
		if (r != null)
		{
			// Opens the resource, then cancel hides the dialog and sets result to 2.
			SWC.get(Workspace.class).openResource(r, false);
			cancel();
		}
	}

	public void openSelectedResources()
	{
		// called from double click on list or when "Open" is clicked
		if (multiSelect)
		{
			List<EditableResource> selectedValuesList = list.getSelectedValuesList();
			EditableResource[] r = selectedValuesList.toArray(new EditableResource[selectedValuesList.size()]);

			// Ensure at least one element selected
			if (r.length == 0 && list.getModel().getSize() != 0)
				r = new EditableResource[] { list.getModel().getElementAt(0) };

			resourcesSelected(r);
		}
		else
		{
			EditableResource r = list.getSelectedValue();

			// Ensure at least one element selected
			if (r == null && list.getModel().getSize() != 0)
				r = list.getModel().getElementAt(0);

			resourceSelected(r);
		}
	}

	private DefaultListModel<EditableResource> createResourceListModel()
	{
		DefaultListModel<EditableResource> model = new DefaultListModel<EditableResource>();

		List<EditableResource> list = getResourceList();
		// Sorting relies on the natural ordering of EditableResource; reverseOrder puts the
		// elements in descending order.
		Collections.sort(list, Collections.reverseOrder());

		for (EditableResource r : list)
			model.addElement(r);

		return model;
	}

	protected List<EditableResource> getResourceList()
	{
		ArrayList<EditableResource> list = new ArrayList<EditableResource>();

		for (ResourceType type : ResourceTypes.getTypes())
		{
			// Skips types whose resource class is not an EditableResource, which the cast below
			// relies on.
			if (!EditableResource.class.isAssignableFrom(type.getResourceClass()))
				continue;

			if (type.hideFromOpenResourceDialog())
				continue;

			// Only resources of the currently active project are listed.
			for (Resource r : ProjectManager.getActiveProject().getResources(type))
				list.add((EditableResource) r);
		}

		return list;
	}

	private static final class CustomRenderer extends JLabel
					implements ListCellRenderer<EditableResource>
	{
		private final ImageIcon icon;

		public CustomRenderer()
		{
			super();

			// One ImageIcon is shared by every cell and its image is swapped on each call; this
			// works because JList paints each cell from the returned component before asking for
			// the next.
			icon = new ImageIcon();

			setOpaque(true);
			setIcon(icon);
		}

		@Override
		public Component getListCellRendererComponent(
						JList<? extends EditableResource> list,
						EditableResource r,
						int index,
						boolean isSelected,
						boolean cellHasFocus)
		{
			if (isSelected)
			{
				setForeground(list.getForeground());
				// Selected rows get a fixed highlight colour while keeping the list's text colour.
				setBackground(new Color(0x336699));
			}
			else
			{
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			if (r != null)
			{
				ResourceType rt = r.getResourceType();

				Image smallThumbnail = null;

				// Types with per-resource images use the resource's small thumbnail; if there is
				// none, or the type has no per-resource images, the type's library icon is used.
				if(rt.hasImageForEachResource())
					smallThumbnail = r.getSmallThumbnail();

				if(smallThumbnail == null)
					smallThumbnail = rt.getLibraryIcon();

				icon.setImage(smallThumbnail);
				setIcon(icon);

				String text = textConverter.apply(r);
				setText(text);
				setToolTipText(text);
			}
			else
			{
				// Clears icon, text and tooltip so the reused renderer does not show the previous
				// row's data.
				setIcon(null);
				setText("");
				setToolTipText("");
			}

			return this;
		}
	}
}
