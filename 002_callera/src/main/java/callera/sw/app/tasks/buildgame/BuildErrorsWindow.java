/*
 * Builds and shows a frame listing the compiler errors, one per row, as file name, starting line
 * and reason, with the full class path as the tooltip; a double click hands the game and the
 * selected error to the workspace to open the source.
 */
package callera.sw.app.tasks.buildgame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FilenameUtils;

import callera.app.comp.UI;
import callera.core.SWC;
import callera.core.loc.LanguagePack;
import callera.sw.app.doc.Workspace;
import callera.sw.core.lib.game.Game;
import callera.sw.core.platform.haxe.sourcemap.HXError;

/**
 * Lists the errors the Haxe compiler gave, one per line; double-clicking one opens its source,
 * the behavior it was written from when there is one.
 */
public class BuildErrorsWindow extends JFrame
{
	private static final LanguagePack lang = LanguagePack.get();

	/**
	 * @param game the game built, or null for a build of the tools
	 */
	public BuildErrorsWindow(Game game, List<HXError> errors)
	{
		super(lang.get("build.errors.title"));
		setLayout(new BorderLayout());
		setSize(new Dimension(640, 320));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// The rows are a copy taken here, so changes to the list made later do not show.
		JList<HXError> list = new JList<>(errors.toArray(HXError[]::new));
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setCellRenderer(new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				JLabel label = (JLabel) super.getListCellRendererComponent(l, value, index, isSelected, cellHasFocus);
				HXError e = (HXError) value;
				label.setText(FilenameUtils.getName(e.getClassPath()) + ":" + e.getStartingLine() + "  " + e.getReason());
				label.setToolTipText(e.getClassPath());
				return label;
			}
		});
		list.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// The selection check skips double clicks made while no row is selected.
				if(e.getClickCount() == 2 && list.getSelectedValue() != null)
				{
					SWC.get(Workspace.class).openHaxeSource(game, list.getSelectedValue());
				}
			}
		});

		add(UI.createScrollPane(list), BorderLayout.CENTER);
		UI.loadAppIcon(this);
		UI.bindEscapeToWindowClose(this);
		UI.configureRootPane(this);
		setLocationRelativeTo(null);
		// Showing is deferred to the event thread, so the frame appears only after the constructor
		// has finished setting it up.
		SwingUtilities.invokeLater(() -> setVisible(true));
	}
}
