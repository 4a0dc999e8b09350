/*
 * Collects up to three criterion/text pairs from the skin, runs a user search against the server
 * on a background thread, and reports the outcome through the status line and a separate
 * SEARCH_RESULTS pane. parseAction starts a SearchThread on "search"; the searching flag and the
 * disabled search button let only one search run at a time, and the thread resets both in its
 * finally block. buildCriterion turns each pair into a SearchCriteria, empty or unselected pairs
 * are dropped, and the rest are sent in order. A "cancel" action instead calls the registered
 * listener with a null account.
 */
package qnext.client.controlpane;

import com.zalrelix.skin.FrameItem;
import com.zalrelix.skin.FrameTemplate;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.SkinControlPaneBridge;
import com.zalrelix.skin.SkinControlPanel;
import com.zalrelix.utility.Toolbox;

import qnext.common.AccountInfo;
import qnext.common.SearchCriteria;
import qnext.client.internal.QNextServerLayer;
import qnext.client.server.QNextServer;

public class SearchControlPane extends DefaultControlPaneBridge
{
	/**
	 * Result count at which the search is reported as having
	 * reached the maximum number of results
	 */
	private static final int MAX_RESULTS = 40;

	private QNextServer context = null;

	private SkinControlPanel controlPanel = null;
	
	private boolean searching = false;

	private SearchListener listener = null;

	private InstanceButton searchButton = null;

	private InstanceComboBox criteria1Box = null;

	private InstanceTextField data1Field = null;

	private InstanceComboBox criteria2Box = null;

	private InstanceTextField data2Field = null;

	private InstanceComboBox criteria3Box = null;

	private InstanceTextField data3Field = null;

	private InstanceCheckBox exactCheckBox = null;

	/**
	 * Held so the inner thread can pass this pane to UserSearchPane.populate.
	 */
	private SearchControlPane self = this;
	
	public SearchControlPane(QNextServer context)
	{
		this.context = context;
	}

	/**
	 * Values carried by the combo box items; buildCriterion maps each one to a criterion type code
	 * for the server.
	 */
	private static final int ITEM_0 = 0;
	private static final int ITEM_1 = 1;
	private static final int ITEM_2 = 2;
	private static final int ITEM_3 = 3;
	private static final int ITEM_4 = 4;
	private static final int ITEM_5 = 5;
	private static final int ITEM_6 = 6;
	private static final int ITEM_7 = 7;
	private static final int ITEM_8 = 8;

	public boolean initialize(SkinControlPanel panel, FrameTemplate base)
    {
		this.controlPanel = panel;
		this.criteria1Box = (InstanceComboBox) panel.findComponent(base, "SEARCH.criteria1", com.zalrelix.skin.InstanceComboBox.class);
		this.data1Field = (InstanceTextField) panel.findComponent(base, "SEARCH.data1", com.zalrelix.skin.InstanceTextField.class);
		this.criteria2Box = (InstanceComboBox) panel.findComponent(base, "SEARCH.criteria2", com.zalrelix.skin.InstanceComboBox.class);
		this.data2Field = (InstanceTextField) panel.findComponent(base, "SEARCH.data2", com.zalrelix.skin.InstanceTextField.class);
		this.criteria3Box = (InstanceComboBox) panel.findComponent(base, "SEARCH.criteria3", com.zalrelix.skin.InstanceComboBox.class);
		this.data3Field = (InstanceTextField) panel.findComponent(base, "SEARCH.data3", com.zalrelix.skin.InstanceTextField.class);
		this.exactCheckBox = (InstanceCheckBox) panel.findComponent(base, "SEARCH.exact", com.zalrelix.skin.InstanceCheckBox.class);
		this.searchButton = (InstanceButton) panel.findComponent(base, "SEARCH.search", InstanceButton.class);
		if(this.exactCheckBox != null)
			this.exactCheckBox.setSelected(false);
		// True only if all eight components were found.
		return((this.searchButton!=null)&&(this.criteria1Box!=null)&&(this.data1Field!=null)&&(this.criteria2Box!=null)&&(this.data2Field!=null)&&(this.criteria3Box!=null)&&(this.data3Field!=null)&&(this.exactCheckBox!=null));
    }


