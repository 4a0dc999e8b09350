package qnext.external.services.base.ui.skin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.zalrelix.skin.SkinWindow;

/**
 * Base of a game's options panel: the frames and listeners it is built from are added to its
 * builder, build() loads its components, and a subclass finds them by their skin keys.
 */
public abstract class ConfigPanel {

	private final List builder = new ArrayList();

	/** The folder of the panel's skin resources. */
	public abstract String getResourcePath();

	/** The name of the panel's skin file in that folder. */
	public abstract String getConfigFileName();

	/** The parts the panel is built from: its skin windows and listeners. */
	public List getBuilder() {
		return builder;
	}

	/** True for a panel that is a dialog's whole content. */
	public abstract boolean isRoot();

	/** The keys the panel's components are found by. */
	public abstract ConfigKeys getConfigKeys();

	/** Forgets the parts the panel was built from. */
	public void dispose() {
		builder.clear();
	}

	public void build() {
		loadComponents();
	}

	/** Looks up the components; a subclass looks up its own after this one. */
	protected void loadComponents() {
	}

	/** The component of that key in the panel's skin windows, or null. */
	protected Object findComponent(String key) {
		for (Iterator it = builder.iterator(); it.hasNext();) {
			Object part = it.next();
			if (part instanceof SkinWindow) {
				Object found = ((SkinWindow) part).findComponent(key);
				if (null != found) {
					return found;
				}
			}
		}
		return null;
	}
}
