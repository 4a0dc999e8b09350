/*
 * Client graph that always builds and, once built, opens a viewer on itself. The constructor
 * registers the region representer class. onGraphBuilt then creates the viewer through the local
 * environment, hands it this graph and its dynamic filter, and subscribes it to update and select
 * events. Only then does it start the viewer.
 */
package qnext.external.services.sphoto.viewer.model;

import qnext.external.services.common.data.representer.ClientGraph;
import qnext.external.services.sphoto.viewer.Roi2DRepresenter;
import qnext.external.services.sphoto.viewer.gui.ViewerGui;

public class ViewBuildGraph
extends ClientGraph {

	private ViewerGui view;

	///////////////////////////////////////////////////
	// Construct
	///////////////////////////////////////////////////
	
	public ViewBuildGraph(Class type) {
		super(type);
		addRepresenterClass(new Roi2DRepresenter().getClass());
	}

	///////////////////////////////////////////////////
	// Override Filter
	///////////////////////////////////////////////////
	
	@Override
	public boolean shouldBuildGraph() {
		return true;
	}
	
	@Override
	protected void onGraphBuilt() {
		// the viewer of the graph's registry, which the client made and its parts look up
		view = (ViewerGui) getLocalEnvironment().createInstance(ViewerGui.class);
		view.setViewMode(1);
		view.setBuildGraph(this);
		view.setDynamicFilter(getDynamicFilter());
		getUpdateListeners().add(view);
		getSelectListeners().add(view);
		view.startViewer();
	}
	
}
