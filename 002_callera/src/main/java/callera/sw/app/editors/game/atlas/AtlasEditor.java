/*
 * Shows one atlas on the atlas page as a scrollable form: its name and ID, a description field and
 * an every-scene checkbox, its memory at each enabled project scale, and the resources assigned to
 * it with their count. refresh builds the whole form from the atlas and the page's game. The
 * constructor calls it, and AtlasPage calls it again on every editor when its atlases tab is
 * shown.
 */
package callera.sw.app.editors.game.atlas;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import callera.app.comp.UI;
import callera.app.comp.dg.DialogPanel;
import callera.app.comp.format.HTML;
import callera.app.comp.util.DocumentAdapter;
import callera.app.lnf.Theme;
import callera.core.lib.resource.EditableResource;
import callera.core.loc.LanguagePack;
import callera.sw.core.lib.atlas.Atlas;
import callera.sw.core.lib.game.Game;

/**
 * One atlas: its description, whether it is loaded at the start for every scene (else with the
 * scenes bound to it), the memory its pictures take at each of the project's scales, and the
 * resources packed into it.
 */
@SuppressWarnings("serial")
public class AtlasEditor extends JPanel
{
	private static final LanguagePack lang = LanguagePack.get();

	private final AtlasPage page;
	private final Atlas atlas;

	public AtlasEditor(AtlasPage page, Atlas atlas)
	{
		this.page = page;
		this.atlas = atlas;
		setLayout(new BorderLayout());
		setBackground(Theme.EDITOR_BG_COLOR);
		refresh();
	}

	/**
	 * Builds the details again from the atlas and the game as they are now.
	 */
	public void refresh()
	{
		// Clears the previous build first, or each refresh would add another scroll pane.
		removeAll();
		Game game = page.getGame();

		DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR3);
		panel.addGenericRow(UI.createLabel(new HTML(atlas.getName()).biggerFont().bold().wrap()));
		panel.finishBlock();

		panel.addLabelRow(lang.get("atlas.edit.id"), String.valueOf(atlas.getAtlasID()));

		JTextField description = new JTextField(atlas.getDescription());
		// Each keystroke writes into the atlas at once; nothing here waits for the dialog's save.
		description.getDocument().addDocumentListener(new DocumentAdapter(false)
		{
			@Override
			protected void update()
			{
				atlas.setDescription(description.getText());
			}
		});
		panel.addTextField(lang.get("atlas.edit.desc"), description);

		JCheckBox everyScene = new JCheckBox();
		everyScene.setSelected(atlas.isEveryScene());
		everyScene.addActionListener(e -> atlas.setEveryScene(everyScene.isSelected()));
		panel.addCheckbox(lang.get("atlas.edit.load"), everyScene);
		panel.addDescriptionNoSpace(lang.get("atlas.edit.load.info"));
		panel.finishBlock();

		// The array is read by scale ordinal, and only the scales enabled for the project get a
		// row.
		long[] memory = atlas.getSpaceUsage(false);
		for(Game.Scale scale : game.projectScales.getEnabledScales())
		{
			// formatBytes rounds anything below 1 MB up to whole KB and shows larger values in MB
			// with one decimal. For example, 3000 bytes gives (3000 + 1023) / 1024 = 3 KB, and
			// 1572864 bytes gives 1.5 MB.
			panel.addLabelRow(lang.get("atlas.edit.mem", scale.name), AtlasPage.formatBytes(memory[scale.ordinal()]));
		}
		panel.finishBlock();

		// The list is a copy taken now, and its label's count reads the same copy, so both stay as
		// they are until the next refresh.
		JList<EditableResource> resources = new JList<>(game.getResourcesForAtlas(atlas.getAtlasID()).toArray(new EditableResource[0]));
		resources.setBackground(Theme.BG_COLOR);
		resources.setForeground(Theme.TEXT_COLOR);
		JScrollPane scroll = UI.createScrollPane(resources);
		scroll.setPreferredSize(new Dimension(300, 200));
		panel.addGenericRow(lang.get("atlas.edit.members", String.valueOf(resources.getModel().getSize())), scroll);
		panel.finishBlock();
		panel.addFinalRow(new JLabel());

		JPanel wrapper = new JPanel(new BorderLayout());
		wrapper.setBorder(BorderFactory.createEmptyBorder(20, 20, 0, 0));
		wrapper.setBackground(Theme.LIGHT_BG_COLOR3);
		wrapper.add(panel, BorderLayout.CENTER);
		add(UI.createScrollPaneAsNeeded(wrapper), BorderLayout.CENTER);

		// Needed because the content is swapped while the panel may already be on screen.
		revalidate();
		repaint();
	}
}
