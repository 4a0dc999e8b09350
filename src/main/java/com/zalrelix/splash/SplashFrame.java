package com.zalrelix.splash;

/**
 * 
 * Implements SplashFrame class (Class for a splash Frame with time,region image)
 */
public class SplashFrame{

	private String id = null;
	private javax.swing.ImageIcon image = null;
	/**
	 * Zero until set; the animation thread passes this to Object.wait, where zero means wait until
	 * notified.
	 */
	private long time = 0;
	private String target = null;
	private com.zalrelix.skin.SkinRegion region = null;

	public void setId(String aid) { id = aid; }
	public String getId() { return id; }

	public void setImage(javax.swing.ImageIcon aimage) { image = aimage; }
	/**
	 * A null byte array leaves the current image unchanged instead of clearing it.
	 */
	public void setImage(byte[] aimage) { if (aimage != null) {image = new javax.swing.ImageIcon(aimage);} }
	public javax.swing.ImageIcon getImage() { return image; }

	/**
	 * @param atime delay in milliseconds before moving on to the target frame
	 */
	public void setTime(long atime) { time = atime; }
	public long getTime() { return time; }

	/**
	 * @param atarget id of the frame shown after this one
	 */
	public void setTarget(String atarget) { target = atarget; }
	/**
	 * SplashModel.findFrame matches this against frame ids ignoring case.
	 */
	public String getTarget() { return target; }

	public void setRegion(com.zalrelix.skin.SkinRegion aregion) { region = aregion; }
	public com.zalrelix.skin.SkinRegion getRegion() { return region; }

}
