package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.InstanceQuery;

import java.awt.Color;

import javax.swing.JComponent;

/**
 * The components of a skinned view, a SkinComponentBase: its skin file (getSkinFile, under
 * getResourceBase) holds the frame named by its tag prefix, and a subclass looks its components
 * up by their tags in initComponents, which runs once the frame is there.
 */
public abstract class SkinModel extends SkinComponentBase {

	/** The context of the component (SkinComponentBase.context). */
	protected final SkinContext skinContext = context;

	/** Looks the components up; nothing here. */
	protected void initComponents() {
	}

	@Override
	protected void onInitialized() {
		initComponents();
	}

	/** The prefix of the tags of the skin's components, which is also the frame's name. */
	public abstract String getTagPrefix();

	/** The folder of the skin's resources. */
	public abstract String getResourceBase();

	/** The file of the skin, in its resource folder. */
	public abstract String getSkinFile();

	/** The skin's keys, or null when it has none. */
	public abstract SkinCustomizer getCustomizer();

	@Override
	public SkinBase createDelegate() {
		return getCustomizer();
	}

	public String getTitle() {
		return getResourceBase();
	}

	public String getTitleKey() {
		return getSkinFile();
	}

	public String getDescription() {
		return getTagPrefix();
	}

	/** The skin's selection color. */
	protected Color getHighlightColor() {
		return getSelectionColor();
	}

	/** The content of the view. */
	public JComponent getComponent() {
		return getContentComponent();
	}

	/** The container whose focus order the view sets: its content. */
	public JComponent getFocusContainer() {
		return getContentComponent();
	}

	/** The component of the tag in the frame. */
	public InstanceQuery findComponent(String tag) {
		return findComponent2(tag);
	}
}
