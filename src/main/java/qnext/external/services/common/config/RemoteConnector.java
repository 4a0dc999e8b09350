package qnext.external.services.common.config;

import org.w3c.dom.Document;

import qnext.external.services.lib.external.util.xml.XmlPersistable;
import qnext.external.services.lib.external.util.xml.XmlUtil;

/**
 * The connector of a service part to the XML texts it holds: start reads the shared data into an
 * object of the client-server class and the server data into one of the server class (a
 * ConfigParams of null, or an empty text, gives no object); stop drops both.
 */
public class RemoteConnector implements Connector {

	private final ConfigurableService service;
	private final ConfigParams clientServerParams;
	private final ConfigParams serverParams;
	private Object clientConfiguration;
	private Object serverConfiguration;

	public RemoteConnector(ConfigurableService service, ConfigParams clientServerParams, ConfigParams serverParams) {
		this.service = service;
		this.clientServerParams = clientServerParams;
		this.serverParams = serverParams;
	}

	public void start() {
		clientConfiguration = read(service.getClientServerData(), clientServerParams);
		serverConfiguration = read(service.getServerData(), serverParams);
	}

	public void stop() {
		clientConfiguration = null;
		serverConfiguration = null;
	}

	public Object getClientConfiguration() {
		return clientConfiguration;
	}

	public void setClientConfiguration(Object configuration) {
		clientConfiguration = configuration;
	}

	public Object getServerConfiguration() {
		return serverConfiguration;
	}

	/** The object that the text holds under the tag of params; null when there is none. */
	static Object read(String text, ConfigParams params) {
		if (null == params || null == text || 0 == text.length()) {
			return null;
		}
		Document document = XmlUtil.parse(text);
		if (null == document || false == params.getTagName().equals(document.getDocumentElement().getNodeName())) {
			return null;
		}
		try {
			XmlPersistable configuration = (XmlPersistable) params.getConfigClass().newInstance();
			configuration.readFrom(document.getDocumentElement());
			return configuration;
		} catch (InstantiationException | IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
