package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.InstanceToolIcon;
import com.zalrelix.skin.Skin;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

/**
 * Base class for skin toolbars.
 */
public abstract class SkinToolbarBase extends SkinModel {
	/** The tool icon instance  */
	protected InstanceToolIcon toolIcon;
	
	/** The first icon */
	protected ImageIcon firstIcon;
	
	/** The second icon */
	protected ImageIcon secondIcon;
	
	/** The third icon */
	protected ImageIcon thirdIcon;
	
	/** The first button instance */
	protected AbstractButton firstButton;
	
	/** The second button instance */
	protected AbstractButton secondButton;
	
	/** The third button instance */
	private AbstractButton thirdButton;
	
	/** {@inheritDoc} */
	@Override
	protected void initComponents() {
		// Get the main toolicon and its buttons
		toolIcon = (InstanceToolIcon) findComponent(getTagPrefix() +"." + "InstanceState");
		// Unlike the tool icon, whose name is prefixed with the skin name, the buttons and icons
		// are looked up under fixed constant names.
		secondButton = (AbstractButton) findComponent(SkinConstants.SECOND_BUTTON);
		firstButton = (AbstractButton) findComponent(SkinConstants.FIRST_BUTTON);
		thirdButton = (AbstractButton) findComponent(SkinConstants.THIRD_BUTTON);
		
		// Get the application skin image
		firstIcon = Skin.findImage(SkinConstants.FIRST_ICON);
		secondIcon = Skin.findImage(SkinConstants.SECOND_ICON);
		thirdIcon = Skin.findImage(SkinConstants.THIRD_ICON);
	}

	/**
	 * Returns the font of table headers.
	 * 
	 * @return the header font
	 */
	public static Font getTableHeaderFont() {
		return UIManager.getFont("TableHeader.font");
	}

	/**
	 * Returns the toolIcon.
	 * 
	 * @return the toolIcon
	 */
	public InstanceToolIcon getToolIcon() {
		return toolIcon;
	}
	
	/**
	 * Returns the first button instance.
	 * 
	 * @return the firstButton
	 */
	public AbstractButton getFirstButton() {
		return firstButton;
	}

	/**
	 * Returns the second button instance.
	 * 
	 * @return the secondButton
	 */
	public AbstractButton getSecondButton() {
		return secondButton;
	}

	/**
	 * Returns the first icon.
	 * 
	 * @return the firstIcon
	 */
	public ImageIcon getFirstIcon() {
		return firstIcon;
	}

	/**
	 * Returns the second icon.
	 * 
	 * @return the secondIcon
	 */
	public ImageIcon getSecondIcon() {
		return secondIcon;
	}

	
	/**
	 * Returns the third icon.
	 * 
	 * @return the Icon
	 */
	public ImageIcon getThirdIcon() {
		return thirdIcon;
	}
	

	
	/** 
	 * Returns the third button.
	 * @return  thirdButton the button
	 */
	public AbstractButton getThirdButton() {
		return this.thirdButton;
	}
		
	/**
	 * Returns a frame property from the toolicon.
	 * 
	 * @param name the property name
	 * @return the text
	 */
	public String getProperty(final String name) {
		// Both property accessors go through getToolIcon(), so initComponents must have run first.
		return getToolIcon().getFrameComponent().getProperty(name);
	}
	
	/**
	 * Sets a frame property from the toolicon.
	 * 
	 * @param name the property name
	 * @param text the text
	 */	
	public void setProperty(final String name, final String text) {
		getToolIcon().getFrameComponent().putProperty(name, text);
	}

	/**
	 * Sets a frame property, only when the value has been changed.
	 * 
	 * @param name the property name
	 * @param value the new value
	 * 
	 * @return true when changed, otherwise false
	 */
	public boolean setPropertyIfChanged(final String name, final String value) {
		// value must not be null. A missing property compares unequal, so it is written.
		if (true == value.equals(getProperty(name)) ) {
			return false;
		}
		setProperty(name, value);
		return true;
	}
	
	/**
	 * Fires an action event from this component.
	 */
	public void fireAction() {
		ActionListener actions[] = getToolIcon().getActionListeners();
		for (int i = 0; i < actions.length; i++) {
			// Every listener receives the tool icon as source and a null action command.
			actions[i].actionPerformed(new ActionEvent(getToolIcon(), ActionEvent.ACTION_PERFORMED, null));
		}
	}
	
	/** Sets a flag to the toolicon
	 * @param flag the flag to set
	 */
	public void setFlag(boolean flag) {
		// The flag is stored as "true" or "false". The action is fired even when the value did not
		// change.
		setPropertyIfChanged(SkinConstants.FLAG_PROPERTY, String.valueOf(flag));
		
		// Fire action
		fireAction();
	}
}
