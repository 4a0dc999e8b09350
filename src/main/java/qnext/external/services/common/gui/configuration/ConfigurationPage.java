package qnext.external.services.common.gui.configuration;

/**
 * What a container shows above a page: its header and its information line (null for none).
 */
public interface ConfigurationPage {

	public String getHeader();

	public String getInfo();
}
