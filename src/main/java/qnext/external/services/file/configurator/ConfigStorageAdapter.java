/*
 * Lets the peer storage layer move KFSConfigStorage objects as strings. serialize hands the
 * storage to ConfigStorageFactory.serializeConfig, and deserialize builds a new storage from the
 * string with createStorage. The constructors differ only in the host object passed to
 * ServicePeer. Each one creates its own codec, which both directions depend on.
 */
package qnext.external.services.file.configurator;

import qnext.client.implement.PeerClient;
import qnext.client.implement.PeerConfiguration;
import qnext.client.implement.PeerService;
import qnext.external.services.common.store.PeerParams;
import qnext.external.services.common.store.ServicePeer;
import qnext.external.services.file.ConfigStorageFactory;
import qnext.services.DefaultLiveZoneExtension;
import qnext.wizard.newzone.CreateWizard;

/**
 * Marshals KFSConfigStorage to String and back.
 */
public class ConfigStorageAdapter extends ServicePeer
{
	private ConfigStorageFactory codec;

	public ConfigStorageAdapter (
		PeerClient l,
		PeerParams p,
		PeerParams a_params)
	{
		super (l, p, a_params);
		codec = new ConfigStorageFactory ( );
	}

	public ConfigStorageAdapter (
		PeerService zoneProxy,
		PeerParams peer,
		PeerParams a_params)
	{
		super (zoneProxy, peer, a_params);
		codec = new ConfigStorageFactory ( );
	}

	public ConfigStorageAdapter (
		PeerConfiguration zoneProxyConfig,
		PeerParams peer,
		PeerParams a_params)
	{
		super (zoneProxyConfig, peer, a_params);
		codec = new ConfigStorageFactory ( );
	}

	public ConfigStorageAdapter (
		CreateWizard zoneWizard,
		PeerParams peer,
		PeerParams a_params)
	{
		super (zoneWizard, peer, a_params);
		codec = new ConfigStorageFactory ( );
	}

	public ConfigStorageAdapter (
		DefaultLiveZoneExtension ext,
		PeerParams a_params)
	{
		super (ext, a_params);
		codec = new ConfigStorageFactory ( );
	}

	/**
	 * serialise
	 */
	@Override
	public String serialize (Object a_arg0, PeerParams a_params)
	{
		// Any other argument type throws ClassCastException. a_params is not used in either
		// direction.
		KFSConfigStorage container = (KFSConfigStorage)a_arg0;
		return codec.serializeConfig (container);
	}

	/**
	 * de-serialise
	 */
	@Override
	public Object deserialize (String a_arg0, PeerParams a_params)
	{
		return codec.createStorage (a_arg0);
	}
}
