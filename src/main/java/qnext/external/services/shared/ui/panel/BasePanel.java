package qnext.external.services.shared.ui.panel;

import qnext.external.services.base.ui.skin.SkinPanel;
import qnext.external.services.ui.swing.service.ServiceContext;
import qnext.services.api.SkinAPI;

/**
 * A panel that shows a skinned form: the builder is the form, which the subclass fills with its
 * host panel and listeners before the content is refreshed.
 */
public abstract class BasePanel implements PanelListener, ServiceContext {

	protected SkinPanel builder;

	public SkinPanel getContentPanel() {
		return builder;
	}

	public SkinAPI getServicesApi() {
		return builder.getSkinApi();
	}

	/** The text of a string id of the form's service. */
	public abstract String resolveString(Integer id);

	public void reset() {
		builder.reset();
	}

	/** Resets the panel and takes the form off its host. */
	public void close() {
		reset();
		builder.close();
	}
}
