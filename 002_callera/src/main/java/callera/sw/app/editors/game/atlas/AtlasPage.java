package callera.sw.app.editors.game.atlas;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import callera.app.comp.FlatPaintPanel;
import callera.app.comp.Prompt;
import callera.app.comp.UI;
import callera.app.comp.dg.MessageDialog;
import callera.app.lnf.Theme;
import callera.core.api.Choice;
import callera.core.loc.LanguagePack;
import callera.sw.app.editors.game.GameSettingsDialog;
import callera.sw.app.editors.game.GameSettingsPage;
import callera.sw.core.lib.atlas.Atlas;
import callera.sw.core.lib.atlas.AtlasResource;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.scene.SceneModel;

/**
 * The game's atlases: a list to add, rename and remove them with the details of the chosen one,
 * moving resources between atlases, and binding atlases to scenes. Memory figures are shown at
 * the scale chosen in the title bar.
 */
@SuppressWarnings("serial")
public final class AtlasPage extends JPanel implements GameSettingsPage
{
	private static final LanguagePack lang = LanguagePack.get();

	/**
	 * The main atlas, which cannot be removed; resources of a removed atlas move into it.
	 */
	private static final int MAIN_ATLAS = 0;

	private static int selectedScale;

	private final Game game;
	private final HashMap<Integer, AtlasEditor> editors = new HashMap<>();
	private final List<String> atlasNames = new ArrayList<>();
	private final JPanel editorPanel = new JPanel(new BorderLayout());
	private final AtlasTree tree;
	private final AtlasSceneManager sceneManager;
	private final JPanel resourcePanel = new JPanel(new BorderLayout());
	private final JTabbedPane tabs = new JTabbedPane();

	public AtlasPage(Game game)
	{
		this.game = game;
		refreshAtlasNames();

		setLayout(new BorderLayout());
		setBackground(Theme.BG_COLOR);

		tree = new AtlasTree(this);
		JPanel atlasesTab = new JPanel(new BorderLayout());
		atlasesTab.add(editorPanel, BorderLayout.CENTER);
		atlasesTab.add(tree, BorderLayout.LINE_END);

		sceneManager = new AtlasSceneManager(this);

		tabs.addTab(lang.get("atlas.tab.atlases"), atlasesTab);
		tabs.addTab(lang.get("atlas.tab.resources"), resourcePanel);
		tabs.addTab(lang.get("atlas.tab.scenes"), sceneManager);
		tabs.addChangeListener(e -> tabChanged());

		add(new TitlePanel(), BorderLayout.NORTH);
		add(tabs, BorderLayout.CENTER);
	}

	/**
	 * The resource and scene tabs are read from the game again whenever they are shown, as
	 * atlases may have been added, renamed or removed meanwhile.
	 */
	private void tabChanged()
	{
		if(tabs.getSelectedComponent() == resourcePanel)
		{
			resourcePanel.removeAll();
			resourcePanel.add(new AtlasResourceManager(game), BorderLayout.CENTER);
			resourcePanel.revalidate();
		}
		else if(tabs.getSelectedComponent() == sceneManager)
		{
			sceneManager.refresh();
		}
		else
		{
			editors.values().forEach(AtlasEditor::refresh);
		}
	}

	private final class TitlePanel extends FlatPaintPanel
	{
		public TitlePanel()
		{
			super(FlatPaintPanel.COMMAND_BAR, true);
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			setPreferredSize(new Dimension(1, 35));

			JLabel title = UI.createTitleLabel(lang.get("library.atlases"));
			add(Box.createHorizontalStrut(10));
			title.setAlignmentY(0.5f);
			add(title);
			add(Box.createHorizontalGlue());

			JComboBox<Game.Scale> scale = new JComboBox<>(Game.Scale.values());
			scale.setSelectedIndex(selectedScale);
			scale.setMaximumSize(new Dimension(90, 24));
			scale.addActionListener(e -> {
				selectedScale = scale.getSelectedIndex();
				tree.refresh();
				AtlasPage.this.repaint();
			});
			add(UI.createToolbarLabel(lang.get("atlas.main.scale")));
			add(Box.createHorizontalStrut(5));
			add(scale);
			add(Box.createHorizontalStrut(10));
		}
	}

	public Game getGame()
	{
		return game;
	}

	/**
	 * The editors of the atlases by ID; the list fills it.
	 */
	public HashMap<Integer, AtlasEditor> getEditors()
	{
		return editors;
	}

	public void switchEditor(int atlasID)
	{
		editorPanel.removeAll();
		if(editors.get(atlasID) instanceof AtlasEditor editor)
		{
			editorPanel.add(editor, BorderLayout.CENTER);
		}
		editorPanel.revalidate();
		editorPanel.repaint();
	}

	public List<String> getAtlasNames()
	{
		return atlasNames;
	}

	public void refreshAtlasNames()
	{
		atlasNames.clear();
		for(Atlas a : game.getAtlases().values())
		{
			atlasNames.add(a.getName());
		}
	}

	public void addAtlas()
	{
		game.createAtlas();
		refreshAtlasNames();
		tree.refresh();
	}

	/**
	 * Asks first. The atlas's resources move into the main atlas, and the scenes that loaded it
	 * stop loading it.
	 */
	public void removeAtlas(int atlasID)
	{
		Atlas atlas = game.getAtlas(atlasID);
		if(atlas == null)
			return;

		if(atlasID == MAIN_ATLAS)
		{
			MessageDialog.showErrorDialog(lang.get("atlas.main.remove.main"), lang.get("atlas.main.remove.main.i"));
			return;
		}

		if(Prompt.showYesNoPrompt(lang.getAbbreviated("globals.confirmdelete", atlas.getName()), "", lang.get("globals.remove"), lang.get("globals.noremove")) != Choice.YES)
			return;

		for(AtlasResource r : game.getAllAtlasResources())
		{
			if(r.getAtlasID() == atlasID)
				r.setAtlasID(MAIN_ATLAS);
		}

		AtlasSceneMap asm = game.getAtlasSceneMap();
		for(int sceneID : new ArrayList<>(asm.getScenesForAtlas(atlas)))
		{
			asm.getScenesForAtlas(atlas).remove(sceneID);
			asm.setSceneDirty(game.getResource(SceneModel.class, sceneID));
		}

		game.getAtlases().remove(atlasID);
		game.getAtlas(MAIN_ATLAS).memoryUsageUpdated();
		refreshAtlasNames();
		tree.refresh();
	}

	/**
	 * The index in Game.Scale of the scale memory is shown at.
	 */
	public static int getSelectedScale()
	{
		return selectedScale;
	}

	/**
	 * The memory at the chosen scale, for example "1.5 MB".
	 */
	public static String formatMemory(long[] memory)
	{
		return formatBytes(memory != null && selectedScale < memory.length ? memory[selectedScale] : 0);
	}

	static String formatBytes(long bytes)
	{
		if(bytes < 1024 * 1024)
			return String.format("%d KB", (bytes + 1023) / 1024);
		return String.format("%.1f MB", bytes / (1024.0 * 1024.0));
	}

	@Override
	public void save()
	{
		sceneManager.save();
	}

	@Override
	public void refresh(GameSettingsDialog settings)
	{
		tabChanged();
	}

	@Override
	public void reset()
	{
	}
}
