/*
 * Shows and stores the server page of the IRC zone wizard. initialize finds the three text fields
 * in the wizard's skin frame and fills them from the wizard's current data. Next, Back and Finish
 * each write the fields back as zone settings XML before the wizard acts.
 */
package qnext.external.services.irc;

import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.Wizard;
import com.zalrelix.skin.WizardPane;

import org.w3c.dom.Element;

import qnext.external.services.irc.qnext.config.IrcConfigWriter;
import qnext.external.services.irc.qnext.gui.qnext.common.KIRCZoneConfiguration;
import qnext.wizard.newzone.CreateWizard;

/**
 * The page of the new zone wizard for an IRC zone: the IRC server (host and port) and the channel
 * the zone's members join. They become the zone's settings.
 */
public class IrcWizardPane extends WizardPane {
	private final Wizard wizard;
	private final CreateWizard createWizard;
	private InstanceTextField host, port, channel;

	public IrcWizardPane(Wizard wizard, CreateWizard createWizard) {
		super(wizard);
		this.wizard = wizard;
		this.createWizard = createWizard;
	}

	private InstanceTextField field(String tag) {
		return (InstanceTextField) wizard.getSkinFrame().getSkinContentPane()
				.findComponent(Wizard.convertComponentForChild("PLIRCCFG_WIZARD." + tag), InstanceTextField.class);
	}

	public void initialize() {
		wizard.setWizardPane("PLIRCCFG_WIZARD", this);
		wizard.setControlStates(true, true, true, false);
		host = field("Host");
		port = field("Port");
		channel = field("Channel");
		// Empty or missing values show defaults: no host, no channel, and port 6667.
		KIRCZoneConfiguration settings = IrcConfiguration.read(createWizard.getData());
		host.setText(value(settings, "host", ""));
		port.setText(value(settings, "port", "6667"));
		channel.setText(value(settings, "defaultchannel", ""));
	}

	private static String value(KIRCZoneConfiguration settings, String key, String def) {
		String value = settings.getProperties().getProperty(key);
		return value == null || value.length() == 0 ? def : value;
	}

	private void store() {
		// Rereads the wizard data so that settings other than these three keys are kept. The
		// fields' text is trimmed, so ' #go ' is stored as '#go'.
		KIRCZoneConfiguration settings = IrcConfiguration.read(createWizard.getData());
		settings.getProperties().setProperty("host", host.getText().trim());
		settings.getProperties().setProperty("port", port.getText().trim());
		settings.getProperties().setProperty("defaultchannel", channel.getText().trim());
		Element root = IrcConfigWriter.createRoot();
		settings.writeToElement(root);
		createWizard.setData(IrcConfigWriter.toXml(root));
	}

	public void processNext() {
		store();
		createWizard.performNext();
	}

	public void processBack() {
		store();
		createWizard.performBack();
	}

	/**
	 * Finish only stores the fields; there is no wizard step to perform.
	 */
	public void processFinish() {
		store();
	}
}
