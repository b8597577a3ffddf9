/*
 * Shows one page of online Forge resources as a filterable list with a preview strip below it, and
 * routes the strip's buttons to download, play, details, delete, privacy and featured handling.
 * getModel builds the list model once, and createList sizes the cells by the main window's width.
 * Selecting a cell fills the preview through somethingSelected, and clearing the selection empties
 * it through nothingSelected. Thumbnails are cached per resource: getImage stores a spinner first,
 * and a background task swaps in the downloaded image on the Swing thread and then repaints.
 * createPreviewPanel creates the six actions, so it must run before anything that enables,
 * disables or compares against them.
 */
package callera.sw.app.forge;

import com.jidesoft.list.QuickListFilterField;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import callera.app.actions.SAction;
import callera.app.comp.CapsuleButton;
import callera.app.comp.Prompt;
import callera.app.comp.CalleraTooltip;
import callera.app.comp.UI;
import callera.app.comp.format.HTML;
import callera.app.io.IconLoader;
import callera.app.lists.AbstractList;
import callera.app.lnf.Theme;
import callera.app.main.MainWindow;
import callera.core.api.Choice;
import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.api.tasks.TaskManager;
import callera.core.api.tasks.TaskRunOption;
import callera.core.api.tasks.TaskTimer;
import callera.core.lib.ProjectManager;
import callera.core.lib.resource.Folder;
import callera.sw.app.forge.tasks.ForgeDeleteTask;
import callera.sw.app.forge.tasks.ForgeFeaturedTask;
import callera.sw.app.forge.tasks.ForgePrivacyTask;
import callera.sw.app.main.SW;
import callera.sw.core.Session;
import callera.sw.core.lib.game.Game;
import callera.sw.core.util.ForgeAddresses;

public class OnlinePage extends ForgePage
{
	private static final Logger log = Logger.getLogger(OnlinePage.class);
	
	/**
	 * Cell width in pixels for wide windows; windows 1024 pixels wide or narrower use 50 less.
	 */
	private static final int ITEM_WIDTH = 265;
	private static final int ITEM_HEIGHT = 100;
	/**
	 * Subtracted from the icon width in the narrow layout only; at 0 it changes nothing.
	 */
	private static final int PADDING = 0;
	
	private PreviewPanel preview;

	private AbstractButton playNowButton;
	private AbstractButton deleteButton;
	private AbstractButton downloadButton;
	private AbstractButton detailsButton;
	private AbstractButton privacyButton;
	private AbstractButton featuredButton;
	private JLabel commentLabel;
	
	private SAction download;
	private SAction playnow;
	private SAction details;
	private SAction delete;
	private SAction privacy;
	private SAction featured;
	
	private OnlinePageListModel model;

	private final String title;
	/**
	 * Holds one image per resource: the spinner placeholder until that resource's thumbnail task
	 * finishes, then the downloaded image. Entries are never removed here.
	 */
	private final HashMap<OnlineResource, Image> imageCache;
	/**
	 * Stays null until setForgeCenter runs; while it is null, pickedItem loads the resource page
	 * itself instead of switching the center.
	 */
	private ForgeCenter center;
	private final String sorter;
	/**
	 * When set, this handler receives every pick and the default navigation in pickedItem is
	 * skipped.
	 */
	private PickedItemHandler pickedItemHandler;

	public OnlinePage(String type, boolean self, String title, boolean loadInBackground, String sorter, boolean unread, boolean showBottomBar, String filter)
	{
		super(type, self, loadInBackground, sorter, unread, showBottomBar, filter);
		
		this.title = title;
		this.sorter = sorter;
		imageCache = new HashMap<OnlineResource, Image>();
	}
	
	public String getPageType()
	{
		return type;
	}

