package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.InstanceQuery;

import java.awt.Color;

import javax.swing.UIManager;

/**
 * A skinned form of a service, such as a page of its settings: it finds its components by their
 * keys once its frame is built, as a dialog or inside another window.
 */
public abstract class SkinNode implements SkinContainer.Form {
	private SkinContainer container;
	private boolean bound;

	/** The skin of the form. */
	protected abstract SkinDefinition getDefinition();

	/** Finds the form's components; called once, when its frame is built. */
	protected void initComponents() {
	}

	public SkinContainer getSkin() {
		if (container == null) {
			container = new SkinContainer(getDefinition(), this);
		}
		return container;
	}

	public SkinContainer createSkinView() {
		return getSkin();
	}

	public SkinContainer createContext() {
		return getSkin();
	}

	public SkinContainer createContainer() {
		return getSkin();
	}

	/** Builds the form's frame, unless it is built, and binds its components. */
	public void build() {
		getSkin().build();
		bind();
	}

	/** Binds the components of a form whose frame is built, once. */
	public void bind() {
		if (!bound) {
			bound = true;
			initComponents();
		}
	}

	public InstanceQuery findComponent(String key) {
		return getSkin().findComponent(key);
	}

	/** The colour of every second row of a skinned list, or null when the skin gives none. */
	public static Color getStripeColor() {
		return UIManager.getColor("List.Stripe");
	}
}
