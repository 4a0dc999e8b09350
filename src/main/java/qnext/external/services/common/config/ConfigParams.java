package qnext.external.services.common.config;

/**
 * How a stored configuration is kept: the class of the settings object and the name of the XML
 * element it is written under.
 */
public class ConfigParams {

	private final Class configClass;
	private final String tagName;

	public ConfigParams(Class configClass, String tagName) {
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
