package callera.sw.app.forge;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.interpolation.PropertySetter;

import callera.app.center.Page;
import callera.app.comp.FlatPaintPanel;
import callera.app.comp.GroupButton;
import callera.app.comp.RoundedLabel;
import callera.app.comp.RoundedPanel;
import callera.app.comp.UI;
import callera.app.io.IconLoader;
import callera.app.lnf.Fonts;
import callera.app.lnf.Theme;
import callera.core.SWC;
import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.api.tasks.TaskManager;
import callera.core.api.tasks.TaskRunOption;
import callera.core.loc.LanguagePack;
import callera.sw.app.forge.tasks.LoadForgeResourcePageTask;
import callera.sw.app.forge.tasks.LoadLandingPageTask;
import callera.sw.app.main.SWApp;
import callera.sw.core.Session;

public final class ForgeCenter extends JPanel
{
	private static final Logger log = Logger.getLogger(ForgeCenter.class);
	private static final LanguagePack lang = LanguagePack.get();

	//===============================================
	// Instance Variables
	//-----------------------------------------------

	private ForgeLibrary library;

	/**
	 * The panel that shows the path of the games
	 * type is listed, e.g., "Callera Forge / Featured Games"
	 */
	private TitlePanel titlePanel;

	/**
	 * The panel that lets the user select how to sort
	 * the games listed, e.g., "Best, New, Popular"
	 * etc.
	 */
	private SortPanel sortPanel;

	//The panel where we show the selected (w/respect to the sidebar)
	//category, i.e., "Featured Resources".
	private JPanel viewport;

	//The page that is currently active within the viewport.
	private Page currPage;

	//The search field.
	private JTextField field;

	/**
	 * Visited URLs in order; entries after historyIndex are the forward history and are dropped
	 * when a new page is visited.
	 */
	private final ArrayList<String> browsingHistory = new ArrayList<>();

	/**
	 * Position of the current URL in browsingHistory; -1 means nothing has been visited yet, which
	 * is why canGoForward also requires it to be at least 0.
	 */
	private int historyIndex = -1;

	private GroupButton forward;

	private GroupButton back;


