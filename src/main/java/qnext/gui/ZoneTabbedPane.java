package qnext.gui;

import com.zalrelix.skin.Skin;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.Icon;
import javax.swing.JTabbedPane;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * This is a tabbed pane without visible tabs or border that notifies a listener when its tabs
 * change.
 */

public class ZoneTabbedPane extends JTabbedPane
{
private TabChangeListener changeListener = null;
/**
 * This counts nested mutating calls; only the outermost one notifies.
 * JTabbedPane.remove(Component) goes through removeTabAt, so the listener fires once, not twice.
 */
private int suppressDepth = 0;
private Dimension minSize = null;

/**
 * Create the tabbed pane.
 */

public ZoneTabbedPane()
{
super();

ZoneTabbedPaneUI ui = new ZoneTabbedPaneUI();

setUI(ui);
// The pane never takes keyboard focus from its content.
setFocusable(false);
}

/**
 * Set a minimum size below which the preferred size and the bounds never go.
 *
 * @param width The minimum width.
 * @param height The minimum height.
 */

public void setMinimumSize(int width, int height)
{
// Only getPreferredSize and setBounds enforce this; the standard minimum size is untouched.
minSize = new Dimension(width, height);
}

/**
 * Get the preferred size of this tabbed pane.
 *
 * @return The dimension that is preferred. This is derived from the underlying stuff plus the minimum
 * size.
 */

public Dimension getPreferredSize()
{
Dimension size = super.getPreferredSize();

if (minSize == null)
  return size;

// For example, a preferred size of 200x50 with a minimum of 120x80 gives 200x80.
return new Dimension(Math.max(size.width, minSize.width), Math.max(size.height, minSize.height));
}

/**
 * The tabbed pane is being set to a new size. Apply changes based on a minimum size, if present.
 *
 * @param x The X upper-left location.
 * @param y The Y upper-left location.
 * @param width The width to set.
 * @param height The height to set.
 */

public void setBounds(int x, int y, int width, int height)
{
if (minSize != null)
  {
  // A parent offering less space gets a pane larger than that space.
  width = Math.max(width, minSize.width);
  height = Math.max(height, minSize.height);
  }

super.setBounds(x, y, width, height);
}

/**
 * Set the change listener.
 *
 * @param changeListener The change listener to fire.
 */

public void setChangeListener(TabChangeListener changeListener)
{
this.changeListener = changeListener;
}

/**
 * Remove a component.
 *
 * @param component The component to remove.
 */

public void remove(Component component)
{
// Incremented before the superclass call, so overrides reached from inside it see a depth above 1
// and stay quiet.
suppressDepth++;

super.remove(component);

// This fires after the removal, so the listener sees the updated pane.
if ((changeListener != null) && (suppressDepth == 1))
  changeListener.onTabChanged();

suppressDepth--;
}

/**
 * Remove a component.
 *
 * @param index The component index to remove.
 */

public void remove(int index)
{
suppressDepth++;

super.remove(index);

if ((changeListener != null) && (suppressDepth == 1))
  changeListener.onTabChanged();

suppressDepth--;
}

/**
 * Remove all components.
 */

public void removeAll()
{
suppressDepth++;

// The superclass removes tab by tab through removeTabAt, yet the listener fires once.
super.removeAll();

if ((changeListener != null) && (suppressDepth == 1))
  changeListener.onTabChanged();

suppressDepth--;
}

/**
 * Remove a component.
 *
 * @param index The component index to remove.
 */

public void removeTabAt(int index)
{
suppressDepth++;

super.removeTabAt(index);

if ((changeListener != null) && (suppressDepth == 1))
  changeListener.onTabChanged();

suppressDepth--;
}

/**
 * Explicitly fire a change event.
 */

public void notifyChange()
{
// This is not tied to suppressDepth, so it fires even inside a nested call.
if (changeListener != null)
  changeListener.onTabChanged();
}

/**
 * Set the title of a tab.
 *
 * @param index The tab index to change.
 * @param title The tab title to set.
 */

public void setTitleAt(int index, String title)
{
suppressDepth++;

super.setTitleAt(index, title);

if ((changeListener != null) && (suppressDepth == 1))
  changeListener.onTabChanged();

suppressDepth--;
}

/**
 * Set the selected component and notify the change listener.
 *
 * @param component The component with which to display.
 */

public void setSelectedComponent(Component component)
{
suppressDepth++;

super.setSelectedComponent(component);

if ((changeListener != null) && (suppressDepth == 1))
  changeListener.onTabChanged();

suppressDepth--;
}

/**
 * Select a tab. An index below the range wraps to the last tab and an index above the range
 * wraps to the first tab. Nothing happens when there are no tabs. The change listener is
 * notified if it is present.
 *
 * @param index The tab to select.
 */

public void setSelectedIndex(int index)
{
// Wrapping is one step only: any negative index selects the last tab, and any index at or past the
// count selects the first.
if (index < 0)
  index = getTabCount() - 1;

if (index >= getTabCount())
  index = 0;

// This check comes after wrapping. With no tabs, nothing is selected and no notification is sent.
if (getTabCount() == 0)
  return;

suppressDepth++;

super.setSelectedIndex(index);

if ((changeListener != null) && (suppressDepth == 1))
  changeListener.onTabChanged();

suppressDepth--;
}

/**
 * Add a tab.
 *
 * @param title The tab's title.
 * @param icon The icon to see in the tab.
 * @param component The component to view.
 * @param tip The tip text for this component.
 */

public void addTab(String title, Icon icon, Component component, String tip)
{
// The superclass routes addTab through insertTab, so the new tab is selected and the listener
// notified.
super.addTab(title, icon, component, tip);
}

/**
 * Add a tab
 *
 * @param title The tab's title.
 * @param icon The icon to see in the tab.
 * @param component The component to view.
 */

public void addTab(String title, Icon icon, Component component)
{
super.addTab(title, icon, component);
}

/**
 * Add a tab.
 *
 * @param title The tab's title.
 * @param component The component to view.
 */

public void addTab(String title, Component component)
{
super.addTab(title, component);
}


/**
 * Add a tab at a given position (zero-based). Select the tab.
 *
 * @param title The tab's title.
 * @param icon The icon to see in the tab.
 * @param component The component to view.
 * @param tip The tip text for this component.
 * @param index The index in which to add this tab.
 */

public void insertTab(String title, Icon icon, Component component, String tip, int index)
{
suppressDepth++;
super.insertTab(title, icon, component, tip, index);
suppressDepth--;
// Selecting the new tab is what notifies the listener, once.
setSelectedComponent(component);
}

/**
 * Set the insets at which the border is painted.
 *
 * @param insets The insets to set.
 */

public void setContentBorderInsets(Insets insets)
{
((ZoneTabbedPaneUI)getUI()).setContentBorderInsets(insets);
}

/**
 * The border is not painted.
 *
 * @param g The graphics context to paint in.
 */

protected void paintBorder(Graphics g)
{
}

/**
 * Check the painting thread, then paint the component.
 *
 * @param g The graphics context to paint in.
 */

protected void paintComponent(Graphics g)
{
Skin.validateThread();
super.paintComponent(g);
}

/**
 * This is the notifier for when a tab has changed.
 */

public interface TabChangeListener
{
public void onTabChanged();
}

/**
 * This is the user interface component for this tabbed pane.
 */

class ZoneTabbedPaneUI extends BasicTabbedPaneUI
{
/**
 * This pane does not have a content border that must be drawn at its edges.
 */

protected void paintContentBorder
  (Graphics g, int tabPlacement, int selectedIndex) { }

/**
 * Set the insets at which to paint the content border.
 *
 * @param contentBorderInsets The insets to set.
 */

public void setContentBorderInsets(Insets contentBorderInsets)
{
// The superclass uses these insets when laying out the content area.
this.contentBorderInsets = contentBorderInsets;
}

/**
 * Create a layout that gives every tab an empty rectangle.
 *
 * @return The layout manager that corresponds to this component.
 */

protected LayoutManager createLayoutManager()
{
return new ZoneTabbedPaneLayout();
}

/**
 * This is a layout manager that presents the contents of a tabbed pane.
 */

public class ZoneTabbedPaneLayout extends BasicTabbedPaneUI.TabbedPaneLayout
{
/**
 * Initialize this layout.
 */

public ZoneTabbedPaneLayout()
{
super();
}

/**
 * Calculate the tab rectangles for a given pane. Every rectangle is set to zero size.
 *
 * @param tabPlacement The tab placement for this tabbed display.
 * @param tabCount The count of tabs to display.
 */

protected void calculateTabRects(int tabPlacement, int tabCount)
{
// Every tab rectangle has zero size, so no tab strip shows and the whole area goes to the content.
for (int index = 0; index < tabCount; index++)
  {
  rects[index].x = 0;
  rects[index].y = 0;
  rects[index].width = 0;
  rects[index].height = 0;
  }
}
}
}
}
