/*
 * Asks the source for the "Name" property of its data type and passes property updates to a
 * supplied SourceListener. attach wires getInUpdateProperty and setOutSelectProperty through the
 * filter listener and then starts the component. Starting sends the selector the data type and the
 * property request. Updates arrive through PropertyUpdateListener and are forwarded only while the
 * component is started.
 */
package qnext.external.services.jukebox.client.component;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.CommandListener;
import qnext.external.services.common.data.interf.SourceListener;
import qnext.external.services.lib.framework.filter.FilterContext;
import qnext.external.services.lib.framework.filter.FilterListener;
import qnext.external.services.lib.framework.filter.FilterState;
import qnext.external.services.lib.framework.filter.StateMachine;
import qnext.external.services.lib.framework.filter.FilterStateMachine;
import qnext.external.services.lib.framework.filter.StatefulFilter;
import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;

public class PropertyComponent extends StatefulFilter {

	private class PropertyFilter extends FilterStateMachine {
		
		public PropertyFilter(final FilterContext context) {
			super(context);
		}

		@Override
		public FilterState getStartStatus() {

			String properties[] = {
					"Name"
			};
			
			// setOutSelectProperty must have supplied the selector before start, which attach
			// calls after wiring.
			propertySelector.handle(dataType);
			FilterMessage fm = new FilterMessage(properties);
			propertySelector.onCommand(fm);
			return super.getStartStatus();
		}

		@Override
		public FilterState getStopStatus() {
			return super.getStopStatus();
		}
	}
	
	private class PropertyUpdateListener implements SourceListener {
	
		@Override
		public void onProperty(final FilterMessage fm) {
	
			// Holding the machine's lock keeps forwarding from interleaving with start and stop;
			// updates that arrive when not started are dropped.
			synchronized(getMachine()) {
			
				if (false == isStarted()) {
					return;
				}

				// setPropertyListener must have been called before updates arrive.
				propertyListener.onProperty(fm);
			}
		}
	}

	private Duid dataType;
	private CommandListener propertySelector;
	private SourceListener inUpdateProperty;
	private SourceListener propertyListener;

	public PropertyComponent(Duid dataType) {
		super();
		inUpdateProperty = new PropertyUpdateListener();
		
		this.dataType = dataType;
	}

	public void setPropertyListener(SourceListener propertyListener) {
		this.propertyListener = propertyListener;
	}

	/**
	 * Wiring names the getter and setter as strings, so renaming getInUpdateProperty or
	 * setOutSelectProperty breaks the connection.
	 */
	public void attach() {
	
		FilterListener listener = getListener();
		listener.invoke(this, "getInUpdateProperty",
			"setOutSelectProperty");
		listener.matches(this);
		start();
	}

	public void detach() {
		getListener().accepts(this);	
	}

	@Override
	protected StateMachine createMachine() {
		return new PropertyFilter(this);
	}	

	public void setOutSelectProperty(final CommandListener propertySelector) {
		this.propertySelector = propertySelector;
	}

	public SourceListener getInUpdateProperty() {
		return inUpdateProperty;
	}

	public Duid getDataType() {
		
		return dataType;
	}
}
