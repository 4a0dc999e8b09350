package qnext.external.services.common.app.context;

import javax.swing.JComponent;
import javax.swing.JFrame;

import qnext.external.services.common.gui.skin.AbstractSkin;
import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.external.services.lib.framework.filter.BuildGraph;
import qnext.external.services.lib.framework.filter.BuildGraphFilter;
import qnext.external.services.lib.framework.filter.DynamicFilter;
import qnext.external.services.lib.framework.filter.Filter;
import qnext.services.api.SkinAPI;

/**
 * The context of the photo viewer's window: its skin context (the skin layout that the skin
 * loader puts into the window) and its filter, through which it takes part in the build graph.
 */
public abstract class ApplicationContext implements SkinContext, BuildGraphFilter {

	/** Loads the window's skin layout; set by the subclass when it builds its window. */
	protected SkinLoader skinLoader;

	private GuiConfiguration guiConfiguration;

	/** The window's filter: a BuildGraphFilter of the build graph. */
	protected abstract Filter getFilter();

	/** The component the window is shown in. */
	public abstract JComponent getRootComponent();

	private BuildGraphFilter graphItem() {
		return (BuildGraphFilter) getFilter();
	}

	public String getDbgName() {
		return graphItem().getDbgName();
	}

	public BuildGraph getBuildGraph() {
		return graphItem().getBuildGraph();
	}

	public void setBuildGraph(BuildGraph buildGraph) {
		graphItem().setBuildGraph(buildGraph);
	}

	public DynamicFilter getDynamicFilter() {
		return graphItem().getDynamicFilter();
	}

	public void setDynamicFilter(DynamicFilter dynamicFilter) {
		graphItem().setDynamicFilter(dynamicFilter);
	}

	public AbstractSkin getSkin() {
		return (null == skinLoader) ? null : skinLoader.getLayout();
	}

	public SkinAPI getSkinApi() {
		return (null == getSkin()) ? null : getSkin().getSkinApi();
	}

	public JFrame getFrame() {
		return (null == getSkin()) ? null : getSkin().getContext().getParentWindow();
	}

	public String getString(Integer id) {
		return getSkin().getContext().getString(id);
	}

	public GuiConfiguration getGuiConfiguration() {
		return guiConfiguration;
	}

	public void setGuiConfiguration(GuiConfiguration guiConfiguration) {
		this.guiConfiguration = guiConfiguration;
	}

	public void refreshLayout() {
		if (null != getSkin()) {
			getSkin().refreshLayout();
		}
	}

	public void destroy() {
		Disposer.dispose(getFilter());
		skinLoader = null;
		guiConfiguration = null;
	}
}
