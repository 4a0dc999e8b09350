package qnext.external.services.common.gui.configuration.wizard;

import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.Wizard;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

import javax.swing.JFrame;

import qnext.external.services.common.gui.skinsupport.ComponentLayouts;
import qnext.wizard.newzone.CreateWizard;

/**
 * Skinned wizard implementing the CreateWizard interface.
 */
public class KWizard extends Wizard implements CreateWizard {
	/// Minimum configuration dialog size.
	private static final Dimension MIN_SIZE = new Dimension(200, 200);
	/// Maximum configuration dialog size.
	private static final Dimension MAX_SIZE = new Dimension(2048, 2048);
	
	/**
	 * Creates a wizard with the default minimum and maximum sizes.
	 * @see KWizard#KWizard(Skin, JFrame, String, Dimension, Dimension, Dimension, boolean, boolean)
	 */
	public KWizard(Skin skin, JFrame parent, String title, Dimension size, boolean modal, boolean resizable) {
		// Defaults allow sizes from 200x200 up to 2048x2048.
		this(skin, parent, title, size, MIN_SIZE, MAX_SIZE, modal, resizable);
	}
	/**
	 * Used to create new configuration dialog with minimum and maximum
	 * layout constraints.
	 */
	public KWizard(Skin skin, JFrame parent, String title, Dimension size, Dimension minSize, Dimension maxSize, boolean modal, boolean resizable) {
		// The frame is sized first, then the modal state and resize limits are applied to the same
		// dialog.
		this(skin, parent, title, size);
		setModalState(modal);
		configureResizing(resizable, minSize, maxSize);
	}

	/**
	 * Sets size of the new KWizard frame.
	 * @param size Frame size.
	 * @see Wizard#Wizard(Skin, JFrame, String, Dimension)
	 */
	public KWizard(Skin skin, JFrame parent, String title, Dimension size) {
		// The title is set after the frame decorations have been measured.
		super(skin, parent, "", size);
		SkinFrame sf = super.getSkinFrame();
		if (sf instanceof SkinDialog && Skin.getUseNativeFrames()) {
			// Grow the dialog by the size of the native frame decorations
			Dimension intendedSize = size;
			// intendedSize refers to the caller's Dimension, so the growth below also changes the
			// object the caller passed in.
			getSkinFrame().getSkinContentPane().setSize(intendedSize);
			
			SkinDialog dlg = (SkinDialog)sf;
			// pack lays out the dialog so the native decoration size can be read as dialog size
			// minus content size.
			dlg.pack();
			
			Dimension dialogSize = dlg.getSize();
			Dimension contentSize = dlg.getContentPane().getSize();
			
			// For example, content 400x300 in a packed dialog of 408x330 adds 8 and 30, so the
			// dialog becomes 408x330 with a 400x300 content area.
			size.width += (dialogSize.width - contentSize.width);
			size.height +=(dialogSize.height - contentSize.height);
			dlg.setSize(size);
		}
		
		sf.setTitle(title);
		// Center on the screen
		ComponentLayouts.centerOnScreen((Component)(SkinDialog)getSkinFrame());
	}

	/** 
	 * Sets modal state to the dialog.
	 */
	private void setModalState(boolean modal) {
		((SkinDialog)getSkinFrame()).setModal(modal);
	}

	/** 
	 * Configures resizing and the size constraints of the dialog.
	 */
	private void configureResizing(boolean resizeable, Dimension minSize, Dimension maxSize) {
		getSkinFrame().getSkinContentPane().setSizeable(resizeable, 
				(int)minSize.getWidth(), (int)minSize.getHeight(), 
				(int)maxSize.getWidth(), (int)maxSize.getHeight());
		((SkinDialog)getSkinFrame()).setResizable(resizeable);
	}

	
	/**
	 * @return Nothing is got.
	 */
	public String getData() {
		return null;
	}
	/**
	 * Nothing to do with this function.
	 */
	public void setData(String data) {
	}

	/**
	 * @return Nothing.
	 */
	public String getServerData() {
		return null;
	}
	/**
	 * Nothing to do with this function.
	 */
	public void setServerData(String data) { 
	}

	/**
	 * Doesn't work in the KWizard.
	 */
	public void performNext() {
		// Nothing to do here
	}
	
	/**
	 * Doesn't work in the KWizard.
	 */
	public void performBack() {
		// Nothing to do here
	}

	/**
	 * Center on the component or screen.
	 * @param component Component, to which the dialog should be centered.
	 * If null is given, the dialog is centered on the screen (max bounds).
	 */
	public void centerOn(Component component) {
		// Find the new dimension 
		Dimension size = ((SkinDialog)getSkinFrame()).getSize();
		int width = (int)size.getWidth();
		int height = (int)size.getHeight();
		// Find coordinate
		int centerX, centerY;
		if(null != component) {
			Rectangle bounds = component.getBounds();
	        // For example, a component at x=100, 800 wide, and a 400 wide dialog give centerX =
	        // 100 + 200 = 300. A component smaller than the dialog gives an offset left of it.
	        centerX = (int)(bounds.getX() + (bounds.getWidth() - size.getWidth())/2);
	        centerY = (int)(bounds.getY() + (bounds.getHeight() - size.getHeight())/2);
		} else {
			// Otherwise center on the screen
			Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
			// Only the width and height of the maximum window bounds are used. For example,
			// 1920x1040 and a 400x300 dialog give (760, 370).
			centerX = (int)(bounds.getWidth() - size.getWidth()) / 2;
			centerY = (int)(bounds.getHeight() - size.getHeight())/ 2;
		}
		// Assign new dimension 
		((SkinDialog)getSkinFrame()).setBounds( 
				centerX, 
				centerY, 
				width, 
				height);
	}
}
