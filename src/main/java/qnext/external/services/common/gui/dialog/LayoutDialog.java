package qnext.external.services.common.gui.dialog;

import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinException;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinFrameListener;
import com.zalrelix.skin.SkinWindow;
import com.zalrelix.utility.Toolbox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import java.util.HashSet;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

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
public class LayoutDialog implements Disposable
{
	/** The layout the dialog was created for. */
	protected final SkinLayout skinHolder;

	private SkinDialog window;
	private GuiConfiguration guiConfiguration;

	public LayoutDialog(SkinLayout layout) throws SkinException
	{
		skinHolder = layout;
		AbstractSkin skin = layout.get();
		SkinManager host = skin.getSkinHost();
		// the layout's skin file holds the dialog's frame: it is read before the frame is built,
		// and the layout finds its components once the frame is there
		skin.loadSkinFile();
		window = new SkinDialog(host.getSkin(), host.getActionDispatcher(), host.getParentWindow(), skin.getSkinId(), isModal(), null);
		window.initialize();
		if (false == isModal())
		{
			// a dialog opened from a modal window, such as the zone wizard's album page, takes input
			window.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		}
		host.add(window);
		// a dispatcher of the window the dialog is opened from (a photo's properties get the
		// viewer's) keeps that window's actions; the dialog's own dispatcher takes the dialog's
		if (null != host.getActionDispatcher() && null == host.getActionDispatcher().getComponent())
		{
			host.getActionDispatcher().setComponent(window.getSkinContentPane());
		}
		skin.loadSkin();
	}

	/** True for a dialog whose setVisible(true) returns once it is closed. */
	protected boolean isModal()
	{
		return false;
	}

	/** The layout whose frame the dialog shows. */
	public AbstractSkin getLayout()
	{
		return skinHolder.get();
	}

	/** The header of a dialog of properties: the icon shown beside its title. */
	public static class Header
	{
		private final JLabel iconLabel;

		Header(JLabel iconLabel)
		{
			this.iconLabel = iconLabel;
		}

		public JLabel getIconLabel()
		{
			return iconLabel;
		}
	}

	/** The header and title of a dialog of properties; set when its frame has them. */
	protected Header headerPanel;
	protected JLabel titleLabel;

	/** The rows of a dialog of properties: a name and its value each, in the order they were set. */
	private JTable propertyTable;
	private final DefaultTableModel properties = new DefaultTableModel(new Object[] {"", ""}, 0)
	{
		@Override
		public boolean isCellEditable(int row, int column)
		{
			return false;
		}
	};
	private final Set expanded = new HashSet();

	/**
	 * Binds the dialog's parts once it is created; the subclass's onInit does the work. A frame
	 * with properties (the components ID.Header.Icon, ID.Title and ID.Properties of the frame ID)
	 * then shows them.
	 */
	public void initialize()
	{
		String id = getLayout().getSkinId();
		Object icon = getSkinContentPane().findComponent(id + ".Header.Icon");
		Object title = getSkinContentPane().findComponent(id + ".Title");
		Object table = getSkinContentPane().findComponent(id + ".Properties");
		headerPanel = new Header(labelOf(icon));
		titleLabel = labelOf(title);
		if (table instanceof JTable)
		{
			propertyTable = (JTable) table;
			propertyTable.setModel(properties);
			propertyTable.setTableHeader(null);
		}
		onInit();
		updateProperties();
		updateSize();
	}

	protected void onInit()
	{
	}

	/** The label of a frame's component: a skin label, which is a panel, shows one inside it. */
	private static JLabel labelOf(Object component)
	{
		if (component instanceof JLabel)
		{
			return (JLabel) component;
		}
		JLabel label = new JLabel();
		if (component instanceof JComponent)
		{
			JComponent panel = (JComponent) component;
			label.setFont(panel.getFont());
			label.setForeground(panel.getForeground());
			panel.setLayout(new BorderLayout());
			panel.add(label);
		}
		return label;
	}

	/** Shows the values of a dialog of properties. */
	protected void updateProperties()
	{
	}

	/** Fits the dialog to what it shows. */
	public void updateSize()
	{
	}

	/** Shows the value in the row of the name, added at the end when there is none yet. */
	protected void setPropertyValue(String name, String value)
	{
		for (int row = 0; row < properties.getRowCount(); row++)
		{
			if (name.equals(properties.getValueAt(row, 0)))
			{
				properties.setValueAt(value, row, 1);
				fitRow(row);
				return;
			}
		}
		properties.addRow(new Object[] {name, value});
		fitRow(properties.getRowCount() - 1);
	}

	/** An expanded row shows all the lines of its value, a collapsed one its first. */
	protected void setPropertyExpanded(String name, boolean expand)
	{
		if (expand)
		{
			expanded.add(name);
		}
		else
		{
			expanded.remove(name);
		}
		for (int row = 0; row < properties.getRowCount(); row++)
		{
			if (name.equals(properties.getValueAt(row, 0)))
			{
				fitRow(row);
			}
		}
	}

	private void fitRow(int row)
	{
		if (null == propertyTable)
		{
			return;
		}
		int lines = 1;
		if (expanded.contains(properties.getValueAt(row, 0)))
		{
			lines = String.valueOf(properties.getValueAt(row, 1)).split("\n", -1).length;
		}
		propertyTable.setRowHeight(row, lines * propertyTable.getRowHeight());
	}

	/** A size in bytes as it is read: bytes, KB or MB. */
	protected String formatFileSize(long size)
	{
		return Toolbox.bytesToDisplay(size, " bytes", " KB", " MB");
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

	/**
	 * A dialog of properties that is not enabled shows them read-only: its rows and the room below
	 * them take the pane's colour, and the window keeps taking input.
	 */
	public void setEnabled(boolean enabled)
	{
		if (null != propertyTable)
		{
			Color background = enabled ? propertyTable.getBackground() : getSkinContentPane().getBackground();
			((JComponent) propertyTable.getDefaultRenderer(Object.class)).setBackground(background);
			propertyTable.getParent().setBackground(background);
		}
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
