package qnext.external.services.irc;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import qnext.services.DefaultServer;
import qnext.services.api.ResourceAPI;

/**
 * The IRC service of a zone (PLIRCSRV): the zone's members each connect to the IRC server and
 * channel the zone names, so the host relays nothing.
 */
public class IrcService extends DefaultServer {
	private ImageIcon icon;

	public IrcService() {
		try {
			icon = ResourceAPI.getImageIcon(getClass(), "service.png");
		} catch (Exception e) {
		}
	}

	public String getName() {
		return "IRC";
	}

	public String getIdentification() {
		return "PLIRCSRV";
	}

	public String getVersion() {
		return "1.00.00";
	}

	public String getClientIdentification() {
		return "PLIRCCLNT";
	}

	public String getClientVersion() {
		return "1.00.00";
	}

	public String getConfigurationIdentification() {
		return "PLIRCCFG";
	}

	public String getConfigurationVersion() {
		return "1.00.00";
	}

	public Icon getConfigurationIcon() {
		return icon;
	}

	public Icon getWizardIcon() {
		return icon;
	}

	public Icon getContactIcon() {
		return icon;
	}
}
