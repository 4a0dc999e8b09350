package com.zalrelix.skin;

import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Base class for MenuItem components of frames
 * @see FrameComponent
 */
public class FrameMenuItem extends FrameComponent
{
	/** virtual key that will serve as the mnemonic for menu item */
	private int virtualKey = 0;

	/** key that will serve as the mnemonic for menu item */
	private char mnemonic = (char)0;

	/** user supplied image to draw as icon */
	private ImageIcon iconImage = null;

	/** user supplied image for alternate display */
	private ImageIcon alternateImage = null;

	/** user supplied image for selection display */
	private ImageIcon selectionImage = null;

	/** flag indicating if menu item should be a checkbox */
	private boolean checkBox = false;

	/** keystroke key for this menu item */
	private int keystrokeKey = 0;

	/** keystroke modifier for this menu item */
	private int keystrokeModifier = 0;

	/**
	 * Dump this instance into to a human readable form
	 */
	public void output()
	{
		// The character mnemonic is printed in preference to the virtual key, so when both are set
		// only the character appears.
		super.output();

		// single character mnemonic
		if (mnemonic != (char)0)
		{
			System.out.println("\t\tMnemonic: " + mnemonic);
		}

		// vkey mnemonic
		else if (virtualKey != 0)
		{
			System.out.println("\t\tVirtual Mnemonic: " + virtualKey);
		}

		// display our icon image
		System.out.println("\tIcon Image: " + iconImage);
		if (iconImage != null)
		{
			System.out.println("\tIcon Image width: " + iconImage.getIconWidth());
			System.out.println("\tIcon Image height: " + iconImage.getIconHeight());
			System.out.println("\tIcon Image height: " + iconImage.getIconHeight());
		}
		System.out.println("");
	}

	/**
	 * Create a new instance of the component defined by this frame component
	 * and add the instance to the specified parent
	 */
	protected void createInstance(SkinFrame from, JComponent toParent)
								throws SkinException
	{
	}

	/**
	 * Return KeyStroke object for this menu item
	 */
	public KeyStroke getKeyStroke()
	{
		// KeyEvent.VK_UNDEFINED is 0, which is also the default of keystrokeKey, so an item with
		// no accelerator key yields null. A modifier alone never produces a KeyStroke.
		if (getKeystrokeKey() == KeyEvent.VK_UNDEFINED)
		{
			return null;
		}
	
		return KeyStroke.getKeyStroke(getKeystrokeKey(), getKeystrokeModifier());
	}

	/**
	 * Return virtual key of this menu item's accelerator
	 */
	public int getKeystrokeKey()
	{
		return keystrokeKey;
	}

	/**
	 * Set the virtual key of this menu items' accelerator
	 */
	protected void setKeystrokeKey(int keystrokeKey)
	{
		this.keystrokeKey = keystrokeKey;
	}

	/**
	 * Return keystroke modifier of this menu items' accelerator
	 */
	public int getKeystrokeModifier()
	{
		return keystrokeModifier;
	}

	/**
	 * Set the keystroke modifier of this menu items' accelerator
	 */
	protected void setKeystrokeModifier(int keystrokeModifier)
	{
		this.keystrokeModifier = keystrokeModifier;
	}
	
	/**
	 * Return mnemonic for this menu item
	 */
	public char getMnemonic()
	{
		// A value of (char)0 means no character mnemonic has been set; output then falls back to
		// the virtual key.
		return mnemonic;
	}

	/**
	 * Set the mnemonic key for this menu item
	 */
	protected void setMnemonic(char mnemonic)
	{
		this.mnemonic = mnemonic;
	}

	/**
	 * Return virtual key for this menu item
	 */
	public int getVKey()
	{
		return virtualKey;
	}

	/**
	 * Set the virtual key for this menu item
	 */
	protected void setVKey(int virtualKey)
	{
		this.virtualKey = virtualKey;
	}

	/**
	 * Return the user supplied icon image for this menu item
	 */
	public ImageIcon getIconImage()
	{
		// With no loaded image, falls back to an image looked up by this item's ID and caches it.
		// If the lookup gives null, it is repeated on the next call.
		if (iconImage == null)
		{
			iconImage = Skin.findImage(getID(), true);
		}

		return iconImage;
	}

	/**
	 * Load user supplied icon image from specified buffer
	 */
	protected void setIconImage(byte[] imageData)
	{
		// Null data is ignored, so any previously loaded image is kept rather than cleared.
		if (imageData != null)
		{
			iconImage = new ImageIcon(imageData);
		}
	}

	/**
	 * Return the user supplied image for alternate display
	 */
	public ImageIcon getAlternateImage()
	{
		return alternateImage;
	}

	/**
	 * Load user supplied alternate image from specified buffer
	 */
	protected void setAlternateImage(byte[] imageData)
	{
		// As with the icon, null data leaves the current alternate image in place.
		if (imageData != null)
		{
			alternateImage = new ImageIcon(imageData);
		}
	}

	/**
	 * Return the user supplied image for selection display
	 */
	public ImageIcon getSelectionImage()
	{
		return selectionImage;
	}

	/**
	 * Load user supplied selection image from specified buffer
	 */
	protected void setSelectionImage(byte[] imageData)
	{
		if (imageData != null)
		{
			selectionImage = new ImageIcon(imageData);
		}
	}	
	
	/**
	 * Return flag indicating if menu item should be a check box
	 */
	public boolean getCheckBox()
	{
		return checkBox;
	}

	/**
	 * Set flag indicating if menu item should be a check box
	 */
	protected void setCheckBox(boolean checkBox)
	{
		this.checkBox = checkBox;
	}
}
