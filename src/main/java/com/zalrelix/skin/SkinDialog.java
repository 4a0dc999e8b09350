package com.zalrelix.skin;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * A skinned dialog: its content pane is the SkinWindow of a frame template. When
 * Skin.getUseNativeFrames() is false the dialog is undecorated and the skin's title row draws the
 * frame.
 */
public class SkinDialog extends JDialog implements SkinFrame
{
	private SkinAction action = new SkinAction(this);

	private SkinWindow skinWindow = null;

	private Hashtable stateTable = new Hashtable();

	private List frameListeners = Collections.synchronizedList(new ArrayList());

	/** Bounds before maximizing, or null while not maximized. */
	private Rectangle restoreBounds = null;

	/**
	 * Creates a dialog of the named frame template, with the template's own title row.
	 */
	public SkinDialog(Skin skin, ApplicationCallback callback, JFrame parent, String frameName, boolean modal, Dimension size)
	throws SkinException
	{
		this(skin, callback, parent, frameName, null, modal, size);
	}

	/**
	 * Creates a dialog of the named frame template inside the title row template titleRow (such
	 * as "Default.Title").
	 */
	public SkinDialog(Skin skin, ApplicationCallback callback, JFrame parent, String frameName, String titleRow, boolean modal, Dimension size)
	throws SkinException
	{
		this(skin, callback, parent, SkinWindow.findFrame(skin, frameName), titleRow, modal, size);
	}

	/**
	 * Creates a dialog of the given frame template, owned by any window.
	 */
	SkinDialog(Skin skin, ApplicationCallback callback, Window owner, FrameTemplate frameTemplate, String titleRow, boolean modal, Dimension size)
	throws SkinException
	{
		super(owner, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		if (!Skin.getUseNativeFrames())
			setUndecorated(true);
		skinWindow = new SkinWindow(this, skin, callback, frameTemplate, titleRow, size);
		setContentPane(skinWindow);
		skinWindow.completeInitialization();
		pack();
		setResizable(frameTemplate.getSizeable());
		SkinWindow.updateSizedWindow(this, false, false);
		new GlobalKeyHandler(skinWindow, false);
		setLocationRelativeTo(owner);

		addComponentListener(new ComponentAdapter()
		{
			public void componentShown(ComponentEvent e)
			{
				SkinFrameListener[] list = listeners();
				for (int i = 0; i < list.length; i++)
					list[i].windowShown();
			}

			public void componentHidden(ComponentEvent e)
			{
				SkinFrameListener[] list = listeners();
				for (int i = 0; i < list.length; i++)
					list[i].windowHidden();
			}
		});
	}

	private SkinFrameListener[] listeners()
	{
		return (SkinFrameListener[]) frameListeners.toArray(new SkinFrameListener[0]);
	}

	/**
	 * Binds the dialog's components; subclasses that need it are initialized explicitly after
	 * construction.
	 */
	public void initialize() throws SkinException
	{
	}

	/**
	 * Called before the dialog is shown.
	 */
	protected void onShow()
	{
	}

	/**
	 * Called before the dialog is hidden.
	 */
	protected void onHide()
	{
	}

	/**
	 * Shows the dialog: its components are laid out (those added since it was built too), listeners
	 * hear windowShow, then onShow runs. setVisible(true) comes here too.
	 */
	@SuppressWarnings("deprecation")
	public void show()
	{
		if (!isVisible())
		{
			skinWindow.resizeComponents();
			SkinFrameListener[] list = listeners();
			for (int i = 0; i < list.length; i++)
				list[i].windowShow();
			onShow();
		}
		super.show();
	}

	/**
	 * Hides the dialog: listeners hear windowHide, then onHide runs. setVisible(false) and
	 * dispose come here too.
	 */
	@SuppressWarnings("deprecation")
	public void hide()
	{
		if (isVisible())
		{
			SkinFrameListener[] list = listeners();
			for (int i = 0; i < list.length; i++)
				list[i].windowHide();
			onHide();
		}
		super.hide();
	}

	public void dispose()
	{
		if (skinWindow != null)
			skinWindow.dispose();
		super.dispose();
	}

	/**
	 * Sets the title of the dialog and of its title row.
	 */
	public void setTitle(String title)
	{
		super.setTitle(title);
		if (skinWindow != null)
			skinWindow.setTitleText(title);
	}

	/**
	 * Sets the title of the native window only.
	 */
	public void setTitleAbsolute(String title)
	{
		super.setTitle(title);
	}

	public Hashtable getStateTable()
	{
		return stateTable;
	}

	public void performAction(InstanceQuery query, String actionString)
	{
		performAction(query, actionString, null, false);
	}

	public void performAction(InstanceQuery query, String actionString, MouseEvent evt)
	{
		performAction(query, actionString, evt, false);
	}

	public void performAction(InstanceQuery query, String actionString, MouseEvent evt, boolean cast)
	{
		if (actionString != null)
		{
			action.setMouseEvent(evt);
			action.parseAction(query, actionString, cast);
		}
	}

	public SkinWindow getSkinContentPane()
	{
		return skinWindow;
	}

	public Skin getSkin()
	{
		if (skinWindow != null)
			return skinWindow.skin;
		return null;
	}

	/**
	 * Returns the owner frame, or null when the dialog has no frame owner.
	 */
	public JFrame getFrame()
	{
		if (getOwner() instanceof JFrame)
			return (JFrame) getOwner();
		return null;
	}

	public Window getWindow()
	{
		return this;
	}

	/**
	 * 0 closes the dialog as its close box would, 2 maximizes it to the bridge's maximize
	 * rectangle or the screen, 3 restores it. A dialog cannot be minimized: 1 only runs the
	 * window.minimize state.
	 */
	public void setWindowState(int state)
	{
		switch (state)
		{
			case 0:
				dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
				break;
			case 1:
				getSkin().performStateAction(this, "window.minimize");
				break;
			case 2:
				if (restoreBounds == null)
					restoreBounds = getBounds();
				Rectangle maxRect = new Rectangle();
				if (getSkin().getBridge() == null || !getSkin().getBridge().getMaximizeRect(maxRect))
					maxRect = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
				setBounds(maxRect);
				validate();
				getSkin().performStateAction(this, "window.maximize");
				break;
			case 3:
				if (restoreBounds != null)
				{
					setBounds(restoreBounds);
					restoreBounds = null;
					validate();
				}
				getSkin().performStateAction(this, "window.restore");
				break;
		}
	}

	public int getWindowState()
	{
		return (restoreBounds != null) ? 2 : 3;
	}

	public void addSkinFrameListener(SkinFrameListener listener)
	{
		if (!frameListeners.contains(listener))
			frameListeners.add(listener);
	}

	public void removeSkinFrameListener(SkinFrameListener listener)
	{
		frameListeners.remove(listener);
	}
}