	/**
	 * The title and sort panels, and with them the back and forward buttons, must exist before
	 * switchToHome runs, because switchToPage calls refreshButtons and hides the sort panel; that
	 * is why the optional home switch comes last.
	 */
	public ForgeCenter(boolean switchToHome)
	{
		setLayout(new BorderLayout());
		setBackground(Theme.APP_COLOR);
		setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR));
		add(createCenterPane(), BorderLayout.CENTER);
		add(createLibrary(), BorderLayout.WEST);
		add(createBottomBar(), BorderLayout.SOUTH);
		if (switchToHome)
		{
			switchToHome();
		}
	}

	private JPanel createLibrary()
	{
		return library = new ForgeLibrary(this);
	}

	public ForgeLibrary getLibrary()
	{
		return library;
	}

	private JPanel createCenterPane()
	{
		JPanel wrapper = new JPanel();
		wrapper.setLayout(new BorderLayout());
		wrapper.setOpaque(false);
		viewport = new JPanel();
		viewport.setLayout(new BorderLayout());
		viewport.setBackground(Theme.LIGHT_BG_COLOR);
		wrapper.add(createTitlePanel(), BorderLayout.NORTH);
		wrapper.add(viewport, BorderLayout.CENTER);
		return wrapper;
	}

	/**
	 * The title panel is the panel displayed at the top
	 * of the forge. It is separated into two sections:
	 * The titlePanel, which contains the path of the
	 * selected category, and the sortPanel with the sort
	 * links, e.g., "Best, New, Popular."
	 */
	private JPanel createTitlePanel()
	{
		JPanel wrapper = new JPanel(new BorderLayout());
		titlePanel = new TitlePanel();
		sortPanel = new SortPanel();
		wrapper.add(titlePanel, BorderLayout.NORTH);
		wrapper.add(sortPanel, BorderLayout.SOUTH);
		return wrapper;
	}

	public void highlightFeatured()
	{
		highlightLink(sortPanel.featuredLink);
	}

	public void highlightUseful()
	{
		highlightLink(sortPanel.usefulLink);
	}

	public void highlightPopular()
	{
		highlightLink(sortPanel.popularLink);
	}

	public void highlightNewest()
	{
		highlightLink(sortPanel.newestLink);
	}

	public void highlightBest()
	{
		highlightLink(sortPanel.bestLink);
	}

	/**
	 * Clears the highlight from all five sort links first, so at most one link is highlighted at a
	 * time. The chosen link is then made opaque so its fill colour shows, and it gets a small
	 * padding.
	 */
	private void highlightLink(JLabel link)
	{
		unhighlight(sortPanel.featuredLink);
		unhighlight(sortPanel.usefulLink);
		unhighlight(sortPanel.popularLink);
		unhighlight(sortPanel.newestLink);
		unhighlight(sortPanel.bestLink);

		link.setOpaque(true);
		link.setBackground(new Color(0x556677));
		link.setForeground(Theme.TEXT_COLOR);
		link.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
	}

	private static void unhighlight(JLabel link)
	{
		link.setOpaque(false);
		link.setForeground(new Color(240, 240, 240));
		link.setBorder(BorderFactory.createEmptyBorder());
	}

	/**
	 * Row of sort links under the title panel. It is shown only for listing pages, which is what
	 * lets its click handler treat currPage as an OnlinePage.
	 */
	private final class SortPanel extends FlatPaintPanel
	{
		JLabel featuredLink;
		JLabel usefulLink;
		JLabel popularLink;
		JLabel newestLink;
		JLabel bestLink;

		public SortPanel()
		{
			super(FlatPaintPanel.COMMAND_BAR_LOWER, true);
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			// A width of 1 is enough because the BorderLayout SOUTH slot only uses the preferred
			// height and stretches the width.
			setPreferredSize(new Dimension(1,35));
			setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BG_COLOR), BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.BORDER_COLOR.darker())));
			add(Box.createHorizontalStrut(10));
			add(featuredLink = createLink(lang.get("forge.sort.official")));
			add(Box.createHorizontalStrut(15));
			add(createDivider());
			add(Box.createHorizontalStrut(15));
			add(usefulLink = createLink(lang.get("forge.sort.useful")));
			add(Box.createHorizontalStrut(15));
			add(popularLink = createLink(lang.get("forge.sort.popular")));
			add(Box.createHorizontalStrut(15));
			add(newestLink = createLink(lang.get("forge.sort.newest")));
			add(Box.createHorizontalStrut(15));
			add(bestLink = createLink(lang.get("forge.sort.best")));
			add(Box.createHorizontalGlue());
			add(Box.createHorizontalStrut(10));
		}

		private JLabel createDivider()
		{
			JLabel l = new JLabel("|");
			l.setFont(SWC.get(Fonts.class).getNormalFont());
			l.setForeground(new Color(240, 240, 240));
			l.setIconTextGap(7);
			l.setAlignmentX(LEFT_ALIGNMENT);
			return l;
		}

		/**
		 * A click turns the current page's type into a listing URL with a sort parameter, and that
		 * URL is loaded without adding a history entry. The link is identified by comparing its
		 * text with the localized sort strings, so each label must be distinct.
		 */
		private JLabel createLink(final String text)
		{
			final JLabel l = new JLabel(text);
			l.setFont(SWC.get(Fonts.class).getNormalFont());
			l.setForeground(new Color(240, 240, 240));
			l.setIconTextGap(7);
			l.setAlignmentX(LEFT_ALIGNMENT);
			l.addMouseListener(new MouseAdapter()
			{
				@Override
				public void mousePressed(MouseEvent evt)
				{
					l.setForeground(new Color(240, 240, 240));
					l.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					String type = ((OnlinePage) currPage).getType();
					if(((OnlinePage) currPage).isSelf() && !type.equals("self"))
					{
						type = "my/" + type + "/";
					}
					else if(type.equals("self"))
					{
						type = "my/home";
					}
					String query = "";
					if(text.equals(lang.get("forge.sort.official")))
					{
						query = String.format("forge://listing/%s/?sort=official", type);
					}
					else if(text.equals(lang.get("forge.sort.best")))
					{
						query = String.format("forge://listing/%s/?sort=best", type);
					}
					else if(text.equals(lang.get("forge.sort.popular")))
					{
						query = String.format("forge://listing/%s/?sort=popular", type);
					}
					else if(text.equals(lang.get("forge.sort.useful")))
					{
						query = String.format("forge://listing/%s/?sort=useful", type);
					}
					else if(text.equals(lang.get("forge.sort.newest")))
					{
						query = String.format("forge://listing/%s/?sort=new", type);
					}
					switchToPage(query, false);
				}

				@Override
				public void mouseEntered(MouseEvent e)
				{
					// Fades the foreground to orange over 100 ms; mouseExited runs the reverse
					// animation back to the plain link colour.
					Animator animator = new Animator(100);
					animator.addTarget(new PropertySetter(l, "foreground", Color.orange));
					animator.setAcceleration(0.1F);
					animator.setDeceleration(0.7F);
					animator.start();
					l.setCursor(new Cursor(Cursor.HAND_CURSOR));
				}

				@Override
				public void mouseExited(MouseEvent e)
				{
					Animator animator = new Animator(100);
					animator.addTarget(new PropertySetter(l, "foreground", new Color(240, 240, 240)));
					animator.setAcceleration(0.1F);
					animator.setDeceleration(0.7F);
					animator.start();
					l.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				}
			});

			return l;
		}
	}

	/**
	 * Top bar holding the navigation buttons, up to three breadcrumb labels with their spacers,
	 * and the search field. switchToPage(Page) decides which of these parts are visible.
	 */
	private final class TitlePanel extends FlatPaintPanel
	{
		public JLabel breadcrumb1;
		public JLabel breadcrumb2;
		public JLabel breadcrumb3;
		public Component spacer1;
		public Component spacer2;

		public TitlePanel()
		{
			super(FlatPaintPanel.COMMAND_BAR_UPPER, true);
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			setPreferredSize(new Dimension(1, 35));
			setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0), BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.BORDER_COLOR)));

			breadcrumb1 = UI.createTitleLabel("");
			breadcrumb1.addMouseListener(new MouseAdapter()
			{
				@Override
				public void mouseEntered(MouseEvent e)
				{
					breadcrumb1.setForeground(new Color(0x88ccff));
					repaint();
				}

				@Override
				public void mouseExited(MouseEvent e)
				{
					breadcrumb1.setForeground(Theme.TEXT_COLOR);
					repaint();
				}

				@Override
				public void mousePressed(MouseEvent e)
				{
					// Clicking the first breadcrumb goes up one level: from a submissions page to
					// the personal home listing, from a single resource to its category listing,
					// and from anything else to the home landing page.
					if(currPage instanceof OnlinePage &&
							((OnlinePage) currPage).isMySubmissionsPage())
					{
						switchToPage("forge://listing/my/home/");
					}
					else if(currPage instanceof SingleResourcePage)
					{
						goUpToCategory();
					}
					else
					{
						switchToHome();
					}
				}

			});
			breadcrumb1.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

			breadcrumb2 = UI.createTitleLabel("\u00AB");
			breadcrumb2.setVisible(false);

			breadcrumb3 = UI.createTitleLabel("");
			breadcrumb3.addMouseListener(new MouseAdapter()
			{
				@Override
				public void mouseEntered(MouseEvent e)
				{
					breadcrumb3.setForeground(new Color(0x88ccff));
					repaint();
				}

				@Override
				public void mouseExited(MouseEvent e)
				{
					breadcrumb3.setForeground(Theme.TEXT_COLOR);
					repaint();
				}

				@Override
				public void mousePressed(MouseEvent e)
				{
					if(currPage instanceof SingleResourcePage)
					{
					}
				}

			});

			breadcrumb3.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

			GroupButton home = new GroupButton(0);
			// Minimum, preferred and maximum sizes are all set to the same value so the horizontal
			// BoxLayout cannot stretch or shrink the buttons.
			Dimension d = new Dimension(28,22);
			home.setIcon(IconLoader.loadPunchIcon("res/common/home.png"));
			home.setTargetHeight(22);
			home.setMargin(new Insets(0, 0, 0, 0));
			home.setMinimumSize(d);
			home.setPreferredSize(d);
			home.setMaximumSize(d);
			home.addActionListener(e -> switchToHome());

			back = new GroupButton(1);
			back.setIcon(IconLoader.loadPunchIcon("res/common/left.png"));
			back.setTargetHeight(22);
			back.setMargin(new Insets(0, 0, 0, 0));
			back.setMinimumSize(d);
			back.setPreferredSize(d);
			back.setMaximumSize(d);
			// Back and forward start disabled; refreshButtons enables them once the history allows
			// each move.
			back.setEnabled(false);
			back.addActionListener(e ->
			{
				// The handler checks the guard itself, in addition to the enabled state, because
				// goBack and goForward move the index without any bounds check.
				if(canGoBack())
				{
					goBack();
				}
			});

			forward = new GroupButton(3);
			forward.setIcon(IconLoader.loadPunchIcon("res/common/right.png"));
			forward.setTargetHeight(23);
			forward.setMargin(new Insets(0, 0, 0, 0));
			forward.setMinimumSize(d);
			forward.setPreferredSize(d);
			forward.setMaximumSize(d);
			forward.setEnabled(false);
			forward.addActionListener(e ->
			{
				if(canGoForward())
				{
					goForward();
				}
			});

			add(Box.createHorizontalStrut(10));
			add(back);
			add(forward);
			add(Box.createHorizontalStrut(13));
			add(home);
			add(Box.createHorizontalStrut(26));
			add(breadcrumb1);
			add(spacer1 = Box.createHorizontalStrut(7));
			add(breadcrumb2);
			add(spacer2 = Box.createHorizontalStrut(7));
			add(breadcrumb3);
			add(Box.createHorizontalGlue());
			field = UI.createSearchField(5);
			// Enter is bound with WHEN_IN_FOCUSED_WINDOW, so it triggers a search while the window
			// has focus even if the field itself does not. On a listing page the search runs in
			// place; on a landing or resource page it first switches to a listing of the same
			// type.
			field.registerKeyboardAction(new AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (currPage instanceof OnlinePage)
					{
						OnlinePage curr = (OnlinePage) currPage;
						((OnlinePageListModel) curr.getModel()).searchOnce(field.getText().trim());
					}
					else if(currPage instanceof LandingPage)
					{
						final String type = ((LandingPage) currPage).getType();
						final String text = field.getText().trim();
						TaskManager.runTask(new TaskDefinition("Searching Forge listings")
						{
							public void runTask(Task task)
							{
								// The background task hands the work back to the Swing event
								// thread. There, the listing branch of switchToPage sets currPage
								// to a new OnlinePage synchronously, so the cast right after it
								// finds that page.
								SwingUtilities.invokeLater(() ->
								{
									if(type != null)
									{
										switchToPage(String.format("forge://listing/%s/", type), false);
									}
									else
									{
										switchToPage(String.format("forge://listing/%s/", "home"), false);
									}
									((OnlinePageListModel) ((OnlinePage) currPage).getModel()).searchOnce(text);
								});
							}
						}, TaskRunOption.RUN_IN_BACKGROUND);
					}
					else if(currPage instanceof SingleResourcePage)
					{
						final String type = ((SingleResourcePage) currPage).getType();
						final String text = field.getText().trim();
						TaskManager.runTask(new TaskDefinition("Searching Forge listings")
						{
							public void runTask(Task task)
							{
								SwingUtilities.invokeLater(() ->
								{
									if(type != null)
									{
										switchToPage(String.format("forge://listing/%s/", type), false);
									}
									else
									{
										switchToPage(String.format("forge://listing/%s/", ""), false);
									}
									((OnlinePageListModel) ((OnlinePage) currPage).getModel()).searchOnce(text);
								});
							}
						}, TaskRunOption.RUN_IN_BACKGROUND);
					}
				}
			}, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
			RoundedPanel roundedPanel = UI.createSearchPanel(field, 25);
			roundedPanel.setMaximumSize(new Dimension(150,23));
			roundedPanel.setPreferredSize(new Dimension(150, 23));
			add(Box.createHorizontalStrut(8));
			add(roundedPanel);
			add(Box.createHorizontalStrut(8));
		}
	}

	/**
	 * The width of each rounded label is the measured text width plus 20 pixels of padding, so
	 * localized strings of any length fit.
	 */
	public JComponent createBottomBar()
	{
		JPanel bottomBar = UI.createBlankBottomBar();

		RoundedLabel label = new RoundedLabel(Theme.BG_COLOR, 100, 35, 10);
		label.setHorizontalTextPosition(SwingConstants.LEFT);

		String theName = Session.instance().getUsername();

		// A username of "a", an empty username, or a session that is not signed in all show the
		// localized guest name.
		if(theName.equals("a") || theName.isEmpty() || !Session.instance().isSignedIn())
		{
			theName = lang.get("forge.guest");
		}

		String text = lang.get("signin.as", theName);
		int sw = label.getFontMetrics(label.getFont()).stringWidth(text) + 20;
		label.setMinimumSize(new Dimension(sw, 25));
		label.setPreferredSize(new Dimension(sw, 25));
		label.setText(text);

		bottomBar.add(Box.createRigidArea(new Dimension(10, 35)));
		bottomBar.add(label);

		bottomBar.add(Box.createHorizontalGlue());

		text = lang.get("forge.tip");
		sw = label.getFontMetrics(label.getFont()).stringWidth(text) + 20;
		final RoundedLabel notice = new RoundedLabel(Theme.BG_COLOR, sw, 35, 10);
		notice.setHorizontalTextPosition(SwingConstants.LEFT);
		notice.setMinimumSize(new Dimension(sw, 25));
		notice.setPreferredSize(new Dimension(sw, 25));
		notice.setText(text);
		notice.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				SWApp.showHelpPage("pre-shipped-behaviors");
				// Inside this anonymous class, the unqualified setCursor calls are made on the
				// enclosing ForgeCenter, so the hand cursor applies to the whole panel while the
				// pointer is over the notice.
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				notice.setColor(Theme.BG_COLOR);
			}

			@Override
			public void mouseEntered(MouseEvent e)
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				notice.setColor(new Color(0x334455));
			}

			@Override
			public void mouseExited(MouseEvent e)
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				notice.setColor(Theme.BG_COLOR);
			}
		});
		bottomBar.add(notice);
		bottomBar.add(Box.createHorizontalStrut(10));

		return bottomBar;
	}

	/**
	 * When the user hits the up button, this should scroll
	 * up to the parent category, if one is being viewed,
	 * or scroll back to the home screen, if not.
	 */
	public void goUp()
	{
		if (currPage instanceof SingleResourcePage)
		{
			goUpToCategory();
		}
		else
		{
			switchToHome();
		}
	}

	/**
	 * Allows the user to quickly go up to the page
	 * listing all resources within a category. (This
	 * is the category the current resource belongs to.)
	 */
	public void goUpToCategory()
	{
		switchToPage(String.format("forge://listing/%s/",
			((SingleResourcePage) currPage).getResource().getType()));
	}

	/**
	 * Switch back to home.
	 */
	public void switchToHome()
	{
		switchToHome(true);
	}

	/**
	 * Switches to the home landing page.
	 *
	 * @param forceSelection currently ignored.
	 */
	public void switchToHome(boolean forceSelection)
	{
		switchToPage("forge://landing/home/");
	}

	public void switchToPage(final String URL)
	{
		switchToPage(URL, true);
	}

	/**
	 * Passing newPage as false reloads a URL without touching the history, which is what back,
	 * forward and sort changes rely on.
	 */
	public void switchToPage(final String URL, boolean newPage)
	{
		switchToPage(URL, newPage, true);
	}

	/**
	 * @param URL a URL of the format forge://TYPE/LANDING_ID
	 */
	public void switchToPage(final String URL, boolean newPage, boolean loadInBackground)
	{
		log.debug("Visiting: " + URL);
		if(newPage)
		{
			// Visiting a new page from the middle of the history truncates the forward entries
			// first. With [A,B,C] and index 1, visiting D removes C, moves the index to 2, and
			// leaves [A,B,D].
			while(historyIndex < browsingHistory.size() - 1)
			{
				browsingHistory.remove(browsingHistory.size() - 1);
			}

			historyIndex++;
			browsingHistory.add(URL);
		}

		// Runs after the history update so the back and forward buttons reflect the new index
		// before the page loads.
		refreshButtons();
		String URLPrime = URL.substring("forge://".length());
		String[] parts = URLPrime.split("/");
		String pageType = parts[0];

		if(pageType.equals("landing"))
		{
			final String listingType = parts[1];
			if(listingType.equals("home"))
			{
				// The landing id "home" is passed to the task as null. Landing and resource pages
				// are loaded by tasks, and this method does not change currPage for them.
				TaskManager.runTask(new LoadLandingPageTask(this, null));
			}
			else
			{
				TaskManager.runTask(new LoadLandingPageTask(this, listingType));
			}

			sortPanel.setVisible(false);
		}
		else if(pageType.equals("listing"))
		{
			Map<String, String> params = new HashMap<>();
			if (URLPrime.contains("?"))
			{
				String paramPart = URLPrime.split("\\?")[1];
				String[] pairs = paramPart.split("&");
				for (String s : pairs)
				{
					String[] pair = s.split("=");
					// Each pair must contain "=", otherwise pair[1] is out of bounds; a value
					// containing "=" keeps only the text before its second "=".
					params.put(pair[0], pair[1]);
				}
			}
			final String listingType = parts[1];
			final boolean isSelf = listingType.equals("my");

			if(isSelf)
			{
				String type = parts[2];
				if(type.equals("home"))
				{
					currPage = new OnlinePage("self", true, "", loadInBackground, params.get("sort"), false, true, null);
				}
				else if(type.equals("unread"))
				{
					currPage = new OnlinePage("self", true, lang.get("share.library.comment"), loadInBackground, null, true, true, null);
				}
				else
				{
					// The type segment must match a HomePageListModel.Type constant once
					// upper-cased, or valueOf throws IllegalArgumentException. The constant
					// selects the page heading.
					currPage = new OnlinePage(type, true, HomePageListModel.phrases.get(HomePageListModel.Type.valueOf(type.toUpperCase(Locale.ENGLISH))), loadInBackground, params.get("sort"), false, true, null);
				}
			}
			else
			{
				currPage = new OnlinePage(listingType, isSelf, HomePageListModel.phrases.get(HomePageListModel.Type.valueOf(listingType.toUpperCase(Locale.ENGLISH))), loadInBackground, params.get("sort"), false, true, null);
			}

			sortPanel.setVisible(true);
			// Listing pages are built here on the calling thread and shown right away through
			// switchToPage(Page).
			switchToPage(currPage);
		}
		else if(pageType.equals("resource"))
		{
			String rID = parts[1];

			sortPanel.setVisible(false);
			// The resource segment must be a decimal integer, or parseInt throws
			// NumberFormatException.
			TaskManager.runTask(new LoadForgeResourcePageTask(this, Integer.parseInt(rID)));
		}
	}

	/**
	 * Sets the current page without touching the viewport or the breadcrumbs.
	 */
	public void setCurrPage(final Page page)
	{
		currPage = page;
	}

	/**
	 * Replaces the viewport contents with the page, which must be a JPanel for the cast to
	 * succeed, and then picks one of four breadcrumb layouts based on the page's kind.
	 */
	public void switchToPage(final Page page)
	{
		currPage = page;
		viewport.removeAll();
		viewport.add((JPanel) page, BorderLayout.CENTER);
		viewport.revalidate();
		viewport.repaint();

		if(page instanceof OnlinePage)
		{
			((OnlinePage) page).setForgeCenter(this);
		}

		// A landing page with an empty name is the home page, so only the "Home" crumb is shown.
		if(page instanceof LandingPage && page.getPageName().isEmpty())
		{
			titlePanel.breadcrumb1.setText(lang.get("share.bread.home"));
			titlePanel.breadcrumb1.setVisible(true);
			titlePanel.breadcrumb2.setVisible(false);
			titlePanel.breadcrumb3.setVisible(false);
		}
		else if(page instanceof OnlinePage && ((OnlinePage) page).isMySubmissionsPage())
		{
			if(((OnlinePage) page).unread)
			{
				titlePanel.breadcrumb1.setText(lang.get("share.library.comment.long"));
			}
			else
			{
				titlePanel.breadcrumb1.setText(lang.get("share.library.mine"));
			}

			titlePanel.spacer1.setVisible(true);
			titlePanel.spacer2.setVisible(true);
			titlePanel.breadcrumb1.setVisible(true);
			titlePanel.breadcrumb2.setVisible(false);
			titlePanel.breadcrumb3.setVisible(false);
		}
		else if(page instanceof SingleResourcePage)
		{
			// The resource page shows a "category « resource name" trail. Its first crumb uses the
			// category phrase, so clicking it leads back to the category listing.
			OnlineResource r = ((SingleResourcePage) page).getResource();
			String t = HomePageListModel.phrases.get(HomePageListModel.Type.valueOf(r.getType().toUpperCase(Locale.ENGLISH)));
			titlePanel.breadcrumb1.setText(t);
			titlePanel.breadcrumb3.setText(currPage.getPageName());
			titlePanel.spacer1.setVisible(true);
			titlePanel.spacer2.setVisible(true);
			titlePanel.breadcrumb1.setVisible(true);
			titlePanel.breadcrumb2.setVisible(true);
			titlePanel.breadcrumb3.setVisible(true);
		}
		else
		{
			// Any other page shows only its own name in the third crumb; the first crumb is
			// hidden, but its text is still reset.
			titlePanel.breadcrumb1.setText(lang.get("share.bread.home"));
			titlePanel.breadcrumb3.setText(currPage.getPageName());
			titlePanel.breadcrumb1.setVisible(false);
			titlePanel.breadcrumb2.setVisible(false);
			titlePanel.spacer1.setVisible(false);
			titlePanel.spacer2.setVisible(false);
			titlePanel.breadcrumb3.setVisible(true);
		}
	}

	public Page getCurrentPage()
	{
		return currPage;
	}

	/**
	 * Requires at least one visited page; while historyIndex is -1, get throws
	 * IndexOutOfBoundsException.
	 */
	public String getCurrentURL()
	{
		return browsingHistory.get(historyIndex);
	}

	public void pickedItem(Object value)
	{
		final String realType = value.toString().startsWith("self") && !value.toString().equals("self") ?
									value.toString().split("\\.")[1] :
									value.toString().toLowerCase(Locale.ENGLISH);
		if(value.equals("unread.my"))
		{

			switchToPage("forge://listing/my/unread/");
		}
		else if(value.equals("self"))
		{
			switchToPage("forge://listing/my/home/");
		}
		else if(value.toString().startsWith("self"))
		{
			switchToPage(String.format("forge://listing/my/%s/", realType));
		}
		else if(realType.equalsIgnoreCase("background") || realType.equalsIgnoreCase("font") || realType.equalsIgnoreCase("sound")
				|| realType.equalsIgnoreCase("tileset") || realType.equalsIgnoreCase("kit") || realType.equalsIgnoreCase("game")
				|| realType.equalsIgnoreCase("actor") || realType.equalsIgnoreCase("guide") || realType.equalsIgnoreCase("addon")
				|| realType.equalsIgnoreCase("pack") || realType.equalsIgnoreCase("snippet"))
		{
			switchToPage(String.format("forge://listing/%s/", realType));
		}
		else
		{
			switchToPage(String.format("forge://landing/%s/", realType));
		}
	}

	/**
	 * Keeps the button states in step with historyIndex; switchToPage calls it on every
	 * navigation, including back and forward.
	 */
	private void refreshButtons()
	{
		back.setEnabled(canGoBack());
		forward.setEnabled(canGoForward());
	}

	/**
	 * Precondition: canGoForward() is true. The URL is reloaded without a history entry, so the
	 * forward list is kept.
	 */
	public String goForward()
	{
		historyIndex++;
		String url = browsingHistory.get(historyIndex);
		switchToPage(url, false);
		return url;
	}

	/**
	 * Precondition: canGoBack() is true, and it is checked by the back button before calling this.
	 * Like goForward, it reloads without a history entry.
	 */
	public String goBack()
	{
		historyIndex--;
		String url = browsingHistory.get(historyIndex);
		switchToPage(url, false);
		return url;
	}

	public boolean canGoForward()
	{
		return (historyIndex + 1 < browsingHistory.size()) && historyIndex >= 0;
	}

	public boolean canGoBack()
	{
		return historyIndex > 0;
	}
}
