package qnext.external.services.file.client.gui.live;

import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceSplitter;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.Skin;

import java.awt.Color;

import javax.swing.ImageIcon;

import qnext.external.services.util.log.Logger;
import qnext.external.services.common.gui.skin.SkinCustomizer;
import qnext.external.services.common.gui.table.cellselection.CellSelectionTable;

/**
 * Wrapper for the Client LIVE skin.
 */
public class LiveClientSkin extends LiveClientSkinBase
{
    /* SKIN XML DATA */
    private static final String SKIN_BASE_PATH = "qnext/external/services/file";

    private static final String SKIN_FILE_NAME = "client_live.xml";

    /* LOCAL ZONE SKIN VALUES */
    protected InstanceLabel localZoneTitleLabel;

    /* REMOTE ZONE SKIN VALUES */
    protected InstanceLabel remoteZoneTitleLabel;

    /*
     * ZONE SKIN VALUES
     */
    protected ImageIcon folderClosedIcon;

    protected ImageIcon folderClosedLargeIcon;

    protected ImageIcon fileIcon;

    protected ImageIcon fileLargeIcon;

    /* LOCAL ZONE SKIN VALUES */
    private InstanceComboBox localComboBox;

    private InstanceComboBox remoteComboBox;

    private InstanceButton localUpButton;

    private InstanceButton remoteUpButton;

    /** An accented color */
    private Color accentColor;

    /** A dimmed version of the accent color */
    private Color dimmedColor;

    /** Luminance alpha factor */
    private static final float alphaFactor = 0.5F;
        
    private InstanceLabel remoteLoadLabel;
    
    private Color statusErrorColor;
    private Color statusNormalColor;
        

    /**
     * Loads the skin from file
     */
    @Override
    protected void initComponents()
    {
        // The base initialisation runs first. Every lookup below goes through the base class's
        // findComponent.
        super.initComponents();

        // These literal tags spell out LiveSkinKeys constants, here MAIN_SPLITTER, so a key
        // renamed there must be renamed here too. A tag that resolves to another component kind
        // fails at the cast.
        mainSplitter = (InstanceSplitter) super
                .findComponent("PLFTCLNT_LIVE.MainSplitter");
        localRemoteSplitter = (InstanceSplitter) super
                .findComponent("PLFTCLNT_LIVE.LocalRemoteSplitter");
        // loadIcon logs a warning and returns null for a missing tag, so these four icons and
        // their getters may be null.
        folderClosedIcon = loadIcon("PLFTCLNT_LIVE.FolderClosedIcon");
        folderClosedLargeIcon = loadIcon("PLFTCLNT_LIVE.FolderClosedLargeIcon");
        fileIcon = loadIcon("PLFTCLNT_LIVE.FileIcon");
        fileLargeIcon = loadIcon("PLFTCLNT_LIVE.FileLargeIcon");

        // Local and Remote ComboBoxes and UpButtons
        localComboBox = (InstanceComboBox) super
                .findComponent("PLFTCLNT_LIVE.Local.ComboBox");
        localUpButton = (InstanceButton) super
                .findComponent("PLFTCLNT_LIVE.Local.UpButton");
        remoteComboBox = (InstanceComboBox) super
                .findComponent("PLFTCLNT_LIVE.Remote.ComboBox");
        remoteUpButton = (InstanceButton) super
                .findComponent("PLFTCLNT_LIVE.Remote.UpButton");

        // Queue table
        InstanceTable iqTable = (InstanceTable) 
            super.findComponent("PLFTCLNT_LIVE.QueuePanel");
        // The queue table is kept as a plain InstanceTable, while the local and remote tables keep
        // the CellSelectionTable type.
        queueTable = CellSelectionTable.create(skinContext, iqTable);
        
        
        // Local and Remote tables and their zones
        InstanceTable tilTable = (InstanceTable) super
                .findComponent("PLFTCLNT_LIVE.LocalTable");
        
        localCellSelection = CellSelectionTable.create(
                skinContext, tilTable); 

        localZoneTitleLabel = (InstanceLabel) super
                .findComponent("PLFTCLNT_LIVE.LocalZoneTitleLabel");

        InstanceTable tirTable = (InstanceTable) super
                .findComponent("PLFTCLNT_LIVE.RemoteTable");
        remoteCellSelection = CellSelectionTable.create(
                skinContext, tirTable);
        
        remoteZoneTitleLabel = (InstanceLabel) super
                .findComponent("PLFTCLNT_LIVE.RemoteZoneTitleLabel");
       
        // Predefine an accented color and a dimmed version of it.
        accentColor = getHighlightColor();
        
        // Keeps the accent's red, green and blue and halves its alpha, truncating. Alpha 255
        // becomes 127, and 200 becomes 100.
        dimmedColor = new Color(accentColor.getRed(), accentColor.getGreen(),
                accentColor.getBlue(), (int) (accentColor.getAlpha() *
                        alphaFactor));

        remoteLoadLabel = (InstanceLabel) super
                .findComponent("PLFTCLNT_LIVE.RemoteLoadLabel");
        
        Skin skin = skinContext.getSkinApi().getSkin();
        // Color.RED and Color.BLACK are passed as the defaults for the two status text keys.
        statusErrorColor = skin
                .resolveColor(LiveSkinKeys.STATUS_BAR_ERROR_TEXT_COLOR,
                        Color.RED);

        statusNormalColor = skin.resolveColor(
                LiveSkinKeys.STATUS_BAR_NORMAL_TEXT_COLOR, Color.BLACK);
        
        // Unlike the icons, this component is used at once, so the skin must define the status
        // line tag.
        final InstanceTextField status = (InstanceTextField) super
        .findComponent("PLFTCLNT_LIVE.StatusLineMessage");
        // Autoscrolling and text dragging are both turned off for the status line.
        status.setAutoscrolls(false);            
        status.setDragEnabled(false);
    }

