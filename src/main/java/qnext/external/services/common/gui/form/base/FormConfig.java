package qnext.external.services.common.gui.form.base;

import qnext.external.services.common.ServiceBase;
import qnext.external.services.common.gui.skin.SkinDefinition;

/**
 * The skin of a settings form of a service: its frame, named after the service's configuration
 * part and the form's skin name.
 */
public abstract class FormConfig extends SkinDefinition {

	protected FormConfig() {
		super(ServiceBase.LOCATION_CONFIG);
	}

	protected abstract String getSkinName();

	protected String getDialogName() {
		return getSkinName();
	}
}
