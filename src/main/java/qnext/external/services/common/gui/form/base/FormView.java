package qnext.external.services.common.gui.form.base;

import com.zalrelix.skin.InstanceQuery;

import qnext.external.services.common.gui.skin.SkinContainer;
import qnext.external.services.common.gui.skin.SkinDefinition;

/**
 * A settings form shown as a dialog: it binds its components once its frame is built; its title
 * is the dialog's.
 */
public abstract class FormView implements SkinContainer.Form {
	private SkinContainer container;
	private boolean bound;

	protected abstract SkinDefinition getSkinLook();

	public SkinDefinition getSkinDefinition() {
		return getSkinLook();
	}

	public SkinContainer getContainer() {
		if (container == null) {
			container = new SkinContainer(getSkinLook(), this);
		}
		return container;
	}

	public void build() {
		getContainer().build();
		if (!bound) {
			bound = true;
			bindComponents();
		}
	}

	/** Finds the form's components; once, after the frame is built. */
	protected void bindComponents() {
	}

	public InstanceQuery findComponent(String key) {
		return getContainer().findComponent(key);
	}

	public String getTitle() {
		return getContainer().getSkinFrame().getTitle();
	}
}
