/*
 * Opens a window that lists the active game's .mbs files and shows a chosen file's decoded
 * contents as a tree. The menu item rebuilds the list from the cache "mbs" folder, the cache
 * "fonts" folder, and game.mbs in the Haxe project folder if that file exists. Double-clicking an
 * entry reads it with ReflectionReader, and buildNode turns the result into a JTree. The one panel
 * field holds either the list or the tree, and each step swaps its content and then revalidates
 * and repaints it.
 */
package callera.sw.app.util.mbs;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import mbs.core.reflect.ReflectionReader;

import callera.app.comp.UI;
import callera.core.api.fs.Locations;
import callera.core.io.FileHelper;
import callera.core.lib.ProjectLocations;
import callera.core.lib.ProjectManager;
import callera.engine.mbs.Typedefs;
import callera.sw.core.lib.game.Game;

public class MBSTools extends JFrame
{
	JPanel panel;
	
	/**
	 * The constructor shows the window at once, and open() just calls it.
	 */
	public MBSTools()
	{
		JMenuBar menubar = new JMenuBar();
		JMenuItem openMBS = new JMenuItem("Open MBS");
		openMBS.addActionListener(evt -> openMbs(Game.getActiveGame()));
		
		menubar.add(openMBS);
		
		setJMenuBar(menubar);
		
		panel = new JPanel(new BorderLayout());
		add(panel);
		
		UI.loadAppIcon(this);
		UI.bindEscapeToWindowClose(this);
		UI.configureRootPane(this);
		
		pack();
		setVisible(true);
	}
	
	private void openMbs(Game game)
	{
		// The panel is cleared before the project check, so with no project open the window stays
		// empty.
		panel.removeAll();
		if(ProjectManager.noProjectOpened()) return;
		
		var mbsLoc = game.getFile(ProjectLocations.CACHE, new String[]{"mbs"});
		var files = FileHelper.listFiles(mbsLoc, true, false, new String[]{"mbs"});
		
		List<String> filenames = new ArrayList<>();
		for(var file : files)
		{
			// Each name is stored relative to its root folder. For example, root /c/mbs and file
			// /c/mbs/ui/a.mbs give "/ui/a.mbs", and new File(mbsLoc, name) joins it back later.
			filenames.add(file.getAbsolutePath().substring(mbsLoc.getAbsolutePath().length()));
		}
		
		var fontsLoc = game.getFile(ProjectLocations.CACHE, new String[]{"fonts"});
		files = FileHelper.listFiles(fontsLoc, false, false, new String[]{"mbs"});
		
		for(var file : files)
		{
			filenames.add(file.getAbsolutePath().substring(fontsLoc.getAbsolutePath().length()));
		}
		
		if(new File(Locations.getHXProjectDir(game), "game.mbs").exists())
		{
			filenames.add("game.mbs");
		}
		var mbsList = new JList<String>(filenames.toArray(new String[filenames.size()]));
		
		panel.add(UI.createScrollPane(mbsList), BorderLayout.CENTER);
		
		mbsList.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if(e.getClickCount() >= 2)
				{
					var selected = mbsList.getSelectedIndex();
					// Checks that the click falls inside the selected cell's bounds, so a
					// double-click on empty space below the last item does not open the item that
					// was selected before.
					if(selected >= 0 && mbsList.getCellBounds(selected, selected).contains(e.getPoint()))
					{
						var filename = mbsList.getSelectedValue();
						var selectedFile = new File(mbsLoc, filename);
						// Font descriptions (.fnt.mbs) came from the fonts dir. Everything else
						// resolves against mbsLoc.
						if(filename.equals("game.mbs"))
						{
							selectedFile = new File(Locations.getHXProjectDir(game), "game.mbs");
						}
						else if(filename.endsWith(".fnt.mbs"))
						{
							selectedFile = new File(fontsLoc, filename);
						}
						
						try
						{
							// A read error is only printed, and the panel keeps showing the list.
							var r = new ReflectionReader(Typedefs.instance, false, true);
							r.readData(Files.readAllBytes(selectedFile.toPath()));
							
							var tree = new JTree(buildNode("", r.getReflectedRoot()));
							
							panel.removeAll();
							panel.add(UI.createScrollPane(tree), BorderLayout.CENTER);
							panel.revalidate();
							panel.repaint();
						}
						catch(IOException ex)
						{
							ex.printStackTrace();
						}
					}
				}
			}
		});
		
		panel.revalidate();
		panel.repaint();
	}
	
	/**
	 * Lists become nodes with index labels, maps become nodes labelled by key, and any other value
	 * becomes a leaf "label: value". For example, a list holding "a" and a map with x=1 gives leaf
	 * "0: a", plus node "1" with leaf "x: 1". The map cast assumes String keys.
	 */
	private static DefaultMutableTreeNode buildNode(String label, Object obj)
	{
		if(obj instanceof List)
		{
			var dmtn = new DefaultMutableTreeNode(label);
			int i = 0;
			for(var a : (List<?>) obj)
			{
				dmtn.add(buildNode(i++ + "", a));
			}
			
			return dmtn;
		}
		else if(obj instanceof Map)
		{
			var dmtn = new DefaultMutableTreeNode(label);
			for(var entry : ((Map<String, Object>) obj).entrySet())
			{
				dmtn.add(buildNode(entry.getKey(), entry.getValue()));
			}
			
			return dmtn;
		}
		else
		{
			return new DefaultMutableTreeNode(label + ": " + obj);
		}
	}
	
	public static void open()
	{
		new MBSTools();
	}
}
