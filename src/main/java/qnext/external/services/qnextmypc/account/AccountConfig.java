/*
 * Defines the singleton configuration node for the account page, supplying the skin component keys
 * and state keys used by AccountPanel and AccountDetailsGui. Each component key is the node's
 * dotted prefix followed by a fixed component path, and getSuffix and getServices supply the
 * section name and the service this node belongs to.
 */
package qnext.external.services.qnextmypc.account;

import qnext.external.services.common.ServiceBase;
import qnext.external.services.common.gui.configuration.panel.ConfigurationNodeBase;
import qnext.external.services.qnextmypc.MyPCApplicationInfo;

class AccountConfig
    extends ConfigurationNodeBase
{
    // users accont keys
    final String userNameLabel = getDottedPrefix()+"TextEdit.UserName";
    final String passwordLabel = getDottedPrefix()+"TextEdit.PassEnter";
    final String confirmPasswordLabel = getDottedPrefix()+"TextEdit.PassConfirm";
    final String emailLabel = getDottedPrefix()+"TextEdit.Email";

    /**
     * AccountPanel.applyAccess writes these state keys: the access state holds one of the two
     * values below, and the control key holds "true" or "false".
     */
    public static final String accessStateKey = "AccessState";
    public static final String fullAccessValue = "FullAccess";
    public static final String appAccessValue = "AppAccess";

    public static final String controlEnabledKey = "ControlEnabled";

	private static AccountConfig instance = null;

	private AccountConfig()
	{
	}

	/**
	 * Creates the instance lazily on first call; the lock makes callers on different threads share
	 * one instance.
	 */
	public static synchronized AccountConfig getInstance()
	{
		if (null == instance)
			instance = new AccountConfig();
		return instance;
	}

	protected ServiceBase getServices()
	{
		return MyPCApplicationInfo.getInstance();
	}

	protected String getSuffix()
	{
		return "Account";
	}
}
