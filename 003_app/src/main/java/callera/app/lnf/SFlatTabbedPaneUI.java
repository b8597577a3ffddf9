/*
 * Paints JIDE tabbed panes with FlatLaf's tabbed pane UI and adds three styleable properties: a
 * default tab background, a card tab border width and a font for the selected tab. The outer class
 * overrides FlatLaf hooks. paint fills the tab area and then paints the tabs, getTabBackground
 * chooses each tab's color by a fixed precedence, paintTabBackground fills that color or a
 * gradient in the tab's shape, and the width and text hooks switch to the selected font. The inner
 * class extends a JIDE UI and forwards layout, painting, sizing, navigation and lifecycle calls to
 * the enclosing instance, so it can serve wherever a JideTabbedPaneUI is required. Its JIDE-only
 * features throw UnsupportedOperationException. Both classes share the outer tabPane, rects and
 * styling fields, which are loaded by installDefaults and must be in place before paint runs.
 */
package callera.app.lnf;

import com.formdev.flatlaf.FlatClientProperties;
import com.formdev.flatlaf.ui.FlatStylingSupport;
import com.formdev.flatlaf.ui.FlatTabbedPaneUI;
import com.formdev.flatlaf.ui.FlatUIUtils;
import com.formdev.flatlaf.util.UIScale;
import com.jidesoft.plaf.JideTabbedPaneUI;
import com.jidesoft.plaf.aqua.AquaJideTabbedPaneUI;
import com.jidesoft.plaf.basic.BasicJideTabbedPaneUI;
import com.jidesoft.plaf.basic.ThemePainter;
import com.jidesoft.swing.JideTabbedPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeListener;

import javax.accessibility.Accessible;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.plaf.ComponentUI;
import javax.swing.text.View;

public final class SFlatTabbedPaneUI extends FlatTabbedPaneUI
{
    /**
     * JIDE-typed view of this UI, built once per instance around the same pane and handed out by
     * getJideDummy; every call it forwards acts on this object's state.
     */
    private final JideTabbedPaneUI dummy;
    
    /**
     * Default fill for tabs that have no other color; null means tabs keep their own background.
     */
    @FlatStylingSupport.Styleable private Color tabBackground;
    /**
     * Width of the card tab border; 0 limits borders to the selected card and makes the inner card
     * path use contentSeparatorHeight instead.
     */
    @FlatStylingSupport.Styleable private int tabBorderWidth;
    /**
     * Font for the selected tab's title and width; null keeps the normal font.
     */
    @FlatStylingSupport.Styleable private Font selectedFont;
    
    /**
     * The cast means this UI can only be installed on a JideTabbedPane; any other component fails
     * here with ClassCastException.
     */
    public static ComponentUI createUI(JComponent c)
    {
        return new SFlatTabbedPaneUI((JideTabbedPane) c);
    }
    
    /**
     * The JIDE wrapper is created here, before installUI runs, so it exists for the whole life of
     * this UI.
     */
    public SFlatTabbedPaneUI(JideTabbedPane tp)
    {
        dummy = new DummyJideTabbedPaneUI(tp);
    }
    
    @Override
    protected void installDefaults()
    {
        super.installDefaults();
        // UIManager.getColor and getFont return null for missing keys, and getInt returns 0, so an
        // absent key turns the matching feature off rather than failing.
        tabBackground = UIManager.getColor("TabbedPane.tabBackground");
        tabBorderWidth = UIManager.getInt("TabbedPane.tabBorderWidth");
        selectedFont = UIManager.getFont("TabbedPane.selectedFont");
    }
    
    @Override
    protected void uninstallDefaults()
    {
        // The superclass runs first, then the color and font references are cleared so this UI
        // holds no theme objects after removal.
        super.uninstallDefaults();
        tabBackground = null;
        selectedFont = null;
    }
    
