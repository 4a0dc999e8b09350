package com.zalrelix.common.dialog.choosers.file;

import com.zalrelix.common.dialog.base.BasicSkinDialog;
import com.zalrelix.common.dialog.base.IHideListener;
import com.zalrelix.common.dialog.choosers.base.BasicChooserDialog;
import com.zalrelix.common.dialog.common.CommonDialog;
import com.zalrelix.common.dialog.resource.CommonResourceLoader;
import com.zalrelix.common.dialog.util.FileUtils;
import com.zalrelix.common.dialog.util.PathUtils;
import com.zalrelix.utility.Toolbox;

import java.awt.Component;
import java.io.File;
import java.io.FileFilter;

import qnext.services.api.SkinAPI;

/**
 * A chooser dialog holding a {@link FileChooser}: files to open or to save.
 * <p>
 * Confirming with one folder chosen opens that folder instead; the chosen files must pass the
 * validator (a FileFilter, may be null), else an error is shown and the dialog stays.
 */
public class FileChooserDialog extends BasicChooserDialog
{
	private final FileChooser chooser;

	private final FileFilter validator;

	/**
	 * @param title the title, or null for the default one
	 * @param okText the text of the OK button, or null for "Open"
	 * @param directory the folder to open, or null for the default folder
	 * @param filters the file filters to choose from (the last is active), or null for all files
	 * @param fileName the name to put in the file name field, or null
	 */
	public FileChooserDialog(SkinAPI skinAPI, Component parent, String title, String okText, File directory,
			boolean multiSelectionEnabled, FileFilter[] filters, FileFilter validator, String fileName)
	{
		super(skinAPI, parent, CommonResourceLoader.getDimension(skinAPI, "FileChooserDialog", 540, 385));
		this.validator = validator;
		setTitle(title != null ? title : CommonResourceLoader.getString(skinAPI,
				CommonResourceLoader.IDS_FILE_CHOOSER_DIALOG_TITLE_DEFAULT));
		setOkButtonText(okText != null ? okText : CommonResourceLoader.getString(skinAPI,
				CommonResourceLoader.IDS_FILE_CHOOSER_DIALOG_OPEN_BUTTON));
		if (filters == null)
			filters = new FileFilter[] {FileChooser.getAllFilesFileFilter(skinAPI)};
		chooser = new FileChooser(skinAPI, chooserPanel, directory != null ? directory : PathUtils.getDefaultDirectory(),
				multiSelectionEnabled, !FileUtils.getShowHiddenFiles(), filters);
		chooser.setConfirmationListener(this);
		if (fileName != null)
			chooser.setSelectedFileName(fileName);
	}

	public FileChooser getChooser()
	{
		return chooser;
	}

	public void confirmed()
	{
		File[] files = chooser.getSelectedFiles();
		if (files == null || files.length == 0)
			return;
		if (files.length == 1 && PathUtils.isTraversable(files[0]))
		{
			chooser.setSelectedFileName(null);
			chooser.setLocation(files[0]);
			return;
		}
		for (int i = 0; validator != null && i < files.length; i++)
		{
			if (!validator.accept(files[i]))
			{
				CommonDialog.createErrorFormattedDialog(getSkinAPI(), chooserPanel, null,
						CommonResourceLoader.IDS_ERROR_INEXISTANT_FILES_SELECTED, new Object[] {files[i].getName()}).show(1);
				return;
			}
		}
		super.confirmed();
	}

	public void dispose()
	{
		chooser.dispose();
		super.dispose();
	}

	/**
	 * Shows a file chooser dialog and waits for it (call it off the event thread, or on it for a
	 * modal dialog).
	 *
	 * @param options the show options (AbstractShowable.OPT_DISABLE_PARENT)
	 * @return the chosen files, or null when cancelled
	 */
	public static File[] showCustomDialog(final SkinAPI skinAPI, final Component parent, final String title,
			final String okText, final File directory, final boolean multiSelectionEnabled, final FileFilter[] filters,
			final FileFilter validator, final String fileName, int options)
	{
		final FileChooserDialog[] dialog = {null};
		Toolbox.invokeAndWait(new Runnable()
		{
			public void run()
			{
				dialog[0] = new FileChooserDialog(skinAPI, parent, title, okText, directory, multiSelectionEnabled, filters,
						validator, fileName);
			}
		});
		dialog[0].show(options);
		final File[][] files = {null};
		Toolbox.invokeAndWait(new Runnable()
		{
			public void run()
			{
				files[0] = dialog[0].isConfirmed() ? dialog[0].getChooser().getSelectedFiles() : null;
				dialog[0].dispose();
			}
		});
		return files[0];
	}

	/**
	 * Shows a file chooser dialog and returns at once; the listener hears it hide (it reads the
	 * choice from the dialog, which is disposed after it).
	 */
	public static void showCustomDialog(final SkinAPI skinAPI, final Component parent, final String title,
			final String okText, final File directory, final boolean multiSelectionEnabled, final FileFilter[] filters,
			final FileFilter validator, final String fileName, final int options, final IHideListener listener)
	{
		Toolbox.invokeLater(new Runnable()
		{
			public void run()
			{
				new FileChooserDialog(skinAPI, parent, title, okText, directory, multiSelectionEnabled, filters, validator,
						fileName).show(options, new BasicSkinDialog.AutoDisposeHideListener(listener));
			}
		});
	}
}
