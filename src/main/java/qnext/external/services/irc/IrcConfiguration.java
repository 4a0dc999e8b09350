package qnext.external.services.irc;

import com.zalrelix.skin.Wizard;

import java.awt.Insets;

import javax.swing.JFrame;

import org.w3c.dom.Element;

import qnext.external.services.irc.qnext.config.IrcConfigWriter;
import qnext.external.services.irc.qnext.gui.qnext.common.KIRCZoneConfiguration;
import qnext.external.services.irc.qnext.gui.qnext.config.IrcPropertiesDialog;
import qnext.external.services.irc.qnext.gui.qnext.skin.ui.IrcStrings;
import qnext.external.services.irc.qnext.messages.MessageResources;
import qnext.external.services.lib.external.util.xml.XmlUtil;
import qnext.external.services.util.logging.ErrorLogger;
import qnext.services.DefaultConfiguration;
import qnext.services.api.SkinAPI;
import qnext.wizard.newzone.CreateWizard;

/**
 * The configuration of an IRC zone (PLIRCCFG): the zone's settings (KIRCZoneConfiguration), the
 * IRC server and channel above all, made in the new zone wizard, changed in the zone's properties
 * and kept as the zone's data, the XML of the settings.
 */
public class IrcConfiguration extends DefaultConfiguration {
	private KIRCZoneConfiguration settings;
	private IrcPropertiesDialog properties;

	public String getName() {
		return "IRC Configuration";
	}

	public String getIdentification() {
		return "PLIRCCFG";
	}

	public String getVersion() {
		return "1.00.00";
	}

	public boolean isMainService() {
		return true;
	}

	public boolean isSupportingService() {
		return false;
	}

	public boolean hasProperties() {
		return true;
	}

	public Insets getDefaultLocation() {
		return new Insets(0, 0, 100, 100);
	}

	/**
	 * Adds the texts of the IRC service to the skin, unless they are there, and makes them the
	 * service's messages; the owner is an object of the service's jar.
	 */
	static void loadTexts(SkinAPI skin, Object owner) {
		if (skin.getSkin().findStringTableEntry("IDS_IRCCLNT_DCCTRANSFER_DIALOG_TITLE", true) == null) {
			skin.loadSkinExtension(owner, "qnext/external/services/irc/PLIRC.xml", "qnext/external/services/irc");
		}
		MessageResources.create(skin.getSkin());
		IrcStrings.create(skin.getSkin());
	}

	/** The zone settings of the data, or empty ones; the texts of the skin must be there. */
	static KIRCZoneConfiguration read(String data) {
		KIRCZoneConfiguration settings = new KIRCZoneConfiguration();
		settings.loadDefaults();
		if (data != null && data.trim().startsWith("<")) {
			try {
				settings.readFromElement(XmlUtil.parse(data).getDocumentElement());
			} catch (Exception e) {
				ErrorLogger.log(e, ErrorLogger.LogLevel.WARNING);
			}
		}
		return settings;
	}

	private static String write(KIRCZoneConfiguration settings) {
		Element root = IrcConfigWriter.createRoot();
		settings.writeToElement(root);
		return IrcConfigWriter.toXml(root);
	}

	public boolean initializeConfiguration(javax.swing.JPanel layoutComponent, String data, String serverData) {
		super.initializeConfiguration(layoutComponent, data, serverData);
		loadTexts(api.skin, this);
		settings = read(data);
		return true;
	}

	public boolean showWizardConfiguration(Wizard wizard, CreateWizard parent) {
		loadTexts(api.skin, this);
		if (api.skin.getUtility().frameExists("PLIRCCFG_WIZARD")
				|| api.skin.loadSkinExtension(this, "qnext/external/services/irc/PLIRCCFG_WIZARD.xml", "qnext/external/services/irc") != null) {
			new IrcWizardPane(wizard, parent).initialize();
			return true;
		}
		return false;
	}

	/** The zone's server settings in the IRC properties dialog. */
	public void showProperties(JFrame frame) {
		loadTexts(api.skin, this);
		if (settings == null) {
			settings = read(data);
		}
		if (properties == null) {
			settings.saveToDirectory(api.getAccountPath());
			properties = new IrcPropertiesDialog(api.skin, frame, settings, null, null, null, null, new Runnable() {
				public void run() {
					data = write(settings);
				}
			});
		}
		properties.show();
	}

	public void saveConfiguration() {
		if (settings != null) {
			data = write(settings);
		}
		api.setData(data == null ? "" : data);
	}
}
