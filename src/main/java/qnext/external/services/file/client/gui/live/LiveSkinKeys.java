/*
 * Holds the tag strings used to look up the LIVE skin's components, icons, colours and menu items.
 * Component and colour tags are built from SKIN_NAME plus a dot, so MAIN_SPLITTER becomes
 * "PLFTCLNT_LIVE.MainSplitter". That is the same literal tag LiveClientSkin passes to
 * findComponent. Menu item keys use a separate "FileShare.MenuItem." namespace without the skin
 * prefix. The class declares only static constants.
 */
package qnext.external.services.file.client.gui.live;

import qnext.external.services.common.gui.skin.SkinCustomizer;

/**
 * Contains constants for the skin keys 
 *
 */
public final class LiveSkinKeys extends SkinCustomizer
{
    /**
     * The skin name (prefix for all tags)
     */
    public static final String SKIN_NAME = "PLFTCLNT_LIVE";
    
    /**
     * LiveClientSkin passes literal tags such as "PLFTCLNT_LIVE.LocalTable" instead of these
     * constants, so a change to this prefix must also be made there.
     */
    private static final String SKIN_PREFIX =
    	SKIN_NAME + ".";

    /**
     * Colour keys take the form "PLFTCLNT_LIVE.Color.<name>". For example,
     * STATUS_BAR_ERROR_TEXT_COLOR becomes "PLFTCLNT_LIVE.Color.StatusBar.ErrorText".
     */
    private static final String COLOR_PREFIX =
    	SKIN_PREFIX + "Color.";

    /*
     * SKIN COMPONENTS
     */
    public static final String MAIN_SPLITTER =
    	SKIN_PREFIX + "MainSplitter";

    public static final String LOCAL_REMOTE_SPLITTER =
    	SKIN_PREFIX + "LocalRemoteSplitter";

    /**
     * LiveClientSkin wraps the table found under this tag, and the remote one, in a
     * CellSelectionTable.
     */
    public static final String LOCAL_TABLE =
        SKIN_PREFIX + "LocalTable";
    
    /**
     * Scroll pane tags nest under their table's tag with a ".ScrollPane" suffix.
     */
    public static final String LOCAL_TABLE_SCROLL_PANE =
        SKIN_PREFIX + "LocalTable.ScrollPane";

    public static final String REMOTE_TABLE =
        SKIN_PREFIX + "RemoteTable";
    
    public static final String REMOTE_TABLE_SCROLL_PANE =
        SKIN_PREFIX + "RemoteTable.ScrollPane";
    
    public static final String FOLDER_UP =
    	SKIN_PREFIX + "FolderUp";

    public static final String FDD_ICON = 
    	SKIN_PREFIX + "FddIcon";

    public static final String HDD_ICON =
    	SKIN_PREFIX + "HddIcon";

    /**
     * LiveClientSkin wraps the table found under this tag in a CellSelectionTable and stores it as
     * queueTable.
     */
    public static final String QUEUE_PANEL =
    	SKIN_PREFIX + "QueuePanel";

    /* Main Application Panel Components */
    public static final String FILE_SHARING_LOGO =
    	SKIN_PREFIX + "FileSharingLogo";

    /*
     * ZONE COMPONENTS
     */
    /* LOCAL ZONE */
    public static final String LOCAL_PREFIX =
    	SKIN_PREFIX + "Local.";

    /* REMOTE ZONE */
    public static final String REMOTE_PREFIX =
    	SKIN_PREFIX + "Remote.";

    /**
     * LiveClientSkin reads this label and its remote counterpart and exposes them through getters.
     */
    public static final String LOCAL_ZONE_TITLE_LABEL =
    	SKIN_PREFIX + "LocalZoneTitleLabel";
    
    public static final String PANEL_LOCAL_TITLEBAR =
    	SKIN_PREFIX + "PanelLocalTitlebar";

    public static final String REMOTE_ZONE_TITLE_LABEL =
    	SKIN_PREFIX + "RemoteZoneTitleLabel";
    
    public static final String PANEL_REMOTE_TITLEBAR =
    	SKIN_PREFIX + "PanelRemoteTitlebar";

    /*
     * ZONE SKIN VALUES
     */
    public static final String FOLDER_CLOSED_ICON =
    	SKIN_PREFIX + "FolderClosedIcon";

    /**
     * LiveClientSkin loads the four icon tags through loadIcon. A missing tag logs a warning, and
     * the icon field is left null.
     */
    public static final String FOLDER_CLOSED_LARGE_ICON =
    	SKIN_PREFIX + "FolderClosedLargeIcon";

    public static final String FILE_ICON =
    	SKIN_PREFIX + "FileIcon";

    public static final String FILE_LARGE_ICON =
    	SKIN_PREFIX + "FileLargeIcon";

    /**
     * LiveClientSkin fetches this label and exposes it through getRemoteLoadLabel.
     */
    public static final String REMOTE_LOAD_LABEL = 
        SKIN_PREFIX + "RemoteLoadLabel";
    
    /*
     * STATUS BAR
     */
    public static final String STATUS_LINE_MESSAGE =
    	SKIN_PREFIX + "StatusLineMessage";

    /**
     * LiveClientSkin reads only the message line under STATUS_LINE_MESSAGE, as a text field with
     * autoscroll and drag turned off. It does not read the three lines that follow.
     */
    public static final String STATUS_LINE_LOCAL =
    	SKIN_PREFIX + "StatusLineLocal";
    
