package qnext.external.services.common.store;

/**
 * Names a stored configuration: the class of its object and the XML tag it is stored under.
 */
public class PeerParams {

	private final Class configClass;
	private final String tagName;

	public PeerParams(Class configClass, String tagName) {
		this.configClass = configClass;
		this.tagName = tagName;
	}

	public Class getConfigClass() {
		return configClass;
	}

	public String getTagName() {
		return tagName;
	}
}
