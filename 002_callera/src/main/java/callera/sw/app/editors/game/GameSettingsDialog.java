package callera.sw.app.editors.game;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import callera.app.comp.ButtonBarFactory;
import callera.app.comp.UI;
import callera.app.comp.dg.CalleraDialog;
import callera.app.io.IconLoader;
import callera.app.lnf.Theme;
import callera.app.main.ModalManager;
import callera.core.loc.LanguagePack;
import callera.sw.app.dg.GameWindows;
import callera.sw.app.editors.game.advanced.AdvancedPage;
import callera.sw.app.editors.game.advanced.DesktopPage;
import callera.sw.app.editors.game.atlas.AtlasPage;
import callera.sw.app.editors.game.attributes.GameAttributesPage;
import callera.sw.app.editors.game.cgroups.CollisionGroupsPage;
import callera.sw.app.editors.game.controls.ControlsPage;
import callera.sw.app.editors.game.mobile.MobilePage;
import callera.sw.app.editors.game.preloader.PreloaderPage;
import callera.sw.app.editors.game.settings.GamePropertiesDialog;
import callera.sw.app.main.SW;
import callera.sw.core.lib.game.Game;

/**
 * The settings of one game, a page per subject. Pages are built from the game when first shown
 * and written back to it on save; closing the dialog drops them, so the next opening shows the
 * game as it is then.
 */
@SuppressWarnings("serial")
public final class GameSettingsDialog extends CalleraDialog
{
	private static final LanguagePack lang = LanguagePack.get();

	public static final String GENERAL = "General";
	public static final String WEB = "Web";
	public static final String DESKTOP = "Desktop";
	public static final String MOBILE = "Mobile";
	public static final String LOADER = "Loader";
	public static final String CONTROLS = "Controls";
	public static final String GROUPS = "Groups";
	public static final String ATLASES = "Atlases";
	public static final String ATTRIBUTES = "Attributes";

	private static final String[] PAGES = { GENERAL, WEB, DESKTOP, MOBILE, LOADER, CONTROLS, GROUPS, ATLASES, ATTRIBUTES };

	private final JFrame owner;
	private final Game game;
	private final Map<String, GameSettingsPage> pages = new LinkedHashMap<>();
	private final JPanel viewport = new JPanel(new BorderLayout());
	private final JList<String> pageList = new JList<>(PAGES);

	private GamePropertiesDialog gameDialog;
	private JButton saveButton;
	private boolean switching;

	/**
	 * Use GameWindows.get(game).getGameSettingsDialog(), which keeps one per open game.
	 */
	public GameSettingsDialog(JFrame owner, Game game)
	{
		super(owner, lang.get("settings.title"), 1100, 700, false);
		this.owner = owner;
		this.game = game;
		add(createContentPanel(), BorderLayout.CENTER);
	}

