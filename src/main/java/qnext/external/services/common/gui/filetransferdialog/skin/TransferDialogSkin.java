/*
 * Singleton skin descriptor for the file transfer dialog. It pairs the file transfer skin
 * constants with the name FileTransferDialog at the large size. Its public fields are full lookup
 * keys, each built from the large prefix, FileTransferDialog, a dot and a component suffix.
 */
package qnext.external.services.common.gui.filetransferdialog.skin;

import qnext.external.services.common.ServiceConstants;
import qnext.external.services.common.SkinProviderFactory;
import qnext.external.services.common.gui.skin.MenuSkin;

public class TransferDialogSkin extends MenuSkin
{
	/**
	 * Field initializers run after MenuSkin's constructor has set the prefix, so getPrefix() is
	 * ready here. For example, the remove key reads as the large prefix followed by
	 * FileTransferDialog.Button.Remove.
	 */
	public final String mainPanelKey = getPrefix() + "Panel.Main";
	public final String removeButtonKey = getPrefix() + "Button.Remove";
	public final String pauseButtonKey = getPrefix() + "Button.Pause";
	public final String viewButtonKey = getPrefix() + "Button.View";
	public final String exploreButtonKey = getPrefix() + "Button.Explore";
	public final String optionsButtonKey = getPrefix() + "Button.Options";
	public final String addButtonKey = getPrefix() + "Button.Add";
	public final String acceptButtonKey = getPrefix() + "Button.Accept";
	public final String closeButtonKey = getPrefix() + "Button.Close";
	public final String autoAcceptKey = getPrefix() + "CheckBox.AutoAccept";
	public final String tableFilesKey = getPrefix() + "Table.Files";
	public final String fileIconKey = getPrefix() + "Icon.File";
	private static TransferDialogSkin instance;
 	
    /**
     * Returns an instance of TransferDialogSkin
     * 
     * @return TransferDialogSkin
     */
    public static synchronized TransferDialogSkin getInstance()
    {
        // The instance is created once under the class lock, and the private constructor keeps
        // every caller on it.
        if (null == instance)
        {
            instance = new TransferDialogSkin();
        }
        return instance;
    }

    private TransferDialogSkin()
	{
        // TYPE_LARGE makes MenuSkin use the large skin prefix.
        super(TYPE_LARGE);
	}

	/* (non-Javadoc)
	 * @see qnext.external.services.common.gui.skin.MenuSkin#getSkinProvider()
	 */
	@Override
	protected ServiceConstants getSkinProvider()
	{
		return SkinProviderFactory.getFileTransferConstants();
	}

	@Override
	protected String getSkinName()
	{
		return "FileTransferDialog";
	}

}
