/*
 * Slideshow window skin. It names its skin folder, the PhotoSkinNames id and slideshow.xml. After
 * the base initialization it loads the skin and looks up the image pane, name label, playback
 * buttons, indicator toggle, time counter and time adjust buttons by their prefixed ids. The
 * components it finds are kept in fields and handed out by getters. An active flag is reported by
 * isActive and changed by setActive.
 */
package qnext.external.services.sphoto.common.gui.photoskin;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceToggleIcon;

import javax.swing.AbstractButton;

import qnext.external.services.common.gui.skin.BaseSkinKeys;

public class SlideshowSkin extends PhotoViewSkin
{
	// ------------------------------------------------------------
	//  Public
	// ------------------------------------------------------------

	// local resources
	public static final String skinPath    	= "qnext/external/services/sphoto";
	public static final String skinFile    	= "slideshow.xml";

	public String getSkinPath() { return skinPath; }
	public String getSkinId() { return PhotoSkinNames.skinId; }
	public String getSkinFile() { return skinFile; }

	/**
	 * These fields stay null until initComponents has run, so the getters return null before then.
	 */
	private InstancePanel imageViewerPane;
	private InstanceLabel imageNameLabel;
	private AbstractButton previousButton;
	private AbstractButton playButton;
	private AbstractButton pauseButton;
	private AbstractButton nextButton;
	private InstanceToggleIcon indicatorToggle;
	private InstanceLabel timeCounterLabel;
	private AbstractButton increaseTimeButton;
	private AbstractButton decreaseTimeButton;

	/**
	 * Returned by getSkinKeys; the ids read in initComponents are static fields reached through
	 * this instance.
	 */
	private PhotoSkinNames skinNames = new PhotoSkinNames();

	/**
	 * False until setActive(true) is called.
	 */
	private boolean	active;
	
	// ------------------------------------------------------------
	//  Implementation
	// ------------------------------------------------------------

	@Override
	protected void initComponents()
	{
		// The base initialization runs first, then loadSkin(), and only after both are the
		// components looked up.
		super.initComponents();
		
		loadSkin();
		
		// Each cast must match the type of the component found under that id. Otherwise
		// ClassCastException stops initialization partway, and the fields after it stay null.
		imageViewerPane = (InstancePanel)findComponent(skinNames.imageViewerPaneId);
		imageNameLabel = (InstanceLabel)findComponent(skinNames.imageNameLabelId);
		previousButton = (AbstractButton)findComponent(skinNames.previousButtonId);
		playButton = (AbstractButton)findComponent(skinNames.playButtonId);
		pauseButton = (AbstractButton)findComponent(skinNames.pauseButtonId);
		nextButton = (AbstractButton)findComponent(skinNames.nextButtonId);
		indicatorToggle = (InstanceToggleIcon)findComponent(skinNames.indicatorToggleId);
		timeCounterLabel = (InstanceLabel)findComponent(skinNames.timeCounterLabelId);
		increaseTimeButton = (AbstractButton)findComponent(skinNames.increaseTimeButtonId);
		decreaseTimeButton = (AbstractButton)findComponent(skinNames.decreaseTimeButtonId);
	}

	public InstancePanel getImageViewerPane() { return imageViewerPane; }
	public InstanceLabel getImageNameLabel() { return imageNameLabel; }
	public AbstractButton getPreviousButton() { return previousButton; }
	public AbstractButton getPlayButton() { return playButton; }
	public AbstractButton getPauseButton() { return pauseButton; }
	public AbstractButton getNextButton() { return nextButton; }
	public InstanceToggleIcon getIndicatorToggle() { return indicatorToggle; }
	public InstanceLabel getTimeCounterLabel() { return timeCounterLabel; }
	public AbstractButton getIncreaseTimeButton() { return increaseTimeButton; }
	public AbstractButton getDecreaseTimeButton() { return decreaseTimeButton; }

  @Override
  public BaseSkinKeys getSkinKeys() { return skinNames; }
	/**
	 * Zero spacing in both directions.
	 */
	public int getThumbnailSpacingX()	{ return 0; };
	public int getThumbnailSpacingY()	{ return 0; };

	@Override
	public boolean isActive()
	{
		return active;
	}
	
	public void setActive(boolean set)
	{
		active	= set;
	}

}