    @Override
    public void paint(Graphics g, JComponent c)
    {
        // When FlatLaf hides the tab area nothing is painted, the content border included.
        if(hideTabArea())
            return;
        
        // Layout must be current before rects, the viewport bounds or the run data are read below.
        ensureCurrentLayout();
        
        int tabPlacement = tabPane.getTabPlacement();
        int selectedIndex = tabPane.getSelectedIndex();

        // The content border goes first so the tab area fill and the tabs are drawn over it.
        paintContentBorder(g, tabPlacement, selectedIndex);
        
        // The tab area is filled with the pane background only when tabs should be opaque, no
        // tabBackground is set (that color fills each tab instead), the pane does not paint its
        // own background and at least one tab exists.
        if(tabsOpaque && (tabBackground == null) && !tabPane.isOpaque() && (tabPane.getTabCount() > 0)) {
            Rectangle tr = null;

            // In scroll layout the tab area is the viewport plus any visible FlatLaf tab area
            // buttons, such as scroll arrows, so those buttons sit on the same fill.
            if(isScrollTabLayout()) {
                tr = tabViewport.getBounds();
                for(Component child : tabPane.getComponents()) {
                    if(child instanceof FlatTabAreaButton && child.isVisible())
                        tr = tr.union(child.getBounds());
                }
            } else {
                // Rectangle.union returns a new rectangle, so rects[0] is only aliased at first
                // and is never changed.
                for(Rectangle r : rects)
                    tr = (tr != null) ? tr.union(r) : r;
            }

            // Stays null only when no rectangle was gathered; nothing is filled then.
            if(tr != null) {
                g.setColor(tabPane.getBackground());
                // Card tabs with a positive arc get the rounded outer path so the fill matches the
                // card shape instead of a square block.
                if((getTabType() == TAB_TYPE_CARD) && (cardTabArc > 0))
                    ((Graphics2D)g).fill(createCardTabOuterPath(tabPlacement, tr.x, tr.y, tr.width, tr.height));
                else
                    g.fillRect(tr.x, tr.y, tr.width, tr.height);
            }
        }
        
        // In scroll layout the tabs are drawn by the component inside tabViewport, as in Swing's
        // basic tabbed pane UI, so they are painted here only in wrap layout.
        if(!isScrollTabLayout())
            paintTabArea(g, tabPlacement, selectedIndex);
    }
    
    private boolean isScrollTabLayout()
    {
        return tabPane.getTabLayoutPolicy() == JTabbedPane.SCROLL_TAB_LAYOUT;
    }
    
    /**
     * Picks a color by precedence: disabled keeps the per-tab background, then hover, then a
     * custom per-tab color, then focus on the selected tab, then selectedBackground, then
     * tabBackground, then the per-tab background. Example: enabled, not hovered, same Color object
     * as the pane, selected but not focused, selectedBackground set, gives selectedBackground.
     */
    protected Color getTabBackground(int tabPlacement, int tabIndex, boolean isSelected)
    {
        Color background = tabPane.getBackgroundAt(tabIndex);
        // A disabled pane or tab skips every highlight, hover included.
        if(!tabPane.isEnabled() || !tabPane.isEnabledAt(tabIndex))
            return background;
        
        if((hoverColor != null) && (getRolloverTab() == tabIndex))
            return hoverColor;
        
        // Compared by reference, so a per-tab color set to an equal but separate Color object
        // counts as custom and wins over the focus and selection colors.
        if(background != tabPane.getBackground())
            return background;
        
        // The focus color applies only while the pane itself is the permanent focus owner, not one
        // of its children.
        if((focusColor != null) && isSelected && FlatUIUtils.isPermanentFocusOwner(tabPane))
            return focusColor;
        
        if((selectedBackground != null) && isSelected)
            return selectedBackground;
        
        if(tabBackground != null)
            return tabBackground;
        
        return background;
    }

    /**
     * Draws separators between tabs and, for card tabs, the card border; other tab types get no
     * border here.
     */
    protected void paintTabBorder(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected)
    {
        // The client property overrides the UI default, and the last tab of each run never gets a
        // separator.
        if(FlatClientProperties.clientPropertyBoolean(tabPane, "JTabbedPane.showTabSeparators", showTabSeparators) &&
            !isLastInRun(tabIndex)) {
            if(getTabType() == TAB_TYPE_CARD) {
                int selectedIndex = tabPane.getSelectedIndex();
                // For cards, both the selected tab and the one before it skip the separator so no
                // line touches the raised card. With tab 3 selected, tabs 2 and 3 paint none and
                // tabs 0, 1 and 4 do.
                if((tabIndex != (selectedIndex - 1)) && (tabIndex != selectedIndex))
                    paintTabSeparator(g, tabPlacement, x, y, w, h);
            } else
                paintTabSeparator(g, tabPlacement, x, y, w, h);
        }

        // A positive tabBorderWidth outlines every card tab; at 0 only the selected card is
        // outlined.
        if((tabBorderWidth > 0 || isSelected) && (getTabType() == TAB_TYPE_CARD)) {
           paintCardTabBorder(g, tabPlacement, tabIndex, x, y, w, h);
        }
    }
    
    /**
     * Example: in one run of five tabs, the run's last tab is 4, so only tab 4 answers true.
     */
    private boolean isLastInRun(int tabIndex)
    {
        int run = getRunForTab(tabPane.getTabCount(), tabIndex);
        return (lastTabInRun(tabPane.getTabCount(), run) == tabIndex);
    }
    
