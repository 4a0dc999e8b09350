package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrame;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import qnext.external.services.common.gui.Viewer;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.services.api.SkinAPI;

/**
 * Base class for all Skin viewer.
 * 
 * - provide handy access to
 * 
 *  model / skinAPI / localized strings 
 */
public abstract class SkinViewBase implements SkinHost, Viewer,
        Disposable {
	/** The GUI configuration instance */
	private GuiConfiguration configuration;

	/** The presenter instance */
	protected SkinContext presenter;
	
	/** Flag whether dialogs are disposed at end. Default true */
	protected boolean disposeDialog;

	/** Update state
	 * 0 = no update requested yet
	 * 1 = update has been requested
	 */
	private int updatePending = 0;
	
	
	/**
	 * Constructs a new skin view base.
	 */
	public SkinViewBase() {
		super();

		// Enable the dispose dialog default
		disposeDialog = true;
	}

	/**
	 * Refreshes the current view from bottom up.
	 */
	public void refreshView() {
	    // Revalidates before repainting, so the repaint uses the new layout.
	    JComponent comp = getComponent();
	    if (null!=comp) {
	        comp.revalidate();
	        comp.repaint();
	    }
	}	
	
	/**
	 * Returns the current skin component.
	 * 
	 * @return the skin component
	 */
	public JComponent getComponent() {
		// The component, model and SkinAPI all come from the presenter, which must be set first.
		return getSkinModel().getComponent();
	}
	
	/**
	 * Returns the skin model.
	 * 
	 * @return the skinModel
	 */
	public SkinModel getSkinModel() {
		return (SkinModel) getPresenter().getLayout();
	}
	
	/**
	 * Returns the SkinAPI.
	 * 
	 * @return the skinAPI
	 */
	public SkinAPI getSkinAPI() {
		return getPresenter().getSkinApi();
	}

	/**
	 * Returns the current localized string for the identifier.
	 * 
	 * @param id the string ID
	 * @return the string
	 */
	public String getSkinString(final Integer id) {
		return SkinStrings.getStringFromApi(getSkinAPI(), id);
	}
	
	/**
	 * Returns the GUI configuration.
	 * 
	 * @return the configuration
	 */
	public GuiConfiguration getConfiguration() {
		return configuration;
	}

	/**
	 * Sets the GUI configuration.
	 * 
	 * @param uiConfiguration the uiConfig
	 */
	public void setConfiguration(GuiConfiguration uiConfiguration) {
		this.configuration = uiConfiguration;
	}
	
	/**
	 * Returns the current used presenter.
	 * 
	 * @return the presenter
	 */
	public SkinContext getPresenter() {
		return presenter;
	}
	
	/** 
	 * Returns the current state of DisposeDialog.
	 * @return the DialogDispose flag
	 */	
	public boolean isDisposeDialog() {
		return disposeDialog;
	}
	
	/**
	 * Sets the dispose state of dialogs. All dialogs, that will be disposed, must be checked with
	 * {@link SkinViewBase#isDisposeDialog()}.
	 * @param disposeDialog the disposeDialog to set
	 */
	public void setDisposeDialog(boolean disposeDialog) {
		this.disposeDialog = disposeDialog;
	}	
	
	/** Disposes the view: the update that requestUpdate runs releases it. */
	public void dispose() {
		requestUpdate();
	}

	/**
	 * Requests the update of the view. Only the first request runs it,
	 * later requests are ignored. The update runs on the event dispatch thread.
	 */
	
	public void requestUpdate() {
		
		// updatePending is never set back to 0 in this class, so after the first request later
		// calls return at once.
		if (updatePending == 0) {
			// make update pending
			synchronized(this) {
				if (updatePending == 0) {
					updatePending = 1;
				} else {
					return ;
				}
			}
		} else if (updatePending == 1) {
			// no more requests, just follow mandatory
			return ;
		}
		
		// On the event dispatch thread the update runs before this call returns; otherwise it is
		// queued.
		if (SwingUtilities.isEventDispatchThread()) {
			// run directly from caller
			updateView();
		} else {
			// run later on the event dispatch thread
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					updateView();
				}
			});
		}
		
	}
	
	/**
	 * Hides a dialog used as frame, releases the presenter's models,
	 * disposes the dialog and clears the configuration.
	 */
	protected void updateView() {
		// Make the dialog invisible when enabled
		SkinFrame frame = getSkinModel().getSkinFrame(); 
		
		// The dialog is hidden before its models are released and disposed only afterwards, so it
		// is never shown with released models.
		if ( (true==frame instanceof SkinDialog) && (true==disposeDialog) ) {
			SkinDialog dlg = (SkinDialog) frame;
			if (true==dlg.isVisible()) {
				dlg.setVisible(false);
			}
		}		
		
		// Release the models of the presenter
		CollectionUtil.disposeAll(
				new Object[] { presenter.getLayout(),
						presenter.getCallback(),
						presenter.getDialog()
						});
		
		// Dispose the SkinDialog
		if ( (true==frame instanceof SkinDialog) && (true==disposeDialog)) {
			((SkinDialog) frame).dispose();
		}
		
		// Cleared last, so the code above can still use the configuration.
		this.configuration = null;
	}
}
