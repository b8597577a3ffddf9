package callera.app.comp;

import java.awt.Component;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

import callera.core.lib.IProject;
import callera.core.lib.ResourceType;
import callera.core.lib.resource.Folder;
import callera.core.loc.LanguagePack;

/**
 * Chooses a folder of one resource type, or all folders (Folder.ALL_FOLDERS, listed first).
 */
@SuppressWarnings("serial")
public class FolderComboBox extends JComboBox<Folder>
{
	private static final LanguagePack lang = LanguagePack.get();

	private final IProject project;
	private final DefaultComboBoxModel<Folder> model = new DefaultComboBoxModel<>();

	/**
	 * @param type whose folders are offered; null offers only all folders
	 */
	public FolderComboBox(IProject project, ResourceType type)
	{
		this.project = project;
		setModel(model);
		setRenderer(new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				Object shown = value == Folder.ALL_FOLDERS ? lang.get("folder.all") : value;
				return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
			}
		});
		setType(type);
	}

	/**
	 * Offers the folders of the type; the selection goes back to all folders when its folder is
	 * not among them.
	 */
	public void setType(ResourceType type)
	{
		Object selected = getSelectedItem();
		model.removeAllElements();
		model.addElement(Folder.ALL_FOLDERS);
		if (type != null)
		{
			List<Folder> folders = project.getFolders(type);
			Collections.sort(folders);
			model.addAll(folders);
		}
		model.setSelectedItem(model.getIndexOf(selected) >= 0 ? selected : Folder.ALL_FOLDERS);
	}

	public Folder getFolder()
	{
		return (Folder) getSelectedItem();
	}
}
