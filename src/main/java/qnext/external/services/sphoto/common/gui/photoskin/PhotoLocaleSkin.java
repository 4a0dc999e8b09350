/*
 * Declares the photo service's string table keys and turns each key into an Integer id. It also
 * supplies three English client titles and loads the service's skin extension on demand. The ids
 * come from a chain of static initializers that walks resourceKeys with a shared counter, so key
 * order and field order are tied together. titleFor maps three of those ids to fixed titles. load
 * checks the first key to decide whether the extension still has to be loaded.
 */
package qnext.external.services.sphoto.common.gui.photoskin;

import qnext.external.services.common.gui.skin.SkinStrings;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.Diagnostics;
import qnext.external.services.sphoto.common.PhotoConstants;
import qnext.services.api.SkinAPI;

/**
Locale-specific strings
*/

public class PhotoLocaleSkin extends SkinStrings
{
	/**
	 * Each key's position here is the index its id field below receives, so a key added or moved
	 * needs its field at the same position. There are 34 keys and 34 id fields.
	 */
	private static final String[] resourceKeys = {
        "IDS_PH_CLIENT_NAME",                 
        "IDS_PH_CONFIGURATION_NAME",          
        "IDS_PH_SERVICE_NAME",                
        "IDS_PH_FULLVIEW_DLG_TITLE",
        "IDS_PH_COM_DV_NAME",
        "IDS_PH_COM_DV_TYPE",
        "IDS_PH_COM_DV_SIZE",                    
        "IDS_PH_COM_DV_DIMENSIONS",             
        "IDS_PH_COM_DV_DATE",
        "IDS_PH_COM_PROP_MPX",         
        "IDS_PH_COM_PROP_BITS",        
        "IDS_PH_COM_PROP_FILE_NAME",    
        "IDS_PH_COM_PROP_IMAGE_SIZE",   
        "IDS_PH_COM_PROP_DATE_MODIF",   
        "IDS_PH_COM_PROP_FILE_SIZE",    
        "IDS_PH_COM_PROP_DEPTH",        
        "IDS_PH_COM_PROP_ROTATION",                       
        "IDS_PH_COM_PROP_ROTATION_UNIT",                  
        "IDS_PH_COM_PROP_ENCODING",       
        "IDS_PH_COM_PROP_FRAME_RATE",                           
        "IDS_PH_COM_PROP_FRAME_RATE_UNIT",                      
        "IDS_PH_COM_PROP_TYPE",         
        "IDS_PH_CLN_SAVE_VIEW_DLG_TITLE",       
        "IDS_PH_CLN_ERR_SAVE_VIEW",             
        "IDS_PH_CLN_LOADING",
        "IDS_PH_CFG_PROPERTIES_DLG_TITLE",
        "IDS_PH_CFG_MSG_ERR_RENAME_ALBUM",
        "IDS_PH_CFG_MSG_CANNOT_RENAME_ALBUM",                                     
        "IDS_PH_CFG_MSG_ALBUM_EXISTS",
        "IDS_PH_WZD_DEFAULT_ALBUM_NAME",
        "IDS_PH_WZD_NO_SHARED_IMAGES_ERROR",
        "IDS_PH_WZD_LABEL_IMAGE_COUNT",
		"IDS_PH_WZD_BTN_ZOOM_IN",
		"IDS_PH_WZD_BTN_ZOOM_OUT"
		
	};

    // resources

