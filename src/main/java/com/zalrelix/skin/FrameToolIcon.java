/*
 * Holds the skin settings for a tool icon button and builds its instance inside a user frame.
 * createInstance resolves the template ID into a ComponentToolIcon and builds either a toggle or a
 * plain icon instance. It passes this object along with the image strip, state indices, mnemonic
 * and transition held here. output prints these values for inspection.
 */
package com.zalrelix.skin;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class FrameToolIcon extends com.zalrelix.skin.FrameComponent
{
  // Skin Information - Image

  private boolean toggle = false;
  private int virtualKey = 0;
  /**
   * A zero char means no mnemonic; output then falls back to virtualKey, and prints neither when
   * both are zero.
   */
  private char mnemonic = (char)0;
  private ImageIcon iconImage = null;
  /**
   * Number of frames stacked in iconImage. output divides the image height by it, so a
   * 64-pixel-high image with 4 frames gives 16-pixel frames; it must not be zero while an image is
   * set.
   */
  private int iconImageCount = 1;
  /**
   * One frame index per button state, in the order normal, rollover, pushed, disabled as labelled
   * by output; all start at frame 0.
   */
  private int[] iconImageIndices = { 0, 0, 0, 0 };
  private boolean showClipped = true;
  private Transition transition = null;	

  public void output()
  {
    super.output();
	
	if ( mnemonic != (char)0 )
	  System.out.println( "\t\tMnemonic: " + mnemonic );
	else if ( virtualKey != 0 )
      System.out.println( "\t\tVirtual Mnemonic: " + virtualKey );  
    System.out.println("\t\tToggle Button: " + toggle);

    System.out.println("\tIcon Image: " + iconImage);
    if(null != iconImage)
    {
      System.out.println("\tIcon Image width: " + iconImage.getIconWidth());
      System.out.println("\tIcon Image height: " + iconImage.getIconHeight());
      System.out.println("\tIcon Frame height: " +
                         (iconImage.getIconHeight() / iconImageCount));
    }
    System.out.println("\tIcon Image Frames: " + iconImageCount);
    System.out.println("\tIcon Image Indices:\n" +
                       "\t\tNormal-" + iconImageIndices[0] + "\n\t\t" +
                       "Rollover-" + iconImageIndices[1] + "\n\t\t" +
                       "Pushed-" + iconImageIndices[2] + "\n\t\t" +
                       "Disabled-" + iconImageIndices[3]);
    System.out.println("");
  }

  protected void createInstance(SkinFrame frame, JComponent userFrame) throws SkinException
  {
    InstanceQuery instance = null;
    ComponentTemplate component = null;
    ComponentToolIcon toolIcon = null;
    
    // Look up our Template
    component = frame.getSkin().findTemplate(getTemplate());
    if(null == component)
      throw new SkinException("Unknown template ID: " + getTemplate());
    if(!(component instanceof ComponentToolIcon))
      throw new SkinException("ComponentToolIcon expected: found " + component.getClass());
    toolIcon = (ComponentToolIcon)component;

    // toggle alone picks the instance class; both kinds get the same template, this frame and the
    // same border insets.
    if(toggle)
      instance = new InstanceToggleIcon(frame,
                                        toolIcon,
                                        this,
                                        getBorderInsets(frame.getSkin(),
                                                        component));
    else
      instance = new InstanceToolIcon(frame,
                                      toolIcon,
                                      this,
                                      getBorderInsets(frame.getSkin(),
                                                      component));
    setSkinBounded(true);
    realizeParent(userFrame, instance);
    realizeComponent(frame.getSkin(), instance, component);
  }

  public Transition getTransition() { return transition; }
  protected void setTransition(Transition transition) { this.transition = transition; }

  public char getMnemonic() { return mnemonic; }
  protected void setMnemonic(char c) { mnemonic = c; }

  public int getVKey() { return virtualKey; }
  protected void setVKey(int key) { virtualKey = key; }

  public boolean getToggle() { return toggle; }
  public void setToggle(boolean toggle) { this.toggle = toggle; }

  public boolean getShowClipped() { return showClipped; }
  public void setShowClipped(boolean show) { showClipped = show; }

  public ImageIcon getIconImage() { return iconImage; }
  /**
   * A null byte array leaves any earlier image in place rather than clearing it.
   */
  protected void setIconImage(byte[] image)
    { if(null != image)
        iconImage = new ImageIcon(image); }

  public int getIconImageCount() { return iconImageCount; }
  protected void setIconImageCount(int count) { iconImageCount = count; }

  /**
   * Indices outside 0 to 3 return -1 instead of throwing, and the setter below ignores them.
   */
  public int getIconImageIndex(int which)
  {
    if((which >= 0) && (which < iconImageIndices.length))
      return iconImageIndices[which];
    else
      return -1;
  }
  protected void setIconImageIndex(int which, int index)
  {
    if((which >= 0) && (which < iconImageIndices.length))
      iconImageIndices[which] = index;
  }
}
