package com.zalrelix.splash;

/**
 * Implements SplashDialog class
 * 
 */
public class SplashDialog extends javax.swing.JDialog {

	private int windowHandle = 0;
	private com.zalrelix.dependent.NativeLink microsoftNativeLink;
	private ContentPanel panel = new ContentPanel();
	private boolean ready = false;
	private SplashModel model = new SplashModel();
	private SplashFrame currentFrame = null;
	private AnimationThread animator = null;

	private String title; // title shown once the window handle has been looked up

	/**
	 * Creates a new instance of SplashDialog
	 * 
	 * @param owner frame for this dialog
	 * @param splashTitle window title of the splash dialog
	 * @param archiveFileName archive holding the splash description and its resources
	 * @param splashKeyPath path of the splash description inside the archive
	 */
	public SplashDialog(javax.swing.JFrame owner, String splashTitle, String archiveFileName, String splashKeyPath) {
		super(owner);
		title = splashTitle;
		// If construction throws, the field stays null and the handle lookup below is skipped,
		// leaving windowHandle at 0 so native calls are skipped.
		try {
			microsoftNativeLink = new com.zalrelix.dependent.NativeLink(null, false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		setModal(false);
		setUndecorated(true);
		SplashParser parser = new SplashParser();
		// On a failed parse or an empty frame list ready stays false, and setVisible and setText
		// then return without acting.
		if (!parser.load(archiveFileName, splashKeyPath, model)) {
			return;
		}
		// Frame 0 is the first frame element in the description and is where the animation starts.
		currentFrame = model.getFrame(0);
		ready = currentFrame != null;
		if (!ready) {
			return;
		}

		try {
			//put the panel into the frame..
			this.setContentPane(panel);
			pack();
			// a temporary title lets the native layer find this window
			setTitle("java_dialog_frame_splash");
			if (microsoftNativeLink != null) {
				windowHandle = microsoftNativeLink.getWindowHandle(getTitle());
			}
			setTitle(title); //to display the splash Screen Title

			// Center the window
			java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
			// Centers using the packed size, which comes from the model via
			// ContentPanel.getPreferredSize; 320x200 on a 1024x768 screen gives (352, 284).
			super.setLocation((screenSize.width - super.getSize().width) / 2, (screenSize.height - super.getSize().height) / 2);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setVisible(boolean v) {
		if (v) {
			if (!ready) {
				return;
			}
			this.getLayeredPane().setOpaque(false);
			this.getRootPane().setOpaque(false);
			// register the splash window with the native layer and apply the frame's region
			if (windowHandle > 0) {
				microsoftNativeLink.registerWindow(windowHandle);
				com.zalrelix.skin.SkinRegion region = currentFrame.getRegion();
				if (region != null) {
					// The region is calculated for the model size, not the window's current size.
					microsoftNativeLink.setWindowRegion(windowHandle, region.calculate(model.getSize().width, model.getSize().height));
				}
			}
			super.setVisible(true);
			//start the animation thread.
			animator = new AnimationThread();
			animator.start();
		} else {
			if (!ready) {
				return;
			}
			super.setVisible(false);
			if (windowHandle > 0) {
				microsoftNativeLink.unregisterWindow(windowHandle);
			}
			if (animator != null) {
				// Wakes the animation thread from its wait so it exits without another frame
				// change.
				animator.requestStop();
			}
		}
	}

	//refresh the GUI with the background frame and the image etc.
	private void refreshPanel() {
		panel.copyToWindow();
	}

	public void setText(String text) {
		if (!ready) {
			return;
		}
		panel.setText(text);
		refreshPanel();
	}

	/**
	 * Steps through the frames, waiting each frame's time before moving to its target.
	 */
	private class AnimationThread extends Thread{

		private long lastTime = 0;
		private boolean stopped = false;

		public AnimationThread() {
			super();
			lastTime = java.util.Calendar.getInstance().getTime().getTime();
		}

		
		/**
		 * Synchronized so notifyAll holds the monitor that run waits on.
		 */
		public synchronized void requestStop() {
			stopped = true;
			notifyAll();
		}

		
		/**
		 * run holds the monitor for its whole life; wait releases it, and that is the only point
		 * where requestStop can get in.
		 */
		public synchronized void run() {
			while (!stopped) {
				try {
					// A time of 0 waits until requestStop notifies, so that frame stays until the
					// dialog is hidden. A negative time throws IllegalArgumentException and ends
					// the thread.
					wait(currentFrame.getTime());
				} catch (InterruptedException ex) {
				}
				// Checked again because requestStop's notify ends the wait early.
				if (stopped) {
					break;
				}
				// A missing or unknown target keeps the current frame, which is redrawn and waited
				// on again.
				SplashFrame nextFrame = model.findFrame(currentFrame.getTarget());
				if (nextFrame != null) {
					currentFrame = nextFrame;
					com.zalrelix.skin.SkinRegion region = currentFrame.getRegion();
					if (region != null) {
						microsoftNativeLink.setWindowRegion(windowHandle, region.calculate(model.getSize().width, model.getSize().height));
					}
				}
				refreshPanel();
			}
		}
	}

	/**
	 * Panel drawing the current frame's image and the status text.
	 */
	private class ContentPanel extends javax.swing.JPanel{

		private String text = "";

		public ContentPanel() {
			super();
			setBorder(null);
			setOpaque(false);
		}

		public void paintComponent(java.awt.Graphics g) {

			// compose the panel image in our graphics context
			g.setFont(model.getFont());
			g.setColor(model.getColor());
			if (currentFrame.getImage() != null) {
				g.drawImage(currentFrame.getImage().getImage(), 0, 0, null);// the image containing the splash screen
			}
			// The text is drawn after the image so it lies on top.
			g.drawString(text, model.getLocation().x, model.getLocation().y); // draw the status text
		}

		/**  copy the component image into the frame (if any) */
		public void copyToWindow() {
			com.zalrelix.utility.Toolbox.invokeLater(new Runnable() {

				
				public void run() {
					// compose the panel image in a bitmap context given by the panel image
					java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(ContentPanel.this.getSize().width, ContentPanel.this.getSize().height, java.awt.image.BufferedImage.TYPE_3BYTE_BGR);
					java.awt.Graphics g = image.createGraphics();
					if (g != null) {
						paintComponent(g);
						g.dispose();
					}
					// retrieve the frame graphics...
					java.awt.Graphics gg = panel.getGraphics();
					if (gg != null) {
						// ...and dump the bitmap to its graphics context
						gg.drawImage(image, 0, 0, image.getWidth(), image.getHeight(), null);
						gg.dispose();
					}
					image.flush();
				}
			});

		}

		public void setText(String atext) { text = atext; }
		/**
		 * pack() sizes the dialog from the parsed width and height through this.
		 */
		public java.awt.Dimension getPreferredSize() { return model.getSize(); }

	} //end inner class ContentPanel


}
