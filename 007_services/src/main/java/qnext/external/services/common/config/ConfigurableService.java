package qnext.external.services.common.config;

/**
 * A service part that holds the stored texts of its configuration: the data shared by server and
 * clients, the server's own data and the client's cookie.
 */
public interface ConfigurableService {

	void setClientServerData(String data);

	String getClientServerData();

	void setServerData(String data);

	String getServerData();

	void setCookieData(String data);

	String getCookieData();
}
