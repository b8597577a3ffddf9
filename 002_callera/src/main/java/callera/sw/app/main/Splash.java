/*
 * Reads a picture and shows it in an undecorated modal dialog centred on the main window, with the
 * version and build details beneath it. displaySplash builds the dialog and blocks in setVisible
 * until a click on it or a key press disposes it.
 */
package callera.sw.app.main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import callera.app.main.MainWindow;

/**
 * The splash picture with the program's version below it, as About shows it. A click or any key
 * closes it.
 */
public final class Splash extends JDialog
{
	private Splash(BufferedImage image)
	{
		// The dialog is modal, so setVisible in displaySplash does not return until dispose runs.
		super(MainWindow.get(), true);
		setUndecorated(true);
		setLayout(new BorderLayout());
		getContentPane().setBackground(Color.WHITE);

		add(new JLabel(new ImageIcon(image)), BorderLayout.CENTER);
		JLabel version = new JLabel("Callera " + SW.getVersionString(true), SwingConstants.CENTER);
		version.setBorder(BorderFactory.createEmptyBorder(6, 10, 8, 10));
		add(version, BorderLayout.SOUTH);

		MouseAdapter close = new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				dispose();
			}
		};
		addMouseListener(close);
		addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				dispose();
			}
		});

		pack();
		setLocationRelativeTo(MainWindow.get());
	}

	/**
	 * Shows the picture at the address and waits until it is closed.
	 */
	public static void displaySplash(URL picture) throws IOException
	{
		// ImageIO.read returns null when no reader knows the data, so that case becomes an
		// IOException rather than a null image.
		BufferedImage image = ImageIO.read(picture);
		if(image == null)
		{
			throw new IOException("Not a picture: " + picture);
		}
		new Splash(image).setVisible(true);
	}
}
