package qnext.external.services.common.gui.skin;

/**
 * A dialog of a service built from a skinned view: m_viewComp holds the view's container.
 */
public class SkinDialogComponent {
	protected SkinContainer m_viewComp;

	public void setDialogVisible(boolean visible) {
		m_viewComp.setVisible(visible);
	}

	public boolean isDialogVisible() {
		return m_viewComp.isVisible();
	}

	public void dispose() {
		m_viewComp.dispose();
	}
}
