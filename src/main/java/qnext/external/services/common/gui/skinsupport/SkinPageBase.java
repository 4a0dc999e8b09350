package qnext.external.services.common.gui.skinsupport;

import com.zalrelix.skin.SkinWindow;

import qnext.services.api.SkinAPI;

/**
 * A skin page: a screen built from one frame of a skin extension, named after its layout. The page
 * is its own view: it takes the skin API and the handler of its components' actions, and binds
 * its components once the frame is realized.
 */
public abstract class SkinPageBase extends SkinScreen {

	public abstract GuiKeys getSkinLayout();

	public abstract String getXmlFileName();

	/** The view of this page, which is the page itself. */
	public SkinPageBase createView() {
		return this;
	}

	public void setSkinApi(SkinAPI skinApi) {
		context.setSkinAPI(skinApi);
	}

	/** The handler that receives the actions of the page's components. */
	public void setActionHandler(FrameHelper handler) {
		context.setCallback(handler);
	}

	public GuiKeys getKeys() {
		return getSkinLayout();
	}

	public GuiKeys getLayoutItem() {
		return getSkinLayout();
	}

	/** The frame the page is built from. */
	public String getLabel() {
		return getBaseName();
	}

	public String getSubName() {
		return getXmlFileName();
	}

	public SkinWindow getSkinView() {
		return getContentPane();
	}

	protected void onInit() {
		bindComponents();
	}

	/** Finds the page's components once its frame is realized. */
	protected void bindComponents() {
	}

	/** Lays the page out again and repaints it, after its states changed. */
	public void refresh() {
		SkinWindow view = getSkinView();
		view.resizeComponents();
		view.repaint();
	}

	public int getOrder() {
		return 0;
	}
}
