/*
 * Holds one application row for the shared-applications table: identity values, a sharing type
 * code, and the cell value for each column index. Display labels and sharing codes sit in parallel
 * arrays, so label i maps to code i in both directions through fromLabel and sharingTypeIndex. An
 * entry is built either from raw values or from an AppInfo with an initial sharing type, and
 * afterwards only the sharing type can change.
 */
package qnext.external.services.qnextmypc.sharedapps;

import qnext.external.services.qnextmypc.messages.AppInfo;
import qnext.external.services.qnextmypc.messages.MyPCResource;

class SharingEntry {
    
    /**
     * Order matters: index 0 pairs with code 0, index 1 with code 3 and index 2 with code 1 in
     * SHARING_CODES.
     */
    public static final String[] SHARING_LABELS =
    {
        MyPCResource.getString(MyPCResource.SHARE_NONE),
        MyPCResource.getString(MyPCResource.SHARE_WINDOW),
        MyPCResource.getString(MyPCResource.SHARE_EXECUTABLE_NAME)
    };

    private static final int[] SHARING_CODES =
    {
            //SHARE_ALL == 1, SHARE_PROCESS == 2, SHARE_WINDOW == 3
            0, 3, 1
    };

    /**
     * These constants match the case numbers in getColumnValue.
     */
    public static final int COLUMN_SHARING_TYPE = 0;
    public static final int COLUMN_DESCRIPTION = 1;
    public static final int COLUMN_NAME = 2;
    public static final int COLUMN_PATH = 3;
    public static final int COLUMN_SHARED_FLAG = 4;
    public static final int COLUMN_SHARED_ID = 5;
    public static final int COLUMN_READ_ONLY = 6;
    public static final int COLUMN_PRIORITY = 7;
    public static final int COLUMN_STATUS = 8;
    public static final int COLUMN_KIND = 9;
    
    /**
     * Linear match on exact label text, e.g. the label at index 2 returns code 1; an unknown label
     * throws, and a null label fails on equals.
     */
    public static int fromLabel(String label)
    {
        for (int i=0; i<SHARING_LABELS.length; ++i)
            if (label.equals(SHARING_LABELS[i]))
                return SHARING_CODES[i];
        throw new IllegalArgumentException(label + " is not a valid sharing type!");
    }
    
    private String name = null;
    private String description = null;
    private String path = null;
    private int sharedFlag = 0;
    private int sharedId = 0;
    private boolean readOnly = false;
    private int sharingType = 0;
    private int priority, status, kind;
    
    public SharingEntry(String name, String description, String path, int sharedFlag, int sharedId,
            boolean readOnly, int sharingType, int priority, int status, int kind)
    {
        this.name = name;
        this.description = description;
        this.path = path;
        this.sharedFlag = sharedFlag;
        this.sharedId = sharedId;
        this.readOnly = readOnly;
        this.sharingType = sharingType;
        
        this.priority = priority;
        this.status = status;
        this.kind = kind;
    }
    
    public SharingEntry(AppInfo info, int initialSharingType)
    {
        // The field names differ from the AppInfo getters: name gets the exec path, description
        // the title, path the app name, sharedFlag the process ID and sharedId the window ID.
        name = info.getExecPath();
        description = info.getTitle();
        path = info.getName();
        sharedFlag = info.getProcessId();
        sharedId = info.getWindowId();
        readOnly = false;
        sharingType = initialSharingType;

        // priority, status and kind take the pctLow, pctHigh and uwid values unchanged.
        priority = info.getPctLow();
        status = info.getPctHigh();
        kind = info.getUwid();
    }
    
    public String getName()
    {
        return name;
    }
    
    public String getDescription()
    {
        return description;
    }
    
    public String getPath()
    {
        return path;
    }
    
    public int getSharedFlag()
    {
        return sharedFlag;
    }
    
    public int getSharedId()
    {
        return sharedId;
    }
    
    public boolean isReadOnly()
    {
        return readOnly;
    }
    
    public boolean isSharingActive()
    {
        // Codes 1, 2 and 3 count as active; 0 and any other value do not.
        if (3 == sharingType ||
            2 == sharingType ||
            1 == sharingType)
            return true;
        return false;
    }
    
    public int getPriority()
    {
        return priority;
    }
    
    public int getStatus()
    {
        return status;
    }
    
    public int getKind()
    {
        return kind;
    }
    
    public Object getColumnValue(int columnIndex)
    {
        switch (columnIndex)
        {
            case 0:
                // The label is found by the position of the code; a code with no match, including
                // 2, shows the label at index 0.
                return SharingEntry.SHARING_LABELS[sharingTypeIndex()];
            case 1:
                return description;
            case 2:
                return name;
            case 3:
                return path;
            case 4:
                return new Integer(sharedFlag);
            case 5:
                return new Integer(sharedId);
            case 6:
                // readOnly is autoboxed to Boolean, the numeric columns are wrapped as Integer,
                // and an unknown index gives null.
                return readOnly;
            case 7:
                return new Integer(priority);
            case 8:
                return new Integer(status);
            case 9:
                return new Integer(kind);
            default:
                return null;
        }
    }
    
    private int sharingTypeIndex()
    {
        for (int i=0; i<SharingEntry.SHARING_CODES.length; ++i)
            if (sharingType == SharingEntry.SHARING_CODES[i])
                return i;
        return 0;
    }
    
    public int getSharingType()
    {
        return sharingType;
    }
    
    // sharing by process ID is not supported
    public void setSharingType(int sharingType)
    {
        if (2 == sharingType)
            throw new IllegalArgumentException("Cannot share by process ID!");
        // Any other value is stored without a range check.
        this.sharingType = sharingType;
    }
    
}
