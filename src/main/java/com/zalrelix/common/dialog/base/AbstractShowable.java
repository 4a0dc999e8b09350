package com.zalrelix.common.dialog.base;

import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrameListener;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * A utility class to manage the modeless and modal dialog lifecycles.
 * <p>
 */

public abstract class AbstractShowable
{
	/**
	 * Disables all parent components while dialog is shown.
	 * <p>
	 */
	public final static int OPT_DISABLE_PARENT = 1;

	/**
	 * Shared by all dialogs, and only read or changed on the event dispatch thread, so it has no
	 * locking.
	 */
	private static final List activeDialogs = new LinkedList();

	/**
	 * Pairs a shown dialog with the parent it was shown over. The parent may be null.
	 */
	private static class ActiveEntry
	{
		public final Component parent;
		public final AbstractShowable child;

		public ActiveEntry(Component parent, AbstractShowable child)
		{
			this.parent = parent;
			this.child = child;
		}
	}

	/**
	 * Boolean.getBoolean reads a system property, so the dump exists only when CommonDialogsDebug
	 * is set to "true".
	 */
	static
	{
		// Place the debug info dump on CTRL-ALT-SHIFT-A in debug mode.
		if (Boolean.getBoolean("CommonDialogsDebug"))
		{
			KeyboardFocusManager.getCurrentKeyboardFocusManager().
				addKeyEventPostProcessor(new KeyEventPostProcessor()
				{
					public boolean postProcessKeyEvent(KeyEvent e)
					{
						if (((e.getModifiersEx() & (KeyEvent.ALT_DOWN_MASK | KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK)) == (KeyEvent.ALT_DOWN_MASK | KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK)) &&
							e.getKeyCode() == KeyEvent.VK_A)
						{
							System.out.println("\n\n/*************** Active Dialogs List ***************/");
							for (Iterator iter = activeDialogs.iterator(); iter.hasNext();)
							{
								ActiveEntry selement = (ActiveEntry) iter.next();
								System.out.println("\tparent = " + selement.parent + "; child = " + selement.child + ";");
							}
							System.out.println("/***************************************************/\n\n");
						}
						// False leaves the key event to the focus manager's normal handling.
						return false;
					}
				});
		}
	}

