package qnext.external.services.common.gui.skin;

import qnext.external.services.common.ServiceBase;

/**
 * The skin of a form that a shared library offers every service; its resources come from the
 * library's provider.
 */
public abstract class BaseSkin extends SkinDefinition {

	protected BaseSkin(int location) {
		super(location);
	}

	protected abstract ServiceBase getResourceProvider();

	protected final ServiceBase getSkin() {
		return getResourceProvider();
	}
}