	/**
	 * Maps the sorter to the matching highlight on the center. A null sorter highlights featured,
	 * just as "official" does, and an unrecognised sorter highlights nothing.
	 */
	public void setForgeCenter(ForgeCenter center)
	{
		this.center = center;

		if (sorter != null)
		{
			if (sorter.equals("official"))
			{
				center.highlightFeatured();
			}

			else if (sorter.equals("best"))
			{
				center.highlightBest();
			}

			else if (sorter.equals("popular"))
			{
				center.highlightPopular();
			}

			else if (sorter.equals("useful"))
			{
				center.highlightUseful();
			}

			else if (sorter.equals("new"))
			{
				center.highlightNewest();
			}
		}

		else
		{
			center.highlightFeatured();
		}
	}

	public boolean isMySubmissionsPage()
	{
		return self;
	}

	@Override
	public Image getImage(OnlineResource r)
	{
		// The first request for a resource caches the spinner and starts one background load.
		// Later calls return whatever is cached, so a resource is not requested twice while its
		// load is still running.
		if (!imageCache.containsKey(r))
		{
			imageCache.put(r, IconLoader.loadIcon("res/global/spinner5.gif").getImage());
			loadImage(r);
		}

		return imageCache.get(r);
	}

	public void loadImage(OnlineResource r)
	{
		TaskManager.runTask(new LoadForgeImageTask(r), TaskRunOption.RUN_IN_BACKGROUND);
	}

	public void loadSpecificPageForResource(int resourceID)
	{
		log.debug("Requesting specific page for: " + resourceID);

		// Scans the model in order and acts on the first resource with a matching ID; if none
		// matches, nothing happens. Selection and navigation are posted to the Swing thread.
		for (int i = 0; i < model.getSize(); i++)
		{
			OnlineResource r = model.getElementAt(i);
			if (r.getID() == resourceID)
			{
				log.debug("Switch to: " + r.getName());
				SwingUtilities.invokeLater(() ->
				{
					list.setSelectedValue(r, false);
					pickedItem(r);
				});

				return;
			}
		}
	}

	/**
	 * Downloads a resource's thumbnail from its Forge thumbnail URL through ImageIcon, off the
	 * Swing thread.
	 */
	private final class LoadForgeImageTask extends TaskDefinition
	{
		private final OnlineResource r;

		public LoadForgeImageTask(OnlineResource r)
		{
			super("Loading Forge image");
			this.r = r;
		}

		@Override
		public void runTask(Task task)
		{
			TaskTimer timer = new TaskTimer();

			try
			{
				ImageIcon icon = new ImageIcon(new URL(ForgeAddresses.getForgeThumbnailURL(r.getID())));
				Image image = icon.getImage();
				// The cache write and the repaint below are both queued with invokeLater, so the
				// write runs first and the repaint draws the new image. The repaint is queued even
				// when the URL was malformed.
				SwingUtilities.invokeLater(() -> imageCache.put(r, image));
			}

			catch (MalformedURLException e)
			{
				log.error(e.getMessage(), e);
			}
			log.debug(timer.getMessage("Download"));

			SwingUtilities.invokeLater(OnlinePage.this::repaint);
		}
	}

	public Folder getCurrentFolder()
	{
		return null;
	}

