package qnext.external.services.irc.qnext.gui.qnext.common;

import qnext.external.services.common.ServiceBase;
import qnext.external.services.common.gui.skin.SkinDefinition;
import qnext.external.services.irc.qnext.config2.IrcConfig;

/**
 * The skin of a form of the IRC service: the frame "PLIRCCFG.&lt;name&gt;" of a settings form, or
 * "PLIRCCLNT.&lt;name&gt;" of a form of the client, in the skin extension of its part,
 * qnext/external/services/irc/PLIRCCFG.xml or PLIRCCLNT.xml.
 */
public class IrcFormSkin extends SkinDefinition {
	private final String name;

	public IrcFormSkin(int location, String name) {
		super(location);
		this.name = name;
	}

	/** A settings form. */
	public IrcFormSkin(String name) {
		this(ServiceBase.LOCATION_CONFIG, name);
	}

	protected ServiceBase getSkin() {
		return IrcConfig.getInstance();
	}

	protected String getDialogName() {
		return name;
	}
}
