package qnext.external.services.common.gui;

import com.zalrelix.skin.SkinFrame;

import java.util.Vector;

import javax.swing.JComponent;

import qnext.external.services.common.gui.skin.SkinContext;

/**
 * The components of a skin frame that a group, such as a status bar, works on, named by their
 * skin ids. Each name's component is looked up once, when the group is made.
 */
public abstract class NamedComponentGroup {

	protected final SkinFrame skinFrame;

	/** The components in the order of the names; null where the frame has no such component. */
	protected final Vector components = new Vector();

	private final String[] names;

	public NamedComponentGroup(SkinContext context, String names[]) {
		this(context.getSkinFrame(), names);
	}

	public NamedComponentGroup(SkinFrame skinFrame, String names[]) {
		this.skinFrame = skinFrame;
		this.names = names;
		for (int i = 0; i < names.length; i++) {
			components.add(createLabel(names[i]));
		}
	}

	/**
	 * The component of the frame with the skin id name, or null.
	 */
	public JComponent createLabel(String name) {
		return (JComponent) skinFrame.getSkinContentPane().findComponent(name);
	}

	/**
	 * The group's component of the name, or null for a name the group does not hold.
	 */
	public JComponent findComponent(String name) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name)) {
				return (JComponent) components.get(i);
			}
		}
		return null;
	}
}
