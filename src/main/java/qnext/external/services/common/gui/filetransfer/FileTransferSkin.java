package qnext.external.services.common.gui.filetransfer;

import qnext.external.services.common.CommonService;
import qnext.external.services.common.ServiceBase;
import qnext.external.services.common.gui.skin.BaseSkin;

/**
 * Singleton for a FileTransferDialog skin.
 */
public class FileTransferSkin extends BaseSkin
{
    /**
     * Instance fields initialize after super(3) returns, so each key reads getKeyPrefix() once,
     * when the singleton is created.
     */
    public final String mainPanelKey = getKeyPrefix() + "Panel.Main";
    public final String removeButtonKey =  getKeyPrefix() + "Button.Remove";
    public final String pauseButtonKey = getKeyPrefix() + "Button.Pause";
    public final String viewButtonKey =  getKeyPrefix() + "Button.View";
    public final String exploreButtonKey = getKeyPrefix() + "Button.Explore";
    public final String optionsButtonKey = getKeyPrefix() + "Button.Options";
    public final String addButtonKey = getKeyPrefix() + "Button.Add";
    public final String acceptButtonKey = getKeyPrefix() + "Button.Accept";
    public final String closeButtonKey = getKeyPrefix() + "Button.Close";
    public final String autoAcceptCheckBoxKey = getKeyPrefix() + "CheckBox.AutoAccept";
    public final String filesTableKey = getKeyPrefix() + "Table.Files";
    public final String fileIconKey = getKeyPrefix() + "Icon.File";

    /**
     * Singleton behavior.
     */
    private static FileTransferSkin m_instance = null;
    /**
     * Private, so getInstance is the only way to create the skin.
     */
    private FileTransferSkin()
    {
        super(3);
    }

    /**
     * Singleton behavior. Retrieves the FileTransferSkin object.
     * @return the FileTransferSkin object
     */
    public synchronized static FileTransferSkin getInstance()
    {
        // The synchronized method makes this check and the creation one step, so concurrent
        // callers all receive the same instance.
        if (null == m_instance)
        {
            m_instance = new FileTransferSkin();
        }
        return m_instance;
    }

    /**
     * Returns the resource provider for the FileTransferDialog.
     * @return the resource provider.
     */
    @Override
    protected ServiceBase getResourceProvider()
    {
        return CommonService.getInstance();
    }

    /**
     * Retrieves the extended name for the skin. Used to create keys for this skin.
     * @return the name of the skin
     */
    @Override
    protected String getDialogName()
    {
        return "FileTransferDialog";
    }
}
