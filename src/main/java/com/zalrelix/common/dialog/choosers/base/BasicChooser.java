/*
 * Base for chooser panels that fill a given JPanel with an instance of a skin frame and report
 * back through two optional listeners. loadFrame loads the frame definition if it is needed and
 * adds the frame to the panel, tagged with this chooser's id. findComponent then looks parts up by
 * that same id suffix, so loadFrame must run first and the panel must already sit inside a skin
 * frame. Subclasses call the fire and enableConfirmation methods, and dispose removes the template
 * from the panel again.
 */
package com.zalrelix.common.dialog.choosers.base;

import com.zalrelix.common.dialog.resource.CommonResourceLoader;
import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinWindow;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import qnext.services.api.SkinAPI;

/**
 * Chooser is a panel designed to be a part of chooser dialog.
 * <p>
 */

public class BasicChooser
{
	/**
	 * Counter shared by all choosers. Each new instance takes the current value as its id and then
	 * increments it, so the first chooser gets 0 and the second gets 1.
	 */
	private static int instanceCount = 0;

	//---------------------------------------------------------------------
	//	Instance Attributes
    //---------------------------------------------------------------------
	private final int chooserId = instanceCount++;

	protected final SkinAPI skinAPI;
	protected final JPanel panel;

	private IConfirmationListener confirmationListener;
	private ChangeListener selectionChangeListener;

	//----------------------------------------------------------------------
	//	Constructors
    //----------------------------------------------------------------------
	protected BasicChooser(SkinAPI skinAPI, JPanel panel)
	{
		this.skinAPI = skinAPI;
		this.panel = panel;
	}

	//----------------------------------------------------------------------	
	//	Utilities
    //----------------------------------------------------------------------
	protected final void loadFrame(String frameId, String filename, ApplicationCallback callback)
	{
		// Loads the definition file only when the skin does not yet know the frame, so later
		// choosers reuse the loaded definition.
		if (!skinAPI.getSkin().frameExists(frameId))
			CommonResourceLoader.loadSkinExtension(skinAPI, this, filename);

		skinAPI.getUtility().addChildTemplate(
			SkinWindow.getSkinFrame(panel),
			callback,
			frameId,
			panel,
			chooserId);
	}

	protected final InstanceQuery findComponent(String frameId, String componentKey)
	{
		// The capacity covers both names plus room for the two dots and the id digits. For
		// example, frame "F", key "List" and id 3 give "F.List.3".
		StringBuffer buffer = new StringBuffer(frameId.length() + componentKey.length() + 12);
		buffer.append(frameId);
		buffer.append('.');
		buffer.append(componentKey);
		buffer.append('.');
		buffer.append(chooserId);

		return SkinWindow.getSkinFrame(panel).getSkinContentPane().findComponent(buffer.toString());
	}

	//---------------------------------------------------------------------
	//	Chooser Listener Management
    //---------------------------------------------------------------------
	public final void setSelectionChangeListener(ChangeListener selectionChangeListener)
	{
		this.selectionChangeListener = selectionChangeListener;
	}

	protected final void fireSelectionChangeEvent()
	{
		// Both listeners are optional. When none is set, the fire and enable methods do nothing.
		if (selectionChangeListener != null)
			selectionChangeListener.stateChanged(new ChangeEvent(this));
	}

	public final void setConfirmationListener(IConfirmationListener confirmationListener)
	{
		this.confirmationListener = confirmationListener;
	}

	protected final void fireConfirmationEvent()
	{
		if (confirmationListener != null)
			confirmationListener.confirmed();
	}

	protected final void enableConfirmation(boolean enabled)
	{
		if (confirmationListener != null)
			confirmationListener.setEnabled(enabled);
	}

	//----------------------------------------------------------------------
	//	Lifecycle Management
    //----------------------------------------------------------------------
	public void dispose()
	{
		skinAPI.getUtility().removeChildTemplate(
			SkinWindow.getSkinFrame(panel),
			panel);
	}
}