	/**
	 * Hides the dialogs shown with the specified parent. May be invoked on
	 * any thread.
	 * <p>
	 *
	 * @param parent the parent component
	 */
	public static void hideAll(final Component parent)
	{
		if (!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					hideAll(parent);
				}
			});
			return;
		}

		for (Iterator iter = new LinkedList(activeDialogs).iterator(); iter.hasNext();)
		{
			ActiveEntry selement = (ActiveEntry) iter.next();
			if (selement.parent == parent)
			{
				// This is an important operation - it hides the dialog
				// causing the active dialogs list modification, so a copy is iterated.
				selement.child.hide();
			}
		}
	}

	/**
	 * Must run on the event dispatch thread, like every other use of activeDialogs.
	 */
	private void register(Component parent)
	{
		activeDialogs.add(new ActiveEntry(parent, this));
	}

	/**
	 * Parents are compared by identity, so a null parent matches a null parent. Only the first
	 * matching pair is removed.
	 */
	private void unregister(Component parent)
	{
		// Iterator is used not to cause the ConcurrentModificationException.
		for (Iterator iter = activeDialogs.iterator(); iter.hasNext();)
		{
			ActiveEntry selement = (ActiveEntry) iter.next();
			if (selement.parent == parent && selement.child == this)
			{
				iter.remove();
				break;
			}
		}
	}

	protected abstract SkinDialog prepareShowable();
	
	protected abstract Component getParent();

	/**
	 * Sets comp and its descendants to value and records only those whose state actually changed,
	 * so a restore touches nothing else. A component already at value is skipped together with its
	 * whole subtree. Child windows are set but not descended into.
	 */
	private List setChildrenEnabled(Component comp, boolean value, List disabledComps)
	{
		if (comp.isEnabled() != value)
		{
			comp.setEnabled(value);
			disabledComps.add(comp);
			
			if ((comp instanceof Container) && !(comp instanceof Window))
			{
				Container container = (Container) comp;
				for (int i = container.getComponentCount() - 1; i >= 0; i--)
				{
					Component child = container.getComponent(i);
					setChildrenEnabled(child, value, disabledComps);
				}
			}
		}
		return disabledComps;
	}

	private SkinDialog dialog;

	private void showInternal(boolean modal, int options, final IHideListener listener)
	{
		// dialog is cleared only in windowHidden, so a second show before that cleanup throws.
		if (dialog != null)
			throw new IllegalStateException("Dialog must be hidden before being shown again.");

		this.dialog = prepareShowable();

		final Component parent = getParent();
		register(parent);

		final List disabledComps;
		// A null parent is registered but never disabled.
		if ((options & OPT_DISABLE_PARENT) != 0 && parent != null)
		{
			disabledComps = setChildrenEnabled(parent, false, new LinkedList());
		}
		else
		{
			disabledComps = null;
		}

		SkinFrameListener frameListener = new SkinFrameListener()
		{
			public void windowShow()
			{
			}

			public void windowShown()
			{
			}

			// Re-enables only the components this show disabled. Components that were already
			// disabled stay disabled.
			public void windowHide()
			{
				if (disabledComps != null)
				{
					for (Iterator iter = disabledComps.iterator(); iter.hasNext();)
					{
						Component comp = (Component) iter.next();
						comp.setEnabled(true);
					}
				}
			}

			public void windowHidden()
			{
				// Only used for modeless dialogs, modal dialogs use
				// extra call to this method directly.
				dialog.removeSkinFrameListener(this);

				unregister(parent);
				if (listener != null)
					listener.hidden(AbstractShowable.this);
				// Cleared only after the listener runs, so calling show from inside hidden()
				// throws IllegalStateException.
				dialog = null;
			}
		};

		if (!modal)
		{
			// For nonmodal dialogs we add a listener that will clean
			// up the state of this object and itself.
			dialog.addSkinFrameListener(frameListener);
		}

		dialog.setModal(modal);
		dialog.setVisible(true);
		
		// No listener is attached in the modal case, so cleanup runs here once setVisible returns.
		if (modal)
			frameListener.windowHidden(); // Simulate dialog close event.
	}

	/**
	 * Shows a non-modal dialog. May be used on any thread .
	 * <p>
	 *
	 * @param options some combination of: OPT_DISABLE_PARENT
	 * @param listener a listener to be invoked, when the dialog is hidden.
	 */
	public void show(final int options, final IHideListener listener)
	{
		// Off the event dispatch thread this returns before the dialog is shown.
		if (!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					showInternal(false, options, listener);
				}
			});
			return;
		}
		showInternal(false, options, listener);
	}

	/**
	 * Shows a dialog and returns once it is hidden. On the event dispatch
	 * thread the dialog is shown as modal; on any other thread it is shown
	 * as non-modal and the calling thread waits until it is hidden.
	 * <p>
	 */
	public void show(final int options)
	{
		if (SwingUtilities.isEventDispatchThread())
		{
			// Options are dropped here because the modal path never runs windowHide, so a disabled
			// parent would never be re-enabled.
			showInternal(true, 0, null);
			return;
		}

		// invokeAndWait covers only the showing. The wait for hiding happens on this thread, so
		// the event dispatch thread stays free to run the dialog.
		final WaitingHideListener waiting = new WaitingHideListener();
		try
		{
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					showInternal(false, options, waiting);
				}
			});
			waiting.await();
		}
		catch(Exception exc)
		{
			// Wraps the InterruptedException or InvocationTargetException from invokeAndWait or
			// await.
			throw new RuntimeException(exc);
		}
	}

	/**
	 * The flag makes a hidden() that arrives before await() impossible to miss. The loop also
	 * absorbs spurious wakeups.
	 */
	private static class WaitingHideListener implements IHideListener
	{
		private boolean waiting = true;

		public synchronized void hidden(AbstractShowable dlg)
		{
			waiting = false;
			notify();
		}

		public synchronized void await() throws InterruptedException
		{
			while (waiting)
				wait();
		}
	}
	
	private void hideInternal()
	{
		// No-op when the dialog is not shown.
		if (dialog != null)
			dialog.setVisible(false);
	}
	
	/**
	 * Off the event dispatch thread the hide is only queued, so the dialog may still be visible
	 * when this returns.
	 */
	public void hide()
	{
		if (!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					hideInternal();
				}
			});
			return;
		}
		hideInternal();
	}
}
