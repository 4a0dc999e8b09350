/*
 * Keeps three configuration values, config, service and client, in step with text held by a target
 * that must implement TextConfig. Subclasses define the text format through serialize and
 * deserialize. loadAll and saveAll choose, from the concrete type of the target, which values to
 * read from or write to it. Each read or write does nothing when its parameter set is null, and
 * values change only through the setters or a read.
 */
package qnext.external.services.common.config;

import java.io.PrintStream;

import qnext.client.implement.PeerClient;
import qnext.client.implement.PeerConfiguration;
import qnext.client.implement.PeerService;
import qnext.external.services.common.base.AbstractConfiguration;
import qnext.services.DefaultLiveZoneExtension;
import qnext.wizard.newzone.CreateWizard;

public abstract class ConfigBinder {

	/**
	 * Set only by the private constructor, whose cast throws ClassCastException for a target that
	 * does not implement TextConfig; the instanceof checks below still test the concrete target
	 * types.
	 */
	private TextConfig target;

	/**
	 * A null parameter set turns its read and write into no-ops: the PeerClient constructor leaves
	 * service null, the others leave client null, and the DefaultLiveZoneExtension one leaves both
	 * null.
	 */
	private ConfigParams config;
	private ConfigParams service;
	private ConfigParams client;

	/**
	 * Deserialized values, null until read or set; a null value is handed to serialize unchanged.
	 */
	private Object configValue;
	private Object serviceValue;
	private Object clientValue;

	protected PrintStream log;

	
	public ConfigBinder(
		PeerClient target,
		ConfigParams config,
		ConfigParams client) {
		this(target);
		this.config = config;
		this.client = client;
	}


	public ConfigBinder(
		PeerService target,
		ConfigParams config,
		ConfigParams service) {
		this(target);
		this.config = config;
		this.service = service;
	}


	public ConfigBinder(
		PeerConfiguration target,
		ConfigParams config,
		ConfigParams service) {
		this(target);
		this.config = config;
		this.service = service;
	}

	public ConfigBinder(
		CreateWizard target,
		ConfigParams config,
		ConfigParams service) {
		this(target);
		this.config = config;
		this.service = service;
	}


	public ConfigBinder(
		DefaultLiveZoneExtension target_,
		ConfigParams config) {
		this(target_);
		this.config = config;
	}


	private ConfigBinder(Object o) {
		this.target = (TextConfig) o;
	}


	protected Object getTarget() {
		return target;
	}


	public abstract String serialize(Object c, ConfigParams p);


	public abstract Object deserialize(String s, ConfigParams p);




	// service bind

	protected void writeService() {
		if (null == service)
			return;
		// The value is always serialized, but only PeerConfiguration and CreateWizard targets
		// receive the text.
		final String text = serialize(serviceValue, service);
		if (target instanceof PeerConfiguration || target instanceof CreateWizard)
			target.setServiceText(text);
	}


	protected void readService() {
		if (null == service)
			return;
		// For a target kind not listed, s stays null and deserialize decides what a missing text
		// yields; the held value is replaced either way.
		String s = null;
		if (target instanceof PeerConfiguration
			|| target instanceof CreateWizard
			|| target instanceof PeerService)
			s = target.getConfigText();
		serviceValue = deserialize(s, service);
	}


	public Object getServiceValue() {
		return serviceValue;
	}

	/** The zone's own configuration: the value of the service parameters. */
	public Object getZoneConfiguration() {
		return getServiceValue();
	}

	/** The configuration the zone's server and clients share: the value of the config parameters. */
	public Object getClientServerZoneConfiguration() {
		return getConfigValue();
	}


	public void setServiceValue(Object c) {
		serviceValue = c;
	}


	// client bind

	protected void writeClient() {
		if (null == client)
			return;
		final String text = serialize(clientValue, client);
		// Only a PeerClient target receives client text.
		if (target instanceof PeerClient)
			target.setClientText(text);
	}


	protected void readClient() {
		if (null == client)
			return;
		String s = null;
		if (target instanceof PeerClient)
			s = target.getClientText();
		clientValue = deserialize(s, client);
	}


	public Object getClientValue() {
		return clientValue;
	}


	public void setClientValue(Object c) {
		clientValue = c;
	}


	// config bind

	protected void writeConfig() {
		if (null == config)
			return;
		final String text = serialize(configValue, config);
		if (target instanceof PeerConfiguration
			|| target instanceof CreateWizard
			|| target instanceof DefaultLiveZoneExtension)
			target.setConfigText(text);
	}


	protected void readConfig() {
		if (null == config)
			return;
		String s = null;
		// All five target kinds are accepted here, so only a target of some other type passes null
		// to deserialize.
		if (target instanceof PeerClient
			|| target instanceof PeerConfiguration
			|| target instanceof CreateWizard
			|| target instanceof PeerService
			|| target instanceof DefaultLiveZoneExtension)
			s = target.getServiceText();
		configValue = deserialize(s, config);
	}


	public Object getConfigValue() {
		return configValue;
	}


	public void setConfigValue(Object c) {
		configValue = c;
	}


	// aggregations

	public void loadAll() {
		// PeerClient reads config before client, and the configuration targets read service before
		// config; a target matching no branch loads nothing.
		if (target instanceof PeerClient) {
			readConfig();
			readClient();
		}
		else if (target instanceof PeerConfiguration
			|| target instanceof CreateWizard
			|| target instanceof PeerService) {
			readService();
			readConfig();
		}
		else if (target instanceof DefaultLiveZoneExtension
			) {
			readConfig();
		}
	}


	public void saveAll() {
		// A PeerClient saves only its client value, and a PeerService target, though loaded above,
		// saves nothing.
		if (target instanceof PeerClient) {
			writeClient();
		}
		else if (target instanceof PeerConfiguration
			|| target instanceof CreateWizard) {
			// refreshPanel runs before either value is serialized, and only for targets that are
			// also AbstractConfiguration.
			if (target instanceof AbstractConfiguration)
				((AbstractConfiguration) target).refreshPanel();
			writeService();
			writeConfig();
		}
		else if (target instanceof DefaultLiveZoneExtension) {
			writeConfig();
		}
	}

}