    /**
     * Builds the card's inner outline, inset by the border width on the three sides away from the
     * content and not at all on the content side. With TOP the path starts at x+bw, y+bw with
     * width w-2bw and height h-bw.
     */
    protected Shape createCardTabInnerPath(int tabPlacement, int x, int y, int w, int h)
    {
        // A zero tabBorderWidth falls back to contentSeparatorHeight so the inner path still
        // matches the content separator line.
        float bw = UIScale.scale(tabBorderWidth > 0 ? tabBorderWidth : contentSeparatorHeight);
        // The inner arc is the outer radius less the border width. Example: cardTabArc 12 at scale
        // 2 gives 24/2 = 12, and with tabBorderWidth 1 (scaled to 2) arc = 10.
        float arc = (UIScale.scale((float)cardTabArc) / 2) - bw;
        // Each placement passes the arc to two of the four corner arguments and 0 to the other
        // two, so only one side of the card is rounded.
        switch(tabPlacement) {
            case LEFT:  return FlatUIUtils.createRoundRectanglePath(x+bw, y+bw, w-bw, h-bw*2, arc,    0,      arc,    0     );
            case BOTTOM:return FlatUIUtils.createRoundRectanglePath(x+bw, y  ,   w-bw*2, h-bw,   0,    0,      arc,    arc     );
            case RIGHT: return FlatUIUtils.createRoundRectanglePath(x, y+bw, w-bw, h-bw*2, 0,   arc,  0,    arc   );
            case TOP:
            default:    return FlatUIUtils.createRoundRectanglePath(x+bw, y+bw, w-bw*2, h-bw, arc,     arc,    0,   0     );
        }
    }

