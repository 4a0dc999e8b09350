package qnext.external.services.common.config;

/**
 * A service part that holds the stored texts of its configuration: the data shared by server and
 * clients, the server's own data and the client's cookie. It is TextConfig under other names
 * (client-server data = setConfigText/getServiceText, server data = setServiceText/getConfigText,
 * cookie = client text); an implementation writes one set of names and the other set reaches it.
 */
public interface ConfigurableService extends TextConfig {

	default void setClientServerData(String data) {
		setConfigText(data);
	}

	default String getClientServerData() {
		return getServiceText();
	}

	default void setServerData(String data) {
		setServiceText(data);
	}

	default String getServerData() {
		return getConfigText();
	}

	default void setCookieData(String data) {
		setClientText(data);
	}

	default String getCookieData() {
		return getClientText();
	}

	default void setConfigText(String t) {
		setClientServerData(t);
	}

	default String getServiceText() {
		return getClientServerData();
	}

	default void setServiceText(String t) {
		setServerData(t);
	}

	default String getConfigText() {
		return getServerData();
	}

	default void setClientText(String t) {
		setCookieData(t);
	}

	default String getClientText() {
		return getCookieData();
	}
}
