package qnext.external.services.common.store;

import qnext.client.implement.PeerClient;
import qnext.client.implement.PeerConfiguration;
import qnext.client.implement.PeerService;
import qnext.external.services.common.config.TextConfig;
import qnext.services.DefaultLiveZoneExtension;
import qnext.wizard.newzone.CreateWizard;

/**
 * Keeps a service's configuration objects in the texts that the client stores for the service, the
 * way the jukebox's ConfigBinder does: the configuration (shared by server and clients), the
 * service's own and the client's own, each written by serialize and read back by deserialize.
 */
public abstract class ServicePeer {

	private final TextConfig target;
	private PeerParams config;
	private PeerParams service;
	private PeerParams client;
	private Object configValue;
	private Object serviceValue;
	private Object clientValue;

	public ServicePeer(PeerClient target, PeerParams config, PeerParams client) {
		this((Object) target);
		this.config = config;
		this.client = client;
	}

	public ServicePeer(PeerService target, PeerParams config, PeerParams service) {
		this((Object) target);
		this.config = config;
		this.service = service;
	}

	public ServicePeer(PeerConfiguration target, PeerParams config, PeerParams service) {
		this((Object) target);
		this.config = config;
		this.service = service;
	}

	public ServicePeer(CreateWizard target, PeerParams config, PeerParams service) {
		this((Object) target);
		this.config = config;
		this.service = service;
	}

	public ServicePeer(DefaultLiveZoneExtension target, PeerParams config) {
		this((Object) target);
		this.config = config;
	}

	private ServicePeer(Object target) {
		this.target = (TextConfig) target;
	}

	public abstract String serialize(Object value, PeerParams params);

	public abstract Object deserialize(String text, PeerParams params);

	/** Reads the stored objects that this kind of target has. */
	public void initialize() {
		if (target instanceof PeerClient) {
			configValue = read(config, target.getServiceText());
			clientValue = read(client, target.getClientText());
		} else if (target instanceof PeerConfiguration || target instanceof CreateWizard || target instanceof PeerService) {
			serviceValue = read(service, target.getConfigText());
			configValue = read(config, target.getServiceText());
		} else if (target instanceof DefaultLiveZoneExtension) {
			configValue = read(config, target.getServiceText());
		}
	}

	private Object read(PeerParams params, String text) {
		return (null == params) ? null : deserialize(text, params);
	}

	/** Writes the objects back into the texts this kind of target keeps. */
	public void save() {
		if (target instanceof PeerClient) {
			if (null != client) {
				target.setClientText(serialize(clientValue, client));
			}
		} else if (target instanceof PeerConfiguration || target instanceof CreateWizard) {
			if (null != service) {
				target.setServiceText(serialize(serviceValue, service));
			}
			if (null != config) {
				target.setConfigText(serialize(configValue, config));
			}
		} else if (target instanceof DefaultLiveZoneExtension && null != config) {
			target.setConfigText(serialize(configValue, config));
		}
	}

	/** The service's own configuration when it has one, else the shared one. */
	public Object readConfiguration() {
		return (null != service) ? serviceValue : configValue;
	}

	/** Sets the object readConfiguration gives, to be written by save. */
	public void writeConfiguration(Object value) {
		if (null != service) {
			serviceValue = value;
		} else {
			configValue = value;
		}
	}

	public Object getConfigValue() {
		return configValue;
	}

	public void setConfigValue(Object value) {
		configValue = value;
	}

	public Object getServiceValue() {
		return serviceValue;
	}

	public void setServiceValue(Object value) {
		serviceValue = value;
	}

	public Object getClientValue() {
		return clientValue;
	}

	public void setClientValue(Object value) {
		clientValue = value;
	}
}
