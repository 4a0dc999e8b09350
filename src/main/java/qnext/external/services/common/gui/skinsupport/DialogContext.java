package qnext.external.services.common.gui.skinsupport;

import com.zalrelix.skin.SkinFrame;

import javax.swing.JComponent;
import javax.swing.JFrame;

import qnext.services.api.SkinAPI;

/**
 * Context class for dialog windows.
 * Wrapper class for various variables
 * that are used by dialog windows.
 */
public class DialogContext {


	/** SkinAPI instance. */
	private SkinAPI skinAPI;

	/** SkinFrame instance. */
	private SkinFrame skinFrame;

	/** skin the Swing JFrame instance. */
	private JFrame frame;

	/** Content pane of Jframe */
	private JComponent contentPane;

	/** Reference to the Layout */
	private SkinScreen layout;

	/** Application Callback instance. */
	private FrameHelper callback;

	/** The sub page created on the layout. */
	private LocalizedDialog dialog;

	/**
	 * Returns skinAPI object instance.
	 */
	public SkinAPI getSkinAPI() {
		return skinAPI;
	}

	/**
	 * Returns skin resource string by its ID.
	 */
	public String getString(Integer streamID){
		// A null SkinAPI gives missingText rather than an exception.
		return StringResources.getString(getSkinAPI(), streamID);
	}

	/**
	 * Returns SkinFrame instance.
	 */
	public SkinFrame getSkinFrame(){
		return skinFrame;
	}

	/**
	 * Returns Swing JFrame instance.
	 */
	public JFrame getFrame() {
		return frame;
	}

	/**
	 * Returns contned pane instance.
	 */
	public JComponent getContentPane() {
		return contentPane;
	}

	/**
	 * Returns layout instance.
	 */
	public SkinScreen getLayout() {
		return layout;
	}

	/** Returns the sub page created on the layout. */
	public LocalizedDialog getDialog() {
		return dialog;
	}

	/** returns callback instance. */
	public FrameHelper getCallback(){
		return callback;
	}

	/**
	 * Sets skinAPI instance.
	 *
	 */
	public void setSkinAPI(SkinAPI skinAPI) throws IllegalStateException {
		// Each setter is write-once: a second call throws IllegalStateException once a non-null
		// value is stored. Setting null leaves the field unset, so a later call can still set it.
		if ( null != this.skinAPI ) {
			throw new IllegalStateException("SkinAPI is set alredy");
		}
		this.skinAPI = skinAPI;
	}

	/**
	 * Sets SkinFrame instance.
	 */
	public void setSkinFrame(SkinFrame skinFrame) {
		if ( null != this.skinFrame ) {
			throw new IllegalStateException("SkinFrame is set alredy");
		}
		this.skinFrame = skinFrame;
	}

	/**
	 * Sets JFrame instance.
	 */
	public void setFrame(JFrame frame) throws IllegalStateException {
		if ( null != this.frame ) {
			throw new IllegalStateException("Frame is set alredy");
		}
		this.frame = frame;
	}

	/**
	 * Sets content pane instance
	 */
	public void setContentPane(JComponent contentPane) {
		if ( null != this.contentPane ) {
			throw new IllegalStateException("ContentPane is set alredy");
		}
		this.contentPane = contentPane;
	}


	/**
	 * Sets layout instance.
	 */
	void setLayout(SkinScreen layout) throws IllegalStateException {
		// Unlike the other setters, this one is package-private, so only classes in this package
		// can attach the layout.
		if ( null != this.layout ) {
			throw new IllegalStateException("SkinLayout is set alredy");
		}
		this.layout = layout;
	}

	/**
	 * Sets the sub page created on the layout.
	 */
	void setDialog(LocalizedDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Sets callback instance. */
	public void setCallback(FrameHelper callback) throws IllegalStateException {
		if ( null != this.callback ) {
			throw new IllegalStateException("ApplicationCallback is set alredy");
		}
		this.callback = callback;
	}

}
