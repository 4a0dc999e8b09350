package qnext.external.services.common.store;

import qnext.external.services.common.config.TextConfig;

/**
 * A configuration's texts under the names the configuration keeps them by: its data, the server's
 * data, and a third one it doesn't support. A ServicePeer reads and writes them as a TextConfig.
 */
public interface DataAccessor extends TextConfig {

	void setData(String data);

	String getData();

	void setServerData(String data);

	String getServerData();

	void setDataUnsupported(String data);

	String getDataUnsupported();

	default void setConfigText(String text) {
		setData(text);
	}

	default String getServiceText() {
		return getData();
	}

	default void setServiceText(String text) {
		setServerData(text);
	}

	default String getConfigText() {
		return getServerData();
	}

	default void setClientText(String text) {
		setDataUnsupported(text);
	}

	default String getClientText() {
		return getDataUnsupported();
	}
}
