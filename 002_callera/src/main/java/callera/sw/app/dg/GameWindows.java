package callera.sw.app.dg;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import callera.app.comp.UI;
import callera.app.main.MainWindow;
import callera.core.SWC;
import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.loc.LanguagePack;
import callera.sw.app.editors.game.GameSettingsDialog;
import callera.sw.app.editors.snippet.designer.palette.FavoriteManager;
import callera.sw.core.gamesession.controller.GCIClient;
import callera.sw.core.gamesession.controller.GameInterfaceServer;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.scene.SceneModel;

/**
 * The windows and favourite lists that live as long as a game is open: its settings dialog, its
 * game controller and the block favourites of the snippet designer.
 */
public final class GameWindows
{
	private static final LanguagePack lang = LanguagePack.get();
	private static final Map<Game, GameWindows> windows = new HashMap<>();

	private final Game game;
	private GameSettingsDialog settingsDialog;
	private GameControllerWindow controller;
	private FavoriteManager globalFavorites, gameFavorites, pickerFavorites;

	private GameWindows(Game game)
	{
		this.game = game;
	}

	public static synchronized GameWindows get(Game game)
	{
		return windows.computeIfAbsent(game, GameWindows::new);
	}

	/**
	 * Closes the game's windows; the next get starts afresh.
	 */
	public static synchronized void unload(Game game)
	{
		GameWindows w = windows.remove(game);
		if(w == null)
			return;
		if(w.settingsDialog != null)
			w.settingsDialog.dispose();
		if(w.controller != null)
			w.controller.dispose();
	}

	/**
	 * Built once per open game, hidden until shown through GameSettingsDialog.showGameSettings.
	 */
	public GameSettingsDialog getGameSettingsDialog()
	{
		if(settingsDialog == null)
			settingsDialog = new GameSettingsDialog(MainWindow.get(), game);
		return settingsDialog;
	}

	/**
	 * Favourites shared by every game, kept in the workspace preferences.
	 */
	public FavoriteManager getGlobalFavorites()
	{
		if(globalFavorites == null)
			globalFavorites = new FavoriteManager(game, LocationProvider.DefaultLocations.getFile(Locations.WS_PREFS_FAVS));
		return globalFavorites;
	}

	/**
	 * Favourites of this game, kept in its folder.
	 */
	public FavoriteManager getGameFavorites()
	{
		if(gameFavorites == null)
			gameFavorites = new FavoriteManager(game, game.files.getFile("favorites.xml"));
		return gameFavorites;
	}

	/**
	 * Favourites offered first by the block pickers, kept in the workspace preferences.
	 */
	public FavoriteManager getPickerFavorites()
	{
		if(pickerFavorites == null)
			pickerFavorites = new FavoriteManager(game, LocationProvider.DefaultLocations.getFile(Locations.WS_PREFS_PICKER_FAVS));
		return pickerFavorites;
	}

	/**
	 * Shows the window that drives the games connected to the game interface server (which must
	 * be loaded).
	 */
	public void makeGameControllerVisible()
	{
		if(controller == null)
			controller = new GameControllerWindow();
		controller.refresh();
		controller.setVisible(true);
		controller.toFront();
	}

	/**
	 * Lists the connected games; resets, crashes or sends the chosen one to a scene.
	 */
	private final class GameControllerWindow extends JDialog implements GameInterfaceServer.ClientConnectionListener
	{
		private final GameInterfaceServer server = SWC.get(GameInterfaceServer.class);
		private final DefaultListModel<GCIClient> clients = new DefaultListModel<>();
		private final JList<GCIClient> list = new JList<>(clients);
		private final JComboBox<SceneModel> scenes = new JComboBox<>();

		GameControllerWindow()
		{
			super(MainWindow.get(), lang.get("gamecontroller.title"), false);
			server.addConnectionsListener(this);

			JButton reset = new JButton(lang.get("gamecontroller.reset"));
			reset.addActionListener(e -> send(new GameInterfaceServer.ResetGameCommand()));
			JButton gotoScene = new JButton(lang.get("gamecontroller.goto"));
			gotoScene.addActionListener(e -> {
				if(scenes.getSelectedItem() instanceof SceneModel s)
					send(new GameInterfaceServer.GotoSceneCommand(s.getID()));
			});
			JButton crash = new JButton(lang.get("gamecontroller.crash"));
			crash.addActionListener(e -> send(new GameInterfaceServer.CrashGameCommand()));
			JButton config = new JButton(lang.get("gamecontroller.config"));
			config.addActionListener(e -> server.sendGameConfig());

			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
			buttons.add(reset);
			buttons.add(scenes);
			buttons.add(gotoScene);
			buttons.add(config);
			buttons.add(crash);

			setLayout(new BorderLayout());
			add(UI.createScrollPane(list), BorderLayout.CENTER);
			add(buttons, BorderLayout.SOUTH);
			list.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			setSize(560, 300);
			setLocationRelativeTo(getOwner());
		}

		/**
		 * To the chosen game, or to every game when none is chosen.
		 */
		private void send(GameInterfaceServer.Command command)
		{
			if(list.getSelectedValue() != null)
				server.sendCommandToClient(list.getSelectedValue(), command);
			else
				server.sendCommand(command);
		}

		void refresh()
		{
			clients.clear();
			for(GCIClient c : server.getGCIClients())
				clients.addElement(c);
			scenes.removeAllItems();
			for(SceneModel s : game.getResources(SceneModel.class))
				scenes.addItem(s);
		}

		@Override
		public void clientConnected(GCIClient client)
		{
			SwingUtilities.invokeLater(this::refresh);
		}

		@Override
		public void clientDisconnected(GCIClient client)
		{
			SwingUtilities.invokeLater(this::refresh);
		}

		@Override
		public void dispose()
		{
			server.removeConnectionsListener(this);
			super.dispose();
		}
	}
}
