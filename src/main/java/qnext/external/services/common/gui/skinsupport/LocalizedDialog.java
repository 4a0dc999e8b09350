package qnext.external.services.common.gui.skinsupport;

import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinException;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import qnext.external.services.ui.Disposable;
import qnext.services.api.SkinAPI;

/**
 * Skin dialog for GUI services.
 */
public class LocalizedDialog extends SkinDialog
implements Localizable, Disposable {

	/** Dialog context. */
	protected DialogContext context;

	/** flag indicating if a disposeOnce() call has been already served. */
	private int disposeState = 0;

	/**
	 * Initializes a newly created dialog window object.
	 * @param context the dialog context.
	 * @throws SkinException on exception from Skin.
	 */
	protected LocalizedDialog(DialogContext context)
	throws SkinException {
		// context must already hold a SkinAPI and a layout. Otherwise these calls throw
		// NullPointerException before the superclass is built.
		super(
				context.getSkinAPI().getSkin(),
				context.getCallback(),
				context.getFrame(),
				context.getLayout().getLabel(),
				context.getLayout().isDialogFrame(),
				null);

		this.context = context;
	}

	/**
	 * Returns current dialog settings.
	 */
	public Copyable getSettings() {
		return null;
	}

	/**
	 * Applies new settings
	 */
	public void setSettings(Copyable settings) {
	}

	/**
	 * Returns the context.
	 */
	public DialogContext getContext() {
		return context;
	}

	/**
	 * Accepts the given class; does nothing here.
	 */
	public void acceptClass(Class classType){
		return;
	}

	/**
	 * Returns the SkinAPI of the context.
	 */
	public SkinAPI getSkinAPI() {
		return context.getSkinAPI();
	}

	/**
	 * Returns skin resource string by its ID.
	 */
	public String getString(Integer resourceID){
		return StringResources.getString(getSkinAPI(), resourceID);
	}




	/**
	 * Returns the skin screen of the context.
	 */
	public SkinScreen getSkinScreen() {
		return context.getLayout();
	}




	/**
	 * Redraws the content pane component.
	 */
	public void refresh() {
		JComponent pane = getSkinContentPane();
		if (null != pane) {
			pane.revalidate();
			pane.repaint();
		}
	}


	/**
	 * Called on service shown window.
	 */
	public void onShow() {
	}

	/**
	 * Closes window and disposes its resources.
	 */
	public void disposeOnce() {

		// The first call sets disposeState to 1 and proceeds. A call that finds it already 1
		// returns without disposing again.
		if ( disposeState == 0 ) {
			synchronized (this) {
				if ( disposeState == 0 ) {
					disposeState = 1;
				} else {
					return;
				}
			}
		} else if ( disposeState == 1 )  {
			return;
		}

		// disposeNow touches Swing components, so it runs on the event dispatch thread and is
		// queued when called from any other thread.
		if (SwingUtilities.isEventDispatchThread()) {
			disposeNow();
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					disposeNow();
				}
			});
		}
	}

	/**
	 * Closes window and disposes its resources.
	 */
	protected void disposeNow() {
		if (isVisible()){
			setVisible(false);
		}

		removeAll();

		// After this, getContext returns null, and getSkinAPI, getString and getSkinScreen throw
		// NullPointerException.
		context = null;

		dispose();
	}

}