	public void parseAction(InstanceQuery targetComponent, String[] idTokens, int idTokenCount)
    {
		if(idTokenCount > 2)
		{
			if(idTokens[2].equalsIgnoreCase("cancel"))
			{
				// Cancellation is reported as a null result; with no listener the action does
				// nothing.
				if(this.listener != null)
					this.listener.onSearchResult(null);
			}
			else if(idTokens[2].equalsIgnoreCase("search"))
			{
				// A second click while a search runs is ignored; the flag and the button are reset
				// only by the thread's finally block.
				if(!this.searching)
				{
					this.searching = true;
					this.searchButton.setEnabled(false);
					SearchThread threadme = new SearchThread();
					threadme.start();
				}
			}
		}
    }

	public InstanceQuery getInitialFocus()
    {
		return this.data1Field;
    }
    
	public void activate()
    {
		this.controlPanel.getStatusControl().setStatus("");
    }

	public void hide()
    {
    }

	public void show()
    {
    }

    public void setListener(SearchListener listener)
    {
		this.listener = listener;
    }

    public SearchListener getListener()
    {
		return this.listener;
    }
    
	private class SearchThread extends Thread
	{
		/**
		 * Convenience method, construct a search criterion object from
		 * a pairing combo/edit box.
		 *
		 * @param box not null - the selection described criterion
		 * @param edit not null - the accompanying data
		 */
		private SearchCriteria buildCriterion(InstanceComboBox box, InstanceTextField edit)
		{
			// default, no criteria!
			if(edit.getText().length() == 0)
				return null;
		
			// A selection that is not a FrameItem, or an item with a negative value, is treated
			// like an empty pair and produces no criterion.
			FrameItem selectedItem = null;
			if(box.getSelectedItem() instanceof FrameItem) {
				selectedItem = (FrameItem)box.getSelectedItem();
				if(selectedItem.getValue() < 0)
					return null;
			}
	
			if (selectedItem == null) {
				return null;
			}

			// need to decode the selection if made, otherwise return null (nothing)
			// if a selection was made, do a conditional match type based on the 
			// exact check box to see what kind of match is requested
			int critType = 1;
			// Maps the item value to a type code: for example, value 3 gives type 5 and value 6
			// gives type 9. Any value above 8 keeps the default of 1.
			switch(selectedItem.getValue())
			{
				case ITEM_0:
					critType = 2;
					break;
				case ITEM_1:
					critType = 1;
					break;
				case ITEM_2:
					critType = 3;
					break;
				case ITEM_3:
					critType = 5;
					break;
				case ITEM_4:
					critType = 4;
					break;
				case ITEM_5:
					critType = 6;
					break;
				case ITEM_6:
					critType = 9;
					break;
				case ITEM_7:
					critType = 11;
					break;
				case ITEM_8:
					critType = 10;
					break;
			}
			String search = edit.getText();
			// Match type is 1 when the exact box is ticked and 2 otherwise; the last constructor
			// argument is always 1.
			int matchType = 2;
			if(SearchControlPane.this.exactCheckBox.isSelected() == true)
				matchType = 1;
			return new SearchCriteria(edit.getText(),critType,matchType,1);
		}

