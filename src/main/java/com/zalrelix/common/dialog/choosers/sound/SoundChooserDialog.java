/*
 * Wraps a SoundChooser in a skinned dialog. The blocking showDialog builds the dialog through
 * Toolbox.invokeAndWait, shows it, then reads the chosen key and disposes it in a second
 * invokeAndWait. The callback variant builds and shows the dialog later and leaves disposal to an
 * auto-dispose hide listener.
 */
package com.zalrelix.common.dialog.choosers.sound;

import com.zalrelix.common.dialog.base.BasicSkinDialog;
import com.zalrelix.common.dialog.base.IHideListener;
import com.zalrelix.common.dialog.choosers.base.BasicChooserDialog;
import com.zalrelix.common.dialog.resource.CommonResourceLoader;
import com.zalrelix.utility.Toolbox;

import java.awt.Component;

import qnext.services.api.SkinAPI;

public class SoundChooserDialog extends BasicChooserDialog
{
	private final SoundChooser chooser;
	
	public SoundChooserDialog(SkinAPI skinAPI, Component creatorComp, String[] keys)
	{
		super(skinAPI, creatorComp, CommonResourceLoader.getDimension(skinAPI, "SoundChooserDialog", 540, 385));
		
		setTitle(CommonResourceLoader.getString(skinAPI, "IDS_SOUND_CHOOSER_DIALOG_TITLE"));
		chooser = new SoundChooser(skinAPI, chooserPanel, keys);
		// Enter and double-clicks in the chooser route to confirmed.
		chooser.setConfirmationListener(this);
	}
	
	public SoundChooser getChooser()
	{
		return chooser;
	}
	
	public void dispose()
	{
		chooser.dispose();
		super.dispose();
	}
	
	public static String showDialog(final SkinAPI skinAPI, final Component creatorComp, final String[] keys, int hideMode)
	{
		// One-element arrays carry values out of the anonymous Runnables.
		final SoundChooserDialog[] dialog = new SoundChooserDialog[1];
		Toolbox.invokeAndWait(new Runnable()
		{
			public void run()
			{
				dialog[0] = new SoundChooserDialog(skinAPI, creatorComp, keys);
			}
		});
		
		dialog[0].show(hideMode);
		
		final String[] selectedSoundID = new String[1];
		Toolbox.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// Null unless the user confirmed.
				selectedSoundID[0] = (dialog[0].isConfirmed() ? dialog[0].getChooser().getSelectedSoundID() : null);
				dialog[0].dispose();
			}
		});
		
		return selectedSoundID[0];
	}
	
	public static void showDialog(final SkinAPI skinAPI, final Component creatorComp, final String[] keys, final int hideMode, final IHideListener callback)
	{
		Toolbox.invokeLater(new Runnable()
		{
			public void run()
			{
				final SoundChooserDialog dialog = new SoundChooserDialog(skinAPI, creatorComp, keys);
				dialog.show(hideMode, new BasicSkinDialog.AutoDisposeHideListener(callback));
			}
		});
	}
	
	/**
	 * A selected file that no longer exists blocks confirmation and keeps the dialog open.
	 */
	public void confirmed()
	{
		if(chooser.checkIfSelectedFileExists())
		{
			super.confirmed();
		}
	}
}
