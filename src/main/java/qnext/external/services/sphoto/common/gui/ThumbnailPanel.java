package qnext.external.services.sphoto.common.gui;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import qnext.external.services.common.gui.SelectionHolder;
import qnext.external.services.common.gui.dnd.PointSource;
import qnext.external.services.sphoto.sharer.gui.view.PhotoBrowseView;

/**
 * The panel of a thumbnail view that holds the thumbnails' components. Drag and drop reaches the
 * view through it, and a drop lands where the mouse is.
 */
public class ThumbnailPanel extends JPanel implements SelectionHolder, PointSource
{
	private ThumbnailGridView owner;

	public ThumbnailPanel(PhotoBrowseView view)
	{
		setOpaque(false);
		setAutoscrolls(true);
		setFocusable(true);
	}

	public void setOwner(ThumbnailGridView owner)
	{
		this.owner = owner;
	}

	public Object getSelection()
	{
		return owner;
	}

	public Point getLastPoint()
	{
		PointerInfo pointer = MouseInfo.getPointerInfo();
		if (null == pointer || false == isShowing())
		{
			return null;
		}
		Point p = pointer.getLocation();
		SwingUtilities.convertPointFromScreen(p, this);
		return p;
	}
}