    static int resourceIndex = 0;
    /**
     * Static fields initialize in textual order, so each line reads the counter and then
     * increments it. clientNameId gets index 0, configurationNameId 1, serviceNameId 2, and so on
     * up to btnZoomOutId at 33, leaving resourceIndex at 34. resourceId receives the key array and
     * that index.
     */
    public static final Integer clientNameId               = resourceId(resourceKeys, resourceIndex++);
    public static final Integer configurationNameId        = resourceId(resourceKeys, resourceIndex++);
    public static final Integer serviceNameId              = resourceId(resourceKeys, resourceIndex++);
    public static final Integer fullViewTitleId				= resourceId(resourceKeys, resourceIndex++);
    public static final Integer dvNameId                   = resourceId(resourceKeys, resourceIndex++);
    public static final Integer dvTypeId                   = resourceId(resourceKeys, resourceIndex++);
    public static final Integer dvSizeId                   = resourceId(resourceKeys, resourceIndex++);
    public static final Integer dvDimensionsId             = resourceId(resourceKeys, resourceIndex++);
    public static final Integer dvDateId                   = resourceId(resourceKeys, resourceIndex++);
    public static final Integer propMpxId                  = resourceId(resourceKeys, resourceIndex++);
    public static final Integer propBitsId                 = resourceId(resourceKeys, resourceIndex++);
    public static final Integer propFileNameId             = resourceId(resourceKeys, resourceIndex++);
    public static final Integer propImageSizeId            = resourceId(resourceKeys, resourceIndex++);
    public static final Integer propDateModifId            = resourceId(resourceKeys, resourceIndex++);
    public static final Integer propFileSizeId             = resourceId(resourceKeys, resourceIndex++);
    public static final Integer propDepthId                = resourceId(resourceKeys, resourceIndex++);
    public static final Integer propRotationId             = resourceId(resourceKeys, resourceIndex++);
    public static final Integer propRotationUnitId         = resourceId(resourceKeys, resourceIndex++);
    public static final Integer propEncodingId             = resourceId(resourceKeys, resourceIndex++);
    public static final Integer propFrameRateId            = resourceId(resourceKeys, resourceIndex++);
    public static final Integer propFrameRateUnitId        = resourceId(resourceKeys, resourceIndex++);
    public static final Integer propTypeId                 = resourceId(resourceKeys, resourceIndex++);
    public static final Integer saveViewTitleId            = resourceId(resourceKeys, resourceIndex++);
    public static final Integer	errSaveViewId              = resourceId(resourceKeys, resourceIndex++);
    public static final Integer loadingId                  = resourceId(resourceKeys, resourceIndex++);
    public static final Integer propertiesTitleId              = resourceId(resourceKeys, resourceIndex++);
    public static final Integer	errRenameAlbumId              = resourceId(resourceKeys, resourceIndex++);
    public static final Integer	cannotRenameAlbumId              = resourceId(resourceKeys, resourceIndex++);
    public static final Integer	albumExistsId          = resourceId(resourceKeys, resourceIndex++);
    public static final Integer defaultAlbumNameId			= resourceId(resourceKeys, resourceIndex++);
    public static final Integer noSharedImagesErrorId		= resourceId(resourceKeys, resourceIndex++);
    public static final Integer labelImageCountId			= resourceId(resourceKeys, resourceIndex++);
    public static final Integer btnZoomInId	 				= resourceId(resourceKeys, resourceIndex++);
    public static final Integer btnZoomOutId				= resourceId(resourceKeys, resourceIndex++);
    
/*
    locale text
*/
    static
    {
        // Static initializers run in source order, so this block runs after every id field above;
        // it only logs the size of resourceStrings when debugging is on.
        if (debugEnabled)
            DebugLog.logTo(Diagnostics.debugLog, "SkinLocalePhoto loaded, resourceStrings - " + resourceStrings.size());
    }
    
    // Client-specific titles/labels
    
    private static final String[] titles = {
        "Photo Sharing Client",
        "Photo Sharing",
        "Photo Sharing Properties",
    };
    
    public static String titleFor(Integer code)
    {
    	// Any id other than the three below returns this empty string.
    	String	result	= "";
    	
    	// Ids are compared by intValue rather than by reference, so any Integer with the same
    	// value matches; a null code throws NullPointerException. serviceNameId gives titles[1]
    	// and configurationNameId gives titles[2], which differs from the order the ids are
    	// declared in.
    	if	(code.intValue() == clientNameId.intValue())
    	{ 
    		result = titles[0];  
    	}
    	else if	(code.intValue() == serviceNameId.intValue())
    	{ 
    		result = titles[1];  
    	}
    	else if	(code.intValue() == configurationNameId.intValue())
    	{ 
    		result = titles[2];  			
    	}
    	
    	return result;
    }

    /** The folder of the service's skin files in its jar. */
    private static final String skinFolder = "qnext/external/services/sphoto";

    /**
     * Loads the service's strings and menu items (PLPHT.xml) into the skin, once, before the
     * first window of the configuration or the client.
     */
    public static void load(SkinAPI api)
    {
        // The first key serves as the marker. If the skin already has a string table entry for it,
        // nothing is loaded, so repeated calls load the extension only once, provided PLPHT.xml
        // defines that key.
        if (null == api.getSkin().findStringTableEntry(resourceKeys[0], true))
            api.loadSkinExtension(PhotoConstants.getInstance(), skinFolder + "/PLPHT.xml", skinFolder);
    }
}
