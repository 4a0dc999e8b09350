/*
 * Fills a ListView with rows from a list source in the filter graph and reports loading progress
 * to a PlaybackProgress display. attach wires getInUpdateList and setOutSelectList through the
 * filter listener and starts the component. Starting looks up the display and sends the selector
 * this component's data type and a request for "Name". Item events are applied under the state
 * machine's lock and only while started: a binding with index -1 carries a new total in its depth,
 * and every other binding is placed as a row and counted. updateProgress turns the loaded count
 * and the total into a fraction and trims surplus rows once a shrunk list is fully loaded.
 */
package qnext.external.services.jukebox.client.component;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.ListItemsEvent;
import qnext.external.services.common.data.interf.FilterCommandListener;
import qnext.external.services.common.data.interf.ListItemsListener;
import qnext.external.services.common.data.presenter.BindingInfo;
import qnext.external.services.common.data.treemodel.RootNode;
import qnext.external.services.common.gui.ListView;
import qnext.external.services.jukebox.client.gui.PlaybackProgress;
import qnext.external.services.lib.framework.filter.EnvironmentInterface;
import qnext.external.services.lib.framework.filter.FilterContext;
import qnext.external.services.lib.framework.filter.FilterListener;
import qnext.external.services.lib.framework.filter.FilterState;
import qnext.external.services.lib.framework.filter.StateMachine;
import qnext.external.services.lib.framework.filter.FilterStateMachine;
import qnext.external.services.lib.framework.filter.StatefulFilter;
import qnext.external.services.lib.framework.filter.FilterEvent.FilterMessage;

public class ListComponent extends StatefulFilter {

	private class ListUpdateListener implements ListItemsListener {

		@Override
		public void onListItems(final FilterMessage fm) {
	
			// Holding the machine's lock keeps item events from interleaving with start and stop;
			// events that arrive while not started are dropped.
			synchronized(getMachine()) {
		
				if (false == isStarted()) {
					return;
				}

				
				final ListItemsEvent ie = (ListItemsEvent) fm.getData();
				final BindingInfo[] items = ie.getItems();
				for (int i = 0; i < items.length; i++) {

					BindingInfo binding = items[i];
					final Duid id = binding.getPair().getDuid();

					final int index = binding.getIndex();
					// A header binding (index -1) resets the count. If its total is smaller than
					// the current one, previousTotal keeps the old value so rows can be trimmed
					// later: going from 10 to 6 sets previousTotal to 10.
					if (-1 == index) {

						if (binding.getDepth() < totalCount) {
							previousTotal = totalCount;
						}

						lastItem = binding;
						
						totalCount = binding.getDepth();
						loadedIds.clear();

						updateProgress();
						if (null != listController) {

							// Only a header for the root node moves the controller's position.
							if (RootNode.ROOT_DUID.equals(id)) {
								listController.setPosition(binding.getDepth());
							}
						}
					} else {

						if (null != listController) {
							// For ordinary rows, the total is read again as the controller's
							// position of the last header seen.
							totalCount = listController.positionOf(lastItem);
						}						
						
						// loadedIds is a set, so a duplicate Duid is counted once toward progress.
						loadedIds.add(id);
						if (null != itemCounter) {

							int offset;
							// The row is shifted by the category offset for this data type; if the
							// counter throws IllegalStateException, the row is not placed at all.
							try {

								offset = itemCounter.getOffset(getDataType());
								listView.setRow(binding, offset + index);
							} catch (final IllegalStateException e) {
							}
							
						} else {
							
							listView.setRow(binding, index);
						}
						
						if (null != listController) {
						
							// Bindings for missing playlists are taken out of the controller right
							// after being drawn.
							if (SearchResultsManager.isMissingPlaylist(binding)) {
								
								final Collection ack = new LinkedList();
								ack.add(binding.getPair());
								listController.removeItems(ack, dataType);
							}
						}
						
						updateProgress();
					}
				}
			}
		}
	}
	
	private class ListFilter extends FilterStateMachine {
		
		public ListFilter(final FilterContext context) {
			super(context);
		}

		@Override
		public FilterState getStartStatus() {

			EnvironmentInterface ei;
			ei = ListComponent.this.getFilter().getLocalEnvironment();
			// The display has to be found here, before any item event calls updateProgress.
			listDisplay = (PlaybackProgress) ei.findByClass(ListComponent.listDisplayClass);
			String properties[] = {
					"Name"
			};
			
			listSelector.handle(dataType);
			listSelector.onFilterCommand(new FilterMessage(properties));
			return super.getStartStatus();
		}
	
		@Override
		public FilterState getStopStatus() {

			// Stopping with an unfinished load pushes a value of 1 so the display does not stay at
			// a partial value.
			if (loadedIds.size() != totalCount){
				
				listDisplay.updateProgress(ListComponent.this, 1, totalCount);
			}
			loadedIds.clear();
	
			return super.getStopStatus();
		}
	}
	
	private Duid dataType;
	private FilterCommandListener listSelector;
	private ListItemsListener inUpdateList;
	private ListView listView;
	private PlaybackProgress listDisplay;
	/**
	 * Computed once when the class loads, by building a PlaybackProgress with a null argument.
	 */
	private static final Class listDisplayClass = (new PlaybackProgress(null)).getClass();
	private SearchResultsManager listController;
	private Set loadedIds = new HashSet();
	/**
	 * previousTotal is non-zero only while a trim is pending after the total shrank.
	 */
	private int totalCount, previousTotal;
	private SearchResultsManager.CategoryCounts itemCounter;
	private BindingInfo lastItem;

	public ListComponent(Duid dataType, final ListView listView) {
		super();
		inUpdateList = new ListUpdateListener();
		
		this.dataType = dataType;
		this.listView = listView;
	}

	public void setListController(SearchResultsManager listController) {
		this.listController = listController;
	}

	public void setItemCounter(SearchResultsManager.CategoryCounts itemCounter) {
		this.itemCounter = itemCounter;
	}

	public void attach() {
	
		FilterListener listener = getListener();
		listener.invoke(this, "getInUpdateList",
			"setOutSelectList");
		listener.matches(this);
		start();
	}

	public void detach() {
		getListener().accepts(this);
		listView.detachListeners();
	}
	
	public ListView getListView() {
		return listView;
	}
	
	@Override
	protected StateMachine createMachine() {
		return new ListFilter(this);
	}	

	public void setOutSelectList(final FilterCommandListener listSelector) {
		this.listSelector = listSelector;
	}

	public ListItemsListener getInUpdateList() {
		return inUpdateList;
	}
	
	/**
	 * Progress is loaded ids divided by the total: 3 of 12 gives 0.25. When the counts match, the
	 * value is 1, which also covers a total of 0 without dividing. A pending shrink from 10 to 6
	 * removes rows 9, 8, 7 and 6 before previousTotal is reset.
	 */
	private void updateProgress() {
		
		double value;
		if (loadedIds.size() == totalCount) {
			
			value = 1;
			if (0 != previousTotal) {
				// Drop rows beyond the new, smaller total
				for (int i = previousTotal; i > totalCount; i--) {
					listView.removeRow(i - 1);
				}
				previousTotal = 0;
			}
		} else {
			value = (double)loadedIds.size() / (double)totalCount;
		}
		
		listDisplay.updateProgress(ListComponent.this, value, totalCount);	
	}
	
	public Duid getDataType() {
		
		return dataType;
	}
}