    /**
     * Fills a tab's background with the color or gradient from getTabBackground, in a rounded,
     * card or plain rectangle shape.
     */
    protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex,
        int x, int y, int w, int h, boolean isSelected)
    {
        boolean isCard = (getTabType() == TAB_TYPE_CARD);

        // respect content insets (but not for card layout)
        if(!isCard && (selectedInsets != null)) {
            // rotateInsets turns selectedInsets, written for TOP, into the sides that match the
            // actual placement; the rectangle then shrinks by their scaled values. Example: left 2
            // and right 2 at scale 1 give x+2 and w-4.
            Insets insets = new Insets(0, 0, 0, 0);
            rotateInsets(selectedInsets, insets, tabPane.getTabPlacement());

            x += UIScale.scale(insets.left);
            y += UIScale.scale(insets.top);
            w -= UIScale.scale(insets.left + insets.right);
            h -= UIScale.scale(insets.top + insets.bottom);
        }

        Color background = getTabBackground(tabPlacement,tabIndex,isSelected);
        // A gradient is always painted; a plain color only when it differs, by reference, from the
        // pane background, otherwise nothing is filled.
        if((background instanceof IGradient) || (background != tabPane.getBackground())) {
            // IGradient is checked first because such a color is also a Color, and it is painted
            // as a GradientPaint instead of a flat fill.
            if(background instanceof IGradient) {
                IGradient gradient = (IGradient) background;

                ((Graphics2D)g).setPaint(createGradientPaint(tabPlacement, gradient, x, y, w, h));
            } else
                g.setColor(FlatUIUtils.deriveColor(background, tabPane.getBackground()));

            // Non-card tabs with a positive tabArc get a rounded selection shape with equal radii
            // on all four corners.
            if(!isCard && (tabArc > 0)) {
                // Half the scaled arc is used as radius: tabArc 8 at scale 1 gives 4.
                float arc = (UIScale.scale((float)tabArc) / 2);
                FlatUIUtils.paintSelection((Graphics2D)g, x, y, w, h, null, arc,arc, arc,arc, 0);
            } else if(isCard && (cardTabArc > 0))
                ((Graphics2D)g).fill(createCardTabOuterPath(tabPlacement, x, y, w, h));
            else
                g.fillRect(x, y, w, h);
        }
    }

    /** create a GradientPaint for the current tab placement */
    private GradientPaint createGradientPaint(int tabPlacement, IGradient gradient, int x, int y, int w, int h)
    {
        switch(tabPlacement) {
            case LEFT:   return gradient.createHorizontalGradient(x, x+w);
            case BOTTOM: return gradient.createVerticalGradient(y+h, y);
            case RIGHT:  return gradient.createHorizontalGradient(x+w, x);
            case TOP:
            default:     return gradient.createVerticalGradient(y, y+h);
        }
    }
    
    @Override
    protected int calculateTabWidth(int tabPlacement, int tabIndex, FontMetrics metrics)
    {
        // The selected tab is measured with the selected font's metrics so its width fits that
        // font and the title is not clipped.
        if((selectedFont != null) && (tabIndex == tabPane.getSelectedIndex()))
            metrics = tabPane.getFontMetrics(selectedFont);

       	return super.calculateTabWidth(tabPlacement, tabIndex, metrics);
    }
    
    @Override
    protected void paintText(Graphics g, int tabPlacement, Font font,
        FontMetrics metrics, int tabIndex, String title, Rectangle textRect, boolean isSelected)
    {
        // Only the font changes; the metrics passed in are handed on unchanged.
        if(isSelected && (selectedFont != null))
            font = selectedFont;
        
        super.paintText(g, tabPlacement, font, metrics, tabIndex, title, textRect, isSelected);
    }
    
    /**
     * Returns the JIDE-typed wrapper around this UI, the same object on every call.
     */
    public JideTabbedPaneUI getJideDummy()
    {
        return dummy;
    }
    
    protected boolean isTabClosable(int tabIndex)
    {
        // -1 means no tab, so it is never closable; any other index goes to the JideTabbedPane,
        // which createUI guarantees tabPane to be.
        if(tabIndex == -1)
            return false;
        return ((JideTabbedPane) tabPane).isTabClosableAt(tabIndex);
    }
    
    /**
     * JIDE UI whose supported members forward to the enclosing FlatLaf UI, so layout, painting and
     * navigation state live in one place. Members for JIDE features without a FlatLaf counterpart
     * throw UnsupportedOperationException, so a call that reaches one fails at once.
     */
    private final class DummyJideTabbedPaneUI extends AquaJideTabbedPaneUI
    {
        public DummyJideTabbedPaneUI(JideTabbedPane tp)
        {
            // Assigning the inherited field gives the JIDE base class its pane reference; no JIDE
            // install step runs here, since installUI is forwarded below.
            _tabPane = tp;
        }
        
        protected void paintContentBorderTopEdge(Graphics g, int tabPlacement, int selectedIndex, int x, int y, int w, int h)
        {
            SFlatTabbedPaneUI.this.paintContentBorderTopEdge(g, tabPlacement, selectedIndex, x, y, w, h);
        }   
        
        protected void paintContentBorderBottomEdge(Graphics g, int tabPlacement, int selectedIndex, int x, int y, int w, int h)
        {
            SFlatTabbedPaneUI.this.paintContentBorderBottomEdge(g, tabPlacement, selectedIndex, x, y, w, h);
        }   
        
        protected void paintContentBorderLeftEdge(Graphics g, int tabPlacement, int selectedIndex, int x, int y, int w, int h)
        {
            SFlatTabbedPaneUI.this.paintContentBorderLeftEdge(g, tabPlacement, selectedIndex, x, y, w, h);
        }   
        
        protected void paintContentBorderRightEdge(Graphics g, int tabPlacement, int selectedIndex, int x, int y, int w, int h)
        {
            SFlatTabbedPaneUI.this.paintContentBorderRightEdge(g, tabPlacement, selectedIndex, x, y, w, h);
        }
        
        /**
         * The four edge painters above forward to FlatLaf, while this whole-border variant has no
         * counterpart and throws.
         */
        protected void paintContentBorder(Graphics g, int x, int y, int w, int h)
        {
            throw new UnsupportedOperationException();
        }
        
        protected Color[] getGradientColors(int tabIndex, boolean isSelected)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public void installUI(JComponent c)
        {
            // Installing the wrapper installs the FlatLaf UI, whose installDefaults then loads the
            // styling fields of the outer class.
            SFlatTabbedPaneUI.this.installUI(c);
        }

        @Override
        public void uninstallUI(JComponent c)
        {
            SFlatTabbedPaneUI.this.uninstallUI(c);
        }
        
        protected LayoutManager createLayoutManager()
        {
            return SFlatTabbedPaneUI.this.createLayoutManager();
        }
        
        /**
         * Reports the state of the outer UI's wheel scroller rather than any setting of the JIDE
         * base class.
         */
        protected boolean scrollableTabLayoutEnabled()
        {
            // wheel scrolling is enabled when the FlatLaf UI installed a wheel scroller
            return SFlatTabbedPaneUI.this.wheelTabScroller != null;
        }

        protected void installComponents()
        {
            SFlatTabbedPaneUI.this.installComponents();
        }
        
        protected void uninstallComponents()
        {
            SFlatTabbedPaneUI.this.uninstallComponents();
        }

        protected void installDefaults()
        {
            SFlatTabbedPaneUI.this.installDefaults();
        }

        protected void uninstallDefaults()
        {
            SFlatTabbedPaneUI.this.uninstallDefaults();
        }

        protected void installListeners()
        {
            SFlatTabbedPaneUI.this.installListeners();
        }

        protected void uninstallListeners()
        {
            SFlatTabbedPaneUI.this.uninstallListeners();
        }

        protected ChangeListener createChangeListener()
        {
            return SFlatTabbedPaneUI.this.createChangeListener();
        }
        
        protected FocusListener createFocusListener()
        {
            return SFlatTabbedPaneUI.this.createFocusListener();
        }

        protected PropertyChangeListener createPropertyChangeListener()
        {
            return SFlatTabbedPaneUI.this.createPropertyChangeListener();
        }

        protected void installKeyboardActions()
        {
            SFlatTabbedPaneUI.this.installKeyboardActions();
        }
        
        protected void uninstallKeyboardActions()
        {
            SFlatTabbedPaneUI.this.uninstallKeyboardActions();
        }

        /**
         * Mnemonics are handled by the FlatLaf UI, so this JIDE hook throws.
         */
        protected void updateMnemonics()
        {
            throw new UnsupportedOperationException();
        }
        
        @Override
        public Dimension getPreferredSize(JComponent c)
        {
            return SFlatTabbedPaneUI.this.getPreferredSize(c);
        }
        
        @Override
        public Dimension getMinimumSize(JComponent c)
        {
            return SFlatTabbedPaneUI.this.getMinimumSize(c);
        }
        
        @Override
        public Dimension getMaximumSize(JComponent c)
        {
            return SFlatTabbedPaneUI.this.getMaximumSize(c);
        }
        
        @Override
        public void paint(Graphics g, JComponent c)
        {
            SFlatTabbedPaneUI.this.paint(g, c);
        }

        /**
         * This JIDE hook has no FlatLaf counterpart; the pane background is covered by the paint
         * and update that are forwarded.
         */
        @Override
        public void paintBackground(Graphics g, Component c)
        {
            throw new UnsupportedOperationException();
        }

        /**
         * The tab area is painted only by the outer paint, so this JIDE entry point throws.
         */
        protected void paintTabArea(Graphics g, int tabPlacement, int selectedIndex, Component c)
        {
            throw new UnsupportedOperationException();
        }
        
        protected void paintTabAreaBackground(Graphics g, Rectangle rect, int tabPlacement)
        {
            throw new UnsupportedOperationException();
        }      

        protected void paintTab(Graphics g, int tabPlacement, Rectangle[] rects,
                int tabIndex, Rectangle iconRect, Rectangle textRect)
        {
            SFlatTabbedPaneUI.this.paintTab(g, tabPlacement, rects, tabIndex, iconRect, textRect);
        }

        protected void layoutLabel(int tabPlacement, FontMetrics metrics,
            int tabIndex, String title, Icon icon, Rectangle tabRect,
            Rectangle iconRect, Rectangle textRect, boolean isSelected)
        {
            SFlatTabbedPaneUI.this.layoutLabel(tabPlacement, metrics, tabIndex,
                title, icon, tabRect, iconRect, textRect, isSelected);
        }

        protected void paintIcon(Graphics g, int tabPlacement, int tabIndex, Icon icon, Rectangle iconRect, boolean isSelected)
        {
            SFlatTabbedPaneUI.this.paintIcon(g, tabPlacement, tabIndex, icon, iconRect, isSelected);
        }
        
        @Override
        protected void paintText(Graphics g, int tabPlacement, Font font,
            FontMetrics metrics, int tabIndex, String title,
            Rectangle textRect, boolean isSelected)
        {
            SFlatTabbedPaneUI.this.paintText(g, tabPlacement, font, metrics, tabIndex, title, textRect, isSelected);
        }
        
        protected void paintTabBorder(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected)
        {
            SFlatTabbedPaneUI.this.paintTabBorder(g, tabPlacement, tabIndex, x, y, w, h, isSelected);
        }
        
        /**
         * The style-specific JIDE border painters from here on all throw; every tab border comes
         * from the forwarded paintTabBorder above.
         */
        protected void paintOffice2003TabBorder(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected)
        {
            throw new UnsupportedOperationException();
        }
        
        protected void paintExcelTabBorder(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected)
        {
            throw new UnsupportedOperationException();
        }

        protected void paintWindowsTabBorder(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected)
        {
            throw new UnsupportedOperationException();
        }

        protected void paintTabBorderMouseOver(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected)
        {
            throw new UnsupportedOperationException();
        }

        protected void paintVsnetTabBorder(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected)
        {
            throw new UnsupportedOperationException();
        }

        protected void paintRoundedVsnetTabBorder(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected)
        {
            throw new UnsupportedOperationException();
        }
        
        protected void paintFlatTabBorder(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected)
        {
            throw new UnsupportedOperationException();
        }

        protected void paintRoundedFlatTabBorder(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected)
        {
            throw new UnsupportedOperationException();
        }

        protected void paintBoxTabBorder(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected)
        {
            throw new UnsupportedOperationException();
        }       
        
        /**
         * The style-specific JIDE background painters from here on throw as well; tab fills come
         * only from the outer paintTabBackground.
         */
        protected void paintOffice2003TabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected)
        {
            throw new UnsupportedOperationException();
        }

        protected void paintExcelTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected)
        {
            throw new UnsupportedOperationException();
        }

        protected void paintDefaultTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected)
        {
            throw new UnsupportedOperationException();
        }

        protected void paintTabBackgroundMouseOver(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected,
            Color backgroundUnselectedColorStart, Color backgroundUnselectedColorEnd)
        {
            throw new UnsupportedOperationException();
        }

        protected void paintVsnetTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected)
        {
            throw new UnsupportedOperationException();
        }

        protected void paintFlatTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected)
        {
            throw new UnsupportedOperationException();
        }
        
        protected void paintButtonTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected)
        {
            throw new UnsupportedOperationException();
        }
        
        protected void paintContentBorder(Graphics g, int tabPlacement, int selectedIndex)
        {
            SFlatTabbedPaneUI.this.paintContentBorder(g, tabPlacement, selectedIndex);
        }

        protected void ensureCurrentLayout()
        {
            SFlatTabbedPaneUI.this.ensureCurrentLayout();
        }
        
        public Rectangle getTabBounds(JTabbedPane pane, int i)
        {
            return SFlatTabbedPaneUI.this.getTabBounds(pane, i);
        }
        
        public int getTabRunCount(JTabbedPane pane)
        {
            return SFlatTabbedPaneUI.this.getTabRunCount(pane);
        }

        public int tabForCoordinate(JTabbedPane pane, int x, int y)
        {
            return SFlatTabbedPaneUI.this.tabForCoordinate(pane, x, y);
        }

        protected Rectangle getTabBounds(int tabIndex, Rectangle dest)
        {
            return SFlatTabbedPaneUI.this.getTabBounds(tabIndex, dest);
        }
        
        /**
         * Hit tests go through the forwarded tabForCoordinate; this JIDE-only lookup throws.
         */
        public int getTabAtLocation(int x, int y)
        {
            throw new UnsupportedOperationException();
        }

        public boolean isEmptyTabArea(int x, int y)
        {
            throw new UnsupportedOperationException();
        }

        protected Component getVisibleComponent()
        {
            return SFlatTabbedPaneUI.this.getVisibleComponent();
        }

        protected void setVisibleComponent(Component component)
        {
            SFlatTabbedPaneUI.this.setVisibleComponent(component);
        }

        protected void assureRectsCreated(int tabCount)
        {
            SFlatTabbedPaneUI.this.assureRectsCreated(tabCount);
        }

        protected void expandTabRunsArray()
        {
            SFlatTabbedPaneUI.this.expandTabRunsArray();
        }

        protected int getRunForTab(int tabCount, int tabIndex)
        {
            return SFlatTabbedPaneUI.this.getRunForTab(tabCount, tabIndex);
        }

        protected int lastTabInRun(int tabCount, int run)
        {
            return SFlatTabbedPaneUI.this.lastTabInRun(tabCount, run);
        }

        protected int getTabRunOverlay(int tabPlacement)
        {
            return SFlatTabbedPaneUI.this.getTabRunOverlay(tabPlacement);
        }

        protected int getTabRunIndent(int tabPlacement, int run)
        {
            return SFlatTabbedPaneUI.this.getTabRunIndent(tabPlacement, run);
        }

        protected boolean shouldPadTabRun(int tabPlacement, int run)
        {
            return SFlatTabbedPaneUI.this.shouldPadTabRun(tabPlacement, run);
        }

        protected boolean shouldRotateTabRuns(int tabPlacement)
        {
            return SFlatTabbedPaneUI.this.shouldRotateTabRuns(tabPlacement);
        }
        
        protected View getTextViewForTab(int tabIndex)
        {
            return SFlatTabbedPaneUI.this.getTextViewForTab(tabIndex);
        }

        /**
         * Tab height is not forwarded and throws, while calculateMaxTabHeight below forwards, so
         * height queries must go through the maximum.
         */
        protected int calculateTabHeight(int tabPlacement, int tabIndex, FontMetrics metrics)
        {
            throw new UnsupportedOperationException();
        }
        
        protected int calculateMaxTabHeight(int tabPlacement)
        {
            return SFlatTabbedPaneUI.this.calculateMaxTabHeight(tabPlacement);
        }

        /**
         * Forwarding means the selected tab is measured with selectedFont here too.
         */
        protected int calculateTabWidth(int tabPlacement, int tabIndex, FontMetrics metrics)
        {
            return SFlatTabbedPaneUI.this.calculateTabWidth(tabPlacement, tabIndex, metrics);
        }
        
        protected int calculateMaxTabWidth(int tabPlacement)
        {
            return SFlatTabbedPaneUI.this.calculateMaxTabWidth(tabPlacement);
        }

        protected int calculateTabAreaHeight(int tabPlacement, int horizRunCount, int maxTabHeight)
        {
            return SFlatTabbedPaneUI.this.calculateTabAreaHeight(tabPlacement, horizRunCount, maxTabHeight);
        }

        protected int calculateTabAreaWidth(int tabPlacement, int vertRunCount, int maxTabWidth)
        {
            return SFlatTabbedPaneUI.this.calculateTabAreaWidth(tabPlacement, vertRunCount, maxTabWidth);
        }

        @Override
        protected Insets getTabInsets(int tabPlacement, int tabIndex)
        {
            return SFlatTabbedPaneUI.this.getTabInsets(tabPlacement, tabIndex);
        }
        
        protected Insets getSelectedTabPadInsets(int tabPlacement)
        {
            return SFlatTabbedPaneUI.this.getSelectedTabPadInsets(tabPlacement);
        }

        protected Insets getTabAreaInsets(int tabPlacement)
        {
            return SFlatTabbedPaneUI.this.getTabAreaInsets(tabPlacement);
        }
        
        protected Insets getContentBorderInsets(int tabPlacement)
        {
            return SFlatTabbedPaneUI.this.getContentBorderInsets(tabPlacement);
        }

        /**
         * Per-tab metrics are not offered; width is computed with metrics supplied by the caller.
         */
        protected FontMetrics getFontMetrics(int tab)
        {
            throw new UnsupportedOperationException();
        }
        
        protected void navigateSelectedTab(int direction)
        {
            SFlatTabbedPaneUI.this.navigateSelectedTab(direction);
        }

        protected void selectNextTabInRun(int current)
        {
            SFlatTabbedPaneUI.this.selectNextTabInRun(current);
        }

        protected void selectPreviousTabInRun(int current)
        {
            SFlatTabbedPaneUI.this.selectPreviousTabInRun(current);
        }

        protected void selectNextTab(int current)
        {
            SFlatTabbedPaneUI.this.selectNextTab(current);
        }

        protected void selectPreviousTab(int current)
        {
            SFlatTabbedPaneUI.this.selectPreviousTab(current);
        }

        protected void selectAdjacentRunTab(int tabPlacement, int tabIndex, int offset)
        {
            SFlatTabbedPaneUI.this.selectAdjacentRunTab(tabPlacement, tabIndex, offset);
        }

        protected int getTabRunOffset(int tabPlacement, int tabCount, int tabIndex, boolean forward)
        {
            return SFlatTabbedPaneUI.this.getTabRunOffset(tabPlacement, tabCount, tabIndex, forward);
        }

        protected int getPreviousTabIndex(int base)
        {
            return SFlatTabbedPaneUI.this.getPreviousTabIndex(base);
        }

        protected int getNextTabIndex(int base)
        {
            return SFlatTabbedPaneUI.this.getNextTabIndex(base);
        }

        protected int getNextTabIndexInRun(int tabCount, int base)
        {
            return SFlatTabbedPaneUI.this.getNextTabIndexInRun(tabCount, base);
        }

        protected int getPreviousTabIndexInRun(int tabCount, int base)
        {
            return SFlatTabbedPaneUI.this.getPreviousTabIndexInRun(tabCount, base);
        }

        protected int getPreviousTabRun(int baseRun)
        {
            return SFlatTabbedPaneUI.this.getPreviousTabRun(baseRun);
        }

        protected int getNextTabRun(int baseRun)
        {
            return SFlatTabbedPaneUI.this.getNextTabRun(baseRun);
        }

        /**
         * Unlike its neighbours, this runs the JIDE base implementation instead of forwarding to
         * the outer UI.
         */
        @Override
        public boolean requestFocusForVisibleComponent()
        {
            return super.requestFocusForVisibleComponent();
        }
        
        protected JButton createButton(int type)
        {
            throw new UnsupportedOperationException();
        }
        
        protected void stopOrCancelEditing()
        {
            throw new UnsupportedOperationException();
        }

        protected void ensureCurrentRects(int leftMargin, int tabCount)
        {
            throw new UnsupportedOperationException();
        }

        protected ListCellRenderer getTabListCellRenderer()
        {
            throw new UnsupportedOperationException();
        }

        protected void updateCloseAction()
        {
            throw new UnsupportedOperationException();
        }
        
        /**
         * Returns the whole tab pane as the tab panel.
         */
        @Override
        public Component getTabPanel()
        {
            return SFlatTabbedPaneUI.this.tabPane;
        }

        /**
         * scrollLeft is ignored; FlatLaf scrolls the selected tab into view.
         */
        public void ensureActiveTabIsVisible(boolean scrollLeft)
        {
            SFlatTabbedPaneUI.this.ensureSelectedTabIsVisible();
        }

        protected boolean isShowCloseButtonOnTab()
        {
            throw new UnsupportedOperationException();
        }

        protected boolean isShowCloseButton()
        {
            throw new UnsupportedOperationException();
        }

        public void ensureCloseButtonCreated()
        {
            throw new UnsupportedOperationException();
        }

        protected boolean isShowTabButtons()
        {
            throw new UnsupportedOperationException();
        }

        protected boolean isShrinkTabs()
        {
            throw new UnsupportedOperationException();
        }

        /**
         * Always reports that no tab is being edited; the editing entry points below throw, so
         * callers that check this first never reach them.
         */
        public boolean isTabEditing()
        {
            return false;
        }

        protected BasicJideTabbedPaneUI.TabEditor createDefaultTabEditor()
        {
            throw new UnsupportedOperationException();
        }

        public void stopTabEditing()
        {
            throw new UnsupportedOperationException();
        }

        public void cancelTabEditing()
        {
            throw new UnsupportedOperationException();
        }

        public boolean editTabAt(int tabIndex)
        {
            throw new UnsupportedOperationException();
        }

        public int getEditingTabIndex()
        {
            throw new UnsupportedOperationException();
        }

        protected Rectangle getTabsTextBoundsAt(int tabIndex)
        {
            throw new UnsupportedOperationException();
        }

        /**
         * The document listener methods serve JIDE's title editor, which is not supported here, so
         * all three throw.
         */
        public void insertUpdate(DocumentEvent e)
        {
            throw new UnsupportedOperationException();
        }

        public void removeUpdate(DocumentEvent e)
        {
            throw new UnsupportedOperationException();
        }

        public void changedUpdate(DocumentEvent e)
        {
            throw new UnsupportedOperationException();
        }

        protected void resizeEditor(int tabIndex)
        {
            throw new UnsupportedOperationException();
        }

        protected String getCurrentDisplayTitleAt(JideTabbedPane tp, int index)
        {
            throw new UnsupportedOperationException();
        }

        public void startEditing(MouseEvent e)
        {
            throw new UnsupportedOperationException();
        }

        public ThemePainter getPainter()
        {
            throw new UnsupportedOperationException();
        }

        /**
         * Label shifts come from FlatLaf so text and icon placement match the outer painting.
         */
        protected int getTabLabelShiftX(int tabPlacement, int tabIndex, boolean isSelected)
        {
            return SFlatTabbedPaneUI.this.getTabLabelShiftX(tabPlacement, tabIndex, isSelected);
        }

        protected int getTabLabelShiftY(int tabPlacement, int tabIndex, boolean isSelected)
        {
            return SFlatTabbedPaneUI.this.getTabLabelShiftY(tabPlacement, tabIndex, isSelected);
        }

        /**
         * Shape, resize mode, theme and spacing settings below are JIDE options with no FlatLaf
         * counterpart, so each getter throws.
         */
        protected int getTabShape()
        {
            throw new UnsupportedOperationException();
        }

        protected int getTabResizeMode()
        {
            throw new UnsupportedOperationException();
        }

        protected int getColorTheme()
        {
            throw new UnsupportedOperationException();
        }

        protected int getLeftMargin()
        {
            throw new UnsupportedOperationException();
        }

        protected int getTabGap()
        {
            throw new UnsupportedOperationException();
        }

        protected int getLayoutSize()
        {
            throw new UnsupportedOperationException();
        }

        protected int getTabRightPadding()
        {
            throw new UnsupportedOperationException();
        }

        /**
         * Mouse, wheel and motion listeners come from the outer UI's own installListeners, so
         * these JIDE factories throw.
         */
        protected MouseListener createMouseListener()
        {
            throw new UnsupportedOperationException();
        }

        protected MouseWheelListener createMouseWheelListener()
        {
            throw new UnsupportedOperationException();
        }

        protected MouseMotionListener createMouseMotionListener()
        {
            throw new UnsupportedOperationException();
        }

        protected boolean isTabLeadingComponentVisible()
        {
            throw new UnsupportedOperationException();
        }

        protected boolean isTabTrailingComponentVisible()
        {
            throw new UnsupportedOperationException();
        }

        protected boolean isTabTopVisible(int tabPlacement)
        {
            throw new UnsupportedOperationException();
        }

        protected boolean showFocusIndicator()
        {
            throw new UnsupportedOperationException();
        }

        protected String getResourceString(String key)
        {
            throw new UnsupportedOperationException();
        }
        
        /**
         * Forwarded so background filling and painting follow the FlatLaf path for the wrapper
         * too.
         */
        @Override
        public void update(Graphics g, JComponent c)
        {
            SFlatTabbedPaneUI.this.update(g, c);
        }
        
        @Override
        public boolean contains(JComponent c, int x, int y)
        {
            return SFlatTabbedPaneUI.this.contains(c, x, y);
        }

        @Override
        public int getBaseline(JComponent c, int width, int height)
        {
            return SFlatTabbedPaneUI.this.getBaseline(c, width, height);
        }

        @Override
        public Component.BaselineResizeBehavior getBaselineResizeBehavior(JComponent c)
        {
            return SFlatTabbedPaneUI.this.getBaselineResizeBehavior(c);
        }

        /**
         * Accessibility queries answer from the outer UI, so both UI objects report the same
         * accessible children.
         */
        @Override
        public int getAccessibleChildrenCount(JComponent c)
        {
            return SFlatTabbedPaneUI.this.getAccessibleChildrenCount(c);
        }

        @Override
        public Accessible getAccessibleChild(JComponent c, int i)
        {
            return SFlatTabbedPaneUI.this.getAccessibleChild(c, i);
        }
    }
}
