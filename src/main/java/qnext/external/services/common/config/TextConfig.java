/*
 * Getters and setters for the config, service and client texts that ConfigBinder loads and saves.
 */
package qnext.external.services.common.config;

public interface TextConfig {
	public void setConfigText(String t);
	public String getServiceText();
	public void setServiceText(String t);
	public String getConfigText();
	public void setClientText(String t);
	public String getClientText();
}
