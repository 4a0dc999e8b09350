package qnext.external.services.base.ui.skin;

import qnext.external.services.base.ServiceBase;

/**
 * The key names of a skinned panel's components, commands and listeners. They start with the name
 * of the service part the panel belongs to: its configuration (type 1), its client (type 2) or,
 * for any other type, the service itself.
 */
public abstract class ComponentKeys {

	public static final int TYPE_CONFIG = 1;
	public static final int TYPE_CLIENT = 2;

	private final String componentPrefix;
	private final String commandPrefix;
	private final String listenerPrefix;

	/**
	 * Calls getService() while the object is being built, so an override must not use the
	 * subclass's fields.
	 */
	protected ComponentKeys(int type) {
		String name;
		if (TYPE_CONFIG == type) {
			name = getService().getConfigName();
		} else if (TYPE_CLIENT == type) {
			name = getService().getClientName();
		} else {
			name = getService().getServiceId();
		}
		// For the Go client: "PLGOCLNT.", "PLGOCLNT.Command." and "PLGOCLNT.Listener.".
		componentPrefix = name + ".";
		commandPrefix = componentPrefix + "Command.";
		listenerPrefix = componentPrefix + "Listener.";
	}

	/** The service whose part names the keys. */
	protected abstract ServiceBase getService();

	public String getComponentPrefix() {
		return componentPrefix;
	}

	public String getCommandPrefix() {
		return commandPrefix;
	}

	public String getListenerPrefix() {
		return listenerPrefix;
	}
}