	/**
	 * Opens the game's settings at a page: one of the page names, or "Certificates",
	 * "Certificates2" and "Versions" for those parts of the mobile page; null for the first page.
	 */
	public static void showGameSettings(JFrame owner, Game game, String startPage)
	{
		GameSettingsDialog dialog = GameWindows.get(game).getGameSettingsDialog();
		dialog.showPage(startPage == null ? GENERAL : startPage);
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);
	}

	@Override
	public JComponent createContentPanel()
	{
		pageList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		pageList.setBackground(Theme.BG_COLOR);
		pageList.setFixedCellHeight(30);
		pageList.setCellRenderer(new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				JLabel l = (JLabel) super.getListCellRendererComponent(list, lang.get("settings.page." + value.toString().toLowerCase()), index, isSelected, cellHasFocus);
				l.setIcon(IconLoader.loadIcon("res/settings/" + value.toString().toLowerCase() + ".png"));
				l.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 8));
				return l;
			}
		});
		pageList.addListSelectionListener(e -> {
			if(!e.getValueIsAdjusting() && !switching && pageList.getSelectedValue() != null)
				showPage(pageList.getSelectedValue());
		});

		JPanel sidebar = new JPanel(new BorderLayout());
		sidebar.setPreferredSize(new Dimension(170, 1));
		sidebar.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Theme.BORDER_COLOR));
		sidebar.add(UI.createScrollPane(pageList), BorderLayout.CENTER);

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(sidebar, BorderLayout.WEST);
		panel.add(viewport, BorderLayout.CENTER);
		return panel;
	}

	@Override
	public JPanel createButtonPanel()
	{
		saveButton = ButtonBarFactory.createButton(lang.get("globals.savechanges"), this::save);

		JButton cancelButton = ButtonBarFactory.createButton(lang.get("globals.cancel"), this::cancel);

		return ButtonBarFactory.createButtonBar(this, new AbstractButton[] { saveButton, cancelButton }, 1);
	}

	/**
	 * Shows a page, building it from the game the first time. Unknown names show the first page.
	 */
	public void showPage(String name)
	{
		String page = switch(name)
		{
			case "Certificates", "Certificates2", "Versions" -> MOBILE;
			default -> Arrays.asList(PAGES).contains(name) ? name : GENERAL;
		};

		GameSettingsPage p = getPage(page);
		p.refresh(this);

		if(p instanceof MobilePage mobile)
		{
			switch(name)
			{
				case "Certificates" -> mobile.switchToCerts();
				case "Certificates2" -> mobile.switchToCerts2();
				case "Versions" -> mobile.switchToVersion();
				default -> { }
			}
		}

		viewport.removeAll();
		viewport.add((Component) p, BorderLayout.CENTER);
		viewport.revalidate();
		viewport.repaint();

		switching = true;
		pageList.setSelectedValue(page, true);
		switching = false;
	}

	private GameSettingsPage getPage(String name)
	{
		GameSettingsPage p = pages.get(name);
		if(p == null)
		{
			p = switch(name)
			{
				case WEB -> new AdvancedPage(game);
				case DESKTOP -> new DesktopPage(game);
				case MOBILE -> new MobilePage(game);
				case LOADER -> new PreloaderPage(game);
				case CONTROLS -> new ControlsPage(game);
				case GROUPS -> new CollisionGroupsPage(game);
				case ATLASES -> new AtlasPage(game);
				case ATTRIBUTES -> new GameAttributesPage(game);
				default -> getGameDialog().getMainPage();
			};
			pages.put(name, p);
		}
		return p;
	}

	/**
	 * The game's properties dialog, never shown itself: its main page is the "General" page, and
	 * its project scale boxes govern the platform pages' scale boxes. Its own save button, which
	 * its size check disables, is never shown either, so this dialog's save button follows it.
	 */
	public GamePropertiesDialog getGameDialog()
	{
		if(gameDialog == null)
		{
			gameDialog = GamePropertiesDialog.getEditGameDialog(owner, game);
			JButton ok = findButton(gameDialog.getContentPane(), lang.get("globals.savechanges"));
			ok.addPropertyChangeListener("enabled", e -> setEnabledButton(ok.isEnabled()));
			gameDialog.getSaveAsButton().setAction(new AbstractAction(lang.get("dg.game.saveas"))
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					SW.get().getApp().saveAs(game);
					gameDialog.resetGameName();
				}
			});
		}
		return gameDialog;
	}

	private static JButton findButton(Container parent, String text)
	{
		for(Component c : parent.getComponents())
		{
			if(c instanceof JButton b && text.equals(b.getText()))
				return b;
			if(c instanceof Container child && findButton(child, text) instanceof JButton b)
				return b;
		}
		return null;
	}

	/**
	 * Lets a page hold back saving while one of its fields is invalid.
	 */
	public void setEnabledButton(boolean state)
	{
		saveButton.setEnabled(state);
	}

	/**
	 * Opens the attributes page and, on it, the dialog for a new game attribute.
	 */
	public void showNewGameAttributeDialog()
	{
		showPage(ATTRIBUTES);
		GameAttributesPage page = (GameAttributesPage) pages.get(ATTRIBUTES);
		if(isVisible())
		{
			page.addAttribute();
		}
		else
		{
			SwingUtilities.invokeLater(page::addAttribute);
			setLocationRelativeTo(owner);
			ModalManager.preShowDialog();
			try
			{
				setVisible(true);
			}
			finally
			{
				ModalManager.postShowDialog();
			}
		}
	}

	/**
	 * Writes every page that was opened back to the game; the general page last, since it trims
	 * the platforms' scales to the project's.
	 */
	public void save()
	{
		for(Map.Entry<String, GameSettingsPage> e : pages.entrySet())
		{
			if(!e.getKey().equals(GENERAL))
				e.getValue().save();
		}
		if(pages.containsKey(GENERAL))
			pages.get(GENERAL).save();
		close();
	}

	@Override
	public void cancel()
	{
		for(GameSettingsPage p : pages.values())
			p.reset();
		close();
	}

	private void close()
	{
		setVisible(false);
		viewport.removeAll();
		pages.clear();
		if(gameDialog != null)
		{
			gameDialog.dispose();
			gameDialog = null;
		}
		saveButton.setEnabled(true);
	}
}
