/*
 * A skinned dialog that hosts one chooser in a named panel with OK and Cancel buttons, and reports
 * whether the user confirmed. The constructor lets the base class load and create the dialog
 * frame, then looks up the three parts by frame-qualified keys. Each showing clears the confirmed
 * flag in prepareShowable. The confirmed() method can be reached from the ConfirmSelection action
 * or from a chooser acting through IConfirmationListener. It sets the flag and hides the dialog,
 * and the blocking show() then returns the flag.
 */
package com.zalrelix.common.dialog.choosers.base;

import com.zalrelix.common.dialog.base.BasicSkinDialog;
import com.zalrelix.common.dialog.util.StringUtils;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinWindow;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JFrame;

import qnext.services.api.SkinAPI;

/**
 * A dialog containing one chooser panel and OK and CANCEL buttons. It 
 * provides a panel with an area for the chooser panel and buttons.
 * <p>
 */

public class BasicChooserDialog extends BasicSkinDialog
	implements IConfirmationListener
{
	private final static String chooserDialogFile = "chooser_dialog.xml";
	private final static String chooserDialogFrameId = "IDF_CHOOSER_DIALOG";

	//---------------------------------------------------------------------
	//	Instance Attributes
    //---------------------------------------------------------------------
	private boolean confirmed;

	protected final InstancePanel chooserPanel;
	protected final InstanceButton okBtn;
	protected final InstanceButton cancelBtn;

	//---------------------------------------------------------------------
	//	Constructors
    //---------------------------------------------------------------------
	protected BasicChooserDialog(SkinAPI skinAPI, JFrame parent, Dimension size)
	{
		// The cast picks the Component constructor instead of recursing into this one.
		this(skinAPI, (Component) parent, size);
	}

	protected BasicChooserDialog(SkinAPI skinAPI, Component parent, Dimension size)
	{
		super(skinAPI, parent, size, chooserDialogFile, chooserDialogFrameId);

		SkinWindow contentPane = getSkinDialog().getSkinContentPane();
		this.chooserPanel = (InstancePanel) contentPane.findComponent(chooserDialogFrameId + ".Panel.Chooser");
		this.okBtn = (InstanceButton) contentPane.findComponent(chooserDialogFrameId + ".Button.Ok");
		this.cancelBtn = (InstanceButton) contentPane.findComponent(chooserDialogFrameId + ".Button.Cancel");
	}

	//---------------------------------------------------------------------
	//	Overridden BasicSkinDialog Methods
    //---------------------------------------------------------------------
	public boolean show()
	{
		// show(int) returns only after the dialog is hidden, so the flag read next belongs to this
		// showing.
		show(OPT_DISABLE_PARENT);
		return isConfirmed();
	}

	public final boolean isConfirmed()
	{
		return confirmed;
	}

	//---------------------------------------------------------------------
	// Confirmation Support
    //---------------------------------------------------------------------
	public void confirmed()
	{
		// The flag is set before hiding, so it is already true by the time a waiting show()
		// resumes.
		confirmed = true;
		hide();
	}

	protected void parseAction(InstanceQuery origin, String[] action, int depth)
	{
		// The element at depth - 1 is the action key at the level of the intercepting component.
		// For the action {"Chooser", "ConfirmSelection"} with depth 2 this confirms the dialog;
		// any other key is ignored.
		if (action[depth - 1].equals("ConfirmSelection"))
		{
			confirmed();
		}
	}

	protected SkinDialog prepareShowable()
	{
		// This runs at the start of each showing, so a confirmation from an earlier showing cannot
		// carry over into this one.
		confirmed = false;
		return super.prepareShowable();
	}

	//---------------------------------------------------------------------
	//	IConfirmationListener Implementation
    //---------------------------------------------------------------------
	public void setEnabled(boolean enabled)
	{
		okBtn.setEnabled(enabled);
	}

	//---------------------------------------------------------------------
	//	Generic operation chooser Methods
    //---------------------------------------------------------------------
	public final void setOkButtonText(String text)
	{
		this.okBtn.setText(text);
		updateMnemonics();
	}

	public final String getOkButtonText()
	{
		return okBtn.getText();
	}

	private void updateMnemonics()
	{
		// Both button texts are passed together. Element 0 of the result goes to OK and element 1
		// to Cancel, following the input order.
		char[] mnemonics = StringUtils.getMnemonics(new String[] {
			okBtn.getText(),
			cancelBtn.getText()});

		okBtn.setMnemonic(mnemonics[0]);
		cancelBtn.setMnemonic(mnemonics[1]);
	}
}
