package qnext.external.services.jukebox.configurator.base;

import java.util.Hashtable;

import qnext.external.services.common.gui.skin.SkinBinding;
import qnext.external.services.common.gui.skin.SkinStateBase;
import qnext.services.api.SkinAPI;

/**
 * Handler association for the KJB Configurator
 * objects which can be configured at runtime via the API
 */
public abstract class ConfigVisitor implements SkinBinding {

	//! The skin API taken from the context.
	protected SkinAPI api;

	//! modified flag
	protected boolean modified = false;

	//! skin state this visitor works on
	protected SkinStateBase context;

	/**
	 * context must not be null. The skin API is read once here, so later changes on the context
	 * are not seen.
	 */
	protected ConfigVisitor(SkinStateBase context) {
		api = context.getSkinApi();
		this.context = context;
	}

	/**
	 * Applies the values of a config panel; does nothing by default.
	 *
	 * @param values the panel values
	 */
	public void apply(Hashtable values) {

	}

	/**
	 * @return true if modified
	 */
	public boolean isModified() {
		// Starts false and is never set in this class.
		return modified;
	}

}
