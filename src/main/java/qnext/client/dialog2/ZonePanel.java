package qnext.client.dialog2;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import qnext.client.server.QNextServer;
import qnext.client.user.Zone;
import qnext.client.zone.ZoneContext;

/**
 * A tab of the layout window: the layout of one of the user's own zones.
 */
public class ZonePanel extends JPanel
{
	private Zone zone;
	private ZoneContext context;

	public ZonePanel(QNextServer server, Zone zone)
	{
		super(new BorderLayout());
		this.zone = zone;
		setOpaque(false);
		context = new ZoneContext(server, zone);
		add(context.getZonePanel(), BorderLayout.CENTER);
	}

	public Zone getZone()
	{
		return zone;
	}

	public ZoneContext getContext()
	{
		return context;
	}

	/**
	 * A panel that is no longer active (its zone is being removed) leaves the layout without
	 * saving.
	 */
	public void setActive(boolean active)
	{
		if (!active)
		{
			context.setSaveOnClose(false);
			context.close();
		}
	}
}
