/*
 * Filter that ties the jukebox client GUI into the framework's filter lifecycle. Its state machine
 * looks up the KJBClientGui in the environment and initializes it on init, and destroys the
 * playback controller on stop. The rest of the class relies on gui being set by that init step, so
 * setCurrentPlaylist, stop and destroy throw NullPointerException if called before it. It also
 * wires list and player components to this filter's listener and filter before attaching them.
 */
package qnext.external.services.jukebox.client.gui;

import javax.swing.SwingUtilities;

import qnext.external.services.jukebox.client.component.ListComponent;
import qnext.external.services.jukebox.client.component.PlaybackComponent;
import qnext.external.services.jukebox.client.component.SearchResultsManager;
import qnext.external.services.lib.framework.filter.FilterContext;
import qnext.external.services.lib.framework.filter.FilterState;
import qnext.external.services.lib.framework.filter.StateMachine;
import qnext.external.services.lib.framework.filter.FilterStateMachine;
import qnext.external.services.lib.framework.filter.StatefulFilter;

public class ClientGuiFilter extends StatefulFilter {
    private KJBClientGui gui;
	private SearchResultsManager currentPlaylist;
	private int destroyState = 0;
	
    private class ClientGuiLifecycle extends FilterStateMachine {    	
        public ClientGuiLifecycle(FilterContext cntxt) {
			super(cntxt);
		}
        
        @Override
        public FilterState getStartStatus() {
			return super.getStartStatus();
		}
    	
		@Override
		public FilterState getStopStatus() {
	       gui.getPlaybackController().destroy();
			return super.getStopStatus();
		}
        
		@Override
		public FilterState getInitStatus() {
		    gui = (KJBClientGui) getEnvironment().
                          findByClass(KJBClientGui.class);
		    gui.initGui();
			return super.getInitStatus();
		}
    }

	@Override
	protected StateMachine createMachine() {
		return new ClientGuiLifecycle(this);
	}

    public void applyToView( final ListComponent component ) {
        component.setListener(getListener());
        component.setFilter(getFilter());
        // Swing components must be attached on the event dispatch thread, so off that thread the
        // attach is queued with invokeLater and may run after this method returns.
        if(false == SwingUtilities.isEventDispatchThread()) {
	        SwingUtilities.invokeLater(new Runnable() {
	            public void run() {
	            	component.attach();
	            }
	        });        	
        } else {
        	component.attach();        	
        }

    }

    public void applyToPlayer( PlaybackComponent component ) {
        component.setListener(getListener());
        component.setFilter(getFilter());
        // Unlike applyToView, the player is attached on the calling thread.
        component.attach();
    }
    
    public KJBClientGui getGui() {
        return gui;
    }

	public void setCurrentPlaylist( SearchResultsManager plist ) {
		currentPlaylist = plist;
		gui.setPlaylist( plist );
	}
	
	@Override
	public void destroy()
	{
		// Runs at most once: the first caller moves destroyState from 0 to 1 inside the lock, and
		// any later or concurrent caller returns without destroying again.
		if (destroyState == 0)
		{
			synchronized (this)
			{
				if (destroyState == 0)
				{
					destroyState = 1;
				}
				else
				{
					return;
				}
			}
		}
		else
		if (destroyState == 1)
		{
			return;
		}
		
		super.destroy();
		// The GUI is torn down after the filter's own destroy.
		gui.destroy();
	}
}
