package qnext.client.dialog2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import qnext.client.implement.PeerConfiguration;
import qnext.client.server.QNextServer;
import qnext.client.user.ServiceConnection;
import qnext.client.zone.ZoneContext;
import qnext.services.api.ConfigurationAPI;

/**
 * One service in the layout of an own zone: the service's configuration shows itself in the
 * pane. A press selects the pane (with Ctrl, toggles it), a drag moves the selection.
 */
public class InstanceContentPane extends JPanel implements InsetComponent, ConfigurationHolder
{
	private static final int EDGE = 4;

	private ZoneContext zone;
	private ServiceConnection service;
	private PeerConfiguration configuration = null;
	private boolean visual;
	private boolean selected = false;
	private boolean hidden = false;
	private int lastX, lastY;

	/**
	 * The configuration is a new instance of the given one, with its own API, so each pane edits
	 * only its service. visual is false for a service whose client shows nothing.
	 */
	public InstanceContentPane(ZoneContext zone, ServiceConnection service, PeerConfiguration prototype, boolean visual)
	{
		super(new BorderLayout());
		this.zone = zone;
		this.service = service;
		this.visual = visual;
		setOpaque(false);
		setBorder(new EmptyBorder(EDGE, EDGE, EDGE, EDGE));
		JPanel layoutComponent = new JPanel(new BorderLayout());
		layoutComponent.setOpaque(false);
		add(layoutComponent, BorderLayout.CENTER);
		if (prototype != null)
		{
			try
			{
				configuration = (PeerConfiguration)prototype.getClass().newInstance();
				configuration.setAPI(new ConfigurationAPI(this));
				configuration.initializeConfiguration(layoutComponent, service.getData(), service.getServerData());
			}
			catch (Throwable t)
			{
				t.printStackTrace();
				configuration = null;
			}
		}
		if (layoutComponent.getComponentCount() == 0)
			layoutComponent.add(new JLabel(service.getServiceName(), SwingConstants.CENTER), BorderLayout.CENTER);

		MouseAdapter mouse = new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				lastX = e.getXOnScreen();
				lastY = e.getYOnScreen();
				if (!selected || e.isControlDown())
					InstanceContentPane.this.zone.select(InstanceContentPane.this, e.isControlDown());
			}

			public void mouseDragged(MouseEvent e)
			{
				int width = Math.max(1, getParent().getWidth());
				int height = Math.max(1, getParent().getHeight());
				int dx = (e.getXOnScreen() - lastX) * 100 / width;
				int dy = (e.getYOnScreen() - lastY) * 100 / height;
				if (dx != 0 || dy != 0)
				{
					InstanceContentPane.this.zone.moveSelection(dx, dy);
					lastX += dx * width / 100;
					lastY += dy * height / 100;
				}
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	/** What the layout window needs to know of the pane's service. */
	public class Descriptor
	{
		public boolean hasProperties()
		{
			return configuration != null && configuration.hasProperties();
		}

		/** The class whose help is shown for the pane. */
		public Class getHelpClass()
		{
			return configuration != null ? configuration.getClass() : null;
		}
	}

	public Descriptor getDescriptor()
	{
		return new Descriptor();
	}

	public QNextServer getServer()
	{
		return zone.getServer();
	}

	public ServiceConnection getConfigurationData()
	{
		return service;
	}

	public boolean isVisual()
	{
		return visual;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean value)
	{
		selected = value;
		repaint();
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public void setHidden(boolean value)
	{
		hidden = value;
		setVisible(!value);
	}

	/** Shows the configuration's properties; false when it has none. */
	public boolean showProperties(JFrame frame)
	{
		if (!getDescriptor().hasProperties())
			return false;
		configuration.showProperties(frame);
		return true;
	}

	public void save()
	{
		if (configuration != null)
			configuration.saveConfiguration();
	}

	public void close()
	{
		if (configuration != null)
			configuration.closeConfiguration();
	}

	protected void paintBorder(Graphics g)
	{
		if (!selected && !zone.isBorderVisible())
			return;
		g.setColor(selected ? zone.getServer().skin.resolveColor("Zone.Layout.Selection.Color", Color.BLUE) : Color.GRAY);
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		if (selected)
			g.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
	}
}
