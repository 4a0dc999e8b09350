package qnext.external.services.irc.qnext.gui.qnext.config;

import qnext.external.services.common.gui.skin.SkinContainer;
import qnext.external.services.common.gui.skin.SkinNode;
import qnext.services.api.SkinAPI;

/**
 * Base of a page of the IRC settings: built with the skin API, initialized once shown, told to
 * commit its values into the configuration it edits, and disposed when closed.
 */
public abstract class BaseGui {

	protected final SkinAPI skinApi;
	/** The form of the page, and the container that shows it (named skin, skinView or context by the pages). */
	protected SkinNode panel;
	protected SkinNode view;
	protected SkinContainer skin;
	protected SkinContainer skinView;
	protected SkinContainer context;
	/** The settings object the page edits; set by the settings dialog. */
	protected Object configuration;
	private boolean initialized;

	protected BaseGui(SkinAPI skinApi) {
		this.skinApi = skinApi;
	}

	/** The form of the page. */
	public SkinNode getPanel() {
		return panel != null ? panel : view;
	}

	public void setConfiguration(Object configuration) {
		this.configuration = configuration;
	}

	public Object getConfiguration() {
		return configuration;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void initialize() throws Exception {
		initialized = true;
	}

	public void init() throws Exception {
		initialize();
	}

	/** Shows the configuration's values again. */
	public void reload() {
	}

	/** Writes the page's values into the configuration. */
	public void commit() throws IllegalStateException {
		if (null == configuration) {
			throw new IllegalStateException("No configuration to commit to");
		}
	}

	public void applySettings() throws IllegalStateException {
		commit();
	}

	public void dispose() {
		initialized = false;
		configuration = null;
	}

	public void destroy() {
		dispose();
	}
}
