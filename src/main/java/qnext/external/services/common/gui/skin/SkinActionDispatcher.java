package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;

/**
 * Hands the application actions of a skin's components to a callback: a SkinApplicationCallback
 * whose action name is the skin's name, and a subclass turns the action's tokens into calls on its
 * callback.
 */
public abstract class SkinActionDispatcher extends SkinApplicationCallback {

	protected SkinCallback callback;

	public void setCallback(SkinCallback callback) {
		this.callback = callback;
	}

	/** The photo skins' name for setCallback: binds the receiver of the skin's actions. */
	public void bind(SkinCallback callback) {
		setCallback(callback);
	}

	public SkinCallback getCallback() {
		return callback;
	}

	@Override
	protected void handleAction(InstanceQuery query, Collection arguments) {
		dispatchAction(query, arguments);
	}

	@Override
	protected String getActionName() {
		return getSkinName();
	}

	/** Calls the callback for the action tokens of the component. */
	protected abstract void dispatchAction(InstanceQuery elementPath, Collection actionStrings);

	/** The name of the skin whose actions this dispatcher handles. */
	protected abstract String getSkinName();
}
