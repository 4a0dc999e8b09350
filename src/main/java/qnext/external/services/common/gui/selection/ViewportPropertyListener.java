package qnext.external.services.common.gui.selection;

import java.awt.Component;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.TooManyListenersException;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Feeds a hover handler with what is dragged over the components it is attached to (the view and
 * its viewport, in the view's coordinates): a drag entering or moving over them is a tracked
 * point, leaving them or dropping stops tracking, and their property changes reset it. It follows
 * the drop target that a component gets with its transfer handler.
 */
public class ViewportPropertyListener implements PropertyChangeListener, DropTargetListener
{
	private final ViewportHoverHandler handler;

	private JComponent view;

	public ViewportPropertyListener(ViewportHoverHandler handler)
	{
		this.handler = handler;
	}

	/** The first component attached is the view; the points of the others are mapped onto it. */
	public void attachTo(Component c)
	{
		if (null == view && c instanceof JComponent)
		{
			view = (JComponent) c;
		}
		listenToDrops(c);
	}

	private void listenToDrops(Component c)
	{
		DropTarget target = c.getDropTarget();
		if (null == target)
		{
			return;
		}
		try
		{
			target.removeDropTargetListener(this);
		}
		catch (IllegalArgumentException e)
		{
			// a drop target of one listener holds another one
			return;
		}
		try
		{
			target.addDropTargetListener(this);
		}
		catch (TooManyListenersException e)
		{
			// a drop target of one listener keeps its own
		}
	}

	public void propertyChange(PropertyChangeEvent event)
	{
		if ("transferHandler".equals(event.getPropertyName()) && event.getSource() instanceof Component)
		{
			listenToDrops((Component) event.getSource());
		}
		handler.reset(view);
	}

	private void track(DropTargetDragEvent e)
	{
		Component source = e.getDropTargetContext().getComponent();
		handler.move(view, SwingUtilities.convertPoint(source, e.getLocation(), view));
	}

	public void dragEnter(DropTargetDragEvent e)
	{
		track(e);
	}

	public void dragOver(DropTargetDragEvent e)
	{
		track(e);
	}

	public void dropActionChanged(DropTargetDragEvent e)
	{
	}

	public void dragExit(DropTargetEvent e)
	{
		handler.exit(view);
	}

	public void drop(DropTargetDropEvent e)
	{
		handler.exit(view);
	}
}
