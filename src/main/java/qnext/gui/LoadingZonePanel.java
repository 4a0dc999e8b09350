package qnext.gui;

import com.zalrelix.skin.ComponentButton;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.Skin;
import com.zalrelix.utility.Toolbox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * A panel which contains basic information while the system is loading. This contains a small
 * progress bar that also notifies the user the system is working.
 */

public class LoadingZonePanel extends JPanel
{
public static final int STATE_NONE = 0;

public static final int STATE_ACTIVE = 10;

public static final int STATE_DONE = 20;

private static final int WIDTH = 300;

private static final int BAR_SEGMENTS = 10;

private static final int BAR_SPACING = 2;

/** The status text. */
String statusText = "";

/** The total count of items to load. */
private int totalCount = 0;

/** The number of loaded items. */
private int loadedCount = 0;

/** The number of warnings. */
private int warnCount = 0;

/** The number of errors. */
private int errorCount = 0;

/** Whether the loading zone panel is active. */
private boolean loading = false;

/** An offset added to the length of the progress bar. */
private int animationOffset = 0;

/** The skin for this system. */
private Skin skin = null;

/** The image to draw. */
private ImageIcon barImage = null;

/** The progress bar component. */
private InstanceButton progressBar = null;

/** The label above the bar that displays the status text. */
private InstanceLabel percentLabel = null;

/** The label below the bar that displays the loading percentages. */
private InstanceLabel messageLabel = null;

/** The progress bar container. */
private JPanel container = new JPanel();

/**
 * Create the loading zone panel.
 *
 * @param s The skin to use.
 */

public LoadingZonePanel(Skin s)
{
skin = s;
setLayout(new ZoneLayout());
// Blue is the fallback when the skin defines no such color.
setBackground(s.resolveColor("Zone.Status.Background.Color", Color.BLUE));
setOpaque(true);

// Create a progress bar out of a series of boxes, each drawn right next to the other.

barImage = Skin.findImage("Image.Zone.Loading.Element");
// The container is transparent; paintChildren fills the panel background behind it.
container.setOpaque(false);
container.setLayout(new BorderLayout());

// Without the segment image, no bar and no labels are built.
if (barImage != null)
  {
  progressBar = s.utility.createTemplateButton("Zone.Loading.Progress.Background");
  ComponentButton bar = (ComponentButton)progressBar.getComponentTemplate();
  // This leaves room for 20 segments plus edge clips 0 and 2. For example, 8-pixel segments with
  // clips of 3 and 3 give 8*20+3+3 = 166.
  int w =
    barImage.getIconWidth() * 20 + bar.getEdgeClip()[0] + bar.getEdgeClip()[2];
  // Height comes from the bar's base image, not from the segment image.
  int h = (bar.getBaseImage()).getIconHeight();

  progressBar.setPreferredSize(new Dimension(w, h));
  container.add(progressBar, BorderLayout.CENTER);

  JPanel messagePanel = null;
  JPanel spacePanel = null;

  // Add a label above the bar for the status text.

  messagePanel = new JPanel(new BorderLayout());
  messagePanel.setOpaque(false);
  spacePanel = new JPanel();
  // This makes a 4-pixel gap left of the text. A height of 1 keeps it from adding height.
  spacePanel.setPreferredSize(new Dimension(4, 1));
  spacePanel.setOpaque(false);
  percentLabel = s.utility.createTemplateLabel("Zone.Loading.Progress.Label");
  messagePanel.add(spacePanel, BorderLayout.WEST);
  messagePanel.add(percentLabel, BorderLayout.CENTER);
  container.add(messagePanel, BorderLayout.NORTH);

  // Add a label below the bar for the loading percentages.

  messagePanel = new JPanel(new BorderLayout());
  messagePanel.setOpaque(false);
  spacePanel = new JPanel();
  spacePanel.setPreferredSize(new Dimension(4, 1));
  spacePanel.setOpaque(false);
  messageLabel = s.utility.createTemplateLabel("Zone.Loading.Progress.Label");
  messagePanel.add(spacePanel, BorderLayout.WEST);
  messagePanel.add(messageLabel, BorderLayout.CENTER);
  container.add(messagePanel, BorderLayout.SOUTH);
  }

add(container);
}

/**
 * Reset the statistics for the loading zone panel.
 */

public void reset()
{
totalCount = 0;
loadedCount = 0;
warnCount = 0;
errorCount = 0;
loading = false;
animationOffset = 0;
statusText = "";
}

/**
 * Determine if this component supports optimized drawing.
 *
 * @return Always false.
 */

public boolean isOptimizedDrawingEnabled()
{
// paintBar draws over the progress button. Returning false tells Swing that children may overlap,
// so repaints go through this panel and the segments are redrawn.
return false;
}

/**
 * Determine if this panel is loading.
 *
 * @return True if this panel is loading.
 */

public boolean isLoading()
{
return loading;
}

/**
 * Set whether this panel is loading.
 *
 * @param loading True if this panel is loading.
 */

public void setLoading(boolean loading)
{
this.loading = loading;
refreshProgress();
}

/**
 * Get the offset into the animation.
 *
 * @return The offset. This is not guaranteed to be bound to
 * the range of the progress bar.
 */

public int getAnimationOffset()
{
return animationOffset;
}

/**
 * Set the offset into the animation.
 *
 * @param offset The offset. This is not guaranteed to be bound to
 * the range of the progress bar.
 */

public void setAnimationOffset(int offset)
{
animationOffset = offset;
refreshProgress();
}

/**
 * Get the total number of items in the progress bar.
 *
 * @return The number of items to process.
 */

public int getTotalCount()
{
return totalCount;
}

/**
 * Set the total number of items in the progress bar.
 *
 * @param totalCount The number of items to process.
 */

public void setTotalCount(int totalCount)
{
this.totalCount = totalCount;
refreshProgress();
}

/**
 * Get the number of loaded items.
 *
 * @return The number of loaded items.
 */

public int getLoadedCount()
{
return loadedCount;
}

/**
 * Set the number of loaded items.
 *
 * @param loadedCount The number of loaded items.
 */

public void setLoadedCount(int loadedCount)
{
this.loadedCount = loadedCount;
refreshProgress();
}

/**
 * Get the number of warnings.
 *
 * @return The number of warnings.
 */

public int getWarnCount()
{
return warnCount;
}

/**
 * Set the number of warnings.
 *
 * @param warnCount The number of warnings.
 */


public void setWarnCount(int warnCount)
{
this.warnCount = warnCount;
refreshProgress();
}

/**
 * Get the number of errors.
 *
 * @return The number of errors.
 */

public int getErrorCount()
{
return errorCount;
}

/**
 * Set the number of errors.
 *
 * @param errorCount The number of errors.
 */

public void setErrorCount(int errorCount)
{
this.errorCount = errorCount;
refreshProgress();
}

/**
 * Set the status text.
 *
 * @param text The status text to display.
 */

public void setStatusText(String text)
{
// null is shown as an empty label.
if (text == null)
  text = "";

statusText = text;
refreshProgress();
}

/**
 * Refresh the status text and the loading percentages in a thread-safe manner.
 */

private void refreshProgress()
{
// The runnable reads the fields when it runs, so several quick setter calls all show the latest
// values.
Runnable runnable = new Runnable()
  {
  public void run()
    {
    int percentLoaded = 0;
    int percentWarnings = 0;
    int percentErrors = 0;

    if (progressBar == null)
      return;

    percentLabel.setText(statusText);

    if (loading)
      {
      // Integer percentages truncate, so 2 loaded of 3 shows 66.
      if (totalCount > 0)
        {
        percentLoaded = (loadedCount * 100) / totalCount;
        percentWarnings = (warnCount * 100) / totalCount;
        percentErrors = (errorCount * 100) / totalCount;
        }

      String message = skin.findStringTableEntry("status.loading");

      // %1, %2 and %3 in the string table entry receive the loaded, warning and error percentages.
      message = Toolbox.replaceAll(message, "%1", "" + percentLoaded);
      message = Toolbox.replaceAll(message, "%2", "" + percentWarnings);
      message = Toolbox.replaceAll(message, "%3", "" + percentErrors);

      messageLabel.setText(message);
      }

    progressBar.repaint();
    }
  };

Toolbox.invokeLater(runnable);
}

/**
 * Paint the background behind the container, then the children, then the progress segments.
 *
 * @param g The graphics context to paint in.
 */

protected void paintChildren(Graphics g)
{
// The container is not opaque, so its area is filled here first.
Rectangle bounds = container.getBounds();

g.setColor(getBackground());
g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);

// The order matters: background, then children, then segments last so they lie on top of the
// button.
super.paintChildren(g);
if (progressBar != null)
  paintBar(g);
}