    /**
     * Loads the image icon from the given tag.
     * 
     * @return the icon
     */
    private ImageIcon loadIcon(String tag)
    {
        // A missing tag is not an error here: it is logged and null is returned.
        InstanceImage image = (InstanceImage) super.findComponent(tag);
        ImageIcon result = null;
        if (null != image)
        {
            result = image.getIcon();
        }
        else
        {
            Logger.log("Cannot find an icon for tag: " + tag,
                    Logger.LogLevel.WARNING, true);
        }
        
        return result;
    }

    /**
     * @see qnext.external.services.common.gui.skin.SkinToolbarBase#getCustomizer()
     */
    @Override
    public SkinCustomizer getCustomizer()
    {
        // This skin has no customizer, so callers get null.
        return null;
    }

    /**
     * @return the base path of the skin resources
     */
    public String getResourceBase()
    {
        return SKIN_BASE_PATH;
    }

    /**
     * @return the prefix of all skin tags
     */
    public String getTagPrefix()
    {
        // The prefix has no trailing dot; the literal tags in initComponents add "." themselves.
        return LiveSkinKeys.SKIN_NAME;
    }

    /**
     * @return the skin file name
     */
    public String getSkinFile()
    {
        return SKIN_FILE_NAME;
    }

    /**
     * @return Returns the localZoneTitleLabel.
     */
    public InstanceLabel getLocalZoneTitleLabel()
    {
        return localZoneTitleLabel;
    }

    /**
     * @return Returns the remoteZoneTitleLabel.
     */
    public InstanceLabel getRemoteZoneTitleLabel()
    {
        return remoteZoneTitleLabel;
    }

    /**
     * @return Returns the folderClosedIcon.
     */
    public ImageIcon getFolderClosedIcon()
    {
        return folderClosedIcon;
    }

    /**
     * @return Returns the folderClosedLargeIcon.
     */
    public ImageIcon getFolderClosedLargeIcon()
    {
        return folderClosedLargeIcon;
    }

    /**
     * @return Returns the fileIcon.
     */
    @Override
    public ImageIcon getThirdIcon()
    {
        // Returns the small file icon.
        return fileIcon;
    }

    /**
     * @return Returns the fileLargeIcon.
     */
    public ImageIcon getFileLargeIcon()
    {
        return fileLargeIcon;
    }

    /**
     * @return Returns the localComboBox.
     */
    @Override
    public InstanceComboBox getLocalComboBox()
    {
        return localComboBox;
    }
    
    /**
     * @return Returns the remoteComboBox.
     */
    @Override
    public InstanceComboBox getRemoteComboBox()
    {
        return remoteComboBox;
    }

    /**
     * @return Returns the localUpButton.
     */
    @Override
    public InstanceButton getLocalUpButton()
    {
        return localUpButton;
    }
    
    /**
     * @return Returns the remoteUpButton.
     */
    @Override
    public InstanceButton getRemoteUpButton()
    {
        return remoteUpButton;
    }
    
    /**
     * @return Returns the accentColor.
     */
    public Color getAccentColor()
    {
        return accentColor;
    }
    
    /**
     * @return Returns the dimmedColor.
     */
    public Color getDimmedColor()
    {
        return dimmedColor;
    }

    /**
     * @return Returns the remoteLoadLabel.
     */
    public InstanceLabel getRemoteLoadLabel()
    {
        return remoteLoadLabel;
    }

    /**
     * @return Returns the statusErrorColor.
     */
    public Color getStatusErrorColor()
    {
        return statusErrorColor;
    }
    
    /**
     * @return Returns the statusNormalColor.
     */
    public Color getStatusNormalColor()
    {
        return statusNormalColor;
    }
}
