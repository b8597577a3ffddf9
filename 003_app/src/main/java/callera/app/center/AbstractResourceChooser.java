package callera.app.center;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;

import org.w3c.dom.Element;

import callera.app.comp.ButtonBarFactory;
import callera.app.comp.GenQuickListFilterField;
import callera.app.comp.UI;
import callera.app.lists.AbstractList;
import callera.app.lists.AbstractListModel;
import callera.core.lib.IProject;
import callera.core.lib.ResourceType;
import callera.core.lib.resource.Resource;
import callera.core.loc.LanguagePack;
import callera.core.util.gfx.ImageUtil;

/**
 * Lets the user choose one resource of a type, in a modal window showing the type's page in
 * chooser mode (its folders at the side). The constructor returns once the window is closed;
 * getChosenResource then holds the choice, or null.
 */
@SuppressWarnings("serial")
public class AbstractResourceChooser<T extends Resource> extends JDialog
{
	private static final LanguagePack lang = LanguagePack.get();

	private final ChooserPage<T> page;
	private T chosen;

	/**
	 * @param filter which resources may be chosen; null for all of the type
	 * @param selected the resource selected at first, or null
	 */
	public AbstractResourceChooser(Window owner, ResourceType type, IProject project, Predicate<? super T> filter, Resource selected)
	{
		super(owner, lang.get("library.choose.title", type.getLabel()), ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				setVisible(false);
			}
		});
		UI.configureRootPane(this);
		UI.bindEscapeToWindowClose(this);

		page = new ChooserPage<>(project, type, filter == null ? null : filter::test);
		page.mountChooser(this);
		if(selected != null)
		{
			page.setSelected(selected);
		}

		JButton ok = ButtonBarFactory.createButton(lang.get("globals.ok"), () -> page.pickedItem(page.getSelectedValue()));
		JButton cancel = ButtonBarFactory.createButton(lang.get("globals.cancel"), () -> setVisible(false));

		setLayout(new BorderLayout());
		add(page, BorderLayout.CENTER);
		add(ButtonBarFactory.createButtonBar(null, new AbstractButton[] { ok, cancel }, 0), BorderLayout.SOUTH);
		getRootPane().setDefaultButton(ok);

		setSize(640, 480);
		setLocationRelativeTo(owner);
		setVisible(true);
	}

	/**
	 * The page's pick: the resource becomes the choice and the window closes.
	 */
	@SuppressWarnings("unchecked")
	public void itemChosen(Resource resource)
	{
		chosen = (T) resource;
		setVisible(false);
	}

	/**
	 * @return the chosen resource, or null when none was chosen
	 */
	public T getChosenResource()
	{
		return chosen;
	}

	@Override
	public void dispose()
	{
		page.dispose();
		super.dispose();
	}

	/**
	 * The resources of the type that pass the filter: those of the folder picked at the side, or
	 * all of them.
	 */
	private static final class ChooserPage<T> extends AbstractPage<T>
	{
		ChooserPage(IProject project, ResourceType type, Predicate<T> filter)
		{
			super(project, type, filter, true, true, false, false);
		}

		@Override
		protected AbstractList<T> createList(GenQuickListFilterField<T> searchField)
		{
			return new AbstractList<>(this, new ChooserRenderer(), this, searchField.getGenDisplayListModel(), 180, 28);
		}

		@Override
		protected AbstractListModel<T> getModel()
		{
			return new AbstractListModel<>()
			{
				@Override
				@SuppressWarnings("unchecked")
				public void refresh()
				{
					removeAllElements();
					for(Resource r : project.getResources(type))
					{
						if((filter == null || filter.test((T) r)) && (currentFolder == null || r.getParentFolder() == currentFolder))
						{
							addElement((T) r);
						}
					}
				}
			};
		}

		@Override
		public String getPageName()
		{
			return type.getLabel();
		}

		/**
		 * A chooser takes no dropped images.
		 */
		@Override
		public void dropImage(BufferedImage image, Element location, boolean replaceExisting)
		{
		}

		@Override
		public void dropPlainImage(BufferedImage image, String location, boolean replaceExisting)
		{
		}
	}

	private static final class ChooserRenderer extends DefaultListCellRenderer
	{
		@Override
		public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if(value instanceof Resource r)
			{
				setText(r.getName());
				Image thumb = r.getSmallThumbnail();
				setIcon(thumb == null ? null : new ImageIcon(ImageUtil.downsize(thumb, 24)));
			}
			return this;
		}
	}
}