/**
 * Paint the bar portion of the progress bar.
 *
 * @param g The graphics context to paint in.
 */

private void paintBar(Graphics g)
{
ComponentButton template = null;
int loadedBar = 0;
int drawFrom = 0;
int drawTop = 0;

Skin.validateThread();

Rectangle bounds = progressBar.getBounds();

// The bar's bounds are relative to the container; adding the container's position gives panel
// coordinates.
bounds.x += container.getX();
bounds.y += container.getY();
template = (ComponentButton)progressBar.getComponentTemplate();
loadedBar = animationOffset;

// Determine the number of segments to draw.

if (totalCount > 0)
  loadedBar +=
    (int)(loadedCount * 100.0 / totalCount * 0.80 +
    warnCount * 50.0 / totalCount * 0.80 +
    errorCount * 40.0 / totalCount * 0.80);

// Five units make one segment, and integer division truncates. A value of zero or less draws
// nothing.
loadedBar /= 5;
// Segments start after the left edge clip and sit side by side with no gap.
drawFrom = bounds.x + template.getEdgeClip()[0];
drawTop = bounds.y;

for (int index = 0; index < loadedBar; index++)
  g.drawImage(barImage.getImage(), drawFrom + index * barImage.getIconWidth(), drawTop, null);
}
}