	@Override
	protected AbstractList<OnlineResource> createList(QuickListFilterField field)
	{
		AbstractList<OnlineResource> list;
		// In a window 1024 pixels wide, itemWidth is 215, and the renderer gets 215 - 95 = 120 by
		// 90 with a 120 - 0 = 120 by 90 icon. That matches the wide layout's renderer, so only the
		// cell width changes (215 against 265).
		if(MainWindow.get().getWidth() <= 1024)
		{
			int itemWidth = ITEM_WIDTH - 50;
			list = new AbstractList<OnlineResource>(this, new OnlinePageItemRenderer(this, itemWidth - 95, 90, (itemWidth) - 95 - PADDING, 90), this, getModel(), itemWidth, ITEM_HEIGHT)
			{	
				public JToolTip createToolTip()
				{
					return CalleraTooltip.createTooltip(this);
				}
			};
		}
		else
		{
			list = new AbstractList<OnlineResource>(this, new OnlinePageItemRenderer(this, 120, 90, 120, 90), this, getModel(), ITEM_WIDTH, ITEM_HEIGHT)
			{	
				public JToolTip createToolTip()
				{
					return CalleraTooltip.createTooltip(this);
				}
			};
		}
		
		// The list's own create and delete are switched off; deletion goes through the preview's
		// delete action instead.
		list.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 15));
		list.disableCreateNew();
		list.disableDelete();
		return list;
	}

	@Override
	public DefaultListModel<OnlineResource> getModel()
	{
		// On the first call, clears the preview, then builds the model from this page's type,
		// owner flag, sorter, unread flag and filter and refreshes it. Later calls return the same
		// model.
		if (model == null)
		{
			nothingSelected();

			model = new OnlinePageListModel(type, self, sorter, unread, filter);
			model.refresh();

			return model;
		}

		return model;
	}

	@Override
	public String getPageName()
	{
		return title;
	}

	public String getPageNameSingular()
	{
		return title;
	}
	
	/* ------------------------------ OTHER THINGS ------------------------------ */
	@Override
	protected JPanel createPreviewPanel()
	{
		download = new SAction("library.menu.download");
		playnow = new SAction("library.menu.playnow");
		details = new SAction("library.menu.expand");
		delete = new SAction("library.menu.delete");
		// Privacy and featured start with their "on" keys; the button texts then toggle between
		// the on and off labels, and actionPerformed reads those texts to decide which way to
		// switch.
		privacy = new SAction("library.menu.privacy.on");
		featured = new SAction("library.menu.featured.on");

		return (preview = new PreviewPanel(this));
	}
	
	/**
	 * Lays out two rows: name, author and date on the left with the action buttons on the right,
	 * and under them the rating, downloads, comments and description. createLeftPanel and
	 * createRightPanel create the labels the second row uses, so both must run before that row is
	 * filled.
	 */
	private final class PreviewPanel extends JPanel
	{
		JLabel resourceName;
		JLabel authorName;
		JLabel date;
		JLabel downloads;
		StarLabel rating;
		JLabel comments;
		JLabel description;
		
		/**
		 * The page that each action reports its events to.
		 */
		OnlinePage self;
		
		public PreviewPanel(OnlinePage self)
		{
			this.self = self;

			setBackground(Theme.BG_COLOR);
			setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR));
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			
			JPanel topPanel = new JPanel();
			topPanel.setOpaque(false);
			topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));

			topPanel.add(createLeftPanel());
			topPanel.add(Box.createHorizontalGlue());
			topPanel.add(createRightPanel());

			topPanel.setAlignmentX(LEFT_ALIGNMENT);
			add(topPanel);

			// The rating, counts and description of the resource, in a row under its name.
			JPanel detailsPanel = new JPanel();
			detailsPanel.setOpaque(false);
			detailsPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 5, 10));
			detailsPanel.setLayout(new BoxLayout(detailsPanel, BoxLayout.X_AXIS));
			detailsPanel.setAlignmentX(LEFT_ALIGNMENT);
			detailsPanel.add(rating);
			detailsPanel.add(Box.createHorizontalStrut(10));
			detailsPanel.add(downloads);
			detailsPanel.add(Box.createHorizontalStrut(10));
			detailsPanel.add(comments);
			detailsPanel.add(Box.createHorizontalStrut(10));
			detailsPanel.add(description);
			add(detailsPanel);
		}
		public JPanel createLeftPanel()
		{
			JPanel panel = new JPanel();
			panel.setOpaque(false);
			panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
			panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

			resourceName = UI.createTitleLabel("");
			// This Swing client property stops the label from treating text that begins with
			// <html> as markup, so a resource name always shows literally.
			resourceName.putClientProperty("html.disable", Boolean.TRUE);
			panel.add(resourceName);
			
			authorName = UI.createTitleDetailsLabel("");
			panel.add(Box.createHorizontalStrut(10));
			panel.add(authorName);
			date = UI.createTitleDetailsNormalLabel("");
			panel.add(Box.createHorizontalStrut(10));
			panel.add(date);
			description = UI.createTitleDetailsLabel("");
			return panel;
		}
		
		public JPanel createRightPanel()
		{
			JPanel panel = new JPanel();
			panel.setOpaque(false);
			panel.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 10));
			panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

			// These three labels are created here but not added to this panel; the constructor
			// places them in the details row.
			rating = new StarLabel(0);
			downloads = UI.createBoldLabel("");
			comments = UI.createBoldLabel("");
			comments.setIcon(IconLoader.loadIcon("res/common/comment.png"));
			// Kept on the page so that nothingSelected and somethingSelected can hide or show the
			// comment count.
			commentLabel = comments;

			CapsuleButton b = new CapsuleButton();
			b.makeBig();
			b.setAction(download);
			download.setListener(self);
			downloadButton = b;

			panel.add(b);
			panel.add(Box.createHorizontalStrut(10));

			b = new CapsuleButton();
			playNowButton = b;
			b.makeBig();
			b.setAction(playnow);
			b.setText(b.getText());
			playnow.setListener(self);
			panel.add(b);
			panel.add(Box.createHorizontalStrut(10));

			b = new CapsuleButton();
			detailsButton = b;
			b.makeBig();
			b.setAction(details);
			b.setText(b.getText());
			details.setListener(self);
			panel.add(b);
			panel.add(Box.createHorizontalStrut(10));

			b = new CapsuleButton();
			b.makeBig();
			b.useRedTheme();
			deleteButton = b;
			b.setAction(delete);
			b.setText(b.getText());
			delete.setListener(self);
			
			// Starts hidden; somethingSelected shows it only for resources the session can edit.
			b.setVisible(false);
			
			panel.add(b);
			panel.add(Box.createHorizontalStrut(10));


			b = new CapsuleButton();
			privacyButton = b;
			b.makeBig();
			b.setAction(privacy);
			b.setText(b.getText());
			privacy.setListener(self);

			panel.add(b);
			panel.add(Box.createHorizontalStrut(10));

			b = new CapsuleButton();
			featuredButton = b;
			b.makeBig();
			b.setAction(featured);
			b.setText(b.getText());
			featured.setListener(self);

			panel.add(b);
			
			return panel;
		}
	}

	/**
	 * Blanks every preview field, disables all six actions and hides the buttons. The null check
	 * is needed because the buttons exist only after createRightPanel has run.
	 */
	@Override
	public void nothingSelected()
	{
		preview.resourceName.setText("");
		preview.authorName.setText("");
		preview.date.setText("");
		preview.description.setText("");
		preview.downloads.setText("");
		preview.rating.reset(0);
		preview.comments.setText("");

		download.setEnabled(false);
		playnow.setEnabled(false);
		details.setEnabled(false);
		delete.setEnabled(false);
		privacy.setEnabled(false);
		featured.setEnabled(false);

		if(downloadButton != null)
		{
			playNowButton.setVisible(false);
			commentLabel.setVisible(false);
			downloadButton.setVisible(false);
			deleteButton.setVisible(false);
			detailsButton.setVisible(false);
			privacyButton.setVisible(false);
			featuredButton.setVisible(false);
			preview.rating.setVisible(false);
		}
		
		super.nothingSelected();
	}
	
	@Override
	public void somethingSelected()
	{	
		// Fills the preview from the selected resource.
		if(preview != null)
		{
			OnlineResource r = list.getSelectedValue();

			preview.resourceName.setText(r.getName());
			preview.authorName.setText(lang.get("share.author", r.getAuthorName()));
			preview.date.setText(ForgeUtil.convertDateToFriendlyDate(r.getDate()));
			
			String desc = r.getDescription();
			// A null or blank description is replaced by the localized placeholder without
			// escaping. Any other description is escaped first, so a description of "<b>x" shows
			// those characters literally inside the HTML wrapper.
			if (desc == null || desc.trim().isEmpty())
			{
				desc = lang.get("share.nodesc");
			}
			else
			{
				desc = escapeHtml(desc);
			}

			preview.description.setText(HTML.wrap(desc));
			preview.downloads.setText(lang.get("share.downloads", String.valueOf(r.getDownloadCount())));
			preview.rating.setVisible(true);
			preview.rating.reset((int) r.getRating());
			preview.comments.setText(lang.get("share.comments", String.valueOf(r.getCommentCount())));

			if(downloadButton != null)
			{
				commentLabel.setVisible(true);
				// Download is hidden only when no project is open and the resource is
				// game-specific; in every other combination it is shown.
				downloadButton.setVisible(!ProjectManager.noProjectOpened() || !r.isGameSpecificResource());

				detailsButton.setVisible(true);
				playNowButton.setVisible(r.hasSWF());	
			}

			// Editors get delete and privacy, and admins also get featured. Each button's text
			// names the switch it would make, so a public resource shows the "privacy on" label.
			if(Session.instance().canEditResource(r.getAuthorName()))
			{
				deleteButton.setVisible(true);
				privacyButton.setVisible(true);

				privacyButton.setText(!r.isPrivate() ? lang.get("library.menu.privacy.on") : lang.get("library.menu.privacy.off"));
								
				if (Session.instance().isAdmin())
				{
					featuredButton.setVisible(true);
					featuredButton.setText(!r.isFeatured() ? lang.get("library.menu.featured.on") : lang.get("library.menu.featured.off"));
				}
			}

			else
			{
				deleteButton.setVisible(false);
				privacyButton.setVisible(false);
				featuredButton.setVisible(false);
			}
			
			// All six actions are enabled on any selection; visibility alone decides which buttons
			// can be pressed.
			download.setEnabled(true);
			playnow.setEnabled(true);
			details.setEnabled(true);
			delete.setEnabled(true);
			privacy.setEnabled(true);
			featured.setEnabled(true);
		}
		
		super.somethingSelected();
	}

	public boolean isChooser()
	{
		return false;
	}

	/**
	 * Escapes the five HTML-special characters, e.g. "a<b & c" becomes "a&lt;b &amp; c". Text must
	 * not be null.
	 */
	private static String escapeHtml(String text)
	{
		StringBuilder out = new StringBuilder(text.length());
		for (char c : text.toCharArray())
		{
			switch (c)
			{
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
	
	public void create()
	{
		
	}
	
	public void delete()
	{
		
	}

	public void setPickedItemHandler(PickedItemHandler listener)
	{
		pickedItemHandler = listener;
	}

	@Override
	public void pickedItem(Object value)
	{
		// A handler gets the passed value. Otherwise the value is ignored and the list's selection
		// is used, which is why the details action can pass null.
		if (pickedItemHandler != null)
		{
			pickedItemHandler.pickedItem(value);
			return;
		}

		OnlineResource r = list.getSelectedValue();

		if (center != null)
		{
			center.switchToPage(String.format("forge://resource/%s/", r.getID()));
		}

		else
		{
			TaskManager.runTask(new LoadOfflineForgeResourcePageTask(r.getID()));
		}
	}

	/**
	 * Fetches one resource by ID on the task thread and, if it arrives, replaces this page's whole
	 * content with that resource's page.
	 */
	private final class LoadOfflineForgeResourcePageTask extends TaskDefinition
	{
		private final int resourceID;

		public LoadOfflineForgeResourcePageTask(int resourceID)
		{
			super("Loading offline Forge page");

			this.resourceID = resourceID;
		}

		@Override
		public void runTask(Task task)
		{
			task.setTaskState(lang.get("share.loading"));

			TaskTimer timer = new TaskTimer();

			OnlineResource r = new SingleResourceLoader(resourceID).fetch();
			log.debug(timer.getMessage("Download"));

			if (r == null)
			{
				// A null fetch fails the task, so the page is left unchanged.
				throw task.failure();
			}

			SwingUtilities.invokeLater(() ->
			{
				// Every child of this page is removed before the resource page is added in the
				// center. revalidate and repaint then make the swap appear.
				OnlinePage.this.removeAll();
				OnlinePage.this.add(new SingleResourcePage(r), BorderLayout.CENTER);

				OnlinePage.this.revalidate();
				OnlinePage.this.repaint();

				if (SW.get().getApp().getWelcomeCenter() != null)
				{
					// Tells the welcome center whether the opened resource is a game or a kit; it
					// is skipped when there is no welcome center.
					SW.get().getApp().getWelcomeCenter().markAsOnSpecificPage(r.getType().equals("game"), r.getType().equals("kit"));
				}
			});
			log.debug(timer.getMessage("Total"));
		}
	}

	@Override
	public void download()
	{
		OnlineResource r = list.getSelectedValue();
		// Downloads the selected resource for the active game and passes this page to the
		// downloader.
		new ForgeDownloader().download(Game.getActiveGame(), this, r, true);
	}

	@Override
	protected void playNow()
	{
		OnlineResource r = list.getSelectedValue();
		new ForgeDownloader().playNow(r);
	}
	
	/**
	 * Handles the details, delete, privacy and featured actions.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// The superclass sees the event first; this method then compares the command with each
		// action's key.
		super.actionPerformed(e);

		String command = e.getActionCommand();

		if(command.equals(details.getKey()))
		{
			pickedItem(null);
		}

		else if(command.equals(delete.getKey()))
		{
			OnlineResource r = list.getSelectedValue();
			// Deletion runs only when the prompt returns YES. The task gets the model and this
			// page along with the resource.
			if (Prompt.showYesNoPrompt(lang.getAbbreviated("globals.confirmdelete", r.getName()), "", lang.get("globals.remove"), lang.get("globals.noremove")) == Choice.YES)
			{
				ForgeDeleteTask task = new ForgeDeleteTask(r, model, this);
				TaskManager.runTask(task);
			}
		}

		else if(command.equals(privacy.getKey()))
		{
			OnlineResource r = list.getSelectedValue();

			// The direction comes from the button's current text: the "on" label makes the
			// resource private and flips the text to "off", and any other text makes it public.
			// The local resource is changed before the task starts, so the repaint shows the new
			// state at once.
			if(privacyButton.getText().equals(lang.get("library.menu.privacy.on")))
			{
				r.setPrivate(true);
				privacyButton.setText(lang.get("library.menu.privacy.off"));
				
				ForgePrivacyTask task = new ForgePrivacyTask(r, true);
				TaskManager.runTask(task);
			}

			else
			{
				r.setPrivate(false);
				privacyButton.setText(lang.get("library.menu.privacy.on"));
				
				ForgePrivacyTask task = new ForgePrivacyTask(r, false);
				TaskManager.runTask(task);
			}
			
			repaint();
		}

		else if (command.equals(featured.getKey()))
		{
			OnlineResource r = list.getSelectedValue();

			// Follows the same text-driven toggle as privacy, but switches the featured flag,
			// which the renderer shows as the featured overlay.
			if (featuredButton.getText().equals(lang.get("library.menu.featured.on")))
			{
				r.setFeatured(true);
				featuredButton.setText(lang.get("library.menu.featured.off"));
				
				ForgeFeaturedTask task = new ForgeFeaturedTask(r, true);
				TaskManager.runTask(task);
			}

			else
			{
				r.setFeatured(false);
				featuredButton.setText(lang.get("library.menu.featured.on"));
				
				ForgeFeaturedTask task = new ForgeFeaturedTask(r, false);
				TaskManager.runTask(task);
			}
			
			repaint();
		}
	}
}
