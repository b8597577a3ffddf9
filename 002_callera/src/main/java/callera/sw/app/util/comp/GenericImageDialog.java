package callera.sw.app.util.comp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import callera.app.comp.ButtonBarFactory;
import callera.app.comp.dg.CalleraDialog;
import callera.app.main.App;
import callera.app.main.MainWindow;
import callera.app.main.ModalManager;
import callera.core.Config;
import callera.core.api.config.ConfigKey;
import callera.core.loc.LanguagePack;

/**
 * A picture with a link: clicking the picture, or the dialog's main button, opens the page. An
 * upsell's button offers the upgrade; otherwise the button offers more information and the user
 * may turn the message off for good (the one-time flag goes false).
 */
public final class GenericImageDialog extends CalleraDialog
{
	private static final LanguagePack lang = LanguagePack.get();

	private final ImageIcon image;
	private final Color background;
	private final ConfigKey<Boolean> showFlag;
	private final String url;
	private final boolean upsell;

	private JCheckBox dontShowAgain;

	/**
	 * @param title the dialog's title; an empty one leaves the title bar blank
	 * @param image the picture (PNG, GIF or JPEG bytes)
	 * @param width the picture area's width
	 * @param height the picture area's height
	 * @param showFlag the flag saying whether to show this message
	 * @param url the page the dialog leads to
	 * @param upsell whether the dialog offers an upgrade
	 */
	public GenericImageDialog(String title, byte[] image, int width, int height, Color background, ConfigKey<Boolean> showFlag, String url, boolean upsell)
	{
		super(MainWindow.get(), title, false, false);
		this.image = new ImageIcon(image);
		this.background = background;
		this.showFlag = showFlag;
		this.url = url;
		this.upsell = upsell;

		JComponent content = createContentPanel();
		content.setPreferredSize(new Dimension(width, height));
		add(content, BorderLayout.CENTER);
		add(buttonPanel = createButtonPanel(), BorderLayout.SOUTH);
		pack();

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

	@Override
	public JComponent createContentPanel()
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBackground(background);

		JLabel picture = new JLabel(image, SwingConstants.CENTER);
		picture.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		picture.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				openPage();
			}
		});
		panel.add(picture, BorderLayout.CENTER);
		return panel;
	}

	@Override
	public JPanel createButtonPanel()
	{
		JButton go = ButtonBarFactory.createButton(lang.get(upsell ? "dg.image.upgrade" : "dg.image.more"), this::openPage);

		JButton close = ButtonBarFactory.createButton(lang.get("globals.close"), this::cancel);

		if(upsell)
		{
			return ButtonBarFactory.createButtonBar(this, new JButton[] { go, close }, 0);
		}

		dontShowAgain = new JCheckBox(lang.get("dg.image.dontshow"));
		dontShowAgain.setOpaque(false);
		return ButtonBarFactory.createButtonBar(this, new JCheckBox[] { dontShowAgain }, new JButton[] { go, close }, 0);
	}

	private void openPage()
	{
		App.showWebpage(url);
		cancel();
	}

	@Override
	public void cancel()
	{
		if(dontShowAgain != null && dontShowAgain.isSelected())
		{
			showFlag.set(false);
			Config.instance().save();
		}
		setVisible(false);
		dispose();
	}
}
