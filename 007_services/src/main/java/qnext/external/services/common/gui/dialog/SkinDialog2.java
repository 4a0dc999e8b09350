package qnext.external.services.common.gui.dialog;

import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinException;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinFrameListener;
import com.zalrelix.skin.SkinWindow;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import qnext.external.services.common.gui.skin.AbstractSkin;
import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.common.gui.skin.SkinManager;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.services.api.SkinAPI;

/**
 * A dialog of a skin layout: the layout's frame shown as a skinned dialog of the layout host's
 * window, its actions going to the host's dispatcher. The layout (getLayout) looks its components
 * up in the dialog once it is built. The dialog hands the window's calls on to the window
 * (getSkinFrame). As a window's context its skin is its layout. A layout creates it through
 * createInstance(Class).
 */
public class SkinDialog2 implements Disposable
{
	/** The layout the dialog was created for. */
	protected final SkinLayout skinHolder;

	private SkinDialog window;
	private GuiConfiguration guiConfiguration;

	public SkinDialog2(SkinLayout layout) throws SkinException
	{
		skinHolder = layout;
		AbstractSkin skin = layout.get();
		SkinManager host = skin.getSkinHost();
		window = new SkinDialog(host.getSkin(), host.getActionDispatcher(), host.getParentWindow(), skin.getSkinId(), false, null);
		window.initialize();
		host.add(window);
		skin.loadSkin();
	}

	/** The layout whose frame the dialog shows. */
	public AbstractSkin getLayout()
	{
		return skinHolder.get();
	}

	/** Binds the dialog's parts once it is created; the subclass's onInit does the work. */
	public void initialize()
	{
		onInit();
	}

	protected void onInit()
	{
	}

	/** The text of a string id of the layout's skin. */
	public String localize(Integer id)
	{
		return getLayout().getSkinManager().getString(id);
	}

	public String getLocalizedText(Integer id)
	{
		return localize(id);
	}

	public GuiConfiguration getGuiConfiguration()
	{
		return guiConfiguration;
	}

	public void setGuiConfiguration(GuiConfiguration guiConfiguration)
	{
		this.guiConfiguration = guiConfiguration;
	}

	public Window getOwner()
	{
		return window.getOwner();
	}

	public SkinWindow getSkinContentPane()
	{
		return window.getSkinContentPane();
	}

	/** The skinned window the dialog shows. */
	public SkinFrame getSkinFrame()
	{
		return window;
	}

	/** The dialog's layout, as the skin of the window's views. */
	public AbstractSkin getSkin()
	{
		return getLayout();
	}

	public SkinAPI getSkinApi()
	{
		return getLayout().getSkinApi();
	}

	public String getString(Integer id)
	{
		return localize(id);
	}

	/** Lays the dialog's components out again. */
	public void refreshLayout()
	{
		getSkinContentPane().resizeComponents();
	}

	public JFrame getFrame()
	{
		return window.getFrame();
	}

	public Window getWindow()
	{
		return window;
	}

	public void setTitle(String title)
	{
		window.setTitle(title);
	}

	public String getTitle()
	{
		return window.getTitle();
	}

	public Hashtable getStateTable()
	{
		return window.getStateTable();
	}

	public void performAction(InstanceQuery query, String action)
	{
		window.performAction(query, action);
	}

	public void performAction(InstanceQuery query, String action, MouseEvent evt)
	{
		window.performAction(query, action, evt);
	}

	public void performAction(InstanceQuery query, String action, MouseEvent evt, boolean cast)
	{
		window.performAction(query, action, evt, cast);
	}

	public void setWindowState(int state)
	{
		window.setWindowState(state);
	}

	public int getWindowState()
	{
		return window.getWindowState();
	}

	public void setVisible(boolean visible)
	{
		window.setVisible(visible);
	}

	public boolean isVisible()
	{
		return window.isVisible();
	}

	public void setEnabled(boolean enabled)
	{
		window.setEnabled(enabled);
	}

	public void addSkinFrameListener(SkinFrameListener listener)
	{
		window.addSkinFrameListener(listener);
	}

	public void removeSkinFrameListener(SkinFrameListener listener)
	{
		window.removeSkinFrameListener(listener);
	}

	public void addComponentListener(ComponentListener listener)
	{
		window.addComponentListener(listener);
	}

	public void removeComponentListener(ComponentListener listener)
	{
		window.removeComponentListener(listener);
	}

	public void addKeyListener(KeyListener listener)
	{
		window.addKeyListener(listener);
	}

	public int getWidth()
	{
		return window.getWidth();
	}

	public int getHeight()
	{
		return window.getHeight();
	}

	public Dimension getSize()
	{
		return window.getSize();
	}

	public void setSize(Dimension size)
	{
		window.setSize(size);
	}

	public Point getLocation()
	{
		return window.getLocation();
	}

	public void setLocation(Point location)
	{
		window.setLocation(location);
	}

	public void setLocation(int x, int y)
	{
		window.setLocation(x, y);
	}

	public void dispose()
	{
		destroy();
	}

	/** Closes the dialog on the event thread. */
	public void destroy()
	{
		if (null == window)
			return;
		if (SwingUtilities.isEventDispatchThread())
			doDisposeInSwingThread();
		else
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					doDisposeInSwingThread();
				}
			});
	}

	/** Releases the window; subclasses release their parts first and then call this. */
	protected void doDisposeInSwingThread()
	{
		if (null != window)
		{
			window.dispose();
			window = null;
		}
	}
}
