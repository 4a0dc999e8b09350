/*
 * Configuration side of the chat plugin. It shows a ChatPanel on skin frame 2 as a preview, with
 * every control disabled so nothing can be typed or clicked. Settings are parsed from the title
 * argument. Initialization fails when they do not parse or the panel cannot be built.
 * closeConfiguration removes the layout component from that same frame, and saveConfiguration
 * hands the stored data back unchanged.
 */
package qnext.external.services.chat;

import com.zalrelix.skin.Wizard;

import java.awt.Insets;

import javax.swing.JPanel;

import qnext.services.DefaultConfiguration;
import qnext.wizard.newzone.CreateWizard;

/**
 * Implementation of a sample chat configuration service plugin.
 */
public class ChatConfiguration extends DefaultConfiguration {
	/**
	 * Component used for displaying the chat.
	 */
	ChatPanel chatPanel = null;

	/**
	 * Settings used for global client responses.
	 */
	ChatSkinParser.ChatSettings settings = null;

	protected static final String RESOURCE_PATH = "qnext/external/services/chat";

	public String getName() {
		return "Chat Configuration";
	}

	public String getIdentification() {
		return "PLCHTCFG";
	}

	public String getVersion() {
		return "1.00.00";
	}

	public Insets getDefaultLocation() {
		return new Insets(80, 1, 19, 98);
	}

	/**
	 * Returns false when settings are null, in which case no panel is created, or when building
	 * the panel throws.
	 */
	public boolean initializeConfiguration(JPanel panel, String title, String data) {
		super.initializeConfiguration(panel, title, data);
		settings = new ChatSkinParser().parse(title);
		if (settings != null) {
			try {
				chatPanel = new ChatPanel(api.skin.getSkinFrame(2), panel, api.skin);
				chatPanel.transcript.setEnabled(false);
				chatPanel.userList.setEnabled(false);
				chatPanel.inputField.setEnabled(false);
				chatPanel.focusTarget.setEnabled(false);
				chatPanel.optionsButton.setEnabled(false);
				panel.setOpaque(false);
				panel.validate();
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
		}
		return settings != null;
	}

	public void closeConfiguration() {
		super.closeConfiguration();
		api.skin.getUtility().removeChildTemplate(api.skin.getSkinFrame(2), layoutComponent);
	}

	public void saveConfiguration() {
		api.setData(data);
	}

	public boolean hasProperties() {
		return false;
	}

	public boolean isMainService() {
		return true;
	}

	public boolean isSupportingService() {
		return true;
	}

	public boolean showWizardConfiguration(Wizard wizard, CreateWizard parent) {
		return false;
	}

}
