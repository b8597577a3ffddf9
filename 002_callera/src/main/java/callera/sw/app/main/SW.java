package callera.sw.app.main;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import callera.app.ToolsetConfig;
import callera.app.comp.UI;
import callera.app.comp.dnd.DragManager;
import callera.app.doc.IWorkspace;
import callera.app.main.MainWindow;
import callera.app.main.ModalManager;
import callera.core.BuildInfo;
import callera.core.SWC;
import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.api.tasks.TaskManager;
import callera.core.ext.ExtensionDependency;
import callera.core.ext.ExtensionDependencyManager;
import callera.core.io.FileHelper;
import callera.core.lib.ProjectManager;
import callera.core.loc.LanguagePack;
import callera.core.util.gfx.ImageUtil;
import callera.sw.app.doc.Workspace;
import callera.sw.app.editors.snippet.CodeSnippetPreviewDialog;
import callera.sw.app.ext.net.ExtensionRepositoryManager;
import callera.sw.core.ext.WorkspaceEngineExtensionManager;
import callera.sw.core.lib.resource.ResourceImporter;

/**
 * The main window: menu bar, toolbar and the workspace's document tabs. It also holds what the
 * whole application shares: the issues kept between launches, the drag manager, the global key
 * dispatcher and a cache of small icons made from images.
 */
public final class SW extends MainWindow
{
	private static final LanguagePack lang = LanguagePack.get();

	private final SWApp app;
	private final Menu menu;
	private final ApplicationToolbar toolbar;
	private final Workspace workspace;
	private final WorkspaceIssues issues;
	private final GlobalKeyDispatcher globalKeyDispatcher = new GlobalKeyDispatcher();
	private final Map<Image, Icon> imageIconCache = Collections.synchronizedMap(new WeakHashMap<>());
	private CodeSnippetPreviewDialog codeSnippetPreviewDialog;

	/**
	 * The workspace is registered as a service (Workspace and IWorkspace) here; the app's actions
	 * must be loaded before, since the menu and toolbar are made from them.
	 */
	public SW(SWApp app)
	{
		super("Callera");
		this.app = app;

		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				app.appClosing();
			}

			@Override
			public void windowActivated(WindowEvent e)
			{
				toolbar.gainedFocus();
			}

			@Override
			public void windowDeactivated(WindowEvent e)
			{
				toolbar.lostFocus();
			}
		});
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(globalKeyDispatcher);

		issues = new WorkspaceIssues(LocationProvider.DefaultLocations.getFile(Locations.WS_ISSUES));

		menu = new Menu();
		setJMenuBar(menu);

		toolbar = new ApplicationToolbar(null);
		toolbar.setVisible(ToolsetConfig.APP_TOOLBAR.get());

		workspace = new Workspace(app);
		SWC.set(Workspace.class, workspace);
		SWC.set(IWorkspace.class, workspace);

		setLayout(new BorderLayout());
		add(toolbar, BorderLayout.NORTH);
		add(workspace, BorderLayout.CENTER);

		UI.loadAppIcon(this);
		UI.configureRootPane(this);
		setSize(ToolsetConfig.APP_WIDTH.get(), ToolsetConfig.APP_HEIGHT.get());
		setLocationRelativeTo(null);
	}

	public static SW get()
	{
		return (SW) MainWindow.get();
	}

	/**
	 * The program's version; with details, its build number and date as well.
	 */
	public static String getVersionString(boolean details)
	{
		String version = BuildInfo.version.toString();
		return details ? version + " (build " + BuildInfo.buildNumber + ", " + BuildInfo.buildDate + ")" : version;
	}

	public SWApp getApp()
	{
		return app;
	}

	public Menu getMenu()
	{
		return menu;
	}

	public ApplicationToolbar getToolbar()
	{
		return toolbar;
	}

	public WorkspaceIssues getIssues()
	{
		return issues;
	}

	public DragManager getDragManager()
	{
		return DragManager.get(this);
	}

	public GlobalKeyDispatcher getGlobalKeyDispatcher()
	{
		return globalKeyDispatcher;
	}

	/**
	 * Icons made from images, by image; an entry goes when its image is no longer used.
	 */
	public Map<Image, Icon> getImageIconCache()
	{
		return imageIconCache;
	}

	public CodeSnippetPreviewDialog getCodeSnippetPreviewDialog()
	{
		if(codeSnippetPreviewDialog == null)
		{
			codeSnippetPreviewDialog = new CodeSnippetPreviewDialog(this);
		}
		return codeSnippetPreviewDialog;
	}

	public WorkspaceEngineExtensionManager getWorkspaceEngineExtensionManager()
	{
		return SWC.get(WorkspaceEngineExtensionManager.class);
	}

	public ExtensionDependencyManager getExtensionDependencyManager()
	{
		return SWC.get(ExtensionDependencyManager.class);
	}

	/**
	 * Whether this program, with the extensions it has, meets the dependency.
	 */
	public static boolean dependencySatisfied(ExtensionDependency dependency)
	{
		return SWC.get(ExtensionDependencyManager.class).isSatisfied(dependency);
	}

	public ExtensionRepositoryManager getExtensionRepositoryManager()
	{
		return SWC.get(ExtensionRepositoryManager.class);
	}

	/**
	 * "Callera" alone, or with the open game's name before it.
	 */
	public void setAppTitle(String gameName)
	{
		setTitle(gameName == null || gameName.isEmpty() ? "Callera" : gameName + " - Callera");
	}

	public void switchToGameCenter()
	{
		app.showGameCenter();
	}

	/**
	 * Imports a resource into the open game: a PNG carrying the resource in its metadata, or a
	 * resource's package folder.
	 */
	public void importResource()
	{
		if(ProjectManager.noProjectOpened())
		{
			return;
		}

		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(lang.get("import.resource.title"));
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		chooser.setFileFilter(new FileNameExtensionFilter(lang.get("import.resource.filter"), "png"));

		int choice;
		ModalManager.preShowDialog();
		try
		{
			choice = chooser.showOpenDialog(this);
		}
		finally
		{
			ModalManager.postShowDialog();
		}
		if(choice != JFileChooser.APPROVE_OPTION)
		{
			return;
		}

		File file = chooser.getSelectedFile();
		var project = ProjectManager.getActiveProject();
		TaskManager.runTask("Import Resource", task ->
		{
			if(file.isDirectory())
			{
				ResourceImporter.importResourceContainer(project, file, true);
				return;
			}
			try
			{
				byte[] png = Files.readAllBytes(file.toPath());
				String metadata = ImageUtil.readMetadataFromPNG(new ByteArrayInputStream(png));
				if(metadata == null || metadata.isEmpty())
				{
					throw task.failWithError(lang.get("import.resource.nometa"), file.getName());
				}
				BufferedImage img = ImageIO.read(new ByteArrayInputStream(png));
				ResourceImporter.importResource(project, img, FileHelper.readXMLFromBase64String(metadata).getDocumentElement(), true);
			}
			catch(IOException e)
			{
				throw task.failWithError(lang.get("import.resource.failed"), file.getName(), e);
			}
		});
	}
}