    public static final String STATUS_LINE_QUEUE =
    	SKIN_PREFIX + "StatusLineQueue";

    public static final String STATUS_LINE_REMOTE =
    	SKIN_PREFIX + "StatusLineRemote";

    /*
     * LOCAL TOOLBAR BUTTONS
     */
    public static final String[] LOCAL_BUTTON_KEYS =
    {
        SKIN_PREFIX + "Local.ViewsButton",
        SKIN_PREFIX + "Local.FilterButton",
        SKIN_PREFIX + "Local.RefreshButton",
        SKIN_PREFIX + "Local.SelectAllButton",
        SKIN_PREFIX + "Local.NewFolderButton",
        SKIN_PREFIX + "Local.DeleteButton",
        SKIN_PREFIX + "Local.RenameButton",
        SKIN_PREFIX + "Local.ViewButton",
    };

    /*
     * LOCAL TOOLBAR FIELDS
     */
    public static final String LOCAL_COMBO_BOX =
        SKIN_PREFIX + "Local.ComboBox";
    
    /**
     * The local button list above has eight tags and ends with ViewButton. The remote list below
     * has seven.
     */
    public static final String LOCAL_UP_BUTTON =
        SKIN_PREFIX + "Local.UpButton";
    /*
     * REMOTE TOOLBAR BUTTONS
     */
    public static final String[] REMOTE_BUTTON_KEYS =
    {
    	SKIN_PREFIX + "Remote.ViewsButton",
    	SKIN_PREFIX + "Remote.FilterButton",
    	SKIN_PREFIX + "Remote.RefreshButton",
    	SKIN_PREFIX + "Remote.SelectAllButton",
    	SKIN_PREFIX + "Remote.NewFolderButton",
    	SKIN_PREFIX + "Remote.DeleteButton",
    	SKIN_PREFIX + "Remote.RenameButton"
    };

    /*
     * REMOTE TOOLBAR FIELDS
     */
    public static final String REMOTE_COMBO_BOX =
        SKIN_PREFIX + "Remote.ComboBox";
    
    public static final String REMOTE_UP_BUTTON =
        SKIN_PREFIX + "Remote.UpButton";
    
    /*
     * QUEUE PANEL
     */
    public static final String[] QUEUE_BUTTON_KEYS =
    {
    	SKIN_PREFIX + "LowerPriorityButton",
    	SKIN_PREFIX + "HigherPriorityButton",
    	SKIN_PREFIX + "selectedAll",
    	SKIN_PREFIX + "Start",
    	SKIN_PREFIX + "StartAll",
    	SKIN_PREFIX + "Pause",
    	SKIN_PREFIX + "PauseAll",
    	SKIN_PREFIX + "DeleteTransferTask",
    	SKIN_PREFIX + "DeleteAllTransferTasks"
    };
    

    /*
     * EXPLORE MENU KEYS
     */
    public static final String EXPLORER_MENU_PREFIX =
    	"FileShare.MenuItem.Explorer.";

    /**
     * VIEW_FILE_MENU_ITEM is the only menu key outside EXPLORER_MENU_PREFIX. The explorer keys
     * write that prefix out in full rather than concatenating it.
     */
    public static final String VIEW_FILE_MENU_ITEM =
    	"FileShare.MenuItem.ViewFile";
    
    /**
     * The four view items are listed in the same order as the dispatcher's view modes 0 to 3.
     */
    public static final String VIEW_LARGE_ICONS_MENU_ITEM =
    	"FileShare.MenuItem.Explorer.ViewLargeIcons";
    
    public static final String VIEW_SMALL_ICONS_MENU_ITEM =
    	"FileShare.MenuItem.Explorer.ViewSmallIcons";

    public static final String VIEW_LIST_MENU_ITEM =
    	"FileShare.MenuItem.Explorer.ViewList";

    public static final String VIEW_DETAILS_MENU_ITEM =
    	"FileShare.MenuItem.Explorer.ViewDetailsView";

    /**
     * The filter items run music, pictures, docs, software, movies and then all files.
     */
    public static final String FILTER_MUSIC_MENU_ITEM =
    	"FileShare.MenuItem.Explorer.FilterMusic";

    public static final String FILTER_PICTURES_MENU_ITEM =
    	"FileShare.MenuItem.Explorer.FilterPictures";

    public static final String FILTER_DOCS_MENU_ITEM =
    	"FileShare.MenuItem.Explorer.FilterDocs";

    public static final String FILTER_SOFT_MENU_ITEM =
    	"FileShare.MenuItem.Explorer.FilterSoft";

    public static final String FILTER_MOVIES_MENU_ITEM =
    	"FileShare.MenuItem.Explorer.FilterMovies";

    public static final String FILTER_ALL_FILES_MENU_ITEM =
    	"FileShare.MenuItem.Explorer.FilterAllFiles";

    /*
     * COLORS
     */    
    public static final String STATUS_BAR_ERROR_TEXT_COLOR =
        COLOR_PREFIX + "StatusBar.ErrorText";

    /**
     * LiveClientSkin resolves both colours through the skin. It falls back to Color.RED for error
     * text and Color.BLACK for normal text when a key has no value.
     */
    public static final String STATUS_BAR_NORMAL_TEXT_COLOR =
        COLOR_PREFIX + "StatusBar.NormalText";
}