		/**
		 * Relies on the GUI to build a search criteria, call the server,
		 * and do what it says based on results.
		 */
		public void run()
		{
			try
			{
				// first, get all 3 possible criteria. we dont know how many defined yet
				SearchCriteria criterion1 = this.buildCriterion(SearchControlPane.this.criteria1Box,SearchControlPane.this.data1Field);
				SearchCriteria criterion2 = this.buildCriterion(SearchControlPane.this.criteria2Box,SearchControlPane.this.data2Field);
				SearchCriteria criterion3 = this.buildCriterion(SearchControlPane.this.criteria3Box,SearchControlPane.this.data3Field);

				// second, count them
				int i = 0;
				if(criterion1 != null)
					++i;
				if(criterion2 != null)
					++i;
				if(criterion3 != null)
					++i;
				// Returning here still runs the finally block, so the button is re-enabled after
				// the "no search" message.
				if(i == 0)
				{
					// no criteria specified
					SearchControlPane.this.controlPanel.getStatusControl().setTimedStatus(2,SearchControlPane.this.context.stringTable.findStringTableEntry("controlpanel.usearch.No_search"));
					return;	
				}

				// third, allocate just what we need
				SearchCriteria[] criteria = new SearchCriteria[i];
				i = 0;
				if(criterion1 != null)
				{
					criteria[i++] = criterion1;
				}
				if(criterion2 != null)
				{
					criteria[i++] = criterion2;
				}
				if(criterion3 != null)
				{
					criteria[i++] = criterion3;
				}

				// fourth, run the query against the server
				SearchControlPane.this.controlPanel.getStatusControl().setStatus(SearchControlPane.this.context.stringTable.findStringTableEntry("controlpanel.usearch.Searching"));
				AccountInfo[] accounts = null;
				// Only status 1 with non-null data counts as success. Any other status, or null
				// data, shows the server's message as a timed status and ends the search.
				QNextServerLayer.ServerResponse sr = SearchControlPane.this.context.serverLayer.userSearch(criteria);
				if(sr.getStatus() == 1)
					accounts = (AccountInfo[]) sr.getData();
				if(accounts == null)
				{
					SearchControlPane.this.controlPanel.getStatusControl().setTimedStatus(2,sr.getMessage());
					return;
				}

				// fifth, status bar shows result of query, if we even found anything
				String msgToUse = SearchControlPane.this.context.stringTable.findStringTableEntry("controlpanel.usearch.Found");
				// Exactly 40 hits selects the Maximum text instead of Found. Either template has
				// %1 replaced by the count, so 12 hits put "12" in place of %1.
				if(accounts.length == MAX_RESULTS)
					msgToUse = SearchControlPane.this.context.stringTable.findStringTableEntry("controlpanel.usearch.Maximum");
				String msg = Toolbox.replaceAll(msgToUse,"%1",Integer.toString(accounts.length));
				SearchControlPane.this.controlPanel.getStatusControl().setStatus(msg);

				// sixth, show the search results panel and populate it if we found any
				if(accounts.length > 0)
				{
					SearchControlPane.this.controlPanel.activateRequest("SEARCH_RESULTS");
					SkinControlPaneBridge bridge = SearchControlPane.this.controlPanel.findControlPaneBridge("SEARCH_RESULTS");
					if(bridge instanceof UserSearchPane)
					{
						UserSearchPane usp = (UserSearchPane) bridge;
						usp.populate(SearchControlPane.this.self,accounts);
					}
				}
			}
			finally
			{
				// Runs on every exit path, including exceptions, so a failed search does not leave
				// the pane locked in the searching state.
				SearchControlPane.this.searchButton.setEnabled(true);
				SearchControlPane.this.searching = false;
			}
		}
	}

	/**
	 * Sets all three combos to their first item and empties the texts, so a search finds no
	 * criteria until the user fills a pair again.
	 */
	public void clearCriteria() {
		criteria1Box.setSelectedIndex(0);
		criteria2Box.setSelectedIndex(0);
		criteria3Box.setSelectedIndex(0);
		data1Field.setText("");
		data2Field.setText("");
		data3Field.setText("");
	}

	/**
	 * Callback registered through setListener; this pane itself calls it only with null, on
	 * cancel.
	 */
	public interface SearchListener
	{
		public void onSearchResult(AccountInfo account);
	}


}
