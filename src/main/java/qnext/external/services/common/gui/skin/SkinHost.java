package qnext.external.services.common.gui.skin;

import qnext.external.services.common.gui.Viewer;
import qnext.services.api.SkinAPI;

/**
 * Interface for host/container classes with skin support
 */
public interface SkinHost extends Viewer {
	/**
	 * Returns the SkinAPI.
	 * 
	 * @return the skinAPI
	 */
	SkinAPI getSkinAPI();
	
	/**
	 * Returns the current model.
	 * 
	 * @return the skinModel
	 */
	SkinModel getSkinModel();

	/**
	 * Returns the current localized string for the identifier.
	 * 
	 * @param id the string ID
	 * @return the string
	 */
	public String getSkinString(final Integer id);

	/**
	 * Returns the GUI configuration.
	 * 
	 * @return the configuration
	 */
	public GuiConfiguration getConfiguration();

	/**
	 * Sets the GUI configuration.
	 * 
	 * @param uiConfiguration the uiConfig
	 */
	public void setConfiguration(final GuiConfiguration uiConfiguration);
	
	/**
	 * Returns the current set presenter.
	 * 
	 * @return the presenter instance
	 */
	public SkinContext getPresenter();
}
