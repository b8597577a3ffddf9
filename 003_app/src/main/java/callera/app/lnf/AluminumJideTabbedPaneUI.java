package callera.app.lnf;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

import com.jidesoft.plaf.basic.BasicJideTabbedPaneUI;

/**
 * The classic look's UI of JideTabbedPane: the Basic one, with tabs painted in the colours of a
 * TabColorProvider when one is set.
 */
public class AluminumJideTabbedPaneUI extends BasicJideTabbedPaneUI
{
	private static final Map<String, BiConsumer<AluminumJideTabbedPaneUI, JComponent>> uiUpdateListeners = new ConcurrentHashMap<>();

	private TabColorProvider tabColorProvider;

	public static ComponentUI createUI(JComponent c)
	{
		return new AluminumJideTabbedPaneUI();
	}

	/**
	 * Each time this UI is installed on a pane with the client property key set, the listener is
	 * told.
	 */
	public static void registerComponentUIUpdateListener(String clientPropertyKey, BiConsumer<AluminumJideTabbedPaneUI, JComponent> listener)
	{
		uiUpdateListeners.put(clientPropertyKey, listener);
	}

	@Override
	public void installUI(JComponent c)
	{
		super.installUI(c);
		uiUpdateListeners.forEach((key, listener) ->
		{
			if (c.getClientProperty(key) != null)
			{
				listener.accept(this, c);
			}
		});
	}

	/**
	 * The panel the tabs are painted on, or null while the UI is not installed.
	 */
	public ScrollableTabPanel getTabPanel()
	{
		return _tabScroller == null ? null : _tabScroller.tabPanel;
	}

	public void setTabColorProvider(TabColorProvider tabColorProvider)
	{
		this.tabColorProvider = tabColorProvider;
		if (_tabPane != null)
		{
			_tabPane.repaint();
		}
	}

	@Override
	protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected)
	{
		Color color = tabColorProvider != null ? tabColorProvider.getColor(tabIndex, isSelected) : null;
		if (color == null)
		{
			super.paintTabBackground(g, tabPlacement, tabIndex, x, y, w, h, isSelected);
			return;
		}

		float ratio = tabColorProvider.getGradient();
		Color end = new Color(
			Math.min(255, Math.round(color.getRed() * ratio)),
			Math.min(255, Math.round(color.getGreen() * ratio)),
			Math.min(255, Math.round(color.getBlue() * ratio)));
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setPaint(new GradientPaint(x, y, color, x, y + h, end));
		g2.fillRect(x, y, w, h);
		g2.dispose();
	}
}
